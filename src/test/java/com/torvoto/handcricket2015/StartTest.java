/*
 * Starting the game with empty preferences shows the splash screen and then the sign-up screen,
 * with no failure recorded by the harness.
 */
package com.torvoto.handcricket2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void withEmptyPreferencesTheSplashLeadsToSignUp() throws Exception {
        GameHarness.game();
        // Waits up to 20 s for two screens.
        assertTrue(GameHarness.waitFor(() -> GameHarness.screens.size() >= 2, 20000));
        assertEquals(SplashScreen.class, GameHarness.screens.get(0));
        assertEquals(SignUpScreen.class, GameHarness.screens.get(1));
        assertNull(GameHarness.failure);
    }
}
