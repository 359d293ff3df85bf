/*
 * The story text is wrapped to 180 pixels once, in the constructor. Each render clears the screen,
 * draws effects and a menu label, then draws the wrapped lines inside a clip starting at y 80.
 * textY drops one pixel per frame and frameCount grows by one per frame, so one more line becomes
 * eligible to draw each frame.
 */
package unnamed;

/**
 * Scrolls the story upward in a clipped box; menu or cancel moves to a MainMenuScreen.
 */
public final class StoryScreen extends Screen {
    private GameEngine game;
    private String storyText;
    private String[] lines;
    private int scrollIndex;
    private int textY = 280;
    private int frameCount = 1;
    
    public StoryScreen(GameEngine game) {
        this.game = game;
        this.storyText ="       虽然辛吉斯的魔物们得到了暂时的压制，但是罪魁祸首并没有显身"+ 
        ",迪恩的旅程也没有终点。";
        this.lines = GameUtils.wrapText(this.storyText, 180);
    }

    @Override
    public final void onPointer(int action, int x, int y) {
        // Only the soft keys act; the pointer action and coordinates are ignored.
        if((InputState.isRightSoft() || InputState.isLeftSoft())){
        	game.setScreen(new MainMenuScreen(game, 600));
        }
    }

    @Override
    public final void render(Painter g) {
        g.setColor(0);
        g.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
        this.storyText ="       虽然辛吉斯的魔物们得到了暂时的压制，但是罪魁祸首并没有显身"+ 
        ",迪恩的旅程也没有终点。";
        GameUtils.drawEffects(g, this.game);
        g.setColor(-1);
        g.useSmallFont();
        g.drawText("主菜单", this.game.getWidth(), this.game.getHeight() - g.textMetrics.getHeight(), 24);
        g.useSmallFont();
        int maxy = 80;
        // With a font height of 20, miny is 60: when textY falls below 60 it moves down 30 pixels
        // and the top line is dropped.
        int miny = maxy - g.textMetrics.getHeight();
        g.setClip((game.getWidth()-240 >> 1) + 18, maxy, 200, 200);
        g.setColor(-1);
        int i = this.scrollIndex;
        for(int y = textY; i < this.scrollIndex+frameCount && i < this.lines.length; i++){
            g.drawText(this.lines[i], (game.getWidth()-240 >> 1) + 20, y, 0);
            y += g.textMetrics.getHeight() + 10;
        }
        this.textY--;
        // once a line scrolls above the clip, skip it
        if(textY < miny){
        	textY += g.textMetrics.getHeight() + 10;
        	scrollIndex++;
        }
        // Once the index passes the line count, scrolling restarts at y 280 from the first line.
        if(scrollIndex>lines.length){
        	textY=280;
        	scrollIndex=0;
        }
        frameCount++;
    }
}
