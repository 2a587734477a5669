/*
 * Base of the full-screen game canvas: init reads text.txt into lines, loadResources takes their
 * //FRAMES section as frame grids, and the image helpers cut strips into frames by those grids.
 * paint stores its Graphics before calling drawScreen, so the draw helpers work only during a
 * paint pass, which render forces at once. Images load on first lookup and stay cached; playSound
 * needs saveData set first.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Full-screen base canvas: images and frame strips from the resources, text, sound, soft keys
 * and the input state that GameScreen plays through.
 */
abstract class GameCanvas extends Canvas implements Updatable {
    /** Milliseconds per frame. */
    public static long frameDelay = 150L;
    public static boolean debugMode = false;
    public Game midlet;
    public SaveData saveData;
    public Graphics graphics;
    public Font font = Font.getDefaultFont();
    /** Images by file name; a name that is not cached yet is loaded from the resources. */
    public Hashtable imageCache = new Hashtable() {
        public synchronized Object get(Object key) {
            Object image = super.get(key);
            // A failed load is printed and returns null without being cached, so each later lookup
            // of that name tries again.
            if (image == null) {
                try {
                    image = Image.createImage("/" + key);
                    put(key, image);
                } catch (Exception e) {
                    System.out.println("image Err:" + key);
                }
            }
            return image;
        }
    };
    /** Frame grid of each strip image: columns and rows. */
    private Hashtable frameGrids = new Hashtable();
    private Vector texts = new Vector();
    private Player player = null;
    public boolean ready = false;
    public boolean loaded = false;
    public boolean licensed = false;
    public boolean firstRun = true;
    public int messageStyle = 0;
    public boolean keyPending = false;
    public int keyFrame = 0;
    public int lastKey = 0;
    public boolean pointerDown = false;
    public int pointerX = 0;
    public int pointerY = 0;
    public boolean busy = false;
    public boolean suppressKey = false;
    /** Key codes of the left and right soft keys, without their sign. */
    public int menuKey = 6;
    public int backKey = 7;
    private int leftSoftKey = -1;
    private int rightSoftKey = -1;
    private String leftLabel = null;
    private String rightLabel = null;

