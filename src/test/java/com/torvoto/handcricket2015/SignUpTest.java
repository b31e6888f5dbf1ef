/*
 * Drives the sign-up screen through its own Stage on the render thread, as a user would: open()
 * shows a fresh SignUpScreen, type() and click() feed key and pointer events to the stage, and
 * expectToast() waits for the message the screen shows. The field constants index the TextFields
 * in the order the stage holds them, so they hold only while the screen adds its fields in that
 * order. The game, the toast list and the static PlayerStats fields carry over between steps, so
 * each test signs up its own user before checking sign in or the error messages.
 */
package com.torvoto.handcricket2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Sign up, sign in and forgot password on the sign-up screen, typed and clicked as a user does. */
public class SignUpTest {

    /** The sign-in username and password, sign-up username and password, confirm password and email fields */
    static final int SIGN_IN_NAME = 0, SIGN_IN_PASSWORD = 1, NAME = 2, PASSWORD = 3, CONFIRM = 4, EMAIL = 5;

    /**
     * Set by open() or by a test; menuShown() and the preference checks read it.
     */
    static HandCricketGame game;

    /** Shows a new sign-up screen, as the splash screen does */
    static SignUpScreen open() throws Exception {
        game = GameHarness.game();
        SignUpScreen screen = GameHarness.onRender(() -> {
            SignUpScreen shown = new SignUpScreen(game);
            game.setScreen(shown);
            return shown;
        });
        // Cleared after the screen is shown, so expectToast sees only messages caused by this
        // screen.
        GameHarness.toasts.clear();
        return screen;
    }

    static Stage stage() {
        // The screen installs its Stage as the input processor; if anything else holds it, the
        // cast throws ClassCastException.
        return (Stage) Gdx.input.getInputProcessor();
    }

    static List<TextField> fields() {
        List<TextField> fields = new ArrayList<>();
        // Only the stage's top-level actors are scanned, so a field nested inside a group would
        // not be found.
        for (Actor actor : stage().getActors()) {
            if (actor instanceof TextField) {
                fields.add((TextField) actor);
            }
        }
        return fields;
    }

