/*
 * Runs a between-levels preparation screen with four tabs: a status page, a skill list where six
 * spells are bought, equipped and unequipped, and two menus that trade gold for stat increases.
 * The constructor reads a saved record from PreferenceStore under "playerInformation" and then
 * takes the caller's arrays and stats. When mode is 2 it also advances chapter progress, and it
 * then loads images and writes the record back through saveState. Each onPointer call reacts to
 * keys and touches, updating tab, cursor and purchase state, and render draws the page that
 * selectedTab names from the same fields. The stats array, the equip arrays and skillStates are
 * the caller's own objects, and skillStates is also handed to LevelScreen's player, so changes
 * made here show up there.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extends Screen, which supplies append for child dialogs; the most recently constructed screen is
 * reachable through the static instance field.
 */
public final class PrepScreen extends Screen {
   /**
    * Fill widths in pixels, out of 96, of the three gauges on tab 0; they are recomputed at the
    * start of every onPointer call, not in render.
    */
   private int barWidth0;
   private int barWidth1;
   private int barWidth2;
   /**
    * Index into the six parallel skill arrays for the highlighted row on tab 1; the wrap-around in
    * onPointer keeps it between 0 and skillStates.length - 1.
    */
   private int selectedSkill;
   /**
    * Value from 0 to 3 that chooses both the branch onPointer handles and the page render draws.
    */
   private int selectedTab = 0;
   /**
    * Row 0 to 2 on tabs 2 and 3; moveMenuCursor wraps it and selectMenuAt sets it from touches.
    */
   private int menuCursor = 0;
   /**
    * drawCursor replaces this from menuCursor before each use whenever menuCursor is 0, 1 or 2.
    */
   private int cursorY = 55;
   /**
    * Each upgrade has a count of purchases left (9 at the start), a current price and, for some, a
    * running increment that is added to a stat. Upgrades 0 to 2 belong to tab 2 and upgrades 3 to
    * 5 to tab 3.
    */
   private int skillCount0 = 9;
   private int skillCost0 = 36;
   private int skillValue0 = 0;
   private int skillCount1 = 9;
   private int skillCost1 = 60;
   private int skillValue1 = 0;
   private int skillCount2 = 9;
   private int skillCost2 = 36;
   private int skillValue2 = 0;
   private int skillCount3 = 9;
   private int skillCost3 = 72;
   private int skillCount4 = 9;
   private int skillCost4 = 60;
   private int skillCount5 = 9;
   private int skillCost5 = 36;
   private int skillValue5 = 0;
   /**
    * Parallel to skillNames, skillDescriptions and both image arrays: entry i describes skill i,
    * and each holds six entries.
    */
   private int[] skillPrices;
   private String[] skillNames;
   /**
    * Six equip slots: equippedFlags[i] is 1 when slot i is in use, and equippedSlots[i] then holds
    * the index of the skill shown there.
    */
   private int[] equippedSlots;
   private int[] equippedFlags;
   /**
    * Package-private; the constructor replaces it with the caller's array.
    */
   int[] skillStates;
   private Image itemIcons;
   private Image selectIcon;
   private Image uiIcons;
   private Image[] skillBitmaps;
   private Image[] skillBitmapsDim;
   private String[] skillDescriptions;
   /**
    * Three current values shown against their maxima on tab 0. In mode 1 this becomes the player's
    * itemCounts array itself; in other modes it holds stats[0], stats[2] and 0.
    */
   private int[] statBonuses;
   /**
    * First skill row shown on tab 1; with visibleRows at 3, the rows from listOffset to listOffset
    * + 2 are shown.
    */
   private int listOffset;
   private int visibleRows;
   private SpriteSheet tabIconOne;
   private SpriteSheet tabIconTwo;
   private SpriteSheet tabIconThree;
   /**
    * Current x of the scrolling description; render lowers it by textScrollSpeed each frame and
    * resets it to scrollResetX once the text has passed scrollMinX.
    */
   private int textX;
   /**
    * Cleared when a PurchaseDialog is appended, so render skips the description until the next
    * onPointer call sets it again.
    */
   private boolean showDescription;
   private int textScrollSpeed;
   /**
    * Static, and recomputed from the canvas width by every constructor call.
    */
   private static int scrollResetX;
   private static int scrollMinX;
   /**
    * Raw record read at construction; its only use is as the source for the load.
    */
   private byte[] savedBytes;
   private int playerId;
   /**
    * Package-private gold balance; purchases subtract from it, and it is passed on when the screen
    * is left.
    */
   int gold;
   private int level;
   private int attackStat;
   private int defenseStat;
   private int magicStat;
   private int speedStat;
   private int hpStat;
   private int mpStat;
   private int extraStat0;
   private int extraStat1;
   /**
    * Mirror stats[8] and stats[9]; they are copied back into stats before a new LevelScreen is
    * created.
    */
   private int chapterIndex;
   private int chapterSub;
   private int tutorialDone;
   private GameEngine canvas;
   private StageManager stage;
   /**
    * The caller's array, stored without copying, so upgrades change it directly. Indices used
    * here: 0 to 5 for upgraded stats, 8 and 9 for chapter progress, 10 for level and 11 for the
    * tutorial flag.
    */
   private int[] stats;
   private Image background;
   public static PrepScreen instance;
   /**
    * Chooses the setup and the exit path. Mode 1 expects LevelScreen.instance to be live and
    * returns to it on exit. Modes 0 and 2 start a new LevelScreen on exit, and mode 2 also
    * advances chapter progress in the constructor.
    */
   private int mode;

