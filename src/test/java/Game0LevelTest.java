import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game0LevelTest {
    private GameHarness game;

    /** Presses the key once the cell reaches the state, and the tool animation is over. */
    private void act(final int index, final int state, int keyCode) throws Exception {
        GameHarness.await("cell " + index + " in state " + state, 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.cell(index) == state && game.integer("subState") == 1;
            }
        });
        game.press(keyCode);
    }

    @Test
    public void lastLevelUpEndsTheGameThenANegativeScoreEndsTheNext() throws Exception {
        game = GameHarness.start();
        game.toMenu();
        game.startGame(0);
        game.awaitState(6, 5);
        game.frames(21);
        // As if nineteen levels were cleared and this one lacked one answer.
        game.save().scores[0][0] = 19;
        GameHarness.set(game.screen, "answered", new Integer(5));
        int item = ((int[]) GameHarness.get(game.screen, "questions"))[0];
        act(0, 0, '1');
        act(0, 1, GameHarness.DOWN);
        act(4, 0, '1');
        act(4, 2, GameHarness.UP);
        act(0, 2, '2' + item);
        act(0, 3, GameHarness.DOWN);
        act(4, 2, '7');
        act(4, 0, GameHarness.UP);
        act(0, 6, '8');
        act(0, 9, GameHarness.FIRE);
        GameHarness.await("level up", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.flag("levelUp");
            }
        });
        // The level total adds the seconds left of the level's 90.
        int total = 10 + 90 - ((Countdown) GameHarness.get(game.screen, "countdown")).elapsedSeconds();
        game.awaitState(8, 15);
        assertEquals(20, game.save().scores[0][0]);
        assertEquals(total, game.save().scores[0][1]);
        assertEquals(total, game.save().rankScores[1][0]);
        assertEquals(0, game.save().settings[2]);
        game.awaitState(2, 15);
        assertEquals(1, game.integer("menuIndex"));

        // A new game: a discard at score 0 goes below zero and ends the level.
        game.startGame(0);
        game.awaitState(6, 5);
        assertEquals(0, game.integer("levelNo"));
        game.frames(21);
        act(0, 0, '1');
        act(0, 2, '0');
        GameHarness.await("game over", 5, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.flag("gameOver");
            }
        });
        assertEquals(-5, game.integer("score"));
        game.awaitState(7, 15);
        assertEquals(1, GameHarness.get(GameScreen.class, "subMenu"));
        assertEquals(0, game.save().rankScores[1][1]);
    }
}
