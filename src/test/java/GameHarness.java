import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host, in this JVM, and plays it as a player does. */
public class GameHarness {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    GameScreen screen;

    private static GameHarness started;

    /** The game of this JVM: the game loop is one per JVM, so each test class starts it once. */
    static GameHarness start() throws Exception {
        if (started == null) {
            started = new GameHarness("memory");
        }
        return started;
    }

    /** rms is "memory", or "file" to keep the records in the user's MicroEmulator folder. */
    GameHarness(String rms) throws Exception {
        Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml", "--rms", rms, "--appclassloader", "system", "Game"});
        long end = System.currentTimeMillis() + 10000;
        while (screen == null && System.currentTimeMillis() < end) {
            Object current = MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            if (current instanceof GameScreen) {
                screen = (GameScreen) current;
            } else {
                Thread.sleep(50);
            }
        }
    }

    static Object get(Object target, String name) throws Exception {
        Field field = findField(target instanceof Class ? (Class) target : target.getClass(), name);
        return field.get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = findField(target instanceof Class ? (Class) target : target.getClass(), name);
        field.set(target instanceof Class ? null : target, value);
    }

    private static Field findField(Class type, String name) throws NoSuchFieldException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    int state() throws Exception {
        return ((Integer) get(GameScreen.class, "state")).intValue();
    }

    int integer(String name) throws Exception {
        return ((Integer) get(screen, name)).intValue();
    }

    boolean flag(String name) throws Exception {
        return ((Boolean) get(screen, name)).booleanValue();
    }

    /** Waits until the condition holds, checking each 20 ms, for at most the given seconds. */
    interface Check {
        boolean holds() throws Exception;
    }

    static void await(String what, double seconds, Check check) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    void awaitState(final int state, double seconds) throws Exception {
        await("state " + state, seconds, new Check() {
            public boolean holds() throws Exception {
                return state() == state;
            }
        });
    }

    void press(int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        Thread.sleep(120);
    }

    void tap(int x, int y) throws Exception {
        screen.pointerPressed(x, y);
        screen.pointerReleased(x, y);
        Thread.sleep(120);
    }

    /** State of a cell of game 0. */
    int cell(int index) throws Exception {
        return ((int[]) get(screen, "cellState"))[index];
    }

    boolean handDown(int hand) throws Exception {
        return ((boolean[]) get(screen, "handDown"))[hand];
    }

    /** Game 1: the two hands throw in turn until the turns are spent. */
    void throwAllTurns() throws Exception {
        while (integer("turnsLeft") > 0) {
            final int hand = integer("cursor");
            await("hand " + hand + " up", 10, new Check() {
                public boolean holds() throws Exception {
                    return !handDown(hand);
                }
            });
            press(FIRE);
            press(RIGHT);
        }
    }

    SaveData save() {
        return screen.saveData;
    }

    /** Holds the key down for the given frames of the running game, then lets it go. */
    void hold(int keyCode, final int frames) throws Exception {
        final int start = GameScreen.frameTick;
        screen.keyPressed(keyCode);
        await("held key", 10, new Check() {
            public boolean holds() {
                return GameScreen.frameTick - start >= frames;
            }
        });
        screen.keyReleased(keyCode);
    }

    /** Waits the given frames of the game loop. */
    void frames(final int frames) throws Exception {
        final int start = GameScreen.frameTick;
        await(frames + " frames", 30, new Check() {
            public boolean holds() {
                return GameScreen.frameTick - start >= frames || GameScreen.frameTick < start;
            }
        });
    }

    /** From the menu, play opens the game selection and fire picks the game in that column. */
    void startGame(int column) throws Exception {
        press(FIRE);
        awaitState(7, 5);
        for (int i = 0; i < column; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** From the start to the main menu, by fire on the logo. */
    void toMenu() throws Exception {
        awaitState(0, 5);
        Thread.sleep(300);
        press(FIRE);
        awaitState(2, 15);
    }
}
