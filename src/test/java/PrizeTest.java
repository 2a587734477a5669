/*
 * Checks the prize tier given when game 2 is cashed out, running three totals one after another in
 * the same harness session. cashOut writes the total straight into scores[2][1], leaves through
 * subState 5 to state 9, and waits for the static giftState to become non-zero. settle then waits
 * 31 frames and presses fire to return to the menu (state 2).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrizeTest {
    private GameHarness game;

    /** Cashes out of game 2 with the given total and waits for the prize decision. */
    private void cashOut(int total) throws Exception {
        game.startGame(2);
        // If picking the game leaves the selection screen (state 7) open, one more fire is needed
        // to reach the game.
        if (game.state() == 7) {
            game.press(GameHarness.FIRE);
        }
        game.awaitState(6, 5);
        game.press(GameHarness.FIRE);
        game.save().scores[2][1] = total;
        game.press(GameHarness.SOFT_RIGHT);
        assertEquals(5, game.integer("subState"));
        game.press(GameHarness.FIRE);
        game.awaitState(9, 5);
        GameHarness.await("prize decision", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return ((Integer) GameHarness.get(GameScreen.class, "giftState")).intValue() != 0;
            }
        });
    }

    private int prize() throws Exception {
        return ((Integer) GameHarness.get(GameScreen.class, "prizeIndex")).intValue();
    }

    /** A key after the prize settles the total and returns to the menu. */
    private void settle() throws Exception {
        game.frames(31);
        game.press(GameHarness.FIRE);
        game.awaitState(2, 5);
    }

    @Test
    public void totalAgainstThresholdsGivesTheTier() throws Exception {
        game = GameHarness.start();
        game.toMenu();
        cashOut(450);
        assertEquals(2, GameHarness.get(GameScreen.class, "giftState"));
        assertTrue(prize() >= 5 && prize() <= 9);
        assertEquals(450, game.save().rankScores[4][0]);
        settle();
        // Settling after 450 leaves nothing in scores[2][1].
        assertEquals(0, game.save().scores[2][1]);

        cashOut(700);
        assertEquals(10, prize());
        settle();
        // From 700 the stored total drops to 100 once the top tier is given.
        assertEquals(100, game.save().scores[2][1]);

        cashOut(50);
        // At 50, giftState 1 is checked instead of a prize index, and the 50 stays in scores[2][1]
        // after settling.
        assertEquals(1, GameHarness.get(GameScreen.class, "giftState"));
        settle();
        assertEquals(50, game.save().scores[2][1]);
    }
}
