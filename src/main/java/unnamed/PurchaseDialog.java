/*
 * A modal purchase dialog driven by a state byte. onPointer confirms, applies the purchase to
 * PrepScreen.instance and pops the dialog off the engine. render draws a tiled frame from the
 * sheet image, then the text for the current state and two button labels from coinIcon. Button
 * hits come from soft-key and fire flags in InputState or from tap rectangles placed relative to
 * the screen centre and bottom.
 */
package unnamed;

public final class PurchaseDialog extends Screen {
    private String title;
    private int itemId;
    /**
     * 0 asks for confirmation, 1 shows success and 2 shows the not-enough-gold text; any other
     * value only offers dismissal.
     */
    private byte state = 0;
    private int price;
    private Image icon;
    private GameEngine game;
    private Image sheet;
    private Animation[] items = new Animation[10];
    private Image coinIcon;
    
    public PurchaseDialog(
        GameEngine game, String title, int itemId, int price, Image icon, Image sheet, Image coinIcon, byte state
    ) {
        this.game = game;
        this.title = title;
        this.itemId = itemId;
        this.price = price;
        this.icon = icon;
        this.state = state;
        this.sheet = sheet;
        this.coinIcon = coinIcon;
        game.setResetTouchOnFrame(true);
    }

    @Override
    public final void onPointer(int action, int x, int y) {
        switch(this.state) {
        case 0:
            // The left button is the 40x20 rectangle at centre-120 and the right one is at
            // centre+80, both at height-80. On a 240x320 screen they cover x 0..40 and 200..240 at
            // y 240..260.
            if(InputState.isFire() || InputState.isLeftSoft() || GameUtils.isInside(x, y, (this.game.getWidth() >> 1) - 120, this.game.getHeight()-80, 40, 20)){
                // Confirming only switches to the success view; the gold and skill changes are
                // applied on the next button press in state 1.
                this.state = 1;
            } else if(InputState.isRightSoft() || GameUtils.isInside(x, y, (this.game.getWidth() >> 1) + 80, this.game.getHeight()-80, 40, 20)){
                this.game.popScreen();
            }
            break;
        case 1:
            // Returns until a soft key, fire or one of the two button areas is hit.
            // getHeight()-40-40 is the same row as the height-80 used in state 0.
            if(!InputState.isFire() && !InputState.isLeftSoft() && !InputState.isRightSoft() && !GameUtils.isInside(x, y, (game.getWidth() >> 1) + 80, game.getHeight() - 40 - 40, 40, 20) && !GameUtils.isInside(x, y, (game.getWidth() >> 1) - 120, game.getHeight() - 40 - 40, 40, 20)){
                return;
            }
            
            int[] skillStates = PrepScreen.instance.skillStates;
            int gold = PrepScreen.instance.gold;
            // Writes straight into PrepScreen.instance: marks itemId as owned and subtracts price,
            // so gold 500 and price 300 leave 200.
            skillStates[this.itemId] = 1;
            gold -= this.price;
            PrepScreen.instance.gold=gold;
            PrepScreen.instance.skillStates=skillStates;
            if(this.itemId != 0) {
                // Fills the ten slots in even/odd pairs; for itemId 3 and i = 2 the names are
                // "s03_2" and "s03_3". The odd slot falls back to the even one through loadOrCopy,
                // and a missing even slot gets a mirror of the odd one. Item 0 loads nothing.
                for(int i = 0; i < this.items.length; i += 2) {
                    this.items[i] = Animation.load("s0" + this.itemId + "_" + i);
                    this.items[i + 1] = Animation.loadOrCopy("s0" + this.itemId + "_" + (i + 1), this.items[i]);
                    if(this.items[i] == null && this.items[i + 1] != null) {
                        this.items[i] = Animation.mirroredCopy(this.items[i + 1]);
                    }
                }
            }
            this.game.popScreen();
            break;
        // State 2 and any other value reach here, so any button press closes the dialog.
        case 3:
        default:
            if(InputState.isRightSoft() || InputState.isFire() || InputState.isLeftSoft() || GameUtils.isInside(x, y, (game.getWidth() >> 1) + 80, game.getHeight() - 40 - 40, 40, 20) || GameUtils.isInside(x, y, (game.getWidth() >> 1) - 120, game.getHeight() - 40 - 40, 40, 20)){
                this.game.popScreen();
            }
            break;
        }

    }

