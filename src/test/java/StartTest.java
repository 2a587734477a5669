/*
 * Checks that the launched game screen is shown and that reaching the menu leaves row 1 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoSplashThenMenu() throws Exception {
        GameHarness game = GameHarness.start();
        assertTrue(game.screen.isShown());
        game.toMenu();
        assertEquals(1, game.integer("menuIndex"));
    }
}
