package com.torvoto.handcricket2015;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;

public final class ScreenshotSaver {
    /**
     * This is static and set only by the constructor; saveScreenshot only logs it.
     */
    private static Vector2 screenDimensions;
    
    public ScreenshotSaver(HandCricketGame game) {
        // The three sizes match the world sizes chosen by the screens.
        if(game.aspectRatio < 1.5f) {
            screenDimensions = new Vector2(1024, 768);
        } else if(game.aspectRatio > 1.5f && game.aspectRatio < 1.7f ) {/* 16 : 10 camera*/
            screenDimensions = new Vector2(1280, 768);
        } else {                                                        /* 16 : 9 Camera */
            screenDimensions = new Vector2(1280, 720);
        }
    }

    /**
     * Always writes to one fixed name in local storage, deleting any earlier file first. Any
     * exception is printed, not rethrown, so callers cannot tell whether the file was written.
     */
    public static void saveScreenshot() {
        try {
            System.out.println("saveScreenShot() called");
            //delete the file if exists
            Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "cropScreenshot.png").delete();
            FileHandle file;
            do {
                file = new FileHandle(Gdx.files.getLocalStoragePath() + "cropScreenshot.png");
                System.out.println("Screen Dim: " + screenDimensions);
            } while (file.exists());
            // The whole framebuffer is read, in the screen pixels that the callers scale the crop
            // to. It must be disposed after writing to free its native memory.
            Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            Gdx.app.log("Crop", "got screenshot");
            PixmapIO.writePNG(file, pixmap);
            pixmap.dispose();
            System.out.println("Screenshot saved as file");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
