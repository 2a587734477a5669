import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game2Test {
    /** Launch powers whose run ends in a winning slot of each bonus (slots 10, 5, 6, 5, 10). */
    private static final int[] WINNING_POWER = {17, 23, 25, 23, 17};

    @Test
    public void stakeLaunchAndPayOnce() throws Exception {
        final GameHarness game = GameHarness.start();
        game.toMenu();
        game.startGame(2);
        game.awaitState(6, 5);
        assertEquals(0, game.integer("subState"));
        game.press(GameHarness.FIRE);
        assertEquals(25, game.integer("ballsLeft"));
        // The first fire starts the bonus roll and stakes a ball; two more stake two more.
        game.press(GameHarness.FIRE);
        game.press(GameHarness.FIRE);
        game.press(GameHarness.FIRE);
        assertEquals(2, game.integer("subState"));
        assertEquals(3, game.integer("ballsUsed"));
        assertEquals(22, game.integer("ballsLeft"));
        game.press(GameHarness.SOFT_RIGHT);
        assertEquals(3, game.integer("subState"));
        int bonus = game.integer("bonusIndex");

        // A short press is a weak launch: the ball falls back down the lane to the spring.
        game.press(GameHarness.FIRE);
        GameHarness.await("weak launch back at the spring", 15, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("subState") == 3 && !game.flag("ballFired");
            }
        });
        assertEquals(3, game.integer("ballsUsed"));

        // Held until the power reaches a winning run, the ball crosses the field and pays once.
        final int power = WINNING_POWER[bonus];
        game.screen.keyPressed(GameHarness.FIRE);
        GameHarness.await("power " + power, 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("ballPower") == power;
            }
        });
        game.screen.keyReleased(GameHarness.FIRE);
        GameHarness.await("round over", 30, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("subState") == 1 && !game.flag("tallying");
            }
        });
        assertEquals(0, game.integer("ballsUsed"));
        assertEquals(22 + 2 * 3 * (bonus + 1), game.integer("ballsLeft"));
        assertEquals(2 * 3 * (bonus + 1), game.integer("score"));
    }
}
