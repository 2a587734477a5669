import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest {
    private GameHarness game;

    /** Taps the menu row. */
    private void row(int row) throws Exception {
        game.tap(100, 148 + row * 26);
    }

    @Test
    public void everyScreenWorksByTapping() throws Exception {
        game = GameHarness.start();
        game.awaitState(0, 5);
        assertTrue(game.save().hasTouch);
        // The right half of the sound toggle turns sound off and moves on.
        Thread.sleep(300);
        game.tap(140, 200);
        assertEquals(0, game.save().settings[0]);
        game.awaitState(2, 15);

        row(2);
        game.awaitState(3, 5);
        game.tap(40, 60);
        assertEquals(1, game.integer("rankIndex"));
        game.tap(195, 60);
        assertEquals(0, game.integer("rankIndex"));
        game.tap(220, 305);
        game.awaitState(2, 5);
        row(4);
        game.awaitState(5, 5);
        game.tap(120, 160);
        assertEquals(1, game.integer("helpPage"));
        game.tap(120, 160);
        game.awaitState(2, 5);
        row(5);
        game.awaitState(10, 5);
        game.tap(120, 160);
        game.awaitState(2, 5);

        // Game 0: tap a cell to open it, an item, the cell to fill it, and back to pause.
        row(1);
        game.awaitState(7, 5);
        game.tap(48, 130);
        game.awaitState(6, 5);
        game.frames(21);
        game.tap(30, 150);
        GameHarness.await("open cell", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.cell(0) == 2;
            }
        });
        game.tap(103, 90);
        assertEquals(1, game.integer("chosenItem"));
        game.tap(30, 150);
        GameHarness.await("filled cell", 5, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.cell(0) == 3;
            }
        });
        assertEquals(1, ((int[]) GameHarness.get(game.screen, "cellItem"))[0]);
        // With the throw tool held, an empty cell has nothing to discard and costs nothing.
        GameHarness.await("tool ready", 5, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("subState") == 1;
            }
        });
        game.tap(25, 266);
        assertTrue(game.flag("throwHeld"));
        game.tap(90, 150);
        game.frames(10);
        assertEquals(0, game.cell(1));
        assertEquals(0, game.integer("score"));
        assertFalse(game.flag("gameOver"));
        game.tap(220, 305);
        game.awaitState(2, 5);
        // Resume is row 0 while a game can be resumed.
        row(0);
        game.awaitState(6, 5);
        game.tap(220, 305);
        game.awaitState(2, 5);

        // Game 1: the turns choice, a throw of the left hand, and back.
        row(1);
        game.awaitState(7, 5);
        game.tap(116, 130);
        game.awaitState(6, 5);
        game.tap(100, 130);
        assertEquals(15, game.integer("turnsLeft"));
        game.tap(60, 260);
        assertEquals(14, game.integer("turnsLeft"));
        assertTrue(game.handDown(0));
        GameHarness.await("hand up", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return !game.handDown(0);
            }
        });
        game.tap(220, 305);
        game.awaitState(2, 5);

        // Game 2: the balls choice, a stake, stop the roll, hold the spring and let go.
        row(1);
        game.awaitState(7, 5);
        game.tap(184, 130);
        game.awaitState(6, 5);
        game.tap(100, 130);
        assertEquals(25, game.integer("ballsLeft"));
        game.tap(150, 20);
        assertEquals(2, game.integer("subState"));
        assertEquals(1, game.integer("ballsUsed"));
        game.tap(30, 305);
        assertEquals(3, game.integer("subState"));
        game.screen.pointerPressed(230, 310);
        GameHarness.await("power 17", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("ballPower") == 17;
            }
        });
        game.screen.pointerReleased(230, 310);
        GameHarness.await("round over", 30, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("subState") == 1 && !game.flag("tallying");
            }
        });
        assertEquals(0, game.integer("ballsUsed"));
    }
}
