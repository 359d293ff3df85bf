/*
 * Loads named sprite sequences from binary .dt assets and plays them back frame by frame, with
 * support for horizontal mirroring. The file part of a name (before the last underscore) is read
 * once. Its images and rectangle tables are cached by image name across files, and every sequence
 * it contains is registered under "file_sequence". Callers then drive an instance with nextFrame
 * or nextFrameOnce, draw it and hit-test it against the current frame's bounds. Duplicates share
 * images and piece data with the registered sequence but get their own copy of the bounds, so
 * flipping a copy leaves the registered entry untouched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Animation
{

    private Animation()
    {
    }

    /**
     * Only load calls this; it fills framePieces and frameBounds per frame slot right after
     * construction, and sets loops afterwards.
     */
    private Animation(byte length)
    {
        flipState = 0;
        frameIndex = 0;
        ticks = 0;
        loops = 0;
        frameCount = length;
        framePieces = new byte[length][];
        frameBounds = new byte[length][];
    }

    /**
     * A registered name returns a duplicate. Otherwise the file is parsed, and the freshly
     * registered instance itself is returned, not a copy. Returns null when the name has no
     * underscore past position 0, when its file was already read without defining it, or when
     * reading fails.
     */
    public static Animation load(String sequenceName)
    {
        Animation ret = null;
        Animation ret_temp = (Animation)sequences.get(sequenceName);
        if(ret_temp != null)
            return duplicate(ret_temp);
        // For "b2_4" the file is "b2" and the sequence suffix is "4".
        int pos = sequenceName.lastIndexOf('_');
        if(pos <= 0)
            return ret;
        String filename = sequenceName.substring(0, pos);
        // each .dt file is read only once; later requests come from the cache
        if(loadedFiles.containsKey(filename))
            return ret;
        // Marking happens before the read, so a file that fails to load is not retried and its
        // names keep returning null.
        loadedFiles.put(filename, "");
        DataInputStream dis = null;
        try
        {
            // Layout: image count; per image an index and name; unsigned frame count; per frame an
            // index, four bound bytes, a piece count and seven bytes per piece; then the
            // sequences.
            dis = new DataInputStream(Sprite.openAsset((new StringBuilder("/sprite/")).append(filename).append(".dt").toString()));
            byte imageCount = dis.readByte();
            Image imageList[] = new Image[imageCount];
            byte imageData[][] = new byte[imageCount][];
            for(int imgIdx = 0; imgIdx < imageCount; imgIdx++)
            {
                byte imageIndex = dis.readByte();
                String imgName = dis.readUTF();
                // An image already decoded for another .dt file is reused along with its rectangle
                // table.
                if(dataCache.containsKey(imgName))
                {
                    imageData[imageIndex] = (byte[])dataCache.get(imgName);
                    imageList[imageIndex] = (Image)imageCache.get(imgName);
                } else
                {
                    DataInputStream in = new DataInputStream(Sprite.openAsset((new StringBuilder("/sprite/")).append(imgName).append(".fg").toString()));
                    // The first byte counts rectangles, and each takes four bytes (x, y, w, h), so
                    // 3 rectangles give 12 bytes. Everything left in the stream is the encoded
                    // image.
                    imageData[imageIndex] = new byte[in.readByte() << 2];
                    in.readFully(imageData[imageIndex]);
                    byte imgData[] = new byte[in.available()];
                    in.readFully(imgData);
                    in.close();
                    imageList[imageIndex] = Image.decodeBytes(imgData, 0, imgData.length);
                    dataCache.put(imgName, imageData[imageIndex]);
                    // Only non-null decodes are cached. The rectangle table is cached either way,
                    // so a later hit can yield a null image.
                    if(imageList[imageIndex] != null)
                        imageCache.put(imgName, imageList[imageIndex]);
                }
            }

            int frameCount = dis.readByte() & 0xff;
            byte frames[][] = new byte[frameCount][];
            byte bounds[][] = new byte[frameCount][4];
            for(int i = 0; i < frameCount; i++)
            {
                // Records carry their own index, so they can appear in any order in the file.
                int frameIndex = dis.readByte() & 0xff;
                bounds[frameIndex][0] = dis.readByte();
                bounds[frameIndex][1] = dis.readByte();
                bounds[frameIndex][2] = dis.readByte();
                bounds[frameIndex][3] = dis.readByte();
                int pieceCount = dis.readByte() & 0xff;
                // Piece layout, as read by draw: image index, rectangle index, x as two bytes, y
                // as two bytes, and a transform byte.
                frames[frameIndex] = new byte[pieceCount * 7];
                int pos2 = 0;
                for(int j = 0; j < pieceCount; j++)
                {
                    frames[frameIndex][pos2++] = dis.readByte();
                    frames[frameIndex][pos2++] = dis.readByte();
                    frames[frameIndex][pos2++] = dis.readByte();
                    frames[frameIndex][pos2++] = dis.readByte();
                    frames[frameIndex][pos2++] = dis.readByte();
                    frames[frameIndex][pos2++] = dis.readByte();
                    frames[frameIndex][pos2++] = dis.readByte();
                }

            }

            byte sequenceCount = dis.readByte();
            for(int i = 0; i < sequenceCount; i++)
            {
                String name = dis.readUTF();
                byte totalFrames = dis.readByte();
                // Stored as loops; each frame then stays up for loops + 1 calls to nextFrame.
                byte loopCount = dis.readByte();
                Animation seq = new Animation(totalFrames);
                for(int j = 0; j < totalFrames; j++)
                {
                    int index = dis.readByte() & 0xff;
                    // Sequences reference frame arrays shared with other sequences from the same
                    // file rather than copying them.
                    seq.framePieces[j] = frames[index];
                    seq.frameBounds[j] = bounds[index];
                }

                seq.loops = loopCount;
                seq.images = imageList;
                seq.frameData = imageData;
                // The registry key is rebuilt from the file name, so it matches the sequenceName
                // that led here.
                sequences.put((new StringBuilder(String.valueOf(filename))).append("_").append(name).toString(), seq);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println((new StringBuilder("file not found ")).append(filename).toString());
        }
        finally
        {
            if(dis != null)
                try
                {
                    dis.close();
                }
                catch(IOException e) { }
            System.gc();
        }
        ret = (Animation)sequences.get(sequenceName);
        return ret;
    }

    /**
     * Falls back to a mirrored copy of source and registers it under the requested name, so later
     * loads of that name find it directly.
     */
    public static Animation loadOrCopy(String sequenceName, Animation source)
    {
        Animation ret = load(sequenceName);
        if(ret == null && source != null)
        {
            ret = duplicate(source);
            ret.flip();
            sequences.put(sequenceName, ret);
        }
        return ret;
    }

    public static Animation mirroredCopy(Animation source)
    {
        Animation ret = duplicate(source);
        ret.flip();
        return ret;
    }

    /**
     * Bounds are deep-copied because flip rewrites them in place. Images, rectangle tables and
     * pieces stay shared, since nothing here modifies them.
     */
    private static Animation duplicate(Animation animation)
    {
        if(animation != null)
        {
            Animation ret = new Animation();
            ret.images = animation.images;
            ret.frameData = animation.frameData;
            ret.framePieces = animation.framePieces;
            ret.frameBounds = new byte[animation.frameBounds.length][];
            for(int i = 0; i < ret.frameBounds.length; i++)
            {
                ret.frameBounds[i] = new byte[animation.frameBounds[i].length];
                System.arraycopy(animation.frameBounds[i], 0, ret.frameBounds[i], 0, animation.frameBounds[i].length);
            }
            ret.loops = animation.loops;
            ret.frameCount = animation.frameCount;
            ret.flipState = animation.flipState;
            return ret;
        } else
        {
            return null;
        }
    }

    private Animation flip()
    {
        // mirror the horizontal extent of every frame's bounds
        for(int i = 0; i < frameBounds.length; i++)
        {
            // Swap and negate the left and right bounds: left -10 and right 20 become left -20 and
            // right 10.
            byte temp = frameBounds[i][0];
            frameBounds[i][0] = (byte)-frameBounds[i][1];
            frameBounds[i][1] = (byte)-temp;
        }

        // Toggles between 0 (normal) and 2 (mirrored), the value draw tests for.
        flipState = flipState == 0 ? 2 : 0;
        return this;
    }

    public final byte getFrameIndex()
    {
        return frameIndex;
    }

    /**
     * Draws each seven-byte piece of the current frame. It looks up the piece's source rectangle
     * in the image's table and offsets it from (x, y), mirroring about x when flipState is 2.
     */
    public final void draw(int x, int y, Painter g2)
    {
        byte frames[] = framePieces[frameIndex];
        int i = 0;
        for(int a = frames.length / 7; a > 0; a--)
        {
            int listIndex = frames[i++] & 0xff;
            // Rectangle index times four gives the byte offset into the image's table.
            int x2 = (frames[i++] & 0xff) << 2;
            // Big-endian 16-bit signed offset, so pieces can sit left of or above the anchor.
            short fx = (short)(((frames[i++] & 0xff) << 8) + (frames[i++] & 0xff));
            short fy = (short)(((frames[i++] & 0xff) << 8) + (frames[i++] & 0xff));
            int fw = frames[i++] & 0xff;
            byte imageData[] = frameData[listIndex];
            int imgX = (imageData[x2++] & 0xff) * 1;
            int imgY = (imageData[x2++] & 0xff) * 1;
            int imgW = (imageData[x2++] & 0xff) * 1;
            int imgH = (imageData[x2++] & 0xff) * 1;
            if(flipState == 2)
            {
                // mirrored: remap the piece's transform and place it on the other side of x
                int fix_y = fy + y;
                int fix_x;
                int fix_w;
                // Transforms are swapped pairwise (1 and 3, 4 and 5, 6 and 7), 2 becomes 0, and
                // any other value becomes 2.
                if(fw == 1)
                {
                    fix_w = 3;
                    // A piece covering fx..fx+imgW becomes x-(fx+imgW)..x-fx. With fx 5, imgW 12
                    // and x 100 it moves from 105..117 to 83..95.
                    fix_x = -(fx + imgW) + x;
                } else
                if(fw == 2)
                {
                    fix_w = 0;
                    fix_x = -(fx + imgW) + x;
                } else
                if(fw == 3)
                {
                    fix_w = 1;
                    fix_x = -(fx + imgW) + x;
                } else
                if(fw == 4)
                {
                    fix_w = 5;
                    // For transforms 4 to 7 the horizontal extent used is the rectangle's height
                    // rather than its width.
                    fix_x = -(fx + imgH) + x;
                } else
                if(fw == 5)
                {
                    fix_w = 4;
                    fix_x = -(fx + imgH) + x;
                } else
                if(fw == 6)
                {
                    fix_w = 7;
                    fix_x = -(fx + imgH) + x;
                } else
                if(fw == 7)
                {
                    fix_w = 6;
                    fix_x = -(fx + imgH) + x;
                } else
                {
                    fix_w = flipState;
                    fix_x = -(fx + imgW) + x;
                }
                GameUtils.drawImageArea(g2, images[listIndex], imgX, imgY, imgW, imgH, fix_w, fix_x, fix_y, 20);
            } else
            {
                GameUtils.drawImageArea(g2, images[listIndex], imgX, imgY, imgW, imgH, fw, x + fx, y + fy, 20);
            }
        }

    }

    /**
     * Inclusive overlap test of the given box against the current frame's bounds (left, right,
     * top, bottom). It reports a hit only on the first tick of a frame, while ticks is 0.
     */
    public final boolean hitTest(int x, int y, int width, int height)
    {
        if(ticks > 0)
        {
            return false;
        } else
        {
            byte a = frameBounds[frameIndex][0];
            byte b = frameBounds[frameIndex][1];
            byte c = frameBounds[frameIndex][2];
            byte d = frameBounds[frameIndex][3];
            return x <= b && x + width >= a && y <= d && y + height >= c;
        }
    }

    public final byte getFrameCount()
    {
        return frameCount;
    }

    /**
     * With loops 2, the frame advances on every third call. Returns true only when it wraps from
     * the last frame back to 0.
     */
    public final boolean nextFrame()
    {
        ticks++;
        if(ticks > loops)
        {
            ticks = 0;
            if(frameIndex == frameCount - 1)
            {
                frameIndex = 0;
                return true;
            }
            frameIndex++;
        }
        return false;
    }

    /**
     * Stops on the last frame instead of wrapping, and returns true each time that frame's hold
     * period elapses.
     */
    public final boolean nextFrameOnce()
    {
        ticks++;
        if(ticks > loops)
        {
            ticks = 0;
            if(frameIndex == frameCount - 1)
                return true;
            frameIndex++;
        }
        return false;
    }

    public final boolean isLastFrame()
    {
        return frameIndex == frameCount - 1;
    }

    /**
     * File names already read, whether or not parsing succeeded.
     */
    private static Hashtable loadedFiles = new Hashtable();
    /**
     * Registered sequences keyed "file_sequence", plus mirrored copies added by loadOrCopy.
     */
    private static Hashtable sequences = new Hashtable();
    private static Hashtable imageCache = new Hashtable();
    private static Hashtable dataCache = new Hashtable();
    /**
     * Indexed by the first byte of each piece; frameData holds the matching rectangle tables.
     */
    private Image images[];
    private byte frameData[][];
    private int flipState;
    private byte frameIndex;
    private byte loops;
    /**
     * Calls spent on the current frame, reset to 0 when it advances.
     */
    private byte ticks;
    private byte frameCount;
    private byte framePieces[][];
    private byte frameBounds[][];

}
