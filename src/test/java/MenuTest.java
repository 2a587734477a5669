import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private GameHarness game;

    private void select(int row) throws Exception {
        while (game.integer("menuIndex") != row) {
            game.press(GameHarness.DOWN);
        }
    }

    @Test
    public void everyMenuItemOpensItsScreen() throws Exception {
        game = GameHarness.start();
        game.toMenu();
        // Without a game to resume, row 0 is skipped both ways.
        game.press(GameHarness.UP);
        assertEquals(6, game.integer("menuIndex"));
        game.press(GameHarness.DOWN);
        assertEquals(1, game.integer("menuIndex"));

        // Left and right on play switch the endless shortcut, on sound the sound.
        game.press(GameHarness.RIGHT);
        assertEquals(1, game.save().settings[6]);
        game.press(GameHarness.LEFT);
        assertEquals(0, game.save().settings[6]);
        select(3);
        game.press(GameHarness.LEFT);
        assertEquals(0, game.save().settings[0]);
        game.press(GameHarness.FIRE);
        assertEquals(1, game.save().settings[0]);

        // Ranks: six tables, left and right wrap, fire returns.
        select(2);
        game.press(GameHarness.FIRE);
        game.awaitState(3, 5);
        game.press(GameHarness.LEFT);
        assertEquals(5, game.integer("rankIndex"));
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.RIGHT);
        assertEquals(1, game.integer("rankIndex"));
        game.press(GameHarness.SOFT_LEFT);
        game.awaitState(2, 5);

        // Help has two pages that up and down flip.
        select(4);
        game.press(GameHarness.FIRE);
        game.awaitState(5, 5);
        game.press(GameHarness.DOWN);
        assertEquals(1, game.integer("helpPage"));
        game.press(GameHarness.UP);
        assertEquals(0, game.integer("helpPage"));
        game.press(GameHarness.FIRE);
        game.awaitState(2, 5);

        // About returns on any of the main keys.
        select(5);
        game.press(GameHarness.FIRE);
        game.awaitState(10, 5);
        game.press(GameHarness.SOFT_RIGHT);
        game.awaitState(2, 5);

        // Exit saves and ends the MIDlet.
        select(6);
        assertNotNull(MIDletBridge.getMIDletContext(game.screen.midlet));
        game.press(GameHarness.FIRE);
        assertNull(MIDletBridge.getMIDletContext(game.screen.midlet));
    }

    @Test
    public void rankTablesKeepTheHighestFirst() throws Exception {
        game = GameHarness.start();
        SaveData save = game.save();
        int[] scores = {30, 10, 50, 20, 40, 60, 5};
        for (int i = 0; i < scores.length; i++) {
            save.addRankScore(4, scores[i]);
        }
        assertArrayEquals(new int[]{60, 50, 40, 30, 20}, save.rankScores[4]);
        assertArrayEquals(new int[5], save.rankScores[3]);
    }
}
