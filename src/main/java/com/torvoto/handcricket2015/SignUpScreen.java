/*
 * Runs the sign-in and sign-up screen of a libGDX game. show builds the chalk-board sprites, six
 * text fields and the buttons, and render draws them each frame while polling flags that
 * asynchronous callbacks and platform handlers set. Each text field copies its text into a
 * matching string field as keys are typed, and the sign-in and sign-up buttons send those strings
 * to the app42Service user and storage services, caching the returned JSON document in
 * preferences. Facebook and Google sign-in only prefill the sign-up username, email and picture. A
 * picked gallery image goes through a crop mode in which a square is dragged, then captured,
 * cropped and written to game.profilePicFile, and a successful sign-in or sign-up makes the next
 * render dispose this screen and switch to ModeMenuScreen.
 */
package com.torvoto.handcricket2015;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.App42Exception;
import com.beltenor.app42.paas.sdk.android.storage.Storage;
import com.beltenor.app42.paas.sdk.android.storage.StorageService;
import com.beltenor.app42.paas.sdk.android.upload.UploadFileType;
import com.beltenor.app42.paas.sdk.android.user.User;
import com.beltenor.app42.paas.sdk.android.user.UserService;

import com.torvoto.handcricket2015.tween.MusicVolumeAccessor;
import com.torvoto.handcricket2015.tween.RectangleAccessor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import de.tomgrill.gdxfacebook.core.GDXFacebookCallback;
import de.tomgrill.gdxfacebook.core.GDXFacebookError;
import de.tomgrill.gdxfacebook.core.GDXFacebookGraphRequest;
import de.tomgrill.gdxfacebook.core.GDXFacebookGraphResult;
import de.tomgrill.gdxfacebook.core.GDXFacebookLoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements libGDX Screen, so the game calls show when this screen becomes current, then render
 * every frame and resize when the window size changes.
 */
public final class SignUpScreen implements Screen {

    /** user data written as JSON to the preferences and to the server */
    private PlayerStats userData;
    /** userJson is JSON representation of the user data */
    private String userJson;
    /**
     * Background sprites of the six fields. Besides being drawn, each field's keyTyped listener
     * compares them by identity to pick the string field that receives the text, so each must stay
     * a distinct object.
     */
    private Sprite usernameSprite, signUpUsernameSprite, confirmPasswordSprite, emailSprite;
    private Sprite signInPasswordSprite, signUpPasswordSprite, chalkBoard;
    private TextField signInUsernameField, signInPasswordField, signUpPasswordField, confirmPasswordField;
    TextField signUpUsernameField, emailField;
    private ImageButton googlePlusButton;
    private TextField.TextFieldStyle fieldStyle;
    private Texture chalkBoardTexture, pickedPicture, backgroundTexture;
    private Stage stage;
    private Camera camera;
    private Viewport viewport;
    /**
     * Mirror the text of the six fields. They change only in keyTyped or where the code calls
     * setText and assigns them together, and the buttons test them against "" and against each
     * other.
     */
    private String signInUsername, signInPassword, signUpPassword, confirmPassword;
    String signUpUsername, email;
    /**
     * Drawn just above the terms sprite in the normal view.
     */
    private String hintText;
    /** facebookPicturePending is set to true when the Facebook profile picture is being downloaded and needs to be saved */
    boolean facebookPicturePending;
    /** switchScreenPending is true if the sign in/sign up was successful. If so, the screen is switched in next run */
    private boolean switchScreenPending;

    /**
     * Gets its source through the static RemoteImageScreen.imageUrl, which is set before create is
     * called; render reads its sprite field until that is non-null.
     */
    RemoteImageScreen profileImage;
    /**
     * Picture drawn inside the frame. While it is null, render draws neither frame nor picture,
     * which is how the screen blanks the picture during a pending download.
     */
    Sprite profileSprite;
    private Sprite divider1, divider2, terms;
    /**
     * Size of the profile_pic region. It sizes the invisible profile button and is the target size
     * when a new picture is scaled in saveProfilePicture.
     */
    private Vector2 profileSize;
    /**
     * Holds the first profile_pic sprite. profileSprite is later replaced by loaded pictures,
     * while this one keeps being drawn beneath them as the frame.
     */
    private Sprite profileFrame;
    /**
     * True for two seconds after a BACK press; a second press in that time exits the app.
     */
    private boolean backPressed;

    /**
     * Texture of the last saved picture, kept so dispose can release it.
     */
    private Texture pictureTexture;
    /** cropMode is set to true when cropping dialog is displayed. cropHidden is true when cropping rect is to be hidden */
    private boolean cropMode, cropHidden;
    /** cropRenderer is ShapeRenderer used to display the cropRect and touchPoint is the location on screen that is touched */
    private ShapeRenderer cropRenderer;
    /**
     * Crop square in world units, moved by drag tweens and scaled to screen pixels when the crop
     * is taken.
     */
    private Rectangle cropRect;
    /**
     * World-space points from camera.unproject: the current touch and where the current drag
     * began.
     */
    private Vector3 touchPoint, touchStart;
    /**
     * cropStartX and cropStartY hold the rectangle's corner at touch-down; cropX and cropY are the
     * drag targets computed from them.
     */
    private float cropX, cropY, cropStartX, cropStartY;
    /**
     * Captured frame waiting to be cropped. It is null between crops, which holds back the crop
     * step in render.
     */
    private Pixmap screenshotPixmap;
    /**
     * Visible only in crop mode; setCropVisible toggles them opposite to every other actor.
     */
    private ImageButton cancelButton, acceptButton;
    /** cropPending is true when the crop is accepted and the screenshot needs to be cropped */
    private boolean cropPending;
    /** imagePickPending is true while waiting for the image picked by the user */
    private boolean imagePickPending;
    /** googleProfilePending is true while the Google Plus sign in details are awaited, googlePicturePending while the downloaded picture is to be saved */
    private boolean googleProfilePending, googlePicturePending;
    /** tweenManager used to manage tweens */
    private TweenManager tweenManager;
    /** atlas contains the sprites of the sign up page */
    private TextureAtlas atlas;
    /**
     * Kept as fields so dispose can free the textures created for them in show.
     */
    private Sprite cursorSprite, cancelSprite, acceptSprite;
    final HandCricketGame game;
    /** Gets the position of various screen elements */
    private LayoutPositions layout;

