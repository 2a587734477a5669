/*
 * Plays game 1 through the shared harness: from the menu it opens the game and fires to begin 15
 * turns. It then throws until no turns remain and waits for the choice screen (subState 2). The
 * round total must be a positive multiple of 5 no above 150, and it must be stored both in
 * scores[1][1] and first in rank table 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game1Test {
    @Test
    public void throwEveryTurnThenBackToTheMenu() throws Exception {
        final GameHarness game = GameHarness.start();
        game.toMenu();
        game.startGame(1);
        game.awaitState(6, 5);
        assertEquals(0, game.integer("subState"));
        game.press(GameHarness.FIRE);
        assertEquals(15, game.integer("turnsLeft"));
        assertEquals(0, game.save().settings[7]);
        game.throwAllTurns();
        // A throw with no turns left does nothing.
        game.press(GameHarness.FIRE);
        assertEquals(0, game.integer("turnsLeft"));
        GameHarness.await("choice screen", 20, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("subState") == 2;
            }
        });
        int total = game.save().scores[1][1];
        assertTrue(total > 0 && total <= 150 && total % 5 == 0);
        assertEquals(total, game.save().rankScores[2][0]);
        // Row 1 returns to the menu, and the game can be resumed from there.
        if (game.integer("cursor") == 0) {
            game.press(GameHarness.RIGHT);
        }
        game.press(GameHarness.FIRE);
        game.awaitState(2, 5);
        assertTrue(game.flag("menuReady"));
    }
}
