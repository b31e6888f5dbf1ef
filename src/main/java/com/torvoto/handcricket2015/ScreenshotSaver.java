package com.torvoto.handcricket2015;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;

public final class ScreenshotSaver {
    /**
     * This is static and set only by the constructor, so saveScreenshot needs an instance created
     * first. Without one it throws, and the catch below just prints the error.
     */
    private static Vector2 screenDimensions;
    
    public ScreenshotSaver(HandCricketGame game) {
        // The three sizes match the world sizes chosen by the screens, so the capture covers the
        // same area.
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
            // The pixmap is read from the framebuffer origin. It must be disposed after writing to
            // free its native memory.
            Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, (int) screenDimensions.x, (int) screenDimensions.y);
            Gdx.app.log("Crop", "got screenshot");
            PixmapIO.writePNG(file, pixmap);
            pixmap.dispose();
            System.out.println("Screenshot saved as file");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
