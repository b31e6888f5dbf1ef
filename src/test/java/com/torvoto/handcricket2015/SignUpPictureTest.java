/*
 * Tests the picture part of the sign-up screen on the desktop. Pictures are drawn with AWT into
 * PNG bytes, written to a temp file and handed over by a GameCallbacks whose openImagePicker sets
 * the path at once. pickPicture taps the buttons and waits until crop mode shows its buttons and
 * hides the form fields, and acceptCrop deletes the saved file first so savedPicture waits for the
 * new one. Facebook and Google Plus sign-ins take their accounts from system properties that each
 * test sets and clears, and their pictures come from a loopback HttpServer.
 */
package com.torvoto.handcricket2015;

import static com.torvoto.handcricket2015.SignUpTest.EMAIL;
import static com.torvoto.handcricket2015.SignUpTest.NAME;
import static com.torvoto.handcricket2015.SignUpTest.click;
import static com.torvoto.handcricket2015.SignUpTest.fields;
import static com.torvoto.handcricket2015.SignUpTest.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.sun.net.httpserver.HttpServer;
import com.torvoto.handcricket2015.desktop.PlayGamesStandIn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The profile picture of the sign-up screen: pick and crop, and the Facebook and Google Plus sign-ins. */
public class SignUpPictureTest {

