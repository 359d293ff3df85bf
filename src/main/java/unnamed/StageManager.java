/*
 * Loads and runs one stage. loadScene parses the text script into header values, talk and skip
 * entries, and the enemies and item boxes it places in objects. loadMap then reads the binary map
 * for the levelId that script set. objects is the single list of live entities used by
 * drawObjects, sortProjectiles and the add and remove methods, and collision backs isPassable,
 * canMove and findFloorY. Enemies removed through removeAndRecycle wait in the static respawnQueue
 * until updateRespawns returns them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class StageManager {
	/**
	 * Static, so enemies queued under one stage stay queued across StageManager instances until
	 * clearRespawnQueue runs.
	 */
	public static Vector respawnQueue = new Vector();
	private int rows = -1, cols = -1;
	private int tileSetCount;
	private Image[] tileSets;
	private int[] tilesPerRow;
	/**
	 * Indexed [layer][row][col]. Each cell is -1 when empty, otherwise (tile set << 16) + (tile
	 * index << 8) + flip, as loadMap builds it.
	 */
	private int[][][] tiles;
	/**
	 * Indexed [row][col] with one column more than the map. That last column is never read from
	 * the file and stays 0, so it counts as passable.
	 */
	private int[][] collision;
	private boolean active;
	private Vector objects;
	private Vector skipEntries;
	private Vector talkEntries;
	private String name;
	private int levelId;
	/**
	 * Starts at the script's rebornSum and limits how many removals removeAndRecycle queues for
	 * respawn.
	 */
	private int remainingRebirths;
	private int bgImageId;
	private boolean boss;
	private int boxDrugs1;
	private int boxDrugs2;
	private int boxDrugs3;
	private int dropPercent1;
	private int dropPercent2;
	private int dropPercent3;
	private static StageManager current;
	
	private Image shadowImage;
	private Image shadowImage1;
	private Image shadowImage2;
	public static void clearRespawnQueue() {
		if (respawnQueue != null)
			respawnQueue.removeAllElements();
	}

	/**
	 * Scratch cells for canMove. Because they are static, every instance shares them.
	 */
	private static int rightCol = 0;
	private static int upperRow = 0;
	private static int leftCol = 0;
	private static int lowerRow = 0;
	private static Random random = new Random();
	
	public final int getLevelId() {
		return levelId;
	}

	public StageManager() {
		objects = new Vector();
		active = true;
		skipEntries = new Vector();
		talkEntries = new Vector();
		// Each new stage replaces this static reference, and updateRespawns reads the map width
		// through it.
		current = this;
		shadowImage = GameUtils.loadImage(shadowImage, "/image/shadow.png");
		shadowImage1 = GameUtils.loadImage(shadowImage1, "/image/shadow1.png");
		shadowImage2 = GameUtils.loadImage(shadowImage2, "/image/shadow2.png");
	}

	public final void loadScene(int sceneId) {
		ItemBox box = null;
		// state picks how the next line is read: 0 header keys, -5 talk lines until endtalk, -2
		// skip lines until endskip, -1 waiting for monster, 1 monster keys, -3 waiting for box, -4
		// box keys. After endScene the parser never returns to 0, and after lastMonster only boxes
		// follow.
		int state = 0;
		Creature r = null;
		InputStream in = Sprite.openAsset("/data/" + sceneId + ".txt");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			int ch;
			while ((ch = in.read()) != -1) {
				// Either line ending closes a line. The size check skips the empty line that a CR
				// LF pair would otherwise produce, and also skips blank lines.
				if (ch == '\n' || ch == '\r') {
					if (buffer.size() > 0) {
						// Each line's bytes are decoded as UTF-8. toks[0] is the key, and toks[1]
						// its value for the keys that take one.
						String[] toks = GameUtils.splitFirst(new String(
								buffer.toByteArray(), "UTF-8"), " ");
						switch (state) {
						case 0:
							if ("name".equals(toks[0])) {
								name = toks[1];
							} else if ("dat".equals(toks[0])) {
								levelId = Integer.parseInt(toks[1]);
							} else if ("rebornSum".equals(toks[0])) {
								remainingRebirths = Integer.parseInt(toks[1]);
							} else if ("monsterNum".equals(toks[0])) {
								LevelScreen.instance.setMonsterKills(
										Integer.parseInt(toks[1]));
							} else if ("boxDrugs1".equals(toks[0])) {
								boxDrugs1 = Integer.parseInt(toks[1]);
							} else if ("boxDrugs2".equals(toks[0])) {
								boxDrugs2 = Integer.parseInt(toks[1]);
							} else if ("boxDrugs3".equals(toks[0])) {
								boxDrugs3 = Integer.parseInt(toks[1]);
							} else if ("percentage1".equals(toks[0])) {
								dropPercent1 = Integer.parseInt(toks[1]);
							} else if ("percentage2".equals(toks[0])) {
								dropPercent2 = Integer.parseInt(toks[1]);
							} else if ("percentage3".equals(toks[0])) {
								dropPercent3 = Integer.parseInt(toks[1]);
							} else if ("bgImgId".equals(toks[0])) {
								bgImageId = Integer.parseInt(toks[1]);
							} else if ("talk".equals(toks[0])) {
								state = -5;
							} else if ("isBoss".equals(toks[0])) {
								if (toks[1].equals("true"))
									boss = true;
								else
									boss = false;
							} else if ("skip".equals(toks[0])) {
								state = -2;
							} else if ("endScene".equals(toks[0])) {
								state = -1;
							}
							break;
						case -1:
							if ("monster".equals(toks[0])) {
								// The creature joins objects at once, and the following lines fill
								// in its fields until endmonster or lastMonster.
								r = new Creature();
								objects.addElement(r);
								state = 1;
							}
							break;
						case -2:
							if ("endskip".equals(toks[0])) {
								state = 0;
							} else {
								String[] ps = GameUtils.splitCsv(toks[0]);
								skipEntries.addElement(ps);
							}
							break;
						case -3:
							if ("box".equals(toks[0])) {
								box = new ItemBox();
								addBox(box);
								state = -4;
							}
							break;
						case -4:
							if ("type".equals(toks[0])) {
								box.mode = Integer.parseInt(toks[1]);
							} else if ("propType".equals(toks[0])) {
								box.type = Integer.parseInt(toks[1]);
							} else if ("smallNumber".equals(toks[0])) {
								box.burstCount = Integer.parseInt(toks[1]);
							} else if ("largeNumber".equals(toks[0])) {
								box.extraShots = Integer.parseInt(toks[1]);
							} else if ("goldType".equals(toks[0])) {
								box.speed = Integer.parseInt(toks[1]);
							} else if ("percentage".equals(toks[0])) {
								box.fireChance = Integer.parseInt(toks[1]);
							} else if ("boxRow".equals(toks[0])) {
								box.posX = Integer.parseInt(toks[1]);
							} else if ("boxCol".equals(toks[0])) {
								box.posY = Integer.parseInt(toks[1]);
							} else if ("endBox".equals(toks[0])) {
								// Sprites are loaded only at endBox, once every box key has been
								// applied.
								box.loadSprites();
								state = -3;
							}
							break;
						case 1:
							if ("type".equals(toks[0])) {
								r.kind = (byte) Integer.parseInt(toks[1]);
							} else if ("lootType".equals(toks[0])) {
								r.tier = Integer.parseInt(toks[1]);
							} else if ("hp".equals(toks[0])) {
								r.resetHealth(Integer.parseInt(toks[1]));
							} else if ("hitPower".equals(toks[0])) {
								// hitPower goes to setHitPower, score to speed, mRow to
								// setBaseRebornTime and mCol to setTargetX, exactly as the file
								// keys are read.
								r.setHitPower(Integer.parseInt(toks[1]));
							} else if ("score".equals(toks[0])) {
								r.speed = Integer.parseInt(toks[1]);
							} else if ("maxRebornTime".equals(toks[0])) {
								r.respawnDelay = Integer.parseInt(toks[1]);
							} else if ("mRow".equals(toks[0])) {
								r.setBaseRebornTime(Integer.parseInt(toks[1]));
							} else if ("mCol".equals(toks[0])) {
								r.setTargetX(Integer.parseInt(toks[1]));
							} else if ("lastMonster".equals(toks[0])) {
								// lastMonster and endmonster both finish the creature by loading
								// animations. They differ only in the state that follows.
								r.loadAnimations();
								state = -3;
							} else if ("endmonster".equals(toks[0])) {
								r.loadAnimations();
								state = -1;
							}
							break;
						case -5:
							if ("endtalk".equals(toks[0])) {
								state = 0;
							} else {
								String[] ps = GameUtils.splitBy(toks[0], ",");
								talkEntries.addElement(ps);
							}
							break;
						}
						// Cleared after every non-empty line, including lines no state recognises.
						buffer.reset();
					}
				} else {
					buffer.write(ch);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException innerEx) {
				innerEx.printStackTrace();
			}
		}
	}

	public final void drawObjects(Painter g, int scrollX, int scrollY) {
		int shadowY;
		// Shadows sit on a fixed screen row, 272 for levels 2 and 22 and 254 otherwise, not at the
		// entity's own y.
		if (levelId == 2 || levelId == 22)
			shadowY = 272;
		else
			shadowY = 254;
		// The first pass draws item boxes in full and a shadow under each creature and player. The
		// second pass then draws the other entities over them.
		for (int i = 0; i < objects.size(); i++) {
			Entity r = (Entity) objects.elementAt(i);
			if (r instanceof ItemBox) {
				r.draw(g, scrollX, scrollY);
			}
			if (r instanceof Creature) {
				Creature rr = (Creature) r;
				if (rr.kind == 21) {
					// A kind 21 creature gets no shadow in state 10 or while using its second
					// attack type. The continue skips only the shadow, and its body is still drawn
					// in the second pass.
					if (rr.state == 10 || rr.attackType == rr.attackTypes[1])
						continue;
					else
						g.drawImageAt(shadowImage2, rr.getLayer() - scrollX, shadowY, 3);
				} else {
					if (rr.kind == 20)
						g.drawImageAt(shadowImage1, rr.getLayer() - scrollX, shadowY, 3);
					else
						g.drawImageAt(shadowImage, rr.getLayer() - scrollX, shadowY, 3);
				}
			} else {
				if (r instanceof PlayerCharacter) {
					PlayerCharacter h = (PlayerCharacter) r;
					g.drawImageAt(shadowImage, h.getLayer() - scrollX, shadowY, 3);
				}
			}
		}
		for (int i = 0; i < objects.size(); i++) {
			Entity r = (Entity) objects.elementAt(i);
			if(!(r instanceof ItemBox)){
				r.draw(g, scrollX, scrollY);
			}
		}
	}

	public final void drawTiles(Painter g, int scrollX, int scrollY, int screenWidth, int screenHeight) {
		// Only the first tiles.length - 1 layers are drawn here, which is layers 0 and 1 of the
		// three that loadMap builds. Every cell is visited, not only the visible ones.
		for (byte i = 0; i < tiles.length - 1; i++) {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					if (tiles[i][row][col] != -1) {
						// For the value 0x010503 this gives tile set 1, tile 5 and flip 3. With 8
						// tiles per row the source rectangle starts at (80, 0).
						int tileSetIdx = (tiles[i][row][col] >> 16);
						int tileIdx = (tiles[i][row][col] >> 8) & 0xff;
						int flip = (tiles[i][row][col]) & 0xff;
						int perRow = tilesPerRow[tileSetIdx];
						int txsrc = (tileIdx % perRow) * 16;
						int tysrc = (tileIdx / perRow) * 16;
						int txdst = col * 16 - scrollX;
						int tydst = row * 16 - scrollY;
						// Flip codes 1 and 2 trade places before drawing, and other codes are
						// passed on as read.
						switch (flip) {
						case 1:
							flip = 2;
							break;
						case 2:
							flip = 1;
							break;
						case 3:
							flip = 3;
							break;
						}
						GameUtils.drawImageArea(g, tileSets[tileSetIdx], txsrc,
								tysrc, 16, 16, flip, txdst,
								tydst, 0);
					}
				}
			}
		}
	}

	/**
	 * Carries the player to the end of the list, one swap with its right neighbour at a time, so
	 * it is updated and drawn after everything else.
	 */
	public final void sortProjectiles() {
		for (int i = 0; i < objects.size(); i++) {
			Entity a = (Entity) objects.elementAt(i);
			// a tracks the entry at j - 1. After a swap a still holds the player, and otherwise it
			// moves on to b. For [P, A, B] the first inner pass gives [A, P, B] and then [A, B,
			// P].
			for (int j = i + 1; j < objects.size(); j++) {
				Entity b = (Entity) objects.elementAt(j);
				if (a instanceof PlayerCharacter) {
					objects.setElementAt(b, j - 1);
					objects.setElementAt(a, j);
				} else {
					a = b;
				}
			}
		}
	}

	public final void clearLevel() {
		// Map arrays are dropped, and skip entries and objects are emptied. Talk entries and
		// header values stay, and the next loadScene overwrites or appends to them.
		tiles = null;
		collision = null;
		tileSets = null;
		tilesPerRow = null;
		if (skipEntries.size() > 0)
			skipEntries.removeAllElements();
		if (objects.size() > 0)
			objects.removeAllElements();
	}

	public final void updateRespawns() {
		int i = 0;
		while (i < respawnQueue.size()) {
			Enemy r = (Enemy) respawnQueue.elementAt(i);
			// The post-increment compares the count from before this call. With respawnDelay 3 the
			// timer reads 0, 1, 2, 3, so the enemy returns on the fourth call after
			// removeAndRecycle set it to 0.
			boolean shouldRespawn = r.respawnTimer++ >= r.respawnDelay;
			if (shouldRespawn) {
				r.clearChildren();
				objects.addElement(r);
				respawnQueue.removeElement(r);
				// rebornTime and health are reset to their stored base and maximum before the
				// enemy is placed.
				r.setBaseRebornTime(r.baseRebornTime);
				r.resetState((byte) 0);
				r.resetHealth(r.maxHealth);
				// rnd is 0 or 1, and both branches put the enemy 150 px from the player. rnd 0
				// prefers the left side unless the player is below x = 180, and rnd 1 prefers the
				// right side unless the player is past width - 180. For example, a player at 100
				// with rnd 0 gives 250 and direction 2. On a 40-column (640 px) map with rnd 1, a
				// player at 500 is past 460, which gives 350 and direction 3.
				int rnd = Math.abs(random.nextInt() % 2);
				int startX = LevelScreen.instance.player.getLayer();
				int targetX;
				if (rnd == 0) {
					if (startX < 180) {
						targetX = startX + 150;
						r.setDirection((byte) 2);
					} else {
						targetX = startX - 150;
						r.setDirection((byte) 3);
					}
				} else {
					if (startX <= StageManager.current.cols * 16 - 180) {
						targetX = startX + 150;
						r.setDirection((byte) 2);
					} else {
						targetX = startX - 150;
						r.setDirection((byte) 3);
					}
				}
				r.setTargetX(targetX);
				// the removed entry's slot now holds the next one
				continue;
			}
			i++;
		}
	}

	public final void addParticle(Walker p) {
		objects.addElement(p);
	}

	public final void removeParticle(Walker p) {
		objects.removeElement(p);
	}

	public final void addEffect(PlayerCharacter e) {
		objects.addElement(e);
	}

	public final void addBox(ItemBox e) {
		objects.addElement(e);
	}

	public final void removeBox(ItemBox e) {
		objects.removeElement(e);
	}

	public final void addObject(BossMonster b) {
		objects.addElement(b);
	}

	public final void removeObject(BossMonster b) {
		objects.removeElement(b);
	}

	public final void deactivate(boolean b) {
		active = false;
	}

	public final boolean isPassable(int row, int col) {
		// collision has cols + 1 columns, so col == cols already lands in the extra zero column.
		// Only col > cols is pulled back by one.
		if (col > cols) {
			System.out.println(col);
			col--;
		}
		return collision[row][col] == 0;
	}

	public final boolean canMove(int x, int y, int speed, int dir, int b,
			int c) {
		// Moves the point by speed in direction dir (0 up, 1 down, 2 left, 3 right). It then
		// probes two cells along the leading edge, 5 px to either side horizontally or 6 px
		// vertically. The parameters b and c are not read.
		switch (dir) {
		case 0:
			y -= speed;
			upperRow = lowerRow = (y - 6) / 16;
			rightCol = (x + 5) / 16;
			leftCol = (x - 5) / 16;
			break;
		case 1:
			y += speed;
			upperRow = lowerRow = (y + 6) / 16;
			rightCol = (x - 5) / 16;
			leftCol = (x + 5) / 16;
			break;
		case 2:
			x -= speed;
			rightCol = leftCol = (x - 5) / 16;
			upperRow = (y + 6) / 16;
			lowerRow = (y - 6) / 16;
			break;
		case 3:
			x += speed;
			rightCol = leftCol = (x + 5) / 16;
			upperRow = (y - 6) / 16;
			lowerRow = (y + 6) / 16;
			break;
		}
		// The moved point must lie inside the map in pixels, and both probed cells must be 0; any
		// nonzero cell blocks. Example: x=40, y=100, speed 4, dir 3 moves x to 44 and probes
		// column 3 in rows 5 and 6.
		if (x >= 0 && x <= cols * 16 && y >= 0 && y <= rows * 16) {
			if (upperRow >= 0 && upperRow < collision.length && rightCol >= 0
					&& rightCol < collision[0].length
					&& collision[upperRow][rightCol] != 1
					&& collision[lowerRow][leftCol] != 1) {
				return collision[upperRow][rightCol] == 0
						&& collision[lowerRow][leftCol] == 0;
			}
		}
		return false;
	}

	public final int findFloorY(int x, int y) {
		// Scans down from the cell holding (x, y) to the first nonzero collision cell and returns
		// that cell's top edge. With y=40, rows 2 to 4 empty and row 5 solid, it returns 80. If no
		// solid cell lies below, it returns rows * 16.
		int row = y / 16;
		int col = x / 16;
		while (row < rows && collision[row][col] == 0)
			row++;
		return row * 16;
	}

	public final Vector getSkipEntries() {
		return skipEntries;
	}

	public final Vector getTalkEntries() {
		return talkEntries;
	}

	public final void loadMap() {
		// Reads bytes in this order: tile set count, one id byte per set naming its image, rows,
		// cols, three layers of cells, then rows*cols collision bytes. It needs levelId, so it
		// must run after loadScene.
		tiles = new int[3][][];
		InputStream i = Sprite.openAsset("/map/" + levelId + ".m");
		try {
			tileSetCount = i.read();
			tileSets = new Image[tileSetCount];
			tilesPerRow = new int[tileSetCount];
			for (int t = 0; t < tileSetCount; t++) {
				tileSets[t] = Image.loadAsset("/map/t_" + levelId + "_"
						+ i.read() + ".png");
				// Tile sets are cut into 16-pixel squares, so a 128-pixel-wide image holds 8 tiles
				// per row.
				tilesPerRow[t] = tileSets[t].getWidth() / 16;
			}
			rows = i.read() & 0xff;
			cols = i.read() & 0xff;
			for (int l = 0; l < tiles.length; l++) {
				tiles[l] = new int[rows][cols];
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						// each cell packs tile set, tile index and flip; 255 marks an empty cell
						int tileSetIdx = i.read() & 0xff;
						if (tileSetIdx != 255) {
							// A non-empty cell uses three bytes and an empty one uses one, so
							// where each later value sits depends on the cells before it.
							int tileIdx = i.read() & 0xff;
							int flip = i.read() & 0xff;
							tiles[l][r][c] = (tileSetIdx << 16) + (tileIdx << 8) + flip;
						} else
							tiles[l][r][c] = -1;
					}
				}
			}
			collision = new int[rows][cols + 1];
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
					collision[r][c] = i.read();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				i.close();
			} catch (IOException innerEx) {
				innerEx.printStackTrace();
			}
		}
	}

	public final Vector getObjects() {
		return objects;
	}

	public final String getName() {
		return name;
	}

	public final int getCols() {
		// Both sizes come from the tile array, so they need loadMap to have run.
		return tiles[0][0].length;
	}
	
	public final int getRows() {
		return tiles[0].length;
	}

	public final boolean isActive() {
		return active;
	}

	public final int getPixelWidth() {
		return cols * 16;
	}

	public final void removeAndRecycle(Entity r) {
		objects.removeElement(r);
		if (r instanceof Enemy) {
			Enemy e = (Enemy) r;
			// A negative respawnDelay marks an enemy that never returns. Such an enemy is removed
			// without touching remainingRebirths.
			if (e.respawnDelay < 0)
				return;
			e.respawnTimer = 0;
			// The post-decrement means that with rebornSum 2, the first two eligible removals are
			// queued. Later removals find the counter at 0 or below.
			if (remainingRebirths-- > 0) {
				respawnQueue.addElement(e);
			}
		}
	}

	public final int getBgImageId() {
		return bgImageId;
	}

	public final int getBoxDrugs1() {
		return boxDrugs1;
	}

	public final int getBoxDrugs2() {
		return boxDrugs2;
	}

	public final int getBoxDrugs3() {
		return boxDrugs3;
	}

	public final int getDropPercent1() {
		return dropPercent1;
	}

	public final int getDropPercent2() {
		return dropPercent2;
	}

	public final int getDropPercent3() {
		return dropPercent3;
	}

	public final boolean isBoss() {
		return boss;
	}

	
}