    /** Sign in / sign up screen of the application. It also manages the user authentication that is required for later operations. */
    public SignUpScreen(final HandCricketGame game) {
        // Only stores the game and clears the flags. Every resource is created in show, so nothing
        // else exists before the screen is shown.
        this.game = game;
        cropPending = false;
        cropMode = false;
        imagePickPending = false;
        googleProfilePending = false;
        googlePicturePending = false;
        facebookPicturePending = false;
        switchScreenPending = false;
        cropHidden = false;
    }

    @Override
    public final void show() {
        camera = new OrthographicCamera();
        // The world size follows the aspect ratio: below 1.5 it is 1024x768 (4:3 is 1.33), between
        // 1.5 and 1.7 it is 1280x768 (1.67), otherwise 1280x720. A ratio of exactly 1.5 fails both
        // tests and gets 1280x720.
        if (game.aspectRatio < 1.5f) {
            viewport = new FillViewport(1024, 768, camera);
        }
        else if (game.aspectRatio > 1.5f && game.aspectRatio < 1.7f) {
            viewport = new FillViewport(1280, 768, camera);
        }
        else {
            viewport = new FillViewport(1280, 720, camera);
        }
        viewport.apply();
        // Centring at half the viewport puts the world origin at the bottom-left corner. The text
        // fields later move this centre down to raise the board, and the chalk-board button and
        // image pick put it back here.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        stage = new Stage(viewport);

        // The stage receives all touches and keys, and BACK is caught so that render can handle it
        // rather than the system closing the app.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        new ScreenshotSaver(game);

        layout = new LayoutPositions(game);
        userData = new PlayerStats();
        profileImage = new RemoteImageScreen();

        cropRenderer = new ShapeRenderer();
        touchStart = new Vector3();

        // This manager drives the crop-rectangle tweens and is updated in render. The accessors
        // are registered globally so Tween.to can act on Rectangle and Music targets.
        tweenManager = new TweenManager();
        Tween.registerAccessor(Rectangle.class, new RectangleAccessor());
        Tween.registerAccessor(Music.class, new MusicVolumeAccessor());
        // Sets ifrKey to true in preferences and writes it out at once.
        game.prefs.putBoolean(game.ifrKey, true);
        game.prefs.flush();

        // Uses the same thresholds as the viewport, so the board texture matches the chosen world
        // size.
        if (game.aspectRatio < 1.5f) {
            chalkBoardTexture = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board.png"), false);
        }
        else if (game.aspectRatio > 1.5f && game.aspectRatio < 1.7f) {
            chalkBoardTexture = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board_16_10.png"), false);
        }
        else {
            chalkBoardTexture = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board_16_9.png"), false);
        }
        chalkBoardTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        chalkBoard = new Sprite(chalkBoardTexture);
        chalkBoard.setPosition(0, 0);

        atlas = new TextureAtlas("sprites/fill_up_page/fill_up_spritesheet.txt");
        // Starts at the bottom edge, left side at the board's centre, with a side of a quarter of
        // the board width; a 1024-wide board gives a 256-unit square at (512, 0).
        cropRect = new Rectangle(chalkBoard.getWidth() / 2, 0, chalkBoard.getWidth() / 4, chalkBoard.getWidth() / 4);

        profileSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("profile_pic"));
        profileSprite.setPosition(layout.ballSpawn.x, layout.ballSpawn.y);
        profileSize = new Vector2(profileSprite.getWidth(), profileSprite.getHeight());
        // Both names point to the same sprite at first; later assignments to profileSprite leave
        // profileFrame in place.
        profileFrame = profileSprite;

