package com.torvoto.handcricket2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The play views' widgets as TeamSelectionScreen builds them from the atlases and LayoutPositions, on the
 * game that GameHarness starts. Every region the views look up must be in the atlases, or loading throws.
 */
public class TeamSelectionScreenTest {

    @Test
    public void widgetsStartWhereTheMatchScreensMoveThem() throws Exception {
        final HandCricketGame game = GameHarness.game();
        float[] r = GameHarness.onRender(() -> {
            TeamSelectionScreen ui = new TeamSelectionScreen(game);
            ui.loadVisuals();
            ui.loadTextures();
            try {
                return new float[] {ui.viewport.getWorldWidth(), ui.viewport.getWorldHeight(),
                        ui.zeroImageLeft.getX(), ui.zeroImageLeft.getY(), ui.zeroImageRight.getY(),
                        ui.layout.batterMarker.x};
            } finally {
                ui.disposeAssets();
            }
        });
        // The result digits wait above the screen in the digits' column and drop in from there.
        assertEquals(r[5], r[2], 0.01f);
        assertTrue(r[3] > r[1] && r[4] > r[1]);
    }
}
