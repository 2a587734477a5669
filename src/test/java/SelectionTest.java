import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectionTest {
    private int subMenu() throws Exception {
        return ((Integer) GameHarness.get(GameScreen.class, "subMenu")).intValue();
    }

    @Test
    public void startedGameOffersContinueNewAndBack() throws Exception {
        GameHarness game = GameHarness.start();
        game.toMenu();
        // A game never started begins at once and is marked as started.
        game.startGame(0);
        game.awaitState(6, 5);
        assertEquals(1, game.save().settings[2]);
        game.frames(21);
        game.press(GameHarness.SOFT_LEFT);
        game.awaitState(2, 5);
        game.save().scores[0][0] = 3;

        // Now it opens continue / new / back.
        game.startGame(0);
        assertEquals(1, subMenu());
        // New asks first; row 0 of the confirmation goes back with "new" selected.
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        assertEquals(5, subMenu());
        game.press(GameHarness.FIRE);
        assertEquals(1, subMenu());
        assertEquals(1, game.integer("subIndex"));
        game.press(GameHarness.FIRE);
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.FIRE);
        game.awaitState(6, 5);
        assertEquals(0, game.save().scores[0][0]);
        assertEquals(0, game.integer("levelNo"));
        game.frames(21);
        game.press(GameHarness.SOFT_LEFT);
        game.awaitState(2, 5);

        // Continue picks up the saved level; back returns to the menu.
        game.save().scores[0][0] = 2;
        game.startGame(0);
        game.press(GameHarness.FIRE);
        game.awaitState(6, 5);
        assertEquals(2, game.integer("levelNo"));
        game.frames(21);
        game.press(GameHarness.SOFT_LEFT);
        game.awaitState(2, 5);
        game.startGame(0);
        game.press(GameHarness.UP);
        game.press(GameHarness.FIRE);
        game.awaitState(2, 5);
    }
}