    /** The button that carries the given text */
    static Actor button(String text) {
        for (Actor actor : stage().getActors()) {
            // Returns the first top-level group that has a direct Label child with exactly this
            // text; the group, not the label, gets the click.
            if (actor instanceof Group) {
                for (Actor child : ((Group) actor).getChildren()) {
                    if (child instanceof Label && ((Label) child).textEquals(text)) {
                        return actor;
                    }
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Presses and releases the pointer on the middle of the actor */
    static void click(Actor actor) {
        click(actor, actor.getWidth() / 2);
    }

    /** Presses and releases the pointer at x from the actor's left, half way up */
    static void click(Actor actor, float x) {
        // The point goes from the actor's local space to stage space and then to screen space,
        // because Stage.touchDown takes screen coordinates and maps them back itself.
        Vector2 point = stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, actor.getHeight() / 2)));
        // Pointer 0, button 0: a single left press, released at once at the same spot.
        stage().touchDown((int) point.x, (int) point.y, 0, 0);
        stage().touchUp((int) point.x, (int) point.y, 0, 0);
    }

    static void click(String text) throws Exception {
        GameHarness.onRender(() -> {
            click(button(text));
            return null;
        });
    }

    /** Clicks the field's left part (the Google Plus button covers the right end of the password field), selects all, deletes it and types the text */
    static void type(int field, String text) throws Exception {
        GameHarness.onRender(() -> {
            TextField textField = fields().get(field);
            click(textField, 20);
            // Selecting everything first lets the single backspace clear any earlier text, so
            // retyping a field replaces its text rather than appending to it.
            textField.selectAll();
            stage().keyTyped('\b');
            for (char key : text.toCharArray()) {
                stage().keyTyped(key);
            }
            return null;
        });
    }

    static void expectToast(String message) throws Exception {
        // Waits up to 10 s for an exact match; the failure message lists the toasts that did
        // appear. The list is cleared afterwards, so a later identical toast has to be shown again
        // to pass.
        assertTrue("toast " + message + " in " + GameHarness.toasts, GameHarness.waitFor(() -> GameHarness.toasts.contains(message), 10000));
        GameHarness.toasts.clear();
    }

    static void signUp(String name, String password, String email) throws Exception {
        open();
        type(NAME, name);
        type(PASSWORD, password);
        type(CONFIRM, password);
        type(EMAIL, email);
        click("SIGN UP");
    }

    static boolean menuShown() throws Exception {
        // Returns false instead of failing when the 10 s run out, so callers assert on it.
        return GameHarness.waitFor(() -> game.getScreen() instanceof ModeMenuScreen, 10000);
    }

    @Test
    public void signUpCreatesTheUserAndItsDocumentAndOpensTheMenu() throws Exception {
        game = GameHarness.game();
        // A three-byte profile picture exists before sign-up; the test later checks that no "Image
        // not saved" toast followed.
        game.profilePicFile.writeBytes(new byte[] {1, 2, 3}, false);
        GameHarness.onRender(() -> {
            // glGetError reports one pending flag per call, so it is called until it gives
            // GL_NO_ERROR, emptying the queue before the check after the screen switch.
            while (Gdx.gl.glGetError() != GL20.GL_NO_ERROR) {
                // earlier errors are not this job's
            }
            return null;
        });
        signUp("alice", "secret1", "alice@example.org");
        expectToast("Sign up successful");
        assertTrue(menuShown());
        // the released sign-up screen draws nothing more in the frame that switches
        assertEquals(GL20.GL_NO_ERROR, (int) GameHarness.onRender(() -> Gdx.gl.glGetError()));
        // Sign-up fills the static PlayerStats fields and the preferences; the id kept under "jdi"
        // must match the current document id.
        assertEquals("alice", PlayerStats.currentUserName);
        assertEquals("alice@example.org", PlayerStats.currentEmail);
        assertTrue(game.prefs.getBoolean("abc"));
        assertEquals(PlayerStats.currentDocId, game.prefs.getString("jdi"));
        assertNotEquals("", game.prefs.getString("pqr"));
        assertFalse(GameHarness.toasts.contains("Image not saved"));
        // the user exists now: a second sign-up with the name is refused
        signUp("alice", "other12", "other@example.org");
        expectToast("Username already exist");
    }

    @Test
    public void signInLoadsTheStoredDocumentAndOpensTheMenu() throws Exception {
        signUp("bert", "secret2", "bert@example.org");
        assertTrue(menuShown());
        String docId = PlayerStats.currentDocId;
        GameHarness.onRender(() -> {
            // Clearing the preferences and the static user fields on the render thread means
            // sign-in has to restore them all from the stored user.
            game.prefs.clear();
            game.prefs.flush();
            PlayerStats.currentUserName = PlayerStats.currentEmail = PlayerStats.currentDocId = null;
            return null;
        });
        open();
        type(SIGN_IN_NAME, "bert");
        type(SIGN_IN_PASSWORD, "secret2");
        click("SIGN IN");
        expectToast("Sign in successful");
        assertTrue(menuShown());
        assertEquals("bert@example.org", PlayerStats.currentEmail);
        assertEquals(docId, game.prefs.getString("jdi"));
        assertTrue(game.prefs.getBoolean("abc"));
        assertEquals("bert", PlayerStats.currentUserName);
        assertNotEquals("", game.prefs.getString("pqr"));
    }

    @Test
    public void forgotPasswordTellsAnUnknownUserFromAKnownOne() throws Exception {
        signUp("carla", "secret3", "carla@example.org");
        assertTrue(menuShown());
        open();
        type(SIGN_IN_NAME, "nobody");
        // Only the sign-in name is filled in; the unknown name and the signed-up one must give
        // different toasts.
        click("Forgot your password?");
        expectToast("This username does not exist");
        type(SIGN_IN_NAME, "carla");
        click("Forgot your password?");
        expectToast("Success! Please check your email to reset your password");
    }

    @Test
    public void eachCheckGivesItsMessage() throws Exception {
        signUp("dora", "secret4", "dora@example.org");
        assertTrue(menuShown());
        open();
        // On the fresh screen every field is empty, so each of the three actions reports its own
        // empty-input message.
        click("SIGN UP");
        expectToast("All entries are required");
        click("SIGN IN");
        expectToast("username/password empty");
        click("Forgot your password?");
        expectToast("Enter username in the above field");
        type(NAME, "emil");
        type(PASSWORD, "secret5");
        type(CONFIRM, "secret6");
        type(EMAIL, "emil@example.org");
        click("SIGN UP");
        expectToast("Passwords don't match");
        type(CONFIRM, "secret5");
        // The passwords now match and only the name changes; this refusal comes without the
        // "Registering player..." toast.
        type(NAME, "botemil");
        click("SIGN UP");
        expectToast("Username already exist");
        assertFalse(GameHarness.toasts.contains("Registering player..."));
        type(NAME, "emil");
        type(EMAIL, "dora@example.org");
        click("SIGN UP");
        expectToast("Email already registered");
        type(SIGN_IN_NAME, "dora");
        type(SIGN_IN_PASSWORD, "wrong");
        click("SIGN IN");
        expectToast("Username or Password incorrect");
        NetworkChecker network = game.adHandler;
        // The NetworkChecker is swapped for a lambda reporting no network, so both actions stop at
        // the connectivity check; finally puts it back even when an assertion fails.
        game.adHandler = () -> false;
        try {
            click("SIGN IN");
            expectToast("Connect to a network");
            click("SIGN UP");
            expectToast("Connect to a network");
        } finally {
            game.adHandler = network;
        }
        assertFalse(game.getScreen() instanceof ModeMenuScreen);
    }
}
