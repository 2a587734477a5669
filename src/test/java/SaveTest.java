/*
 * Checks that settings, a game 2 left with its balls and a rank score survive quitting, using
 * MicroEmulator's file record store under a fresh temporary user.home, so the run starts from
 * default records. After exit it clears GameScreen's static loopThread and state, so that a second
 * harness can start the game again in this JVM. It then checks that sound is still off, that the
 * rank score is kept, and that game 2 opens its sub-menu 3 and resumes with 25 balls.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest {
    @Test
    public void progressSurvivesQuittingAndStartingAgain() throws Exception {
        // The temporary file is deleted and made again as a directory, to get an empty folder with
        // a unique name.
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        GameHarness game = new GameHarness("file");
        game.toMenu();
        assertEquals(1, game.save().settings[0]);
        // Sound off, a game 2 left with its balls, and a rank score.
        game.press(GameHarness.DOWN);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.press(GameHarness.UP);
        game.press(GameHarness.UP);
        game.startGame(2);
        game.press(GameHarness.FIRE);
        game.press(GameHarness.SOFT_RIGHT);
        assertEquals(5, game.integer("subState"));
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.awaitState(2, 5);
        game.save().addRankScore(5, 123);
        while (game.integer("menuIndex") != 6) {
            game.press(GameHarness.DOWN);
        }
        game.press(GameHarness.FIRE);
        assertEquals(null, MIDletBridge.getMIDletContext(game.screen.midlet));

        // A new start, as a new VM would begin it.
        GameHarness.set(GameScreen.class, "loopThread", null);
        GameHarness.set(GameScreen.class, "state", new Integer(0));
        game = new GameHarness("file");
        game.toMenu();
        assertEquals(0, game.save().settings[0]);
        assertEquals(123, game.save().rankScores[5][0]);
        game.startGame(2);
        assertEquals(3, GameHarness.get(GameScreen.class, "subMenu"));
        game.press(GameHarness.FIRE);
        game.awaitState(6, 5);
        assertEquals(1, game.integer("subState"));
        assertEquals(25, game.integer("ballsLeft"));
    }
}
