/*
 * Loads a .ui layout script by numeric id and renders it by interpreting its bytes as opcodes with
 * operands. Each script names frame folders; loadFrames reads each folder's .frg file into a table
 * of 5-byte frame records plus one decoded image. Both are kept in static caches shared by every
 * instance. render walks the script on each call, draws images and rounded rectangles through
 * Painter and GameUtils, and advances a frame counter used for shaking.
 */
package unnamed;

import android.graphics.Paint;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class SpriteSheet {
	/**
	 * Both caches are keyed by folder name and filled together in loadFrames, so a folder found in
	 * frameCache also has its image in sheetCache; nothing is ever removed.
	 */
	private static Hashtable sheetCache = new Hashtable();
	private static Hashtable frameCache = new Hashtable();
	private byte[] script;
	private Image[] images;
	private byte[][] frameData;
	private int time;
	private Listener listener = null;

	public SpriteSheet(int id, Listener listener) {
		this.load(id);
	}

	public static Image getCached(String path) {
		return (Image) sheetCache.get(path);
	}

	/**
	 * Big-endian signed 16-bit read; bytes 0xFF 0xF6 give -10, so script coordinates and sizes can
	 * be negative.
	 */
	private static short readShort(byte[] bytes, int pc) {
		return (short) ((bytes[pc] & 255) << 8 | bytes[pc + 1] & 255);
	}

	/**
	 * .ui layout: one ignored byte, a one-byte folder count, that many UTF folder names, then a
	 * 16-bit script length and the script bytes. Errors are printed and leave the remaining fields
	 * unset.
	 */
	private void load(int id) {
		try {
			DataInputStream in = new DataInputStream(
					Sprite.openAsset("/sprite/"+id+".ui"));
			int[] sIds = { 128, 128, 128, 160, 176, 208, 176, 220, 208, 208,
					240, 320, 320, 240 };
			in.read();
			String[] folders = new String[in.read()];

			for (int i = 0; i < folders.length; ++i) {
				folders[i] = in.readUTF();
			}

			this.images = new Image[folders.length];
			this.frameData = new byte[folders.length][];
			loadFrames(folders, this.images, this.frameData);
			this.script = new byte[in.readShort()];
			in.readFully(this.script);
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private static void loadFrames(String[] folders, Image[] images,
			byte[][] frameData) {
		try {
			for (int i = 0; i < folders.length; ++i) {
				String folder = folders[i];

				if (frameCache.containsKey(folder)) {
					frameData[i] = (byte[]) frameCache.get(folder);
					images[i] = (Image) sheetCache.get(folder);
				} else {
					DataInputStream in = new DataInputStream(
							Sprite.openAsset("/sprite/"+folder+".frg"));
					// .frg layout: a frame-count byte, five bytes per frame, then the rest of the
					// stream as image data decoded by BitmapFactory.
					frameData[i] = new byte[in.readByte() * 5];
					in.readFully(frameData[i]);
					byte[] bytes = new byte[in.available()];
					in.readFully(bytes);
					in.close();
					images[i] = Image.decodeBytes(bytes, 0, bytes.length);
					frameCache.put(folder, frameData[i]);
					sheetCache.put(folder, images[i]);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Big-endian 32-bit read used for the colours passed to setColor; four 0xFF bytes give -1.
	 */
	private static int readInt(byte[] bytes, int pc) {
		return (bytes[pc] & 255) << 24 | (bytes[pc + 1] & 255) << 16
				| (bytes[pc + 2] & 255) << 8 | bytes[pc + 3] & 255;
	}

	/**
	 * Interprets the script from the start on every call. Each opcode byte is followed by its
	 * operands, and pc moves past exactly the operands that opcode uses; unknown opcodes read
	 * none.
	 */
	public final void render(Painter g) {
		byte[] bytes = this.script;
		int pc = 0;

		while (pc < bytes.length) {
			byte op = bytes[pc++];
			int cid;
			int x;
			int y;
			int alpha;
			int mode;
			int fid;
			Image image;
			byte[] script;
			int dx;
			int dy;
			int sx;
			int sy;
			int w;
			int h;
			int h1;
			int flags;
			switch (op) {
			case 1:
				// single frame, optionally shaking with the animation time
				x = readShort(bytes, pc) + ((act.game.AndroidGameView.instance.game.getWidth() >> 1) - 120);
				pc += 2;
				y = readShort(bytes, pc);
				pc += 2;
				cid = bytes[pc++] & 255;
				image = this.images[cid];
				script = this.frameData[cid];
				fid = bytes[pc++] & 255;
				int anims = fid * 5;
				mode = bytes[pc] >> 4 & 15;
				alpha = bytes[pc++] & 15;

				if (mode == 1) {
					// (time >> 2) % 3 cycles through 0, 1 and 2, changing every four renders; at
					// time 9 the offset is 2.
					y -= (this.time >> 2) % 3;
				} else if (mode == 2) {
					y += (this.time >> 2) % 3;
				} else if (mode == 3) {
					x -= (this.time >> 2) % 3;
				} else if (mode == 4) {
					x += (this.time >> 2) % 3;
				}

				// Frame records are five bytes: byte 0 is skipped and bytes 1 to 4 are read as
				// source x, source y, width and height, so frame 2 reads script[11..14].
				h = anims + 1;
				sx = script[h] & 255;
				sy = script[h + 1] & 255;
				w = script[h + 2] & 255;
				h1 = script[h + 3] & 255;
				GameUtils.drawImageMode(g, image, alpha, w, h1, sy, sx, x, y);
				break;
			case 2:
				// one frame drawn repeatedly with a fixed step
				x = readShort(bytes, pc) + ((act.game.AndroidGameView.instance.game.getWidth() >> 1) - 120);
				pc += 2;
				y = readShort(bytes, pc);
				pc += 2;
				cid = bytes[pc++] & 255;
				image = this.images[cid];
				script = this.frameData[cid];
				fid = bytes[pc++] & 255;
				int anims1 = fid * 5 + 1;
				h = anims1;
				sx = script[h] & 255;
				sy = script[h + 1] & 255;
				w = script[h + 2] & 255;
				h1 = script[h + 3] & 255;
				mode = bytes[pc++] & 255;
				// The frame is drawn count times, but at least once because the check comes after
				// drawing. With count 3 and steps (10, 0) from x = 5, it lands at 5, 15 and 25.
				int count = bytes[pc++] & 255;
				byte stepX = bytes[pc++];
				byte stepY = bytes[pc++];
				dx = x;
				dy = y;

				int j = 0;
				while (true) {
					GameUtils.drawImageMode(g, image, mode, w, h1, sy, sx, dx, dy);
					if (++j >= count) {
						break;
					}
					dx += stepX;
					dy += stepY;
				}
				break;
			case 3:
				// image region given directly in the script
				x = readShort(bytes, pc) + ((act.game.AndroidGameView.instance.game.getWidth() >> 1) - 120);
				pc += 2;
				y = readShort(bytes, pc);
				pc += 2;
				// The operands are sheet index, draw mode, then source x, y, width and height
				// given inline, unlike ops 1 and 2, which look these up in the frame table.
				int cid2 = pc + 1;
				Image image1 = this.images[bytes[pc] & 255];
				pc = cid2 + 1;
				mode = bytes[cid2] & 255;
				sx = bytes[pc++] & 255;
				sy = bytes[pc++] & 255;
				w = bytes[pc++] & 255;
				h1 = bytes[pc++] & 255;
				GameUtils.drawImageMode(g, image1, mode, sx, sy, w, h1, x, y);
				break;
			case 10:
			case 11:
				// Ops 10 and 11 draw nothing and only skip their one-byte operand.
				++pc;
				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				// rounded rectangle: bit 0 shadowed outline, bit 1 fill, bit 2 border
				x = readShort(bytes, pc) + ((act.game.AndroidGameView.instance.game.getWidth() >> 1) - 120);
				pc += 2;
				y = readShort(bytes, pc);
				pc += 2;
				w = readShort(bytes, pc);
				pc += 2;
				h1 = readShort(bytes, pc);
				pc += 2;
				// The low nibble times three is the corner size and the high nibble is the number
				// of outline passes, so 0x24 gives corner 12 and two passes. Each enabled part
				// then consumes its own 4-byte colour in the order outline, fill, border; op 27
				// reads all three.
				cid = (bytes[pc] & 15) * 3;
				fid = bytes[pc++] >> 4 & 15;
				flags = op - 20;
				if ((flags & 1) != 0) {
					g.setColor(readInt(bytes, pc));
					pc += 4;
					if ((flags & 4) != 0) {
						// When a border is also drawn, the outline passes start one pixel inside
						// it and step down-right by one pixel per pass.
						dx = x + 1;
						dy = y + 1;
					} else {
						dx = x;
						dy = y;
					}

					for (; fid > 0; --fid) {
						g.strokeRoundRect(dx, dy, w, h1, cid, cid);

						if (cid > 0) {
							g.strokeRoundRect(dx, dy, w, h1 - 1, cid, cid);
						}

						++dx;
						++dy;
					}
				}

				if ((flags & 2) != 0) {
					g.setColor(readInt(bytes, pc));
					pc += 4;
					Paint.Style alpha1 = g.paint.getStyle();
					g.paint.setStyle(Paint.Style.FILL);
					g.rect.set((float) x, (float) y, (float) (x + w),
							(float) (y + h1));
					// Fill corners use (cid - 2) >> 1, so corner size 12 gives radius 5. The
					// previous paint style is restored afterwards so later strokes still outline.
					g.canvas.drawRoundRect(g.rect, (float) (cid - 2 >> 1),
							(float) (cid -2 >> 1), g.paint);
					g.paint.setStyle(alpha1);
				}

				if ((flags & 4) != 0) {
					g.setColor(readInt(bytes, pc));
					g.strokeRoundRect(x, y, w, h1, cid, cid);
					pc += 4;
				}
				break;
			default:
				break;
			}
		}

		// Counts renders; it drives the op 1 shake.
		++this.time;
	}
}
