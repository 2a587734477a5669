import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game0Test {
    private GameHarness game;

    private void awaitCell(final int index, final int state) throws Exception {
        GameHarness.await("cell " + index + " in state " + state, 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.cell(index) == state;
            }
        });
    }

    /** Presses the key once the previous tool animation is over. */
    private void act(int keyCode) throws Exception {
        GameHarness.await("tool ready", 5, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("subState") == 1;
            }
        });
        game.press(keyCode);
    }

    private Countdown countdown() throws Exception {
        return (Countdown) GameHarness.get(game.screen, "countdown");
    }

    @Test
    public void answerDiscardPauseAndRunOutOfTime() throws Exception {
        game = GameHarness.start();
        game.toMenu();
        game.startGame(0);
        game.awaitState(6, 5);
        assertTrue(countdown().isPaused());
        game.frames(22);
        // The countdown runs from the end of the start banner.
        assertFalse(countdown().isPaused());

        // Open cells 0 and 1, fill cell 0 with the first question's item, cover it with cell 1.
        act('1');
        act(GameHarness.RIGHT);
        act('1');
        awaitCell(0, 2);
        awaitCell(1, 2);
        int item = ((int[]) GameHarness.get(game.screen, "questions"))[0];
        act(GameHarness.LEFT);
        act('2' + item);
        awaitCell(0, 3);
        act(GameHarness.RIGHT);
        act('7');
        awaitCell(0, 6);
        assertEquals(0, game.cell(1));
        // Take it out, and answer the question once it is ready.
        act(GameHarness.LEFT);
        act('8');
        awaitCell(0, 9);
        act(GameHarness.FIRE);
        awaitCell(0, 0);
        assertEquals(10, game.integer("score"));
        assertEquals(1, game.integer("answered"));

        // A discard costs 5.
        act('1');
        awaitCell(0, 2);
        act('0');
        GameHarness.await("discard", 5, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.integer("score") == 5;
            }
        });

        // The menu key pauses the countdown; Resume, menu row 0, starts it again.
        game.press(GameHarness.SOFT_LEFT);
        game.awaitState(2, 5);
        assertTrue(countdown().isPaused());
        int seconds = countdown().elapsedSeconds();
        game.frames(10);
        assertEquals(seconds, countdown().elapsedSeconds());
        game.press(GameHarness.UP);
        assertEquals(0, game.integer("menuIndex"));
        game.press(GameHarness.FIRE);
        game.awaitState(6, 5);
        assertFalse(countdown().isPaused());

        // The message box turns keys into choices: fire (1) keeps it open, the left soft key
        // (0) resumes play.
        game.frames(1);
        game.press(GameHarness.SOFT_LEFT);
        game.awaitState(2, 5);
        String[] messages = (String[]) GameHarness.get(game.screen, "messages");
        ((MessageBox) GameHarness.get(game.screen, "msgBox")).show(messages[0], 5, 100, 230, 60, game.screen.messageStyle);
        game.press(GameHarness.FIRE);
        assertTrue(game.screen.inMessage);
        game.press(GameHarness.SOFT_LEFT);
        assertFalse(game.screen.inMessage);
        game.awaitState(6, 5);
        assertFalse(countdown().isPaused());

        // When the time runs out the level is over and the total goes into rank table 1.
        Countdown shortLevel = new Countdown(1, false);
        shortLevel.resume();
        GameHarness.set(game.screen, "countdown", shortLevel);
        GameHarness.await("game over", 10, new GameHarness.Check() {
            public boolean holds() throws Exception {
                return game.flag("gameOver");
            }
        });
        game.awaitState(7, 15);
        assertEquals(5, game.save().rankScores[1][0]);
        assertEquals(0, game.save().scores[0][1]);
    }

    @Test
    public void countdownCountsFramesOnlyWhileRunning() {
        GameCanvas.frameDelay = 150L;
        Countdown countdown = new Countdown(1, false);
        countdown.update();
        assertEquals(0, countdown.elapsedSeconds());
        countdown.resume();
        for (int i = 0; i < 6; i++) {
            countdown.update();
        }
        assertFalse(countdown.isExpired());
        countdown.update();
        assertTrue(countdown.isExpired());
        assertEquals(1, countdown.elapsedSeconds());
    }
}
