import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndlessTest {
    @Test
    public void levelsRotateAndPayTheirEntryCost() throws Exception {
        final GameHarness game = GameHarness.start();
        game.toMenu();
        // The endless shortcut on play starts a run at once, on game 0.
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.FIRE);
        game.awaitState(6, 5);
        assertTrue(game.flag("endlessMode"));
        assertEquals(0, GameHarness.get(GameScreen.class, "modeNo"));
        assertEquals(1, game.save().settings[5]);
        assertEquals(4, game.save().settings[1]);

        // As if level 1 had been cleared with 50 points: the run continues on game 1.
        game.frames(21);
        game.save().scores[3][0] = 1;
        game.save().scores[3][2] = 50;
        game.press(GameHarness.SOFT_LEFT);
        game.awaitState(2, 5);
        game.press(GameHarness.FIRE);
        game.awaitState(7, 5);
        assertEquals(4, GameHarness.get(GameScreen.class, "subMenu"));
        game.press(GameHarness.FIRE);
        game.awaitState(6, 5);
        assertEquals(1, GameHarness.get(GameScreen.class, "modeNo"));
        assertEquals(15, game.integer("turnsLeft"));
        GameHarness.await("entry board", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return !game.flag("introPending");
            }
        });
        game.throwAllTurns();
        GameHarness.await("level decided", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.flag("levelUp") || game.flag("gameOver");
            }
        });
        int score = game.integer("score");
        // Reaching the goal of the level (40) clears it and pays the entry cost (10) from the
        // balance; falling short ends the run into rank table 0.
        if (score >= 40) {
            GameHarness.await("next level", 10, new GameHarness.Check() {
                public boolean holds() throws Exception {
                    return game.save().scores[3][0] == 2;
                }
            });
            assertEquals(50 - 10, game.save().scores[3][2]);
            assertEquals(score, game.save().scores[3][1]);
            assertEquals(2, GameHarness.get(GameScreen.class, "modeNo"));
        } else {
            game.awaitState(7, 10);
            assertEquals(score, game.save().rankScores[0][0]);
            assertEquals(0, game.save().scores[3][0]);
            assertEquals(0, game.save().scores[3][2]);
            assertEquals(4, GameHarness.get(GameScreen.class, "subMenu"));
        }
    }
}