    public GameCanvas(Game midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void drawScreen();

    public abstract void drawButtons(int leftKeyAction, int softKeyAction, int rightKeyAction);

    protected void paint(Graphics g) {
        graphics = g;
        graphics.setFont(font);
        drawScreen();
        if (leftSoftKey != -1 || rightSoftKey != -1) {
            drawButtons(leftSoftKey, -1, rightSoftKey);
        }
        if (leftLabel != null) {
            // White labels with a black outline along the bottom edge, 4 px in from the left or
            // right side.
            drawText(leftLabel, 4, getHeight() - font.getHeight(), 0, 16777215);
        }
        if (rightLabel != null) {
            drawText(rightLabel, getWidth() - font.stringWidth(rightLabel) - 4, getHeight() - font.getHeight(), 0, 16777215);
        }
    }

    /** Read under the canvas lock, so that the game loop sees the canvas being shown. */
    public synchronized boolean isShown() {
        return super.isShown();
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so the caller goes on only once the
     * frame is drawn.
     */
    public void render() {
        repaint();
        serviceRepaints();
    }

    /**
     * Takes each byte as one char and keeps each non-blank line trimmed; the end of the stream
     * also closes a line, so a last line without a newline is kept. A missing resource ends in a
     * caught exception, leaving no lines, so readStrings then finds nothing.
     */
    public void init() {
        try {
            InputStream in = getClass().getResourceAsStream("/text.txt");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = in.read();
                if (c != '\n' && c != -1) {
                    line.append((char) c);
                } else if (line.toString().trim().length() > 0) {
                    texts.addElement(line.toString().trim());
                    line.setLength(0);
                }
            } while (c != -1);
            in.close();
        } catch (Exception e) {
            System.out.println("text Err:" + e);
        }
    }

    /** Reads the frame grids (name, columns, rows) of the strip images. */
    public void loadResources() {
        // Every line must hold the name and two numbers split by single spaces; with fewer spaces
        // substring throws. The key is the name as written, without the .png that image adds.
        String[] lines = readStrings("//FRAMES");
        for (int i = 0; i < lines.length; i++) {
            int first = lines[i].indexOf(' ');
            int second = lines[i].indexOf(' ', first + 1);
            frameGrids.put(lines[i].substring(0, first),
                    GameScreen.parseInts(new String[]{lines[i].substring(first + 1, second), lines[i].substring(second + 1)}));
        }
        ready = true;
        loaded = true;
    }

    /** The lines of the texts section that starts with the tag line, up to the next section. */
    public String[] readStrings(String tag) {
        // A missing tag gives -1, so start is 0 and the start > 0 test yields an empty array. With
        // lines //FRAMES, a 2 1, //END, start is 1 and end stops at 2: one line.
        int start = texts.indexOf(tag) + 1;
        int end = start;
        while (start > 0 && end < texts.size() && !((String) texts.elementAt(end)).startsWith("//")) {
            end++;
        }
        String[] lines = new String[end - start];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) texts.elementAt(start + i);
        }
        return lines;
    }

    public void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public void setFont(int style) {
        font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
        // graphics is null before the first paint; paint sets font again on each pass anyway.
        if (graphics != null) {
            graphics.setFont(font);
        }
    }

    private Image image(String name) {
        return (Image) imageCache.get(name + ".png");
    }

    private int[] grid(String name) {
        int[] grid = (int[]) frameGrids.get(name);
        // An image without a //FRAMES line is one frame covering the whole image.
        return grid == null ? new int[]{1, 1} : grid;
    }

    public int imageWidth(String name) {
        return image(name).getWidth();
    }

    public int imageHeight(String name) {
        return image(name).getHeight();
    }

    public int frameWidth(String name) {
        // Integer division: a 100 px wide strip of 3 columns gives frames 33 px wide.
        return imageWidth(name) / grid(name)[0];
    }

    public int frameHeight(String name) {
        return imageHeight(name) / grid(name)[1];
    }

    public void drawImage(String name) {
        graphics.drawImage(image(name), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void drawImage(String name, int x, int y) {
        graphics.drawImage(image(name), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws one frame of a strip, counted row by row; a frame outside the strip draws nothing. */
    public void drawFrame(String name, int x, int y, int frame) {
        int[] grid = grid(name);
        if (frame < 0 || frame >= grid[0] * grid[1]) {
            return;
        }
        int width = frameWidth(name);
        int height = frameHeight(name);
        // Frame 5 of a 3-column strip with 20x10 frames sits in column 5 % 3 = 2 and row 5 / 3 =
        // 1, so the region starts at (40, 10).
        graphics.drawRegion(image(name), frame % grid[0] * width, frame / grid[0] * height, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawText(String text, int x, int y, int color) {
        setColor(color);
        graphics.setFont(font);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the text with a one-pixel outline. */
    public void drawText(String text, int x, int y, int outlineColor, int color) {
        // The outline is the text drawn four times in outlineColor, one pixel left, right, up and
        // down, before the text itself goes on top.
        drawText(text, x - 1, y, outlineColor);
        drawText(text, x + 1, y, outlineColor);
        drawText(text, x, y - 1, outlineColor);
        drawText(text, x, y + 1, outlineColor);
        drawText(text, x, y, color);
    }

    public void playSound(int id) {
        // A negative id means no sound, as in soundIds; only settings[0] == 1 lets a sound play.
        if (id < 0 || saveData.settings[0] != 1) {
            return;
        }
        try {
            // Closing the previous player first keeps at most one sound playing.
            stopSound();
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
            player.start();
        } catch (Throwable e) {
            // Catching Throwable also covers errors from missing audio support, so a failed sound
            // only prints.
            System.out.println("sound Err:" + e);
        }
    }

    public void stopSound() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable e) {
        }
        player = null;
    }

    /**
     * The values go to drawButtons on every paint; -1 on both sides hides the buttons.
     */
    public void setSoftKeys(int left, int right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    public void setLeftLabel(String label) {
        leftLabel = label;
    }

    public void setRightLabel(String label) {
        rightLabel = label;
    }

    public void initAds() {
        AdService.init();
    }

    public void showAds() {
        AdService.show();
    }
}
