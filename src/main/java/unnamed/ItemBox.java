/*
 * A falling item box. In mode 2 it plays a spawn animation, drops by alphaStep per update until it
 * reaches a floor height, then waits in state 4 until changeState(2) is called elsewhere. Once the
 * state-2 animation ends, a box armed by fire spawns Sprites into the level's combo list and, for
 * types below 16, a Walker shape. It then idles in state 3 before removing itself. In mode 1 it
 * instead rolls against fireChance each update. loadSprites must run before the mode 2 update
 * path, which reads sprite without a null check.
 */
package unnamed;

import java.util.Random;

public final class ItemBox extends Enemy
{

    /**
     * Leaves mode at 0 and loads no sprites, so update only advances the inherited behaviour until
     * fields are set.
     */
    public ItemBox()
    {
        fired = false;
        state = 0;
        alphaStep = 10;
        idleTicks = 0;
        random = new Random();
        sequences = new Animation[10];
        imageSet = LevelScreen.instance.getItemImages();
    }

    /**
     * Mode is always 2. The box starts at y = 60.
     */
    public ItemBox(int i, int type, int j, int burstCount, int rowJump, int x, int k)
    {
        fired = false;
        state = 0;
        alphaStep = 10;
        idleTicks = 0;
        random = new Random();
        sequences = new Animation[10];
        this.mode = 2;
        this.type = type;
        speed = 1;
        this.burstCount = burstCount;
        extraShots = 0;
        posX = x;
        posY = 60;
        imageSet = LevelScreen.instance.getItemImages();
        loadSprites();
    }

    /**
     * Types 4 through 9 share image slot 4; every other type uses the slot matching its number.
     */
    private void createShape()
    {
        if(type >= 4 && type <= 9)
            shape = new Walker(type, imageSet[4], posX, posY);
        else
            shape = new Walker(type, imageSet[type], posX, posY);
        LevelScreen.instance.stage.addParticle(shape);
    }

    @Override
    public final void update(int keyCode, int touchX, int touchY)
    {
        int a;
        switch(mode)
        {
        case 1: // '\001'
            // A value from 0 to 99; the shot fires when it is at most fireChance, so fireChance 30
            // gives 31 chances in 100.
            a = Math.abs(random.nextInt(100));
            if(!fired)
                break;
            if(a <= fireChance)
            {
                int x = posX;
                for(int q = 0; q < burstCount; q++)
                {
                    Sprite sprite = new Sprite(speed, x, posY);
                    sprite.setGroundY(LevelScreen.instance.stage.findFloorY(x, posY));
                    LevelScreen.instance.getCombos().addElement(sprite);
                    x += 2;
                }

                x = posX;
                for(int q = 0; q < extraShots; q++)
                {
                    Sprite sprite = new Sprite(speed, x, posY);
                    sprite.setGroundY(LevelScreen.instance.stage.findFloorY(x, posY));
                    LevelScreen.instance.getCombos().addElement(sprite);
                    x += 2;
                }

            }
            // Reached only once the box is armed, whether or not the roll fired: it then spawns
            // its shape and removes itself.
            if(type < 16)
                createShape();
            fired = false;
            LevelScreen.instance.stage.removeBox(this);
            break;

        case 2: // '\002'
            switch(state)
            {
            case 0: // '\0'
                // Waits for the spawn animation to reach its last frame before starting the fall.
                if(sprite.isLastFrame())
                    changeState(1);
                break;

            case 2: // '\002'
                if(!sprite.isLastFrame())
                    break;
                // A box never armed still moves on to state 3, silently.
                if(fired)
                {
                    int x = posX;
                    for(int q = 0; q < burstCount; q++)
                    {
                        Sprite sprite = new Sprite(speed, x, posY);
                        sprite.setGroundY(LevelScreen.instance.stage.findFloorY(x, posY));
                        LevelScreen.instance.getCombos().addElement(sprite);
                        // near the right edge the burst steps back instead of forward
                        if(x < LevelScreen.instance.stage.getPixelWidth() - 100)
                            if(burstCount > 5)
                                x++;
                            else
                                x += 2;
                        else
                            x -= 8;
                    }

                    x = posX;
                    for(int q = 0; q < extraShots; q++)
                    {
                        Sprite sprite = new Sprite(speed, x, posY);
                        sprite.setGroundY(LevelScreen.instance.stage.findFloorY(x, posY));
                        LevelScreen.instance.getCombos().addElement(sprite);
                        x += 2;
                    }

                    if(type < 16)
                        createShape();
                    LevelScreen.instance.refreshCombo();
                    fired = false;
                }
                changeState(3);
                break;

            case 3: // '\003'
                // Removal starts once the counter, before its increment, exceeds 150, and repeats
                // on every later update.
                if(idleTicks++ > 150)
                    LevelScreen.instance.stage.removeBox(this);
                break;
            }
            // Checked after the switch, so a box entering state 1 starts falling in the same
            // update.
            if(state == 1)
            {
                int topLimit = 255;
                if(LevelScreen.instance.stage.getLevelId() == 2 || LevelScreen.instance.stage.getLevelId() == 22)
                    topLimit = 270;
                // From y 60 with steps of 10 the box passes 250 and stops at 260 for the 255
                // limit. For levels 2 and 22 it stops exactly at 270.
                if(posY < topLimit)
                    posY += alphaStep;
                else
                    changeState(4);
            }
            break;
        }
        // Advancing after any changeState means a new sequence is already one tick in when first
        // drawn.
        if(sprite != null)
            sprite.nextFrame();
        super.update(keyCode, touchX, touchY);
    }