    @Override
    public final void render(Painter g) {
        g.setColor(0);
        // Dark backing for the frame; on a 240-wide screen it spans x 31 to 200 and y 100 to 200.
        g.fillRect((this.game.getWidth() >> 1) - 120 + 31, 100, 169, 100);
        int left = (this.game.getWidth() >> 1) - 120 + 30;
        // dialog frame: left edge, middle tiles, right edge
        GameUtils.drawImageArea(g, this.sheet, 0, 0, 10, 40, 0, left, 100, 0);
        GameUtils.drawImageArea(g, this.sheet, 0, 25, 10, 20, 1, left, 140, 0);
        GameUtils.drawImageArea(g, this.sheet, 0, 0, 10, 40, 1, left, 160, 0);
        // Six 25-pixel tiles fill the 150 pixels between the 10-pixel caps. With width 240, left
        // is 30, the tiles cover x 40 to 190 and the right cap starts at 190.
        for(int i = 0; i < 6; i++) {
            GameUtils.drawImageArea(g, this.sheet, 10, 0, 25, 40, 0, left + 10 + i * 25, 100, 0);
        }
        for(int i = 0; i < 6; i++) {
            GameUtils.drawImageArea(g, this.sheet, 10, 0, 25, 40, 1, left + 10 + i * 25, 160, 0);
        }
        for(int i = 0; i < 6; i++) {
            GameUtils.drawImageArea(g, this.sheet, 6, 16, 25, 20, 1, left + 10 + i * 25, 140, 0);
        }
        GameUtils.drawImageArea(g, this.sheet, 38, 0, 10, 40, 0, left + 10 + 150, 100, 0);
        GameUtils.drawImageArea(g, this.sheet, 38, 0, 10, 40, 1, left + 10 + 150, 160, 0);
        GameUtils.drawImageArea(g, this.sheet, 38, 26, 10, 20, 0, left + 10 + 150, 140, 0);
        g.setColor(-1);
        switch(this.state) {
        case 0:
            // Text is placed relative to the screen centre in both axes, while the frame's rows
            // stay at y 100, 140 and 160.
            g.drawImageAt(this.icon, (this.game.getWidth() >> 1) - 30, (this.game.getHeight() >> 1) - 35, 7 - 4);
            g.drawText(this.title, (this.game.getWidth() >> 1) - 10, (this.game.getHeight() >> 1) - 45, 20);
            g.drawText("总价格：" + this.price, (this.game.getWidth() >> 1) - 10, (this.game.getHeight() >> 1) - 5, 64 | 1);
            g.drawText("你确定购买吗？", (this.game.getWidth() >> 1) - 45, (this.game.getHeight() >> 1) + 5, 20);
            break;
        case 1:
            g.drawText(
                "购买成功！", this.game.getWidth() >> 1, (this.game.getHeight() >> 1) - 10, 64 | 1
            );
            break;
        case 2:
            g.drawText(
                "技能价格为：", this.game.getWidth() >> 1, (this.game.getHeight() >> 1) - 30, 64 | 1
            );
            g.drawText("" + this.price, (this.game.getWidth() >> 1) - 20, (this.game.getHeight() >> 1) - 20, 20);
            g.drawText(
                "您的金币不足！", this.game.getWidth() >> 1, (this.game.getHeight() >> 1) + 15, 64 | 1
            );
            break;
        default:
            break;
        }

        // buttons below the dialog
        GameUtils.drawImageArea(g, this.coinIcon, 0, 39, 29, 9, 0, (this.game.getWidth() - 240 >> 1) + 3, (this.game.getHeight() + 320 >> 1) - 70, 0);
        // On a 240x320 screen the two labels land at x 3 and x 210 with y 250.
        GameUtils.drawImageArea(g, this.coinIcon, 0, 30, 25, 9, 0, (this.game.getWidth() + 240 >> 1) - 30, (this.game.getHeight() + 320 >> 1) - 70, 0);
    }
}