    /** A width x height PNG filled with fill, with the given bands (x, y from the top, w, h, colour) painted over it */
    static byte[] png(int width, int height, Color fill, Object... bands) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so every pixel is opaque.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(fill);
        graphics.fillRect(0, 0, width, height);
        // Bands come in groups of five, with y counted from the top as AWT does; (640, 0, 640,
        // 400, GREEN) paints the top 400 rows of the right half.
        for (int i = 0; i < bands.length; i += 5) {
            graphics.setColor((Color) bands[i + 4]);
            graphics.fillRect((Integer) bands[i], (Integer) bands[i + 1], (Integer) bands[i + 2], (Integer) bands[i + 3]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Hands the file to the screen as the desktop picker does once a file is chosen */
    static void choose(byte[] png) throws Exception {
        // Each call writes a new temp file, so a second choice never reuses the first path.
        File file = File.createTempFile("picture", ".png");
        Files.write(file.toPath(), png);
        // openImagePicker sets the path at once, so isImageReady is true as soon as the screen
        // asks.
        SignUpTest.game.dataHandler = new GameCallbacks() {
            String path;

            public void openImagePicker() {
                path = file.getAbsolutePath();
            }

            public boolean isImageReady() {
                return path != null;
            }

            public String getImagePath() {
                return path;
            }

            public void clearImage() {
                path = null;
            }
        };
    }

    /** The last two actors are the crop screen's cancel and accept buttons */
    static Actor cropButton(int fromEnd) {
        // fromEnd 1 is accept and 2 is cancel, which holds only while the crop buttons are the
        // last actors added.
        return stage().getActors().get(stage().getActors().size - fromEnd);
    }

    static void pickPicture() throws Exception {
        GameHarness.onRender(() -> {
            // Clicks every TextButton on the stage, not just the first.
            for (Actor actor : stage().getActors()) {
                if (actor instanceof TextButton) {
                    click(actor);
                }
            }
            return null;
        });
        // Crop mode means the accept button is visible and the first form field is hidden.
        assertTrue(GameHarness.waitFor(() -> cropButton(1).isVisible() && !fields().get(0).isVisible(), 10000));
    }

    /** Accepts the crop and returns the saved picture */
    static BufferedImage acceptCrop() throws Exception {
        // Deleting first keeps savedPicture from returning the previous crop's file.
        SignUpTest.game.profilePicFile.delete();
        GameHarness.onRender(() -> {
            click(cropButton(1));
            return null;
        });
        return savedPicture();
    }

    static BufferedImage savedPicture() throws Exception {
        assertTrue(GameHarness.waitFor(() -> SignUpTest.game.profilePicFile.exists(), 10000));
        return ImageIO.read(SignUpTest.game.profilePicFile.file());
    }

    static void assertColour(Color expected, BufferedImage image, int x, int y) {
        // OR-ing in full alpha ignores the alpha byte, and hex strings make a failing colour
        // readable.
        assertEquals(Integer.toHexString(expected.getRGB()), Integer.toHexString(image.getRGB(x, y) | 0xff000000));
    }

    /** Serves the png over http on this machine and returns its URL */
    static String serve(byte[] png) throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture.png", exchange -> {
            // The length is sent up front, so the body is the whole PNG.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/picture.png";
    }

    static String text(int field) throws Exception {
        return GameHarness.onRender(() -> fields().get(field).getText());
    }

    @Test
    public void aPickedPictureIsCroppedOnAcceptAndCancelLeavesCropMode() throws Exception {
        SignUpTest.open();
        GameCallbacks picker = SignUpTest.game.dataHandler;
        try {
            choose(png(400, 300, Color.ORANGE));
            pickPicture();
            GameHarness.onRender(() -> {
                click(cropButton(2));
                return null;
            });
            // After cancel the form returns and the crop buttons hide.
            assertTrue(GameHarness.waitFor(() -> !cropButton(1).isVisible() && fields().get(0).isVisible(), 10000));
            pickPicture();
            BufferedImage saved = acceptCrop();
            // A 400x300 picture still gives a 320-pixel-wide save.
            assertEquals(320, saved.getWidth());
            assertColour(Color.ORANGE, saved, 160, 160);
            assertTrue(GameHarness.waitFor(() -> fields().get(0).isVisible() && !cropButton(1).isVisible(), 10000));
        } finally {
            SignUpTest.game.dataHandler = picker;
        }
    }

    @Test
    public void theCropTakesTheSquareOfThePictureUprightAndASecondCropItsOwnPicture() throws Exception {
        SignUpTest.open();
        GameCallbacks picker = SignUpTest.game.dataHandler;
        try {
            // 1280x720 fills the board; the square starts at x 640, y 0 (bottom), side 320:
            // its lower half is blue, its upper half yellow, the rest of the picture red or green
            choose(png(1280, 720, Color.RED, 640, 0, 640, 400, Color.GREEN, 640, 400, 640, 160, Color.YELLOW,
                    640, 560, 640, 160, Color.BLUE));
            pickPicture();
            BufferedImage saved = acceptCrop();
            // Saved rows count from the top: the square is rows 400 to 719 of the picture, so rows
            // 0-159 of the save are yellow (400-559) and 160-319 blue (560-719), which shows the
            // square is not flipped.
            assertColour(Color.YELLOW, saved, 10, 80);
            assertColour(Color.YELLOW, saved, 310, 80);
            assertColour(Color.BLUE, saved, 10, 240);
            assertColour(Color.BLUE, saved, 310, 310);
            // the top and bottom rows of the square are kept too
            assertColour(Color.YELLOW, saved, 160, 0);
            assertColour(Color.BLUE, saved, 160, 319);
            // A smaller picture of another colour shows the second crop does not reuse the first.
            choose(png(640, 360, Color.MAGENTA));
            pickPicture();
            assertColour(Color.MAGENTA, acceptCrop(), 160, 160);
        } finally {
            SignUpTest.game.dataHandler = picker;
        }
    }

    @Test
    public void theScreenshotForTheCropIsTheWholeWindowWhateverItsSize() throws Exception {
        SignUpTest.open();
        try {
            GameHarness.onRender(() -> Gdx.graphics.setWindowedMode(1024, 600));
            // The resize takes effect later, so the back buffer width is polled.
            assertTrue(GameHarness.waitFor(() -> Gdx.graphics.getBackBufferWidth() == 1024, 5000));
            BufferedImage shot = GameHarness.onRender(() -> {
                new ScreenshotSaver(SignUpTest.game);
                // The game is handed to ScreenshotSaver before saveScreenshot is called, and the
                // shot is read back from the local cropScreenshot.png.
                ScreenshotSaver.saveScreenshot();
                return ImageIO.read(Gdx.files.local("cropScreenshot.png").file());
            });
            assertEquals(1024, shot.getWidth());
            assertEquals(600, shot.getHeight());
        } finally {
            // Restores 1280x720, the size the other tests' coordinates assume.
            GameHarness.onRender(() -> Gdx.graphics.setWindowedMode(1280, 720));
            assertTrue(GameHarness.waitFor(() -> Gdx.graphics.getBackBufferWidth() == 1280, 5000));
        }
    }

    @Test
    public void theCropTakesTheAreaUnderTheSquareWhenTheBoardHadRisen() throws Exception {
        SignUpTest.open();
        GameCallbacks picker = SignUpTest.game.dataHandler;
        try {
            // a click on a field raises the board; the pointer then rests on the field, as after the file chooser
            SignUpTest.type(NAME, "");
            GameHarness.onRender(() -> {
                Actor field = fields().get(NAME);
                // Turns a point 20 units in from the left of the name field, at mid-height, into
                // screen coordinates for the mouse move.
                Vector2 point = stage().stageToScreenCoordinates(field.localToStageCoordinates(new Vector2(20, field.getHeight() / 2)));
                stage().mouseMoved((int) point.x, (int) point.y);
                return null;
            });
            // the square (x 640, y 0, side 320) lies on the blue lower right of the picture
            choose(png(1280, 720, Color.RED, 640, 400, 640, 320, Color.BLUE));
            pickPicture();
            BufferedImage saved = acceptCrop();
            // Three blue samples across the square; any red would mean pixels were taken from
            // where the raised board had put it.
            assertColour(Color.BLUE, saved, 10, 10);
            assertColour(Color.BLUE, saved, 160, 160);
            assertColour(Color.BLUE, saved, 310, 310);
        } finally {
            SignUpTest.game.dataHandler = picker;
        }
    }

    @Test
    public void facebookSignInFillsTheFieldsAndThePictureAndLoggingOutClearsThem() throws Exception {
        SignUpTest.open();
        SignUpTest.game.profilePicFile.delete();
        System.setProperty("facebook.name", "Face Book User");
        System.setProperty("facebook.email", "face@example.org");
        System.setProperty("facebook.picture", serve(png(50, 50, Color.CYAN)));
        try {
            SignUpTest.click("Sign in with Facebook");
            // The display name is expected lower-cased with its spaces removed, "Face Book User"
            // giving "facebookuser".
            assertEquals("facebookuser", text(NAME));
            assertEquals("face@example.org", text(EMAIL));
            // A cyan centre shows the served picture was downloaded and saved.
            assertColour(Color.CYAN, savedPicture(), 25, 25);
            // with no account, the button logs the old one out and the login fails: the form stays empty
            System.clearProperty("facebook.name");
            SignUpTest.click("Sign in with Facebook");
            assertEquals("", text(NAME));
            assertEquals("", text(EMAIL));
            // The form is cleared and the Facebook session is logged out.
            assertFalse(SignUpTest.game.facebook.isLoggedIn());
        } finally {
            System.clearProperty("facebook.name");
            System.clearProperty("facebook.email");
            System.clearProperty("facebook.picture");
        }
    }

    @Test
    public void googlePlusSignInReplacesTheFieldsAndThePictureOfAFacebookSignIn() throws Exception {
        SignUpTest.open();
        SignUpTest.game.profilePicFile.delete();
        System.setProperty("facebook.name", "Face Book User");
        System.setProperty("facebook.email", "face@example.org");
        System.setProperty("facebook.picture", serve(png(50, 50, Color.CYAN)));
        SignUpTest.click("Sign in with Facebook");
        // Waits for the Facebook picture before deleting it, so the later savedPicture can only
        // find the Google Plus one.
        savedPicture();
        SignUpTest.game.profilePicFile.delete();
        System.clearProperty("facebook.name");
        PlatformServices services = SignUpTest.game.eventHandler;
        System.setProperty("playgames.name", "Gee Player");
        System.setProperty("playgames.email", "gee@example.org");
        System.setProperty("playgames.picture", serve(png(60, 60, Color.PINK)));
        try {
            // The game's platform services are swapped for PlayGamesStandIn for this sign-in and
            // restored in finally.
            SignUpTest.game.eventHandler = new PlayGamesStandIn();
            SignUpTest.click("Sign in with Google Plus");
            // The name is polled because this sign-in fills the form later; "Gee Player" gives
            // "geeplayer".
            assertTrue(GameHarness.waitFor(() -> fields().get(NAME).getText().equals("geeplayer"), 10000));
            assertEquals("gee@example.org", text(EMAIL));
            assertColour(Color.PINK, savedPicture(), 30, 30);
        } finally {
            SignUpTest.game.eventHandler = services;
            System.clearProperty("playgames.name");
            System.clearProperty("playgames.email");
            System.clearProperty("playgames.picture");
            // The Facebook email and picture properties are still set at this point and are
            // cleared here.
            System.clearProperty("facebook.email");
            System.clearProperty("facebook.picture");
        }
    }

    @Test
    public void signUpAfterAGooglePlusSignInWithNoPictureOpensTheMenu() throws Exception {
        SignUpTest.open();
        PlatformServices services = SignUpTest.game.eventHandler;
        // No playgames.picture property is set, so this sign-in has no picture.
        System.setProperty("playgames.name", "No Picture");
        System.setProperty("playgames.email", "nopicture@example.org");
        try {
            SignUpTest.game.eventHandler = new PlayGamesStandIn();
            SignUpTest.click("Sign in with Google Plus");
            assertTrue(GameHarness.waitFor(() -> fields().get(NAME).getText().equals("nopicture"), 10000));
            // Password and confirmation match, so sign-up proceeds to the menu.
            SignUpTest.type(SignUpTest.PASSWORD, "secret9");
            SignUpTest.type(SignUpTest.CONFIRM, "secret9");
            SignUpTest.click("SIGN UP");
            assertTrue(SignUpTest.menuShown());
        } finally {
            SignUpTest.game.eventHandler = services;
            System.clearProperty("playgames.name");
            System.clearProperty("playgames.email");
        }
    }
}