        backgroundTexture = new Texture(Gdx.files.internal("sprites/dark_grey_bg.png"), false);
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        usernameSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("fill_up_username"));
        usernameSprite.setPosition(layout.leftBottomButton.x, layout.leftBottomButton.y);

        signInPasswordSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("fill_up_password"));
        signInPasswordSprite.setPosition(layout.rightBottomButton.x, layout.rightBottomButton.y);

        signUpUsernameSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("fill_up_username"));
        signUpUsernameSprite.setPosition(layout.leftMidButton.x, layout.leftMidButton.y);

        signUpPasswordSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("fill_up_password"));
        signUpPasswordSprite.setPosition(layout.centerMidButton.x, layout.centerMidButton.y);

        emailSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("fill_up_email_id"));
        emailSprite.setPosition(layout.leftLowButton.x, layout.leftLowButton.y);

        confirmPasswordSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("fill_up_confirm_password"));
        confirmPasswordSprite.setPosition(layout.centerLowButton.x, layout.centerLowButton.y);

        divider1 = new TextureAtlas.AtlasSprite(atlas.findRegion("divider"));
        divider1.setPosition(layout.leftUpperLabel.x, layout.leftUpperLabel.y);

        divider2 = new TextureAtlas.AtlasSprite(atlas.findRegion("divider"));
        divider2.setPosition(layout.leftLowerLabel.x, layout.leftLowerLabel.y);

        terms = new TextureAtlas.AtlasSprite(atlas.findRegion("fill_up_terms"));
        terms.setPosition(layout.leftCenterIcon.x, layout.leftCenterIcon.y);
        // Shown under the terms sprite; no code in this class checks length against it.
        hintText = "Minimum 5 characters";

        // Every string starts as "" so the equals tests in the button listeners never meet null.
        userData.email = "";
        userData.userName = "";
        email = "";
        confirmPassword = "";
        signUpPassword = "";
        signUpUsername = "";
        signInPassword = "";
        signInUsername = "";

        // Shared by all six fields; the cursor sprite's texture is freed in dispose.
        fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.font = game.erasDustFont25;
        fieldStyle.fontColor = Color.WHITE;

        cursorSprite = new Sprite(new Texture("sprites/cursor9.png"));
        fieldStyle.cursor = new SpriteDrawable(cursorSprite);

        // An empty-style button covering the whole board, added first so every other actor sits
        // above it and receives touches first. A tap on bare board reaches it and undoes the raise
        // that focusing a field applies.
        ImageButton.ImageButtonStyle chalkBoardStyle = new ImageButton.ImageButtonStyle();
        ImageButton chalkBoardButton = new ImageButton(chalkBoardStyle);
        chalkBoardButton.setPosition(0, 0);
        chalkBoardButton.setSize(chalkBoard.getWidth(), chalkBoard.getHeight());
        stage.addActor(chalkBoardButton);
        chalkBoardButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
                camera.update();
                Gdx.input.setOnscreenKeyboardVisible(false);
                stage.unfocusAll();
            }
        });

        // Transparent text button the size of the picture, placed over it so a tap opens the image
        // picker.
        TextButton.TextButtonStyle profileButtonStyle = new TextButton.TextButtonStyle();
        profileButtonStyle.font = game.erasDustFont15;
        profileButtonStyle.fontColor = Color.WHITE;

        TextButton profileButton = new TextButton("", profileButtonStyle);
        profileButton.setSize(profileSize.x, profileSize.y);
        profileButton.setPosition(layout.ballSpawn.x, layout.ballSpawn.y);
        stage.addActor(profileButton);
        profileButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                HandCricketGame.log("Image selection opened.");
                // render polls game.dataHandler.isImageReady() and then loads the file named by
                // getImagePath() as an absolute path.
                game.dataHandler.openImagePicker();
                // render waits on this flag and on game.dataHandler.isImageReady before loading
                // the image.
                imagePickPending = true;
            }
        });

        // The sprite passed in sets position and size and chooses which string field receives the
        // typed text.
        signInUsernameField = createTextField(usernameSprite, "Username", false);
        signInPasswordField = createTextField(signInPasswordSprite, "Password", true);
        signUpUsernameField = createTextField(signUpUsernameSprite, "Username", false);
        signUpPasswordField = createTextField(signUpPasswordSprite, "Password", true);
        confirmPasswordField = createTextField(confirmPasswordSprite, "Confirm Password", true);
        emailField = createTextField(emailSprite, "Email ID", false);

        // Uses the fill_up_terms region as its image, with the text drawn by a child label.
        // Pressing shifts the image 5 units right and 5 down.
        ImageButton.ImageButtonStyle forgetPasswordStyle = new ImageButton.ImageButtonStyle();
        forgetPasswordStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("fill_up_terms"));
        forgetPasswordStyle.pressedOffsetX = 5;
        forgetPasswordStyle.pressedOffsetY = -5;

        Label.LabelStyle labelStyle18 = new Label.LabelStyle(game.erasDustFont18, Color.WHITE);

        final Label forgetPasswordText = new Label("Forgot your password?", labelStyle18);
        ImageButton forgetPasswordButton = new ImageButton(forgetPasswordStyle);
        forgetPasswordButton.setPosition(layout.leftTopButton.x, layout.leftTopButton.y);
        forgetPasswordButton.addActor(forgetPasswordText);
        forgetPasswordText.setSize(forgetPasswordButton.getPrefWidth(), forgetPasswordButton.getPrefHeight());
        forgetPasswordText.setAlignment(Align.center);
        forgetPasswordButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // Only the sign-in username is needed; the reset request is sent without a
                // password.
                if (signInUsername.equals("")) {
                    game.profileHandler.showToast("Enter username in the above field");
                } else {
                    game.app42Service.buildUserService().resetUserPassword(signInUsername, new App42CallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            game.profileHandler.showToast("Success! Please check your email to reset your password");
                        }

                        @Override
                        public void onException(Exception e) {
                            e.printStackTrace();
                            // The cast assumes the service always reports an App42Exception. Error
                            // code 2000 gets the unknown-username toast and every other code gets
                            // the general server toast.
                            if (((App42Exception) e).getAppErrorCode() == 2000) {
                                game.profileHandler.showToast("This username does not exist");
                            } else {
                                game.profileHandler.showToast("Server error. Please try after some time.");
                            }
                        }
                    });
                }
            }
        });

        // This style is reused for the sign-up button, so the two buttons differ only in their
        // label and position.
        ImageButton.ImageButtonStyle signInButtonStyle = new ImageButton.ImageButtonStyle();
        signInButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("btn_sign_in_up"));
        signInButtonStyle.pressedOffsetX = 5;
        signInButtonStyle.pressedOffsetY = -5;

        Label.LabelStyle labelStyle25 = new Label.LabelStyle(game.erasDustFont25, Color.WHITE);

        final Label signInText = new Label("SIGN IN", labelStyle25);
        ImageButton signInButton = new ImageButton(signInButtonStyle);
        signInButton.setPosition(layout.farRightBottomButton.x, layout.farRightBottomButton.y);
        signInButton.addActor(signInText);
        signInText.setSize(signInButton.getPrefWidth(), signInButton.getPrefHeight());
        signInText.setAlignment(Align.center);
        signInButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                HandCricketGame.log("User: " + userData.userName);
                // Both sign-in fields must be non-empty before anything is sent.
                if (signInUsername.equals("") || signInPassword.equals("")) {
                    game.profileHandler.showToast("username/password empty");
                } else {
                    // Connectivity is tested through adHandler; without a connection only a toast
                    // is shown.
                    if (game.adHandler.isConnected()) {
                        game.app42Service.buildUserService().authenticate(signInUsername, signInPassword, new App42CallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                // Authentication only confirms the credentials. The player's stats
                                // come from the storage lookup by userName that follows.
                                User user = (User) o;
                                HandCricketGame.log(String.format("User %s found. Signing in...", user.userName));
                                StorageService storageService = game.app42Service.buildStorageService();
                                // Each returned document overwrites the same pqrKey, signedInKey
                                // and jdiKey entries, so with several documents the last one wins.
                                storageService.findDocumentByKeyValue(game.userDetailsCollectionName, game.detailsCollectionName, "userName", user.userName, new App42CallBack() {
                                    public void onSuccess(Object o) {
                                        Storage stor = (Storage) o;
                                        ArrayList<Storage.JSONDocument> jsonDocList = stor.getJsonDocList();
                                        for (Storage.JSONDocument jsonDoc : jsonDocList) {
                                            String docJson = jsonDoc.getJsonDoc();
                                            String encrypted = HandCricketGame.encodeKey(docJson);
                                            game.prefs.putString(game.pqrKey, encrypted);
                                            game.prefs.flush();
                                            PlayerStats.loadFromJson(docJson);
                                            game.prefs.putBoolean(game.signedInKey, true);
                                            game.prefs.flush();
                                            HandCricketGame.log("Reg Screen Game data set: " + game.prefs.getBoolean(game.signedInKey));
                                            PlayerStats.currentDocId = jsonDoc.getDocId();
                                            game.prefs.putString(game.jdiKey, PlayerStats.currentDocId);
                                            game.prefs.flush();
                                            HandCricketGame.log("User: " + PlayerStats.currentUserName + ":::Email: " + PlayerStats.currentEmail);
                                        }
                                        // This runs after the loop even when the list is empty; in
                                        // that case no preference is written, yet the toast and
                                        // screen switch still happen.
                                        game.profileHandler.showToast("Sign in successful");
                                        // The switch is handed to render through this flag, so
                                        // dispose and setScreen run inside the render loop rather
                                        // than in this callback.
                                        switchScreenPending = true;
                                    }

                                    public void onException(Exception e) {
                                        // The user was authenticated, but nothing is cached and
                                        // the screen stays, so the player can try again.
                                        HandCricketGame.log("SignInStorageError: " + ((App42Exception) e).getAppErrorCode());
                                        game.profileHandler.showToast("Server error. Please try after some time.");
                                    }
                                });
                            }

                            @Override
                            public void onException(Exception e) {
                                HandCricketGame.log("UserAuthenticateError: " + e.getMessage());
                                // Every authentication exception, network errors included, is
                                // reported as wrong credentials.
                                game.profileHandler.showToast("Username or Password incorrect");
                            }
                        });
                    } else {
                        game.profileHandler.showToast("Connect to a network");
                    }
                }
                // These run whatever the outcome, before any asynchronous reply arrives.
                Gdx.input.setOnscreenKeyboardVisible(false);
                game.buttonPressSound.play(game.volume);
            }
        });

        final Label signUpText = new Label("SIGN UP", labelStyle25);
        ImageButton signUpButton = new ImageButton(signInButtonStyle);
        signUpButton.setPosition(layout.farRightMidButton.x, layout.farRightMidButton.y);
        signUpButton.addActor(signUpText);
        signUpText.setSize(signUpButton.getPrefWidth(), signUpButton.getPrefHeight());
        signUpText.setAlignment(Align.center);
        signUpButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                // An empty confirm field is caught by the equality test below, since
                // signUpPassword is non-empty by then.
                if (signUpUsername.equals("") || signUpPassword.equals("") || email.equals("")) {
                    game.profileHandler.showToast("All entries are required");
                } else {
                    if (!signUpPassword.equals(confirmPassword)) {
                        game.profileHandler.showToast("Passwords don't match");
                    } else if (signUpUsername.startsWith("bot")) {
                        game.profileHandler.showToast("Username already exist");
                    } else if (game.adHandler.isConnected()) {
                        game.profileHandler.showToast("Registering player...");
                        // userData gets its values only here, so the JSON written below holds
                        // these two entries plus whatever defaults PlayerStats has.
                        userData.userName = signUpUsername;
                        userData.email = email;
                        final UserService userService = game.app42Service.buildUserService();
                        try {
                            userService.createUser(userData.userName, signUpPassword, userData.email, new App42CallBack() {
                                public void onSuccess(Object response) {
                                    User user = (User) response;
                                    HandCricketGame.log("User name " + user.userName + " is saved");
                                    // Output type json quotes every key, so the stored string is
                                    // strict JSON for the server document and for
                                    // PlayerStats.loadFromJson.
                                    Json json = new Json();
                                    json.setOutputType(JsonWriter.OutputType.json);
                                    // The local copy and the signedInKey flag are written before the
                                    // server document exists. A storage failure below removes the
                                    // server user and clears the flag again.
                                    userJson = json.prettyPrint(userData);
                                    String encrypted = HandCricketGame.encodeKey(userJson);
                                    game.prefs.putString(game.pqrKey, encrypted);
                                    game.prefs.flush();
                                    PlayerStats.loadFromJson(userJson);
                                    game.prefs.putBoolean(game.signedInKey, true);
                                    game.prefs.flush();

                                    StorageService storageService = game.app42Service.buildStorageService();
                                    try {
                                        // Creates the player's server document. Its id is needed
                                        // for later updates, so it is kept in PlayerStats and in
                                        // preferences under jdiKey.
                                        storageService.insertJSONDocument(game.userDetailsCollectionName, game.detailsCollectionName, userJson, new App42CallBack() {
                                            public void onSuccess(Object o) {
                                                Storage stor = (Storage) o;
                                                ArrayList<Storage.JSONDocument> jsonDocArray = stor.getJsonDocList();
                                                for (Storage.JSONDocument jsonDoc : jsonDocArray) {
                                                    PlayerStats.currentDocId = jsonDoc.getDocId();
                                                    game.prefs.putString(game.jdiKey, PlayerStats.currentDocId);
                                                    game.prefs.flush();
                                                }
                                                // Uploads whatever profilePicFile holds, named after
                                                // PlayerStats.currentUserName. Its result does not
                                                // affect the sign-up, which is reported successful
                                                // right after this call.
                                                game.app42Service.buildUploadService().uploadFile(PlayerStats.currentUserName, game.profilePicFile.path(), UploadFileType.IMAGE,
                                                        "Profile pic of the user", new App42CallBack() {
                                                            @Override
                                                            public void onSuccess(Object o) {
                                                                HandCricketGame.log("Image successfully uploaded");
                                                            }

                                                            @Override
                                                            public void onException(Exception e) {
                                                                e.printStackTrace();
                                                                game.profileHandler.showToast("Image not saved");
                                                            }
                                                        });
                                                game.profileHandler.showToast("Sign up successful");
                                                switchScreenPending = true;
                                            }

                                            // Rollback: the new server user is deleted and
                                            // signedInKey cleared, so the next attempt can reuse
                                            // the name. The pqrKey entry written above stays.
                                            public void onException(Exception e) {
                                                HandCricketGame.log("StorageError: Code " + ((App42Exception) e).getAppErrorCode());
                                                userService.deleteUser(userData.userName);
                                                game.prefs.putBoolean(game.signedInKey, false);
                                                game.prefs.flush();
                                                game.profileHandler.showToast("Data not saved! Please try again");
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                public void onException(Exception e) {
                                    HandCricketGame.log("UserError: " + e.getMessage());
                                    // The cast assumes an App42Exception. Code 2001 shows the
                                    // taken-username toast, 2005 the registered-email toast and 0
                                    // the invalid-entry toast; anything else shows the general
                                    // server toast.
                                    int errorCode = ((App42Exception) e).getAppErrorCode();
                                    if (errorCode == 2001) {
                                        game.profileHandler.showToast("Username already exist");
                                    } else if (errorCode == 2005) {
                                        game.profileHandler.showToast("Email already registered");
                                    } else if (errorCode == 0) {
                                        game.profileHandler.showToast("Invalid entry");
                                    } else {
                                        game.profileHandler.showToast("Server error");
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            HandCricketGame.log("UserError: " + ex.getMessage());
                        }
                    } else {
                        game.profileHandler.showToast("Connect to a network");
                    }
                }
                // Runs on every path, before the server replies.
                game.buttonPressSound.play(game.volume);
                Gdx.input.setOnscreenKeyboardVisible(false);
            }
        });

        Label.LabelStyle labelStyle20 = new Label.LabelStyle(game.erasDustFont20, Color.WHITE);

        final Label facebookText = new Label("Sign in with Facebook", labelStyle20);
        ImageButton.ImageButtonStyle facebookButtonStyle = new ImageButton.ImageButtonStyle();
        facebookButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("btn_fb"));
        facebookButtonStyle.pressedOffsetX = 5;
        facebookButtonStyle.pressedOffsetY = -5;
        ImageButton facebookButton = new ImageButton(facebookButtonStyle);
        facebookButton.setPosition(layout.centerTopButton.x, layout.centerTopButton.y);
        facebookButton.addActor(facebookText);
        facebookText.setSize(facebookButton.getPrefWidth(), facebookButton.getPrefHeight());
        // The label is right-aligned and moved 30 units left, so the text ends before the button's
        // right edge.
        facebookText.setAlignment(Align.right);
        facebookText.setX(-30);
        facebookButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // An existing Facebook session is ended first, and the fields, their strings and
                // the picture are reset, so each press starts a fresh login.
                if (game.facebook.isLoggedIn()) {
                    game.facebook.logOut();
                    signUpUsernameField.setText("");
                    emailField.setText("");
                    signUpUsername = email = "";
                    profileSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("profile_pic"));
                    profileSprite.setPosition(layout.ballSpawn.x, layout.ballSpawn.y);
                }
                HandCricketGame.log("Facebook logging in...");
                // The email permission is needed for the email read from the me node below.
                List<String> permissions = new ArrayList<String>();
                permissions.add("email");
                permissions.add("public_profile");
                permissions.add("user_friends");
                // login with permissions
                game.facebook.loginWithReadPermissions(permissions, new GDXFacebookCallback<GDXFacebookLoginResult>() {
                    @Override
                    public void onSuccess(GDXFacebookLoginResult result) {
                        // The me node returns the name, email and id of the logged-in account.
                        GDXFacebookGraphRequest request = new GDXFacebookGraphRequest().setNode("me").useCurrentAccessToken();

                        // request user details
                        game.facebook.newGraphRequest(request, new GDXFacebookCallback<GDXFacebookGraphResult>() {

                            @Override
                            public void onSuccess(GDXFacebookGraphResult result) {
                                String name, emailAddress, id;
                                try {
                                    JsonValue rootValue = new JsonReader().parse(result.getResultAsJson());
                                    name = rootValue.getString("name");
                                    emailAddress = rootValue.getString("email");
                                    id = rootValue.getString("id");
                                    // Lowercased with all whitespace removed, so "Hand Cricket"
                                    // becomes "handcricket". setText does not fire keyTyped, so
                                    // the string field is assigned directly.
                                    signUpUsername = name.toLowerCase().replaceAll("\\s", "");
                                    signUpUsernameField.setText(signUpUsername);
                                    email = emailAddress;
                                    emailField.setText(email);
                                    // A second graph request, for the account's square profile
                                    // picture.
                                    GDXFacebookGraphRequest graphPicRequest = new GDXFacebookGraphRequest()
                                            .setNode(id)
                                            .putField("fields", "picture.type(square)")
                                            .useCurrentAccessToken();
                                    game.facebook.newGraphRequest(graphPicRequest, new GDXFacebookCallback<GDXFacebookGraphResult>() {
                                        @Override
                                        public void onSuccess(GDXFacebookGraphResult result) {
                                            try {
                                                // Reads url from the first child of the first child
                                                // of the reply; any parse error only prints a stack
                                                // trace, and the picture stays as it was.
                                                RemoteImageScreen.imageUrl = new JsonReader().parse(result.getResultAsJson()).child().child().getString("url");
                                                profileImage.create();
                                                // Blanks the picture and lets render poll
                                                // profileImage.sprite until the download gives a
                                                // sprite to save.
                                                profileSprite = null;
                                                facebookPicturePending = true;
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(GDXFacebookError error) {
                                            HandCricketGame.log("GraphPic: Error: " + error.getErrorMessage());
                                            HandCricketGame.log("Error code: " + error.getErrorCode());
                                        }

                                        @Override
                                        public void onFail(Throwable exception) {
                                            HandCricketGame.log("GraphPic: Failed");
                                        }

                                        @Override
                                        public void onCancel() {
                                            HandCricketGame.log("GraphPic: Cancelled");
                                        }
                                    });
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // handle error
                            @Override
                            public void onError(GDXFacebookError error) {
                                System.out.println("Graph:Error - " + error.getErrorMessage());
                            }

                            // handle fail
                            @Override
                            public void onFail(Throwable exception) {
                                System.out.println("Graph:Failed");
                            }

                            // handle cancel
                            @Override
                            public void onCancel() {
                                System.out.println("Graph:Cancelled");
                            }

                        });
                    }

                    // handle error
                    @Override
                    public void onError(GDXFacebookError error) {
                        System.out.println("Login: Error - " + error.toString());
                    }

                    // handle failure
                    @Override
                    public void onFail(Throwable exception) {
                        System.out.println("Login: Failed");
                    }

                    // handle cancel
                    @Override
                    public void onCancel() {
                        System.out.println("Login: Cancelled");
                    }

                });
            }
        });

        final Label googleText = new Label("Sign in with Google Plus", labelStyle20);
        ImageButton.ImageButtonStyle googlePlusButtonStyle = new ImageButton.ImageButtonStyle();
        googlePlusButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("btn_g+"));
        googlePlusButtonStyle.pressedOffsetX = 5;
        googlePlusButtonStyle.pressedOffsetY = -5;
        googlePlusButton = new ImageButton(googlePlusButtonStyle);
        // Kept as a field, unlike the other buttons.
        googlePlusButton.setPosition(layout.rightRowC.x, layout.rightRowC.y);
        googlePlusButton.addActor(googleText);
        googleText.setSize(googlePlusButton.getPrefWidth(), googlePlusButton.getPrefHeight());
        // Right-aligned and moved 30 units left, like the Facebook label.
        googleText.setAlignment(Align.right);
        googleText.setX(-30);
        googlePlusButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // An existing sign-in is ended first and the picture reset. render then fills the
                // fields from eventHandler through googleProfilePending.
                if (game.eventHandler.isSignedIn()) {
                    game.eventHandler.signOut();
                    profileSprite = new TextureAtlas.AtlasSprite(atlas.findRegion("profile_pic"));
                    profileSprite.setPosition(layout.ballSpawn.x, layout.ballSpawn.y);
                }
                game.eventHandler.signIn();
                googleProfilePending = true;
            }
        });

        ImageButton.ImageButtonStyle cancel = new ImageButton.ImageButtonStyle();
        cancelSprite = new Sprite(new Texture(Gdx.files.internal("sprites/cancelButton.png")));
        cancel.imageUp = new SpriteDrawable(cancelSprite);
        cancelButton = new ImageButton(cancel);
        // Align.center makes the given point the button's centre. With a 1280-wide board and a
        // 100-wide button the centre is at x 573.3, and accept at 706.7, half a button height
        // above the bottom.
        cancelButton.setPosition((chalkBoard.getWidth() / 2) - cancelButton.getWidth() / 1.5f, (cancelButton.getHeight() / 2), Align.center);
        cancelButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                // Leaves crop mode without cropping; the picked texture stays loaded until the
                // next pick or dispose.
                setCropVisible(false);
            }
        });

        ImageButton.ImageButtonStyle accept = new ImageButton.ImageButtonStyle();
        acceptSprite = new Sprite(new Texture(Gdx.files.internal("sprites/acceptButton.png")));
        accept.imageUp = new SpriteDrawable(acceptSprite);
        acceptButton = new ImageButton(accept);
        acceptButton.setPosition((chalkBoard.getWidth() / 2) + acceptButton.getWidth() / 1.5f, (acceptButton.getHeight() / 2), Align.center);
        acceptButton.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                // cropHidden makes the next crop-mode frame skip drawing the square and capture
                // the screen; cropPending then crops that capture on the frame after.
                cropHidden = true;
                cropPending = true;
                HandCricketGame.log("Crop Rect Hidden: true");
            }
        });

        // fade the music out, then ask the user to sign in
        Tween musicTween = Tween.to(game.currentMusic, 0, 0.5f).cast(Music.class);
        // Fades the current music volume to 0 over half a second with a sine ease in and out.
        musicTween.ease(TweenEquations.easeInOutSine);
        Tween fadeOut = musicTween.target(0f);
        // A callback left at its default trigger fires once the tween completes, so the music is
        // paused only after the fade ends.
        fadeOut.setCallback(new TweenCallback() {
            @Override
            public final void onEvent(int type, BaseTween<?> source) {
                game.prefs.putString(game.riseKey, "rise");
                game.prefs.flush();
                game.profileHandler.showToast("Please sign in before playing");
                game.currentMusic.pause();
            }
        });
        // Started on the game's tween manager, not this screen's, so it advances when the game
        // updates that manager rather than in this screen's render.
        fadeOut.start(game.tweenManager);

        // Actors added later are drawn above earlier ones and are hit first, so all of these lie
        // over the chalk-board button.
        stage.addActor(signInUsernameField);
        stage.addActor(signInPasswordField);
        stage.addActor(signUpUsernameField);
        stage.addActor(signUpPasswordField);
        stage.addActor(confirmPasswordField);
        stage.addActor(emailField);

        stage.addActor(forgetPasswordButton);
        stage.addActor(signInButton);
        stage.addActor(signUpButton);
        stage.addActor(facebookButton);
        stage.addActor(googlePlusButton);
        stage.addActor(cancelButton);
        stage.addActor(acceptButton);

        // Both stay hidden until setCropVisible(true) is called after an image is picked.
        cancelButton.setVisible(false);
        acceptButton.setVisible(false);
    }

    /**
     * Builds one field of the sign-in or sign-up form over its sprite. The sprite sets position
     * and size and, through the keyTyped listener, which string field mirrors the text.
     */
    private TextField createTextField(final Sprite sprite, String messageText, boolean isPassword) {
        TextField textField = new TextField("", fieldStyle);
        textField.setMessageText(messageText);
        textField.setAlignment(Align.left);
        // Every field gets '*' as its mask, but only password fields turn password mode on.
        textField.setPasswordCharacter('*');
        textField.setPasswordMode(isPassword);
        // The text starts 65 units right of the sprite's left edge, while the field keeps the
        // sprite's full width.
        textField.setPosition(sprite.getX() + 65, sprite.getY());
        textField.setSize(sprite.getWidth(), sprite.getHeight());
        textField.addCaptureListener(new FocusListener() {
            @Override
            public boolean handle(Event event) {
                // The override runs before the type check in super.handle, so any event captured
                // by the field moves the camera, not only focus changes, except while the crop view
                // hides the field (the pointer leaving it still fires an exit event). Centring at a
                // quarter height raises the content by a quarter: 192 units on a 768-high world.
                if (!cropMode) {
                    camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 4, 0);
                    camera.update();
                }
                return super.handle(event);
            }
        });
        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public final void keyTyped(TextField textField, char key) {
                // Identity comparison on the sprite captured at creation; a sprite matching none
                // of the six leaves every string unchanged.
                if (sprite == usernameSprite) {
                    signInUsername = textField.getText();
                }
                else if (sprite == signInPasswordSprite) {
                    signInPassword = textField.getText();
                }
                else if (sprite == signUpUsernameSprite) {
                    signUpUsername = textField.getText();
                }
                else if (sprite == signUpPasswordSprite) {
                    signUpPassword = textField.getText();
                }
                else if (sprite == confirmPasswordSprite) {
                    confirmPassword = textField.getText();
                }
                else if (sprite == emailSprite) {
                    email = textField.getText();
                }
            }
        });
    return textField;
  }

    /**
     * Each frame handles BACK, polls the pending flags in a fixed order, and then draws either the
     * crop view or the form before the stage.
     */
    @Override
    public final void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Needed every frame because the field and button listeners move the camera position
        // without always updating it.
        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        // Advances the crop-rectangle drag tweens.
        tweenManager.update(delta);

        game.batch.begin();
        // Checked before the flag is set below, so the press that sets backPressed does not itself
        // exit.
        if (backPressed && Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            Gdx.app.exit();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            if (!backPressed) {
                game.profileHandler.showToast("Press BACK again to exit");
            }
            backPressed = true;
            // Each press schedules its own reset two seconds later, so an earlier task can clear
            // the flag that a later press set.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2);
        }
        // Runs every frame until both fields are non-empty. getPlayerName() becomes the username,
        // getEmail() the email and getPictureUrl() the image URL. Each pass repeats the image
        // request and hides the picture.
        if (googleProfilePending) {
            // Runs every frame while the flag is set, and setText does not fire keyTyped, so the
            // strings are assigned directly.
            signUpUsername = game.eventHandler.getPlayerName().toLowerCase().replaceAll("\\s", "");
            signUpUsernameField.setText(signUpUsername);
            email = game.eventHandler.getEmail();
            emailField.setText(email);
            RemoteImageScreen.imageUrl = game.eventHandler.getPictureUrl();
            profileImage.create();
            profileSprite = null;
            googlePicturePending = true;
            if (!signUpUsernameField.getText().equals("") && !emailField.getText().equals("")) {
                googleProfilePending = false;
            }
        }

        // isImageReady is polled each frame; the path from getImagePath is read as an absolute
        // file.
        if (imagePickPending && game.dataHandler.isImageReady()) {
            HandCricketGame.log("Image obtained");
            // Frees the texture of an earlier pick before it is replaced.
            if (pickedPicture != null) pickedPicture.dispose();
            pickedPicture = new Texture(Gdx.files.absolute(game.dataHandler.getImagePath()), false);
            pickedPicture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The crop view opens with the board in place, since the crop maps world units to
            // screen pixels without the camera's offset.
            camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
            setCropVisible(true);
            // Cleared so the same image is not reported ready on later frames.
            game.dataHandler.clearImage();
            imagePickPending = false;
        }

        // Copies the downloaded sprite every frame until the Google session is signed in and the
        // sprite exists; then it is saved once. While it is null nothing is drawn.
        if (googlePicturePending) {
            profileSprite = profileImage.sprite;
            if (game.eventHandler.isSignedIn() && profileSprite != null) {
                saveProfilePicture();
                googlePicturePending = false;
            }
        }

        // Same polling as for Google, gated on the Facebook login instead.
        if (facebookPicturePending) {
            profileSprite = profileImage.sprite;
            if (game.facebook.isLoggedIn() && profileSprite != null) {
                saveProfilePicture();
                facebookPicturePending = false;
            }
        }

        // The flag is cleared first so the switch happens once. This screen's resources are
        // released before the next screen is set, and nothing more of it is drawn.
        if (switchScreenPending) {
            // Clearing first keeps a second switch from happening even if the callbacks set the
            // flag again.
            switchScreenPending = false;
            dispose();
            game.setScreen(new ModeMenuScreen(game));
            // The batch is ended here because the normal end at the bottom is skipped by this
            // return.
            game.batch.end();
            return;
        }

        // The crop runs a frame after accept: on the accept frame this check comes before the
        // capture below, which only then loads screenshotPixmap. It is dropped after each crop, so a
        // second crop waits for its own capture.
        if (cropPending && screenshotPixmap != null) {
            cropPending = false;
            // cropRect is in world units and the capture in screen pixels, so each value is scaled
            // by screen size over board size: with a 1280-wide board on a 1920-pixel screen, x 640
            // becomes 960.
            profileSprite = new Sprite(cropPixmap(screenshotPixmap, cropRect.getX() * (Gdx.graphics.getWidth() / chalkBoard.getWidth()),
                    cropRect.getY() * (Gdx.graphics.getHeight() / chalkBoard.getHeight()),
                    cropRect.getWidth() * (Gdx.graphics.getWidth() / chalkBoard.getWidth()),
                    cropRect.getHeight() * (Gdx.graphics.getHeight() / chalkBoard.getHeight())));
            saveProfilePicture();
            // Dropped after use so a new crop needs a new capture.
            screenshotPixmap.dispose();
            screenshotPixmap = null;
        }

        if (cropMode) {
            // The background fills the board, and the picture is drawn over it.
            game.batch.draw(backgroundTexture, 0, 0, chalkBoard.getWidth(), chalkBoard.getHeight());
            // Scaled to the board height with its aspect ratio kept: a 1000x500 picture on a
            // 768-high board becomes 1536 wide and is centred, so its left edge is at half the
            // board width minus 768.
            float picWidth = ((float) pickedPicture.getWidth() / pickedPicture.getHeight()) * chalkBoard.getHeight();
            game.batch.draw(pickedPicture, (chalkBoard.getWidth() / 2) - (picWidth / 2), 0, picWidth, chalkBoard.getHeight());
            // The sprite batch must end before the ShapeRenderer starts, since the two must not
            // draw at the same time.
            game.batch.end();

            // Blending lets the square's 0.3 and 0.5 alpha show the picture through it.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            cropRenderer.setProjectionMatrix(camera.combined);
            cropRenderer.begin(ShapeRenderer.ShapeType.Filled);

            // On the accept frame the square is not drawn, so the capture holds only the
            // background and picture. Crop mode is turned off for later frames and the form's
            // actors return.
            if (cropHidden) {
                HandCricketGame.log("crop rect hidden");
                setCropVisible(false);
                ScreenshotSaver.saveScreenshot();
                try {
                    // If the file cannot be read, screenshotPixmap stays null and cropPending
                    // waits for a later capture.
                    screenshotPixmap = new Pixmap(Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "cropScreenshot.png"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                cropHidden = false;
            }
            else {
                // Uses the colour set on the previous frame, because the colour below is chosen
                // after the rectangle is queued.
                cropRenderer.rect(cropRect.getX(), cropRect.getY(), cropRect.getWidth(), cropRect.getHeight());
            }

            // Dragging only counts while the touch lies inside the square; once the finger leaves
            // it, the square stops following.
            if (Gdx.input.isTouched()) {
                touchPoint = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(touchPoint);
                if (cropRect.contains(touchPoint.x, touchPoint.y)) {
                    // On touch-down the square's corner and the touch point are recorded; later
                    // frames move relative to them.
                    if (Gdx.input.justTouched()) {
                        cropStartX = cropRect.getX();
                        cropStartY = cropRect.getY();
                        touchStart = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
                        camera.unproject(touchStart);
                    }
                    else {
                        // The square follows the finger's offset from touch-down: corner at 512,
                        // touch at 600 and now at 650 gives a target x of 562.
                        Vector3 touchDrag = new Vector3(touchPoint.x - touchStart.x, touchPoint.y - touchStart.y, 0);
                        cropX = cropStartX + touchDrag.x;
                        cropY = cropStartY + touchDrag.y;
                        // Tween types 0 and 1 set x and y through the Rectangle accessor
                        // registered in show, easing over 0.1 s toward the new target.
                        Tween tween = Tween.to(cropRect, 0, 0.1f).target(cropX);
                        tween.ease(TweenEquations.easeOutQuad);
                        tween.start(tweenManager);
                        tween = Tween.to(cropRect, 1, 0.1f).target(cropY);
                        tween.ease(TweenEquations.easeOutQuad);
                        tween.start(tweenManager);
                        cropRenderer.setColor(new Color(0.9f, 0.9f, 0.9f, 0.3f));
                    }
                }
            }
            else {
                cropRenderer.setColor(new Color(0.9f, 0.9f, 0.9f, 0.5f));
            }

            cropRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            // Restarted so the batch.end below matches in both branches.
            game.batch.begin();

        } else {
            // Normal view: board and field backgrounds, then frame and picture if a picture
            // exists, then the hint text.
            chalkBoard.draw(game.batch);
            usernameSprite.draw(game.batch);
            signInPasswordSprite.draw(game.batch);
            signUpUsernameSprite.draw(game.batch);
            signUpPasswordSprite.draw(game.batch);
            emailSprite.draw(game.batch);
            confirmPasswordSprite.draw(game.batch);
            divider1.draw(game.batch);
            divider2.draw(game.batch);
            terms.draw(game.batch);
            if (profileSprite != null) {
                profileFrame.draw(game.batch);
                profileSprite.draw(game.batch);
            }
            game.erasDustFont18.draw(game.batch, hintText, terms.getX() + 10, terms.getY() + 20);
        }
    game.batch.end();

        // The stage is drawn last, so buttons and fields lie over the batch drawing.
        stage.act(delta);
        stage.draw();
  }

    /**
     * Switches between crop mode and the form: every stage actor gets the opposite visibility,
     * then cancel and accept, which the loop also hid or showed, are set to match the crop mode.
     */
    private void setCropVisible(boolean visible) {
        cropMode = visible;
        for (Actor actor : stage.getActors()) {
            actor.setVisible(!visible);
        }
        cancelButton.setVisible(visible);
        acceptButton.setVisible(visible);
    }

    /** Copies the pixels of p that lie inside the given rectangle into a new texture of the rectangle's size */
    private static Texture cropPixmap(Pixmap p, float x, float y, float w, float h) {
        Pixmap pixmap = new Pixmap(p.getWidth(), p.getHeight(), Pixmap.Format.RGBA8888);
        Pixmap pixmap2 = new Pixmap((int) w, (int) h, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(1, 1, 1, 0));
        pixmap.fill();
        pixmap.setColor(new Color(1, 1, 1, 1));
        pixmap.fillRectangle((int) x, (int) y, (int) w, (int) h);
        pixmap2.setColor(new Color(0, 0, 0, 1));
        int maxHeight = pixmap2.getHeight() - 1;
        int column = 0, alpha;
        for (int i = 0; i < pixmap.getWidth(); i++) {
            for (int j = 0; j < pixmap.getHeight(); j++) {
                // getPixel returns RGBA8888, so the low byte is alpha; only pixels inside the
                // filled rectangle have 255.
                alpha = pixmap.getPixel(i, j) & 0xFF;
                if (alpha == 255) {
                    // Each column of the result takes h pixels; when the row index drops below 0
                    // it resets and the next column starts.
                    if (maxHeight < 0) {
                        maxHeight = pixmap2.getHeight() - 1;
                        column++;
                    }
                    // Rows within a column are written from the bottom up, so the result is
                    // vertically mirrored from p: in a 3-high crop, source rows y, y+1, y+2 land
                    // on rows 2, 1, 0.
                    pixmap2.drawPixel(column, maxHeight--, p.getPixel(i, j));
                }
            }
        }
        pixmap.dispose();
        // The result is a mipmapped texture of w by h pixels.
        return new Texture(pixmap2, Pixmap.Format.RGBA8888, true);
    }

    /**
     * Writes the current profileSprite as a PNG to game.profilePicFile, then scales it to the
     * frame size and places it inside the frame. Every caller has a non-null profileSprite.
     */
    private void saveProfilePicture() {
        pictureTexture = profileSprite.getTexture();
        // Texture data must be prepared before consumePixmap can give its pixels.
        if (!pictureTexture.getTextureData().isPrepared()) {
            pictureTexture.getTextureData().prepare();
        }

        // Extract a pixmap from the texture
        Pixmap pixmap = pictureTexture.getTextureData().consumePixmap();

        // Write the pixmap to the image
        try {
            PixmapIO.PNG writer = new PixmapIO.PNG();
            // Compression 9 is the smallest output, and the rows are written in the order the
            // pixmap holds them.
            writer.setCompression(9);
            writer.setFlipY(false);
            writer.write(game.profilePicFile, pixmap);
        }
        catch (Exception ex) {
            // A write failure is only printed; the sprite is still scaled and shown.
            ex.printStackTrace();
        }

        HandCricketGame.log("Cropped picture saved as file");
        // The frame is offset by fixed fractions of its size; a 200-wide frame moves the picture
        // 8.54 units right.
        profileSprite = HandCricketGame.scaleSprite(profileSprite, profileSize);
        profileSprite.setPosition(layout.ballSpawn.x + (profileFrame.getWidth() * 0.0427f),
                layout.ballSpawn.y + (profileFrame.getHeight() * 0.0424f));
    }

    @Override
    public final void resize(int width, int height) {
        // Passing true re-centres the camera on the world, which also drops any raise from a
        // focused field.
        stage.getViewport().update(width, height, true);
        stage.getViewport().apply();
    }

    @Override
    public final void pause() {

    }

    @Override
    public final void resume() {

    }

    @Override
    public final void hide() {

  }

    /**
     * Frees the atlas, textures, renderer, pixmaps and stage of this screen. render calls it
     * before setting the next screen; the null checks cover objects created only after a pick,
     * crop or save.
     */
    @Override
    public final void dispose() {
        atlas.dispose();
        chalkBoardTexture.dispose();
        chalkBoard.getTexture().dispose();
        usernameSprite.getTexture().dispose();
        signUpUsernameSprite.getTexture().dispose();
        confirmPasswordSprite.getTexture().dispose();
        emailSprite.getTexture().dispose();
        signInPasswordSprite.getTexture().dispose();
        signUpPasswordSprite.getTexture().dispose();
        if (profileSprite != null) {
            profileSprite.getTexture().dispose();
        }
        profileFrame.getTexture().dispose();
        divider1.getTexture().dispose();
        divider2.getTexture().dispose();
        terms.getTexture().dispose();
        backgroundTexture.dispose();
        if (pickedPicture != null) {
            pickedPicture.dispose();
        }
        if (cropRenderer != null) {
            cropRenderer.dispose();
        }
        if (screenshotPixmap != null) {
            screenshotPixmap.dispose();
        }
        stage.dispose();
        profileImage.dispose();
        cursorSprite.getTexture().dispose();
        cancelSprite.getTexture().dispose();
        acceptSprite.getTexture().dispose();
        if (pictureTexture != null) {
            pictureTexture.dispose();
        }
  }

}