   /**
    * Order matters: the saved record is loaded first, the arguments then overwrite most of it, and
    * saveState at the end writes the merged result. The upgrade counts, prices and increments are
    * the fields that no argument sets, so they keep the loaded values, or their declared defaults
    * when nothing is saved.
    */
   public PrepScreen(GameEngine canvas, int playerId, StageManager stage, int gold, int[] stats, int[] equippedSlots, int[] equippedFlags, int[] skillStates, int mode, Image background) {
      this.skillPrices = new int[]{100, 100, 200, 800, 800, 800};
      this.skillNames = new String[]{"灼热", "冰锥术", "圣沐术", "暴风雪", "地狱劫火", "永劫冰封"};
      this.equippedSlots = new int[6];
      this.equippedFlags = new int[6];
      this.skillStates = new int[6];
      this.skillBitmaps = new Image[6];
      this.skillBitmapsDim = new Image[6];
      this.statBonuses = new int[3];
      this.listOffset = 0;
      this.visibleRows = 3;
      this.tabIconOne = new SpriteSheet(50, null);
      this.tabIconTwo = new SpriteSheet(51, null);
      this.tabIconThree = new SpriteSheet(52, null);
      this.showDescription = true;
      this.textScrollSpeed = 2;
      // Within this class, only the mode 1 exit in onPointer sets this back to true.
      GameEngine.debugControls = false;
      instance = this;
      // If this yields null, the whole load is skipped and the fields keep their initializers.
      this.savedBytes = PreferenceStore.loadBytes("playerInformation");
      if (this.savedBytes != null) {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(this.savedBytes);
         DataInputStream dataStream = new DataInputStream(byteStream);

         // Reads ints in a fixed order that must match saveState field for field. A short or
         // damaged record throws an IOException part way through, so fields read before that point
         // keep the loaded values and the rest keep their defaults.
         try {
            this.playerId = dataStream.readInt();
            this.gold = dataStream.readInt();
            this.level = dataStream.readInt();
            this.attackStat = dataStream.readInt();
            this.defenseStat = dataStream.readInt();
            this.magicStat = dataStream.readInt();
            this.skillValue0 = dataStream.readInt();
            this.skillValue1 = dataStream.readInt();
            this.skillValue2 = dataStream.readInt();
            this.skillCount0 = dataStream.readInt();
            this.skillCount1 = dataStream.readInt();
            this.skillCount2 = dataStream.readInt();
            this.skillCost0 = dataStream.readInt();
            this.skillCost1 = dataStream.readInt();
            this.skillCost2 = dataStream.readInt();
            this.speedStat = dataStream.readInt();
            this.hpStat = dataStream.readInt();
            this.mpStat = dataStream.readInt();
            // Counts and prices for upgrades 3 to 5 are stored in the order 3, 5, 4; saveState
            // writes them in the same order.
            this.skillCount3 = dataStream.readInt();
            this.skillCount5 = dataStream.readInt();
            this.skillCount4 = dataStream.readInt();
            this.skillCost3 = dataStream.readInt();
            this.skillCost5 = dataStream.readInt();
            this.skillCost4 = dataStream.readInt();
            this.skillValue5 = dataStream.readInt();
            this.extraStat0 = dataStream.readInt();
            this.extraStat1 = dataStream.readInt();
            this.chapterIndex = dataStream.readInt();
            this.chapterSub = dataStream.readInt();
            this.equippedSlots[0] = dataStream.readInt();
            this.equippedSlots[1] = dataStream.readInt();
            this.equippedSlots[2] = dataStream.readInt();
            this.equippedSlots[3] = dataStream.readInt();
            this.equippedSlots[4] = dataStream.readInt();
            this.equippedSlots[5] = dataStream.readInt();
            this.equippedFlags[0] = dataStream.readInt();
            this.equippedFlags[1] = dataStream.readInt();
            this.equippedFlags[2] = dataStream.readInt();
            this.equippedFlags[3] = dataStream.readInt();
            this.equippedFlags[4] = dataStream.readInt();
            this.equippedFlags[5] = dataStream.readInt();

            // skillStates is still the fresh six-element array at this point, because the caller's
            // array replaces it only afterwards.
            for(int i = 0; i < this.skillStates.length; ++i) {
               this.skillStates[i] = dataStream.readInt();
            }

            this.tutorialDone = dataStream.readInt();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // the values passed in replace whatever was loaded
      this.equippedSlots = equippedSlots;
      this.equippedFlags = equippedFlags;
      this.skillStates = skillStates;
      this.canvas = canvas;
      this.playerId = playerId;
      this.stage = stage;
      this.gold = gold;
      this.stats = stats;
      this.background = background;
      this.mode = mode;
      canvas.setResetTouchOnFrame(true);
      // The individual stat fields are taken from stats, so saveState writes what the caller
      // passed in rather than the loaded values.
      this.attackStat = stats[0];
      this.defenseStat = stats[1];
      this.magicStat = stats[2];
      this.speedStat = stats[3];
      this.hpStat = stats[4];
      this.mpStat = stats[5];
      this.extraStat0 = stats[6];
      this.extraStat1 = stats[7];
      this.chapterIndex = stats[8];
      this.chapterSub = stats[9];
      this.level = stats[10];
      this.tutorialDone = stats[11];
      // The description starts 120 px right of centre and wraps once its right edge passes 100 px
      // left of centre. On a 240-wide canvas it starts at x 240 and resets when textX + width
      // drops below 20.
      this.textX = (canvas.getWidth() >> 1) + 120;
      scrollResetX = (canvas.getWidth() >> 1) + 120;
      scrollMinX = (canvas.getWidth() >> 1) - 100;
      // Copies the player's live hp, mana and rage into itemCounts and uses that same array as
      // statBonuses. Tab 0 then shows the running level's current values against stats[0],
      // stats[2] and 100.
      if (mode == 1) {
         LevelScreen.instance.player.itemCounts[0] = LevelScreen.instance.player.hp;
         LevelScreen.instance.player.itemCounts[1] = LevelScreen.instance.player.mana;
         LevelScreen.instance.player.itemCounts[2] = LevelScreen.instance.player.rage;
         this.statBonuses = LevelScreen.instance.player.itemCounts;
      } else {
         if (mode == 2) {
            this.tutorialDone = 1;
            // chapterSub runs from 0 to 5 within a chapter. From 5 it wraps to 0 and chapterIndex
            // advances, but chapterIndex stops at 3. For example, (1, 5) becomes (2, 0), while (3,
            // 5) becomes (3, 0).
            if (this.chapterSub <= 4) {
               ++this.chapterSub;
            } else {
               this.chapterSub = 0;
               if (this.chapterIndex < 3) {
                  ++this.chapterIndex;
               }
            }
         }

         // In modes other than 1, the background is loaded from /image/jiemian.png through
         // GameUtils.loadImage, which is given the current image.
         this.background = GameUtils.loadImage(this.background, "/image/jiemian.png");
         // Each current value is set equal to its maximum, stats[0] and stats[2], so the first two
         // gauges compute to the full 96 px; the third reads 0 of 100.
         this.statBonuses[0] = stats[0];
         this.statBonuses[1] = stats[2];
         this.statBonuses[2] = 0;
      }

      this.skillDescriptions = new String[]{"辅助性法术，让自身的攻击具有火焰效果并得到攻击力增加10%的效果，该效果持续10秒，消魔点数为20。", "远程攻击法术，释放的冰锥，可以对敌人造成单体比普通攻击高20%的伤害并减缓其移动速度20%，该效果持续3秒，消魔点数为30。", "单体恢复生命20%的法术，消魔点数为100。", "辅助性法术，冻结的敌人5秒内行动不能，消魔点数为120。", "来自地狱的劫火，可烧尽一切物质，全屏200%普攻高伤害法术，消魔点数为240。", "冰雪系超级法术，可对全屏敌人进行攻击。攻击伤害等同于120%普攻伤害，有25%的几率令被攻击对象冻结3秒，消魔点数为240。"};
      this.loadImages();
      // Writes the merged record at once, so the mode 2 chapter change is stored even if nothing
      // is bought.
      this.saveState();
   }

   /**
    * Loads the per-skill images by index: skill i uses /image/jineng{i}.png and its dim variant
    * /image/jinengd{i}.png. Adding a skill therefore needs both files and longer arrays.
    */
   private void loadImages() {
      this.selectIcon = GameUtils.loadImage(this.selectIcon, "/image/select.png");
      SpriteSheet.getCached("503");
      this.uiIcons = SpriteSheet.getCached("500");
      this.itemIcons = SpriteSheet.getCached("501");

      for(int i = 0; i < this.skillBitmaps.length; ++i) {
         this.skillBitmaps[i] = GameUtils.loadImage(this.skillBitmaps[i], "/image/jineng" + i + ".png");
         this.skillBitmapsDim[i] = GameUtils.loadImage(this.skillBitmapsDim[i], "/image/jinengd" + i + ".png");
      }

   }

   /**
    * Draws a 220-px-wide highlight bar from three slices of selectIcon: a 10-px left cap at x,
    * eight 25-px middle pieces covering x + 10 to x + 210, and a 10-px right cap at x + 210.
    */
   private void drawSlider(Painter g, int x, int y, int segments) {
      GameUtils.drawImageArea(g, this.selectIcon, 0, 0, 10, 50, 0, x, y, 0);

      for(int i = 0; i < 8; ++i) {
         GameUtils.drawImageArea(g, this.selectIcon, 10, 0, 25, 50, 0, i * 25 + (x + 10), y, 0);
      }

      GameUtils.drawImageArea(g, this.selectIcon, 38, 0, 10, 50, 0, x + 10 + 200, y, 0);
   }

   /**
    * Returns true only for a touch on the small button of the row that menuCursor already selects,
    * at 67 px right of centre, with rows at y 70, 120 and 165. These buttons lie outside the
    * selectMenuAt rows in x. A touch on another row's button therefore does nothing; that row must
    * first be chosen by key or by touching the row itself.
    */
   private boolean hitMenu(int x, int y) {
      return GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) + 120 - 53, 70, 35, 35) && this.menuCursor == 0 ? true : (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) + 120 - 53, 120, 35, 40) && this.menuCursor == 1 ? true : GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) + 120 - 53, 165, 30, 30) && this.menuCursor == 2);
   }

   /**
    * Wraps over three rows: up from 0 goes to 2, and down from 2 goes to 0. Up is tested first, so
    * up wins when both are pressed.
    */
   private void moveMenuCursor() {
      if (InputState.isUp()) {
         if (this.menuCursor > 0) {
            --this.menuCursor;
         } else {
            this.menuCursor = 2;
         }
      } else if (InputState.isDown()) {
         if (this.menuCursor < 2) {
            ++this.menuCursor;
         } else {
            this.menuCursor = 0;
         }
      }

   }

   /**
    * Maps a touch on one of three 170x40 rows, starting 110 px left of centre, to menuCursor 0 to
    * 2. The y ranges 68-108, 115-155 and 163-203 do not overlap, so at most one row matches; a
    * touch elsewhere leaves the cursor unchanged.
    */
   private void selectMenuAt(int x, int y) {
      if (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 110, 68, 170, 40)) {
         this.menuCursor = 0;
      } else if (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 110, 115, 170, 40)) {
         this.menuCursor = 1;
      } else if (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 110, 163, 170, 40)) {
         this.menuCursor = 2;
      }

   }

   // same field order as the loading code in the constructor
   private void saveState() {
      // Builds the whole record in memory and stores it with a single saveBytes call. An exception
      // while the streams are being written leaves the stored record untouched.
      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream = new DataOutputStream(byteStream);
         dataStream.writeInt(this.playerId);
         dataStream.writeInt(this.gold);
         dataStream.writeInt(this.level);
         dataStream.writeInt(this.attackStat);
         dataStream.writeInt(this.defenseStat);
         dataStream.writeInt(this.magicStat);
         dataStream.writeInt(this.skillValue0);
         dataStream.writeInt(this.skillValue1);
         dataStream.writeInt(this.skillValue2);
         dataStream.writeInt(this.skillCount0);
         dataStream.writeInt(this.skillCount1);
         dataStream.writeInt(this.skillCount2);
         dataStream.writeInt(this.skillCost0);
         dataStream.writeInt(this.skillCost1);
         dataStream.writeInt(this.skillCost2);
         dataStream.writeInt(this.speedStat);
         dataStream.writeInt(this.hpStat);
         dataStream.writeInt(this.mpStat);
         dataStream.writeInt(this.skillCount3);
         dataStream.writeInt(this.skillCount5);
         dataStream.writeInt(this.skillCount4);
         dataStream.writeInt(this.skillCost3);
         dataStream.writeInt(this.skillCost5);
         dataStream.writeInt(this.skillCost4);
         dataStream.writeInt(this.skillValue5);
         dataStream.writeInt(this.extraStat0);
         dataStream.writeInt(this.extraStat1);
         dataStream.writeInt(this.chapterIndex);
         dataStream.writeInt(this.chapterSub);
         dataStream.writeInt(this.equippedSlots[0]);
         dataStream.writeInt(this.equippedSlots[1]);
         dataStream.writeInt(this.equippedSlots[2]);
         dataStream.writeInt(this.equippedSlots[3]);
         dataStream.writeInt(this.equippedSlots[4]);
         dataStream.writeInt(this.equippedSlots[5]);
         dataStream.writeInt(this.equippedFlags[0]);
         dataStream.writeInt(this.equippedFlags[1]);
         dataStream.writeInt(this.equippedFlags[2]);
         dataStream.writeInt(this.equippedFlags[3]);
         dataStream.writeInt(this.equippedFlags[4]);
         dataStream.writeInt(this.equippedFlags[5]);

         // Writes skillStates.length entries, while the constructor reads exactly six. The
         // caller's array must have six entries for the fields after it to line up on the next
         // load.
         for(int i = 0; i < this.skillStates.length; ++i) {
            dataStream.writeInt(this.skillStates[i]);
         }

         dataStream.writeInt(this.tutorialDone);
         PreferenceStore.saveBytes("playerInformation", byteStream.toByteArray());
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Places the slider at y 63, 111 or 158 for rows 0 to 2, just above the touch rows that
    * selectMenuAt uses at 68, 115 and 163.
    */
   private void drawCursor(Painter g) {
      if (this.menuCursor == 0) {
         this.cursorY = 63;
      } else if (this.menuCursor == 1) {
         this.cursorY = 111;
      } else if (this.menuCursor == 2) {
         this.cursorY = 158;
      }

      this.drawSlider(g, (this.canvas.getWidth() >> 1) - 110, this.cursorY, 8);
   }

   /**
    * Takes the touch position while reading key state from InputState, so one call can react to
    * both. The steps run in a fixed order: bar widths, the exit check, the tab change, and then
    * the selected tab's actions.
    */
   @Override
   public final void onPointer(int type, int x, int y) {
      // Scales each current value to a 96-px bar. For example, statBonuses[0] = 150 with stats[0]
      // = 200 gives 150 * 96 / 200 = 72. Integer division truncates, and the third bar uses a
      // fixed maximum of 100.
      this.barWidth0 = this.statBonuses[0] * 96 / this.stats[0];
      this.barWidth1 = this.statBonuses[1] * 96 / this.stats[2];
      this.barWidth2 = this.statBonuses[2] * 96 / 100;
      // The right soft key, or a 40x20 touch area 80 px right of centre and 80 px above the
      // bottom, leaves the screen; both exit paths save first.
      if (InputState.isRightSoft() || GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) + 80, this.canvas.getHeight() - 80, 40, 20)) {
         if (this.mode == 0 || this.mode == 2) {
            this.saveState();
            // Clears the current stage and the respawn queue, then copies chapter progress and the
            // tutorial flag into stats before the new LevelScreen receives it.
            this.stage.clearLevel();
            StageManager.clearRespawnQueue();
            this.stats[8] = this.chapterIndex;
            this.stats[9] = this.chapterSub;
            this.stats[11] = this.tutorialDone;
            this.canvas.setScreen(new LevelScreen(this.canvas, this.playerId, this.gold, this.stats, this.equippedSlots, this.equippedFlags, this.skillStates));
         } else if (this.mode == 1) {
            this.saveState();
            // After setLevel(gold), the paused player's values are re-derived from player.stats.
            // Index 4 times 20 sets both the time limit and the remaining time; for example, 3
            // gives 60.
            LevelScreen.instance.setLevel(this.gold);
            LevelScreen.instance.player.maxHp = LevelScreen.instance.player.stats[0];
            LevelScreen.instance.player.attackPower = LevelScreen.instance.player.stats[1];
            LevelScreen.instance.player.maxMana = LevelScreen.instance.player.stats[2];
            LevelScreen.instance.player.rageGain = LevelScreen.instance.player.stats[3];
            PlayerCharacter player = LevelScreen.instance.player;
            player.maxTime = player.timeLeft = LevelScreen.instance.player.stats[4] * 20;
            LevelScreen.instance.player.transformDamage = LevelScreen.instance.player.stats[5];
            // Replays the remembered track, as the pause screen does on resume.
            this.canvas.music.play(this.canvas.music.track, this.canvas.music.variant);
            this.canvas.music.start();
            // Undoes the constructor's settings, restoring the HUD, debugControls and the
            // per-frame touch flag, then pops back to the level.
            LevelScreen.instance.showHud(true);
            GameEngine.debugControls = true;
            this.canvas.setResetTouchOnFrame(false);
            this.canvas.popScreen();
         }
      }

      // Four 45x25 tab buttons sit side by side at y 10, starting 90 px left of centre; a touch
      // selects a tab directly.
      if (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 90, 10, 45, 25)) {
         this.selectedTab = 0;
      } else if (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 45, 10, 45, 25)) {
         this.selectedTab = 1;
      } else if (GameUtils.isInside(x, y, this.canvas.getWidth() >> 1, 10, 45, 25)) {
         this.selectedTab = 2;
      } else if (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) + 45, 10, 45, 25)) {
         this.selectedTab = 3;
      }

      // The left and right keys cycle through tabs 0 to 3 with wrap-around, applied after any
      // touch selection made in the same call.
      if (InputState.isLeft()) {
         if (this.selectedTab > 0) {
            --this.selectedTab;
         } else {
            this.selectedTab = 3;
         }
      } else if (InputState.isRight()) {
         if (this.selectedTab < 3) {
            ++this.selectedTab;
         } else {
            this.selectedTab = 0;
         }
      }

      // Reset on every call, so the description returns after a dialog; the purchase branch below
      // clears it again when it opens a dialog.
      this.showDescription = true;
      switch(this.selectedTab) {
      case 0:
         this.canvas.setResetTouchOnFrame(true);
         // The left soft key or the bottom-left 40x20 area saves, then pushes a ConfirmExitScreen
         // with argument 1.
         if (InputState.isLeftSoft() || GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 120, this.canvas.getHeight() - 80, 40, 20)) {
            this.saveState();
            this.canvas.pushScreen(new ConfirmExitScreen(this.canvas, 1));
         }
         break;
      case 1:
         this.canvas.setResetTouchOnFrame(true);
         // Up, or a touch on the top row's area, moves the selection up. At 0 it wraps to the last
         // skill and scrolls so the last three rows show; with six skills that gives selectedSkill
         // 5 and listOffset 3.
         if (InputState.isUp() || GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 108, 67, 215, 45)) {
            if (this.selectedSkill > 0) {
               --this.selectedSkill;
               // The list scrolls up only when the selection moves above the first visible row.
               if (this.selectedSkill < this.listOffset) {
                  this.listOffset = this.selectedSkill;
               }
            } else {
               this.selectedSkill = this.skillStates.length - 1;
               this.listOffset = this.selectedSkill - this.visibleRows + 1;
               if (this.listOffset < 0) {
                  this.listOffset = 0;
               }
            }

            // Restarts the description scroll for the newly selected skill, 20 px left of
            // scrollResetX.
            this.textX = (this.canvas.getWidth() >> 1) + 100;
         } else if (InputState.isDown() || GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 108, 160, 215, 45)) {
            if (this.selectedSkill < this.skillStates.length - 1) {
               ++this.selectedSkill;
               if (this.selectedSkill >= this.listOffset + this.visibleRows) {
                  this.listOffset = this.selectedSkill - this.visibleRows + 1;
               }
            } else {
               this.selectedSkill = 0;
               this.listOffset = 0;
            }

            this.textX = (this.canvas.getWidth() >> 1) + 100;
         } else if (InputState.isFire() || InputState.isLeftSoft() || GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 120, this.canvas.getHeight() - 80, 40, 20)) {
            // skill state: 0 = not bought, 1 = owned, 2 = equipped
            if (this.skillStates[this.selectedSkill] == 0) {
               // Both branches append a PurchaseDialog as a child of this screen. The last
               // argument is 0 when gold covers the price and 2 when it does not, so an exact
               // balance counts as enough. For example, 150 gold for a 200 skill gives 2.
               if (this.gold - this.skillPrices[this.selectedSkill] >= 0) {
                  this.showDescription = false;
                  this.append(new PurchaseDialog(this.canvas, this.skillNames[this.selectedSkill], this.selectedSkill, this.skillPrices[this.selectedSkill], this.skillBitmaps[this.selectedSkill], this.uiIcons, this.itemIcons, (byte)0));
               } else {
                  this.showDescription = false;
                  this.append(new PurchaseDialog(this.canvas, this.skillNames[this.selectedSkill], this.selectedSkill, this.skillPrices[this.selectedSkill], this.skillBitmaps[this.selectedSkill], this.uiIcons, this.itemIcons, (byte)2));
               }
            } else if (this.skillStates[this.selectedSkill] == 1) {
               // The skill is marked equipped when at least one slot flag is 0; with all six flags
               // set it stays owned.
               for(int i = 0; i < this.equippedFlags.length; ++i) {
                  if (this.equippedFlags[i] == 0) {
                     this.skillStates[this.selectedSkill] = 2;
                  }

                  LevelScreen.instance.player.unlockedSkills = this.skillStates;
               }

               // Puts the skill in the lowest-numbered free slot, and changes nothing when all six
               // are taken; LevelScreen then receives both arrays.
               if (this.equippedFlags[0] == 0) {
                  this.equippedFlags[0] = 1;
                  this.equippedSlots[0] = this.selectedSkill;
               } else if (this.equippedFlags[1] == 0) {
                  this.equippedFlags[1] = 1;
                  this.equippedSlots[1] = this.selectedSkill;
               } else if (this.equippedFlags[2] == 0) {
                  this.equippedFlags[2] = 1;
                  this.equippedSlots[2] = this.selectedSkill;
               } else if (this.equippedFlags[3] == 0) {
                  this.equippedFlags[3] = 1;
                  this.equippedSlots[3] = this.selectedSkill;
               } else if (this.equippedFlags[4] == 0) {
                  this.equippedFlags[4] = 1;
                  this.equippedSlots[4] = this.selectedSkill;
               } else if (this.equippedFlags[5] == 0) {
                  this.equippedFlags[5] = 1;
                  this.equippedSlots[5] = this.selectedSkill;
               }

               LevelScreen.instance.setStates(this.equippedSlots);
               LevelScreen.instance.setRewards(this.equippedFlags);
            } else if (this.skillStates[this.selectedSkill] == 2) {
               // Unequips: the skill returns to owned and every slot holding its index is freed.
               // equippedSlots keeps the stale index, but render shows only slots whose flag is 1,
               // and equipping overwrites it.
               this.skillStates[this.selectedSkill] = 1;

               for(int i = 0; i < this.equippedSlots.length; ++i) {
                  if (this.equippedSlots[i] == this.selectedSkill) {
                     this.equippedFlags[i] = 0;
                  }
               }

               LevelScreen.instance.player.unlockedSkills = this.skillStates;
               LevelScreen.instance.setRewards(this.equippedFlags);
            }
         }
         break;
      case 2:
         // Keys move the cursor first, and a touch on a row may then override it before the
         // confirm check runs.
         this.moveMenuCursor();
         this.selectMenuAt(x, y);
         this.canvas.setResetTouchOnFrame(true);
         if (InputState.isFire() || InputState.isLeftSoft() || this.hitMenu(x, y) || GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 120, this.canvas.getHeight() - 80, 40, 20)) {
            switch(this.menuCursor) {
            case 0:
               // Each upgrade needs a remaining count and enough gold. The increment grows before
               // it is added, so the stat gains 20, then 40, then 60. At the default price the
               // first purchase costs 36 and the next costs 42.
               if (this.skillCount0 != 0 && this.gold >= this.skillCost0) {
                  --this.skillCount0;
                  this.skillValue0 += 20;
                  this.stats[0] += this.skillValue0;
                  this.attackStat = this.stats[0];
                  System.out.println("血" + this.stats[0]);
                  this.gold -= this.skillCost0;
                  this.skillCost0 += 6;
               }
               break;
            case 1:
               // Same pattern on stats[2]: steps of 10, 20, 30, with prices of 60, 70, 80.
               if (this.skillCount1 != 0 && this.gold >= this.skillCost1) {
                  this.skillValue1 += 10;
                  this.stats[2] += this.skillValue1;
                  this.magicStat = this.stats[2];
                  this.gold -= this.skillCost1;
                  System.out.println("蓝" + this.stats[2]);
                  this.skillCost1 += 10;
                  --this.skillCount1;
               }
               break;
            case 2:
               // Adds growing steps of 10 to stats[1], and the price rises by 6 each time.
               if (this.skillCount2 != 0 && this.gold >= this.skillCost2) {
                  this.skillValue2 += 10;
                  this.stats[1] += this.skillValue2;
                  this.defenseStat = this.stats[1];
                  this.gold -= this.skillCost2;
                  System.out.println("攻击力" + this.stats[1]);
                  this.skillCost2 += 6;
                  --this.skillCount2;
               }
            }
         }
         break;
      case 3:
         // Uses the same cursor handling as tab 2 but does not request the per-frame touch reset.
         this.moveMenuCursor();
         this.selectMenuAt(x, y);
         if (InputState.isFire() || InputState.isLeftSoft() || this.hitMenu(x, y) || GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 120, this.canvas.getHeight() - 80, 40, 20)) {
            switch(this.menuCursor) {
            case 0:
               // Adds a flat 1 to stats[3]. The price grows by 12 only when it is exactly 30 and
               // by 6 otherwise, so from the default 72 it goes to 78, then 84.
               if (this.skillCount3 != 0 && this.gold >= this.skillCost3) {
                  --this.skillCount3;
                  this.stats[3]++;
                  this.speedStat = this.stats[3];
                  System.out.println("召唤" + this.stats[3]);
                  this.gold -= this.skillCost3;
                  if (this.skillCost3 == 30) {
                     this.skillCost3 += 12;
                  } else {
                     this.skillCost3 += 6;
                  }
               }
               break;
            case 1:
               if (this.skillCount4 != 0 && this.gold >= this.skillCost4) {
                  // Adds 1 to stats[4], which the mode 1 exit multiplies by 20 for the time limit.
                  // The price grows by 20 only from exactly 50 and by 10 otherwise, so 60 becomes
                  // 70.
                  this.stats[4]++;
                  this.hpStat = this.stats[4];
                  System.out.println("变身时间" + this.stats[4]);
                  this.gold -= this.skillCost4;
                  if (this.skillCost4 == 50) {
                     this.skillCost4 += 20;
                  } else {
                     this.skillCost4 += 10;
                  }

                  --this.skillCount4;
               }
               break;
            case 2:
               if (this.skillCount5 != 0 && this.gold >= this.skillCost5) {
                  // Adds growing steps of 15 to stats[5], so +15 then +30; the price follows the
                  // same rule as upgrade 3.
                  this.skillValue5 += 15;
                  this.stats[5] += this.skillValue5;
                  this.mpStat = this.stats[5];
                  this.gold -= this.skillCost5;
                  System.out.println("变身的攻击" + this.stats[5]);
                  if (this.skillCost5 == 30) {
                     this.skillCost5 += 12;
                  } else {
                     this.skillCost5 += 6;
                  }

                  --this.skillCount5;
               }
            }
         }
      }

   }

   @Override
   public final void render(Painter g) {
      // Only modes other than 1 clear the whole canvas to black first.
      if (this.mode != 1) {
         g.setColor(0);
         g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      }

      GameUtils.drawImageArea(g, this.uiIcons, 144, 150, 47, 18, 0, (this.canvas.getWidth() >> 1) + 45, 17, 0);
      GameUtils.drawImageArea(g, this.uiIcons, 144, 114, 47, 18, 0, this.canvas.getWidth() >> 1, 17, 0);
      GameUtils.drawImageArea(g, this.uiIcons, 97, 150, 47, 18, 0, (this.canvas.getWidth() >> 1) - 45, 17, 0);
      GameUtils.drawImageArea(g, this.uiIcons, 97, 114, 47, 18, 0, (this.canvas.getWidth() >> 1) - 90, 17, 0);
      switch(this.selectedTab) {
      case 0: {
         GameUtils.drawImageArea(g, this.uiIcons, 97, 96, 47, 18, 0, (this.canvas.getWidth() >> 1) - 90, 17, 0);
         this.tabIconOne.render(g);
         // Gauges are rows of the background image cropped to the barWidth fields; before the
         // first onPointer call those widths are 0 and the gauges draw empty.
         GameUtils.drawImageArea(g, this.background, 0, 25, this.barWidth0, 7, 0, (this.canvas.getWidth() >> 1) - 65, 122, 6);
         GameUtils.drawImageArea(g, this.background, 0, 32, this.barWidth1, 7, 0, (this.canvas.getWidth() >> 1) - 65, 141, 6);
         GameUtils.drawImageArea(g, this.background, 0, 40, this.barWidth2, 7, 0, (this.canvas.getWidth() >> 1) - 65, 161, 6);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.gold))).toString(), (this.canvas.getWidth() >> 1) + 40, 47);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.stats[10]))).toString(), (this.canvas.getWidth() >> 1) + 40, 67);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.stats[1]))).toString(), (this.canvas.getWidth() >> 1) + 40, 87);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.statBonuses[0]))).toString(), (this.canvas.getWidth() >> 1) + 40, 120);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.stats[0]))).toString(), (this.canvas.getWidth() >> 1) + 80, 120);
         int barY = 123;

         // Three markers at y 123, 143 and 163, one beside each gauge.
         for(int i = 0; i < 3; ++i) {
            GameUtils.drawImageArea(g, this.itemIcons, 32, 49, 3, 7, 0, (this.canvas.getWidth() >> 1) + 66, barY, 6);
            barY += 20;
         }

         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.statBonuses[1]))).toString(), (this.canvas.getWidth() >> 1) + 40, 140);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.stats[2]))).toString(), (this.canvas.getWidth() >> 1) + 80, 140);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.statBonuses[2]))).toString(), (this.canvas.getWidth() >> 1) + 40, 160);
         // The third gauge's maximum is the constant 100, matching the divisor used in onPointer.
         GameUtils.drawSmallNumber(g, "100", (this.canvas.getWidth() >> 1) + 80, 160);
         g.setColor(-1);
         break;
      }
      case 1: {
         GameUtils.drawImageArea(g, this.uiIcons, 97, 132, 47, 18, 0, (this.canvas.getWidth() >> 1) - 45, 17, 0);
         this.tabIconThree.render(g);
         int slot = 0;
         int slotX = 39;

         // Draws each equipped skill's icon in its slot, 33 px apart starting at 81 px left of
         // centre; free slots stay empty.
         while(slot < this.equippedFlags.length) {
            if (this.equippedFlags[slot] == 1) {
               g.drawImageAt(this.skillBitmaps[this.equippedSlots[slot]], (this.canvas.getWidth() >> 1) - 120 + slotX, 52, 3);
            }

            ++slot;
            slotX += 33;
         }

         // Shows at most visibleRows skills from listOffset, 46 px apart from y 77, and stops
         // early at the end of the array.
         int listEnd = this.listOffset + this.visibleRows;
         g.useSmallFont();
         int row = this.listOffset;

         for(int rowY = 77; row < listEnd && row < this.skillStates.length; rowY += 46) {
            // The label and the name colour both follow the skill's state; a state outside 0 to 2
            // draws no label and keeps the previous colour.
            if (this.skillStates[row] == 0) {
               g.setRgb(255, 0, 0);
               g.drawText("购买", (this.canvas.getWidth() >> 1) + 40, rowY + 5, 0);
            } else if (this.skillStates[row] == 1) {
               g.setColor(16052501);
               g.drawText("已获", (this.canvas.getWidth() >> 1) + 40, rowY + 5, 0);
            } else if (this.skillStates[row] == 2) {
               g.setColor(1415412);
               g.drawText("已装备", (this.canvas.getWidth() >> 1) + 40, rowY + 5, 0);
            }

            g.drawImageAt(this.skillBitmapsDim[row], (this.canvas.getWidth() >> 1) - 93, rowY, 0);
            if (this.skillStates[row] == 0) {
               g.setRgb(255, 0, 0);
            } else if (this.skillStates[row] == 1) {
               g.setColor(16052501);
            } else if (this.skillStates[row] == 2) {
               g.setColor(1415412);
            }

            g.drawText("" + this.skillNames[row], (this.canvas.getWidth() >> 1) - 40, rowY + 5, 0);
            // The highlight slider sits 12 px above the selected row, and is drawn only when that
            // row is visible.
            if (row == this.selectedSkill) {
               this.drawSlider(g, (this.canvas.getWidth() >> 1) - 120 + 10, rowY - 12, 8);
            }

            ++row;
         }

         g.useSmallFont();
         // Draws a caption image chosen by the selected skill's state at the bottom left, and a
         // fixed image at the bottom right.
         if (this.showDescription) {
            if (this.skillStates[this.selectedSkill] == 0) {
               GameUtils.drawImageArea(g, this.itemIcons, 0, 48, 27, 8, 0, (this.canvas.getWidth() >> 1) - 120 + 5, this.canvas.getHeight() - 72, 0);
            } else if (this.skillStates[this.selectedSkill] == 1) {
               GameUtils.drawImageArea(g, this.itemIcons, 32, 56, 27, 8, 0, (this.canvas.getWidth() >> 1) - 120 + 5, this.canvas.getHeight() - 72, 0);
            } else if (this.skillStates[this.selectedSkill] == 2) {
               GameUtils.drawImageArea(g, this.itemIcons, 0, 56, 26, 8, 0, (this.canvas.getWidth() >> 1) - 120 + 5, this.canvas.getHeight() - 72, 0);
            }

            GameUtils.drawImageArea(g, this.itemIcons, 32, 30, 28, 9, 0, (this.canvas.getWidth() >> 1) + 120 - 4, this.canvas.getHeight() - 72, 24);
         }

         g.setColor(-1);
         if (this.showDescription) {
            // scrolls the description leftwards inside a clipped box, restarting once it has passed
            String description = this.skillDescriptions[this.selectedSkill];
            int clipX = (this.canvas.getWidth() >> 1) - 100;
            int textWidth = g.textMetrics.measureText(description);
            int textHeight = g.textMetrics.getHeight();
            // Moves left by textScrollSpeed px per frame. With a 240-wide canvas and text 300 px
            // wide, textX starts at 240 and resets once it drops below -280, which takes 261
            // frames at 2 px each.
            this.textX -= this.textScrollSpeed;
            if (textWidth + this.textX < scrollMinX) {
               this.textX = scrollResetX;
            }

            // clipX equals scrollMinX, so the text restarts exactly as its right edge leaves the
            // left side of the 200x50 box.
            g.setClip(clipX, 210, 200, 50);
            g.drawText(description, this.textX, 220 - textHeight / 2, 20);
            g.setClip(-1, -1, -1, -1);
         }
         break;
      }
      case 2:
         GameUtils.drawImageArea(g, this.uiIcons, 143, 96, 47, 18, 0, this.canvas.getWidth() >> 1, 17, 0);
         this.tabIconTwo.render(g);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.gold))).toString(), (this.canvas.getWidth() >> 1) - 15, 47);
         GameUtils.drawImageArea(g, this.uiIcons, 96, 71, 23, 25, 0, (this.canvas.getWidth() >> 1) - 90, 77, 0);
         GameUtils.drawImageArea(g, this.uiIcons, 118, 71, 21, 25, 0, (this.canvas.getWidth() >> 1) - 90, 122, 0);
         GameUtils.drawImageArea(g, this.uiIcons, 139, 71, 24, 24, 0, (this.canvas.getWidth() >> 1) - 92, 171, 0);
         // Unlike the rest of this tab, these price positions depend on canvas height; at a height
         // of 320 they sit at y 72, 121 and 168.
         GameUtils.drawSmallNumber(g, "" + this.skillCost0, (this.canvas.getWidth() >> 1) + 32, (this.canvas.getHeight() - 320 >> 1) + 72);
         GameUtils.drawSmallNumber(g, "" + this.skillCost1, (this.canvas.getWidth() >> 1) + 32, (this.canvas.getHeight() - 320 >> 1) + 121);
         GameUtils.drawSmallNumber(g, "" + this.skillCost2, (this.canvas.getWidth() >> 1) + 32, (this.canvas.getHeight() - 320 >> 1) + 168);

         // Draws 10 minus the remaining count pips, 11 px apart leftwards from 42 px right of
         // centre: one pip at the default count of 9, and ten once the count reaches 0.
         for(int count = this.skillCount0; count < 10; ++count) {
            GameUtils.drawImageArea(g, this.uiIcons, 184, 16, 9, 8, 0, (this.canvas.getWidth() >> 1) + 120 - 78 - count * 11, 91, 20);
         }

         for(int count = this.skillCount1; count < 10; ++count) {
            GameUtils.drawImageArea(g, this.uiIcons, 184, 24, 8, 8, 0, (this.canvas.getWidth() >> 1) + 120 - 78 - count * 11, 140, 20);
         }

         for(int count = this.skillCount2; count < 10; ++count) {
            GameUtils.drawImageArea(g, this.uiIcons, 193, 16, 8, 8, 0, (this.canvas.getWidth() >> 1) + 120 - 78 - count * 11, 187, 20);
         }

         GameUtils.drawImageArea(g, this.itemIcons, 32, 0, 29, 10, 0, (this.canvas.getWidth() >> 1) - 120 + 70, 75, 20);
         GameUtils.drawImageArea(g, this.itemIcons, 32, 10, 29, 10, 0, (this.canvas.getWidth() >> 1) - 120 + 70, 122, 20);
         GameUtils.drawImageArea(g, this.itemIcons, 0, 20, 27, 10, 0, (this.canvas.getWidth() >> 1) - 120 + 70, 172, 20);
         // Slider over the current menu row.
         this.drawCursor(g);
         break;
      case 3:
         GameUtils.drawImageArea(g, this.uiIcons, 143, 132, 47, 18, 0, (this.canvas.getWidth() >> 1) + 45, 17, 0);
         this.tabIconTwo.render(g);
         GameUtils.drawImageArea(g, this.uiIcons, 163, 71, 20, 24, 0, (this.canvas.getWidth() >> 1) - 90, 77, 0);
         GameUtils.drawImageArea(g, this.uiIcons, 183, 71, 21, 22, 0, (this.canvas.getWidth() >> 1) - 91, 125, 0);
         GameUtils.drawImageArea(g, this.uiIcons, 139, 71, 24, 24, 0, (this.canvas.getWidth() >> 1) - 92, 171, 0);
         GameUtils.drawSmallNumber(g, (new StringBuilder(String.valueOf(this.gold))).toString(), (this.canvas.getWidth() >> 1) - 15, 47);
         // Prices here use fixed y values and sit 32 px right of centre, as on tab 2.
         GameUtils.drawSmallNumber(g, "" + this.skillCost3, (this.canvas.getWidth() >> 1) + 120 - 88, 72);
         GameUtils.drawSmallNumber(g, "" + this.skillCost4, (this.canvas.getWidth() >> 1) + 120 - 88, 121);
         GameUtils.drawSmallNumber(g, "" + this.skillCost5, (this.canvas.getWidth() >> 1) + 120 - 88, 168);

         // Same pip rule as on tab 2, applied to upgrades 3 to 5.
         for(int count = this.skillCount3; count < 10; ++count) {
            GameUtils.drawImageArea(g, this.uiIcons, 184, 16, 9, 8, 0, (this.canvas.getWidth() >> 1) + 120 - 78 - count * 11, 91, 20);
         }

         for(int count = this.skillCount4; count < 10; ++count) {
            GameUtils.drawImageArea(g, this.uiIcons, 184, 24, 8, 8, 0, (this.canvas.getWidth() >> 1) + 120 - 78 - count * 11, 140, 20);
         }

         for(int count = this.skillCount5; count < 10; ++count) {
            GameUtils.drawImageArea(g, this.uiIcons, 193, 16, 8, 8, 0, (this.canvas.getWidth() >> 1) + 120 - 78 - count * 11, 187, 20);
         }

         GameUtils.drawImageArea(g, this.itemIcons, 0, 80, 26, 8, 0, (this.canvas.getWidth() >> 1) - 120 + 70, 75, 20);
         GameUtils.drawImageArea(g, this.itemIcons, 0, 64, 53, 8, 0, (this.canvas.getWidth() >> 1) - 120 + 70, 125, 20);
         GameUtils.drawImageArea(g, this.itemIcons, 0, 72, 53, 8, 0, (this.canvas.getWidth() >> 1) - 120 + 70, 170, 20);
         this.drawCursor(g);
      }

   }
}