    @Override
    public final void draw(Painter g2, int x, int y)
    {
        if(sprite != null)
            sprite.draw(posX - x, posY - y, g2);
        super.draw(g2, x, y);
    }

    public final void fire(boolean f)
    {
        fired = true;
    }

    /**
     * Fills slot pairs (0,1) through (8,9) with names "b<mode>_<k>". The odd slot is mirrored from
     * the even one if missing, and the even slot from the odd one, so a pair is empty only if
     * neither loads.
     */
    public final void loadSprites()
    {
        for(int k = 0; k < sequences.length; k += 2)
        {
            sequences[k] = Animation.load((new StringBuilder("b")).append(mode).append("_").append(k).toString());
            sequences[k + 1] = Animation.loadOrCopy((new StringBuilder("b")).append(mode).append("_").append(k + 1).toString(), sequences[k]);
            if(sequences[k] == null && sequences[k + 1] != null)
                sequences[k] = Animation.mirroredCopy(sequences[k + 1]);
        }

        sprite = sequences[0];
    }

    /**
     * State 1 and 4 both show sequence 2, state 2 shows 4, state 3 shows 6, and anything else
     * shows 0.
     */
    public final void changeState(int state)
    {
        this.state = state;
        int id = 0;
        switch(state)
        {
        case 1: // '\001'
            id = 2;
            break;

        case 2: // '\002'
            id = 4;
            break;

        case 3: // '\003'
            id = 6;
            break;

        case 4: // '\004'
            id = 2;
            break;
        }
        // Direction 3 selects the odd, mirrored slot of the pair.
        if(direction == 3)
            id++;
        if(sequences[id] != null)
            sprite = sequences[id];
        if(sprite != null)
        {
            // Rewinds by stepping through frames, which also leaves ticks at 0, since nextFrame
            // only wraps to frame 0 as it resets ticks.
            while(sprite.getFrameIndex() != 0) 
                sprite.nextFrame();
            return;
        }
    }

    public final int getType()
    {
        return type;
    }

    public final void setFireChance(int fireChance)
    {
        this.fireChance = fireChance;
    }

    public final void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public final void setBurstCount(int burstCount)
    {
        this.burstCount = burstCount;
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    /**
     * 0 spawning, 1 falling, 4 landed, 2 opening, 3 idling before removal.
     */
    public int state;
    boolean fired;
    private Walker shape;
    private Animation sprite;
    int mode;
    int type;
    int posX;
    int posY;
    int speed;
    int burstCount;
    int extraShots;
    int fireChance;
    /**
     * Pixels dropped per update while falling.
     */
    private int alphaStep;
    private int idleTicks;
    private Random random;
    private Animation sequences[];
    private Image imageSet[];
}
