import javax.microedition.lcdui.Canvas;

/**
 * A box of text over the screen with the soft-key choices under it; every key becomes a choice
 * for GameScreen.onMessageKey.
 */
public final class MessageBox {
    public static int[] lineHeights = {18};
    public int[] margins = {8, 8, 8, 8};
    private GameScreen screen;
    private String text = "";
    private int x;
    private int y;
    private int width;
    private int height;
    private int style;

    public MessageBox(GameScreen screen) {
        this.screen = screen;
    }

    public void show(String text, int x, int y, int width, int height, int style) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.style = style;
        screen.inMessage = true;
    }

    public void paint() {
        screen.drawBox("box", x, y, width, height, style);
        screen.drawText(text, GameScreen.centerX(x, x + width, screen.font.stringWidth(text)), y + margins[1], 16777215);
        // Choice 0 is the left soft key, 1 fire and 2 the right soft key.
        screen.drawButtons(0, 1, 2);
    }

    public void handleKey(int keyCode) {
        if (Math.abs(keyCode) == screen.menuKey) {
            screen.onMessageKey(0);
        } else if (Math.abs(keyCode) == screen.backKey) {
            screen.onMessageKey(2);
        } else if (screen.getGameAction(keyCode) == Canvas.FIRE) {
            screen.onMessageKey(1);
        }
    }
}
