/*
 * Shows the player's profile screen on a chalk board: a profile picture, a level and progress bar
 * worked out from saved stats, a grid of stat totals, and buttons for leaderboard, trophies and
 * back. show() builds the textures, actors and listeners once. render() then polls for a picked
 * image, runs the drag-to-position crop mode, and draws either the board or the crop view before
 * the stage. A picked picture flows from the device image picker into capturedPic, through crop
 * mode and a screenshot read into cropPixmap, into cropToTexture, and finally into saveCrop, which
 * writes a PNG to game.profilePicFile. Flags shared between listeners, App42 callbacks and
 * render() decide which of these steps runs on a given frame, and the back button uploads a
 * changed picture before handing over to ModeMenuScreen.
 */
package com.torvoto.handcricket2015;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvoto.handcricket2015.tween.RectangleAccessor;
import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.App42Exception;
import com.beltenor.app42.paas.sdk.android.upload.Upload;
import com.beltenor.app42.paas.sdk.android.upload.UploadFileType;
import com.beltenor.app42.paas.sdk.android.upload.UploadService;

import java.util.LinkedHashMap;

/**
 * show() must run before render(), resize() or dispose(), since they use the fields it sets.
 */
public final class ProfilePicScreen implements Screen {

    private final HandCricketGame game;
    private Camera camera;
    private Viewport viewport;
    private Texture chalkBoard;
    private Sprite boardSprite;
    private TextureAtlas atlas;
    /**
     * The sprite drawn as the picture. It starts as the atlas frame, becomes a stored, cropped or
     * remote picture, and is null while a remote picture is loading.
     */
    private Sprite profilePic;
    private Sprite defaultPic;
    /**
     * Size of the atlas frame; every later picture is scaled to this size.
     */
    private Vector2 picSize;
    private Sprite cancelSprite;
    private Sprite acceptSprite;
    private Stage stage;
    private LayoutPositions layout;
    /**
     * Texture of the picked image, shown only in crop mode.
     */
    private Texture capturedPic;
    private ImageButton cancelButton;
    private ImageButton acceptButton;
    private Texture darkBg;
    private ShapeRenderer shapeRenderer;
    /**
     * Screenshot read after the crop rectangle is hidden. It is non-null only between that frame
     * and the next one, when it is cropped and disposed.
     */
    private Pixmap cropPixmap;
    /**
     * Crop frame in world units, moved by tweens while the user drags it.
     */
    private Rectangle cropRect;
    /**
     * Rectangle origin when the drag began; targetX and targetY are this origin plus the touch
     * offset.
     */
    private float dragStartX;
    private float dragStartY;
    private float targetX;
    private float targetY;
    private TweenManager tweenManager;
    private Vector3 touchPos;
    private Vector3 dragStart;
    private RemoteImageScreen remotePicLoader;
    /* Checking if image selection has been opened */
    private boolean awaitingImage = false;
    /* Boolean checks if user is currently positioning the crop rectangle */
    private boolean cropping = false;
    /**
     * Set by accept, so the next crop-mode frame draws without the rectangle and takes the
     * screenshot.
     */
    private boolean hideCropRect = false;
    /**
     * Set by accept and cleared by render() once cropPixmap exists and the crop has been made.
     */
    private boolean cropReady = false;
    /**
     * Set by saveCrop(); the back button uploads only when this is true.
     */
    private boolean picChanged = false;
    /**
     * Set by the remote download callback; render() clears it once the downloaded sprite has been
     * saved.
     */
    private boolean remotePicLoaded = false;
    /**
     * True when a picture other than the frame exists, so the frame is drawn behind it and the
     * picture is offset inside it.
     */
    private boolean hasProfilePic = false;

    public ProfilePicScreen(HandCricketGame game) {
        this.game = game;
    }

    @Override
    public void show() {

        camera = new OrthographicCamera();

        // Picks the virtual size from the aspect ratio. Below 1.5 gives 1024x768, strictly between
        // 1.5 and 1.7 gives 1280x768, and anything else, including exactly 1.5, gives 1280x720.
        // The chalk board choice below uses the same three cases.
        if (game.aspectRatio < 1.5f) {
            viewport = new FillViewport(1024, 768, camera);
        } else if (game.aspectRatio > 1.5f && game.aspectRatio < 1.7f) {
            viewport = new FillViewport(1280, 768, camera);
        } else {
            viewport = new FillViewport(1280, 720, camera);
        }

        viewport.apply();
        // Centres the camera so world (0,0) is the bottom-left corner of the virtual area, which
        // the board sprite, crop rectangle and touch unprojection all assume.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);

        stage = new Stage(viewport);
        // The stage receives the input events; crop dragging in render() reads Gdx.input directly
        // instead.
        Gdx.input.setInputProcessor(stage);
        layout = new LayoutPositions(game);

        tweenManager = new TweenManager();
        // Must be registered before render() starts any tween on cropRect.
        Tween.registerAccessor(Rectangle.class, new RectangleAccessor());

        remotePicLoader = new RemoteImageScreen();
        // The instance is not kept; only the static saveScreenshot is called later.
        new ScreenshotSaver(game);

        // Stats are stored encoded under game.pqrKey and are decoded to JSON before parsing. The
        // stats.B value set here is overwritten by the level loop further down.
        String statsJson = HandCricketGame.decodeKey(game.prefs.getString(game.pqrKey));
        Json json = new Json(JsonWriter.OutputType.json);
        PlayerStats stats;
        stats = json.fromJson(PlayerStats.class, statsJson);
        stats.B = 1;

        if (game.aspectRatio < 1.5f) {
            chalkBoard = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board.png"), false);
        } else if (game.aspectRatio > 1.5f && game.aspectRatio < 1.7f) {
            chalkBoard = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board_16_10.png"), false);
        } else {
            chalkBoard = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board_16_9.png"), false);
        }
        chalkBoard.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        boardSprite = new Sprite(chalkBoard);
        boardSprite.setPosition(0, 0);

        darkBg = new Texture(Gdx.files.internal("sprites/dark_grey_bg.png"), false);
        darkBg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        shapeRenderer = new ShapeRenderer();
        // Square crop frame whose side is a quarter of the board width, starting at the board's
        // horizontal middle and bottom edge. For a board 1280 wide it is 320x320 at (640, 0).
        cropRect = new Rectangle((boardSprite.getWidth() / 2), 0, (boardSprite.getWidth() / 4), (boardSprite.getWidth() / 4));

        atlas = new TextureAtlas("sprites/profile_page/profile_page_spritesheet.txt");
        profilePic = new Sprite(atlas.findRegion("profile_pic"));
        picSize = new Vector2(profilePic.getWidth(), profilePic.getHeight());
        profilePic.setPosition(layout.centerOverlay.x, layout.centerOverlay.y);
        // defaultPic keeps the atlas frame sprite itself. profilePic is replaced below, but the
        // frame is still drawn behind it.
        defaultPic = profilePic;

        // A picture saved on an earlier visit is loaded from game.profilePicFile; if that fails,
        // the remote copy stored under the user's name is fetched instead.
        try{
            Texture storedPic = new Texture(game.profilePicFile, false);
            storedPic.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            profilePic = new Sprite(storedPic);
            profilePic = HandCricketGame.scaleSprite(profilePic, picSize);
            hasProfilePic = true;
        }
        catch (Exception e){
            e.printStackTrace();
            game.app42Service.buildUploadService().getFileByName(PlayerStats.currentUserName, new App42CallBack() {
                @Override
                public void onSuccess(Object response) {
                    Upload upload = (Upload) response;
                    // With several files, the URL of the last one wins.
                    for (Upload.File file : upload.getFileList()) {
                        RemoteImageScreen.imageUrl = file.getUrl();
                        HandCricketGame.log("Pic url: " + RemoteImageScreen.imageUrl);
                    }
                    remotePicLoader.create();
                    // Clearing profilePic means render() draws nothing there until
                    // remotePicLoader.sprite is ready; render() then saves and places that sprite.
                    profilePic = null;
                    remotePicLoaded = true;
                    hasProfilePic = true;
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    hasProfilePic = false;
                }
            });
        }

        // Places the picture inside the default picture frame
        if(hasProfilePic){
            // Offsets the picture by small fractions of the frame size so it sits inside the
            // frame's border; saveCrop() uses the same offsets.
            profilePic.setPosition(((layout.centerOverlay.x + ((defaultPic.getWidth()) * 0.0427f))), layout.centerOverlay.y + (defaultPic.getHeight() * 0.0424f));
        }

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = game.erasDustFont15;
        buttonStyle.fontColor = Color.WHITE;
        // An empty-text button laid over the picture acts as an invisible tap target for choosing
        // a new image.
        TextButton picButton = new TextButton("", buttonStyle);
        picButton.setSize(picSize.x, picSize.y);
        picButton.setPosition(layout.centerOverlay.x, layout.centerOverlay.y);
        stage.addActor(picButton);
        picButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                HandCricketGame.log("Image selection opened.");
                game.dataHandler.openImagePicker();
                // While this is set, render() polls each frame until the picker reports an image.
                awaitingImage = true;
            }
        });

        ImageButton.ImageButtonStyle cancelButtonStyle = new ImageButton.ImageButtonStyle();
        cancelSprite = new Sprite(new Texture(Gdx.files.internal("sprites/cancelButton.png")));
        cancelButtonStyle.imageUp = new SpriteDrawable(cancelSprite);
        cancelButton = new ImageButton(cancelButtonStyle);
        cancelButton.setPosition(boardSprite.getWidth() / 2 - (cancelButton.getWidth() / 1.5f), cancelButton.getHeight() / 2, Align.center);
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // Leaves crop mode without cropping; capturedPic stays loaded until the next pick
                // or dispose.
                setCropMode(false);
            }
        });

        ImageButton.ImageButtonStyle acceptButtonStyle = new ImageButton.ImageButtonStyle();
        acceptSprite = new Sprite(new Texture(Gdx.files.internal("sprites/acceptButton.png")));
        acceptButtonStyle.imageUp = new SpriteDrawable(acceptSprite);
        acceptButton = new ImageButton(acceptButtonStyle);
        acceptButton.setPosition(boardSprite.getWidth() / 2 + (acceptButton.getWidth() / 1.5f), acceptButton.getHeight() / 2, Align.center);
        acceptButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                HandCricketGame.log("Crop Rect Hidden: true");
                // Both flags are needed. hideCropRect makes the next crop-mode frame take the
                // screenshot, and cropReady makes the frame after it cut the crop.
                hideCropRect = true;
                cropReady = true;
            }
        });

        stage.addActor(cancelButton);
        stage.addActor(acceptButton);
        // Hidden until setCropMode(true) shows them.
        cancelButton.setVisible(false);
        acceptButton.setVisible(false);

        Label.LabelStyle headerStyle = new Label.LabelStyle(game.erasDustFont35, Color.WHITE);
        Label profile = new Label(PlayerStats.currentUserName, headerStyle);
        profile.setPosition(layout.overlayFar.x, layout.overlayFar.y);
        stage.addActor(profile);

        Image progressBase1 = new Image(atlas.findRegion("progress_bar_start"));
        progressBase1.setPosition(layout.overlayMidA.x, layout.overlayMidA.y);
        stage.addActor(progressBase1);

        Image progressBar1 = new Image(atlas.findRegion("progress_bar_fill"));
        // The fill is placed at the end of the start cap; its x scale is set from the level
        // progress further down.
        progressBar1.setPosition(layout.overlayMidA.x + progressBase1.getImageWidth(), layout.overlayMidB.y);
        stage.addActor(progressBar1);

        Image progressBase2 = new Image(atlas.findRegion("progress_bar_base"));
        progressBase2.setPosition(layout.overlayMidC.x, layout.overlayMidC.y);
        stage.addActor(progressBase2);

        Image levelLabel = new Image(atlas.findRegion("level"));
        levelLabel.setPosition(layout.overlayRightA.x, layout.overlayRightA.y);
        stage.addActor(levelLabel);

        ImageButton.ImageButtonStyle LeaderBoardStyle = new ImageButton.ImageButtonStyle();
        LeaderBoardStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("leaderboard"));
        LeaderBoardStyle.pressedOffsetX = 5;
        LeaderBoardStyle.pressedOffsetY = -5;
        ImageButton leaderboard = new ImageButton(LeaderBoardStyle);
        leaderboard.setPosition(layout.overlayRightB.x, layout.overlayRightB.y);
        leaderboard.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                game.eventHandler.showLeaderboard();
            }
        });
        stage.addActor(leaderboard);

        ImageButton.ImageButtonStyle TrophiesStyle = new ImageButton.ImageButtonStyle();
        TrophiesStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("trophies"));
        TrophiesStyle.pressedOffsetX = 5;
        TrophiesStyle.pressedOffsetY = -5;
        ImageButton trophies = new ImageButton(TrophiesStyle);
        trophies.setPosition(layout.overlayRightC.x, layout.overlayRightC.y);
        trophies.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                game.eventHandler.showTrophies();
            }
        });
        stage.addActor(trophies);

        Image divider1 = new Image(atlas.findRegion("divider_vertical"));
        divider1.setPosition(layout.topMidLeft.x, layout.topMidLeft.y);
        stage.addActor(divider1);

        Image divider2 = new Image(atlas.findRegion("divider_vertical"));
        divider2.setPosition(layout.topMidRight.x, layout.topMidRight.y);
        stage.addActor(divider2);

        Image divider3 = new Image(atlas.findRegion("divider_horizontal"));
        divider3.setPosition(layout.leftMarkerA.x, layout.leftMarkerA.y);
        stage.addActor(divider3);

        Image divider4 = new Image(atlas.findRegion("divider_horizontal"));
        divider4.setPosition(layout.leftMarkerB.x, layout.leftMarkerB.y);
        stage.addActor(divider4);

        Image divider5 = new Image(atlas.findRegion("divider_horizontal"));
        divider5.setPosition(layout.leftMarkerC.x, layout.leftMarkerC.y);
        stage.addActor(divider5);

        ImageButton.ImageButtonStyle BackStyle = new ImageButton.ImageButtonStyle();
        BackStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("back_exit"));
        BackStyle.pressedOffsetX = 5;
        BackStyle.pressedOffsetY = -5;
        ImageButton backExit = new ImageButton(BackStyle);
        backExit.setPosition(layout.centerTopMarker.x, layout.centerTopMarker.y);

        Label.LabelStyle buttonLabelStyle = new Label.LabelStyle(game.erasDustFont25, Color.WHITE);
        Label buttonLabel = new Label("BACK", buttonLabelStyle);
        // The label is a child of the button, so it moves and presses with it.
        backExit.addActor(buttonLabel);
        buttonLabel.setSize(backExit.getPrefWidth(), backExit.getPrefHeight());
        buttonLabel.setAlignment(Align.center);

        backExit.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // Uploads only when saveCrop() has run during this visit, first removing the old
                // file stored under the user's name.
                if(picChanged && profilePic != null){
                    final UploadService uploadService = game.app42Service.buildUploadService();
                    uploadService.removeFileByName(PlayerStats.currentUserName, new App42CallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            uploadService.uploadFile(PlayerStats.currentUserName,
                                    game.profilePicFile.path(), UploadFileType.IMAGE,
                                    "Profile pic of the user", new App42CallBack() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            HandCricketGame.log("Image successfully uploaded");
                                        }

                                        @Override
                                        public void onException(Exception e) {
                                            e.printStackTrace();
                                            game.profileHandler.showToast("Error saving image");
                                        }
                                    });
                        }

                        @Override
                        public void onException(Exception e) {
                            e.printStackTrace();
                            // When the removal fails, the upload still goes ahead only for app
                            // error code 2103; any other failure leaves the remote file unchanged.
                            if(((App42Exception)e).getAppErrorCode() == 2103){
                                uploadService.uploadFile(PlayerStats.currentUserName,
                                        game.profilePicFile.path(), UploadFileType.IMAGE,
                                        "Profile pic of the user", new App42CallBack() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                HandCricketGame.log("Image successfully uploaded");
                                            }

                                            @Override
                                            public void onException(Exception e) {
                                                e.printStackTrace();
                                                game.profileHandler.showToast("Error saving image");
                                            }
                                        });
                            }
                        }
                    });
                }
                // The screen is disposed and replaced right away. The upload callbacks do not wait
                // for this and use only uploadService and game.
                dispose();
                game.setScreen(new ModeMenuScreen(game));
            }
        });
        stage.addActor(backExit);

        // Writes stats to screen
        Label.LabelStyle writeStatsStyle = new Label.LabelStyle(game.erasDustFont25, Color.WHITE);

        // Levels start at 1 and rise by one for each goal met, so each level ranges from 1 to 13
        // over the 12 goals.
        int newLimit = 0;
        int combinedLevel = 1;
        int singleLevel = 1;
        int multiLevel = 1;

        // LinkedHashMap keeps insertion order, so the values come out as rising goals. Only the
        // values are used; the keys never are.
        LinkedHashMap<String, Integer> rankGoals = new LinkedHashMap<>();
        rankGoals.put("second", 50);
        rankGoals.put("third", 100);
        rankGoals.put("fourth", 200);
        rankGoals.put("fifth", 400);
        rankGoals.put("sixth", 700);
        rankGoals.put("seventh", 1200);
        rankGoals.put("eight", 1800);
        rankGoals.put("ninth", 2500);
        rankGoals.put("tenth", 3500);
        rankGoals.put("eleventh", 5000);
        rankGoals.put("twelfth", 7000);
        rankGoals.put("thirteenth", 10000);

        Object[] mapValues = rankGoals.values().toArray();
        // Limit reached before the next one; the three loops share it and newLimit
        int previousLimit = 0;
        // Each loop counts the goals met by one total. At the first goal not met, it records that
        // goal in newLimit and the goal before it in previousLimit. The check against 50 skips the
        // first goal, which has no earlier one, so previousLimit keeps its last value there.
        for (int i = 0; i < mapValues.length; i++) {
            if(stats.C >= (int)mapValues[i]){
                multiLevel++;
            } else {
                HandCricketGame.log("MultiLimit: " + mapValues[i]);
                newLimit = (int) mapValues[i];
                if((int) mapValues[i] != 50){
                    previousLimit = (int) mapValues[i-1];
                }
                break;
            }
        }
        for (int i = 0; i < mapValues.length; i++) {
            if(stats.T >= (int)mapValues[i]){
                singleLevel++;
            } else {
                HandCricketGame.log("SingleLimit: " + mapValues[i]);
                newLimit = (int) mapValues[i];
                if((int) mapValues[i] != 50){
                    previousLimit = (int) mapValues[i-1];
                }
                break;
            }
        }
        // Only this loop's limits reach the progress bar, because it runs last and overwrites
        // both. They stay from an earlier loop only when the combined total meets every goal.
        // Example: C 80 and T 40 give a combined 120, level 3, newLimit 200 and previousLimit 100.
        for (int i = 0; i < mapValues.length; i++) {
            if(stats.C + stats.T >= (int)mapValues[i]){
                combinedLevel++;
            } else {
                HandCricketGame.log("CombinedLimit: " + mapValues[i]);
                newLimit = (int) mapValues[i];
                if((int) mapValues[i] != 50){
                    previousLimit = (int) mapValues[i-1];
                }
                break;
            }
        }
        stats.B = multiLevel;
        stats.S = singleLevel;
        stats.combinedLevel = combinedLevel;

        // Fraction of the way from the last goal met to the next. With 120 points between goals
        // 100 and 200, the bar is scaled to (120 - 100) / (200 - 100) = 0.2. Below 50, every loop
        // leaves previousLimit at 0, so 30 points gives 30 / 50 = 0.6.
        progressBar1.setScaleX((float) (stats.C + stats.T - previousLimit)/(float) (newLimit - previousLimit));
        Label progressScoreLabel = new Label(String.format("%d / %d", stats.C + stats.T, newLimit), writeStatsStyle);
        progressScoreLabel.setPosition(layout.overlayMidC.x, layout.overlayMidC.y + 15, Align.bottomLeft);
        stage.addActor(progressScoreLabel);
        Label levelNumber = new Label(Integer.toString(stats.combinedLevel), writeStatsStyle);
        levelNumber.setSize(levelLabel.getPrefWidth(), levelLabel.getPrefHeight());
        levelNumber.setPosition(layout.overlayRightA.x + 13, layout.overlayRightA.y + 3, Align.bottomLeft);
        stage.addActor(levelNumber);

        Label matches = new Label("Matches:", writeStatsStyle);
        Label won = new Label("Won:", writeStatsStyle);
        Label lost = new Label("Lost:", writeStatsStyle);
        Label tie = new Label("Tie:", writeStatsStyle);
        Label sixes = new Label("Sixes:", writeStatsStyle);
        Label fours = new Label("Fours:", writeStatsStyle);
        Label fifties = new Label("50s:", writeStatsStyle);
        Label thirties = new Label("30s:", writeStatsStyle);
        Label overs = new Label("Overs Bowled:", writeStatsStyle);
        Label wickets = new Label("Wickets:", writeStatsStyle);
        Label hatricks = new Label("Hatricks:", writeStatsStyle);
        Label highestTotal = new Label("Highest Total:", writeStatsStyle);

        // Each number shown adds two fields of stats together.
        Label matchesNumber = new Label(Integer.toString(stats.o + stats.F), writeStatsStyle);
        Label wonNumber = new Label(Integer.toString(stats.p + stats.G), writeStatsStyle);
        Label lostNumber = new Label(Integer.toString(stats.q + stats.H), writeStatsStyle);
        Label tieNumber = new Label(Integer.toString(stats.r + stats.I), writeStatsStyle);
        Label sixesNumber = new Label(Integer.toString(stats.w + stats.N), writeStatsStyle);
        Label foursNumber = new Label(Integer.toString(stats.x + stats.O), writeStatsStyle);
        Label fiftiesNumber = new Label(Integer.toString(stats.z + stats.Q), writeStatsStyle);
        Label thirtiesNumber = new Label(Integer.toString(stats.y + stats.P), writeStatsStyle);
        // Splits the summed count into whole sixes and a remainder, so 20 shows as 3.2.
        Label oversNumber = new Label(String.format("%d.%d", (stats.u + stats.L)/6, (stats.u + stats.L)%6), writeStatsStyle);
        Label wicketsNumber = new Label(Integer.toString(stats.t + stats.K), writeStatsStyle);
        Label hatricksNumber = new Label(Integer.toString(stats.s + stats.J), writeStatsStyle);
        int total;
        // Shows the larger of the two values; when they are equal, R is used, which is the same
        // number.
        if(stats.A > stats.R){
            total = stats.A;
        } else{
            total = stats.R;
        }
        Label totalNumber = new Label(Integer.toString(total), writeStatsStyle);

        // Four rows of three label-and-number pairs, each pair 220 wide plus padding.
        Table statLayout1 = new Table();
        statLayout1.align(Align.left).bottom();
        statLayout1.setPosition(layout.leftTopMarker.x, layout.leftTopMarker.y);
        statLayout1.add(matches).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(matchesNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(sixes).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(sixesNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(overs).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(oversNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.row();
        statLayout1.add(won).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(wonNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(fours).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(foursNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(wickets).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(wicketsNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.row();
        statLayout1.add(lost).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(lostNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(fifties).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(fiftiesNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(hatricks).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(hatricksNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.row();
        statLayout1.add(tie).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(tieNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(thirties).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(thirtiesNumber).width(70).height(60).align(Align.right).padRight(5);
        statLayout1.add(highestTotal).width(150).height(60).align(Align.left).padLeft(5);
        statLayout1.add(totalNumber).width(70).height(60).align(Align.right).padRight(5);
        stage.addActor(statLayout1);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        // Advances the crop-rectangle tweens started while dragging.
        tweenManager.update(delta);

        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();

        // The picker result is taken only once. The texture is loaded, crop mode is entered, and
        // the handler's image is cleared so the next frame does not load it again.
        if (awaitingImage && game.dataHandler.isImageReady()) {
            HandCricketGame.log("Image obtained");
            // Any earlier capture is disposed before the new one is loaded, so repeated picks do
            // not pile up textures.
            if (capturedPic != null) capturedPic.dispose();
            capturedPic = new Texture(Gdx.files.absolute(game.dataHandler.getImagePath()));
            setCropMode(true);
            game.dataHandler.clearImage();
            awaitingImage = false;
        }

        // Second step of accepting a crop; cropPixmap was set by the screenshot step further down
        // on the previous frame.
        if (cropReady && cropPixmap != null){
            cropReady = false;
            // The atlas frame texture is shared with defaultPic and the atlas, so it is not
            // disposed here.
            if (profilePic != null && profilePic != defaultPic) profilePic.getTexture().dispose();
            // cropRect is in world units and the screenshot is in screen pixels, so each value is
            // multiplied by screen size over board size. Height uses the width ratio, as width
            // does, so the crop stays square. For a 2560-wide screen and a 1280-wide board, a 320
            // side becomes 640 pixels.
            profilePic = new Sprite(cropToTexture(cropPixmap,
                    cropRect.getX() * (Gdx.graphics.getWidth() / boardSprite.getWidth()),
                    cropRect.getY() * (Gdx.graphics.getHeight() / boardSprite.getHeight()),
                    cropRect.getWidth() * (Gdx.graphics.getWidth() / boardSprite.getWidth()),
                    cropRect.getHeight() * (Gdx.graphics.getWidth() / boardSprite.getWidth())));
            // saveCrop() writes the new picture, scales it into the frame and marks it for upload.
            saveCrop();
            cropPixmap.dispose();
            cropPixmap = null;
        }

        if (cropping) {
            // Crop mode replaces the board with a dark background, then the picked picture scaled
            // to full board height and centred.
            game.batch.draw(darkBg, 0, 0, boardSprite.getWidth(), boardSprite.getHeight());
            // Width keeps the picture's aspect ratio. A 1000x750 picture on a 768-high board is
            // drawn 1024 wide, starting 512 left of the centre.
            float width = (float) capturedPic.getWidth() / capturedPic.getHeight() * boardSprite.getHeight();
            game.batch.draw(capturedPic, boardSprite.getWidth() / 2 - width / 2, 0, width, boardSprite.getHeight());
            // The batch must end before the ShapeRenderer draws. It is begun again at the end of
            // this branch so the final batch.end() stays balanced.
            game.batch.end();

            // Blending lets the translucent rectangle show the picture beneath it.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.setProjectionMatrix(camera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // Accepting takes two frames. In this frame the rectangle is not drawn, crop mode is
            // left, and the screenshot is read back into cropPixmap. On the next frame the check
            // above crops it, because cropReady stays true until a pixmap exists; the pixmap is
            // dropped after each crop, so a second crop waits for its own screenshot.
            if (hideCropRect){
                HandCricketGame.log("crop rect hidden");
                setCropMode(false);
                ScreenshotSaver.saveScreenshot();
                try {
                    cropPixmap = new Pixmap(Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "cropScreenshot.png"));
                } catch (Exception e){
                    e.printStackTrace();
                }
                hideCropRect = false;
            } else {
                shapeRenderer.rect(cropRect.getX(), cropRect.getY(), cropRect.getWidth(), cropRect.getHeight());
            }

            // Dragging needs the touch to stay inside cropRect; a touch that lands outside it, or
            // leaves it, moves nothing.
            if (Gdx.input.isTouched()) {
                touchPos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(touchPos);

                if (cropRect.contains(touchPos.x, touchPos.y)) {
                    // On the first touched frame, the rectangle's origin and the touch point are
                    // recorded; later frames move the rectangle by the touch's offset from this
                    // start.
                    if (Gdx.input.justTouched()) {
                        dragStartX = cropRect.getX();
                        dragStartY = cropRect.getY();

                        dragStart = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
                        camera.unproject(dragStart);
                    } else {
                        try {
                            // dragStart stays null until a touch first begins inside the
                            // rectangle, so a touch that slides in before then throws here, and
                            // the catch logs it.
                            Vector3 offset = new Vector3(touchPos.x - dragStart.x, touchPos.y - dragStart.y, 0);
                            targetX = dragStartX + offset.x;
                            targetY = dragStartY + offset.y;

                            // Tween types 0 and 1 move the rectangle along x and y
                            Tween tweenX = Tween.to(cropRect, 0, 0.1f).target(targetX);
                            tweenX.ease(TweenEquations.easeOutQuad);
                            // A new 0.1 second tween toward the latest target starts on every
                            // dragged frame, so the rectangle eases along behind the finger.
                            tweenX.start(tweenManager);
                            Tween tweenY = Tween.to(cropRect, 1, 0.1f).target(targetY);
                            tweenY.ease(TweenEquations.easeOutQuad);
                            tweenY.start(tweenManager);

                            // The rectangle was already drawn above, so this colour takes effect
                            // on the next frame: alpha 0.3 while dragging and 0.5 when not
                            // touched.
                            shapeRenderer.setColor(new Color(0.9f, 0.9f, 0.9f, 0.3f));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                shapeRenderer.setColor(new Color(0.9f, 0.9f, 0.9f, 0.5f));
            }
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            game.batch.begin();

        } else {
            // defaultPic is drawn first, as a frame, only when a separate picture exists;
            // otherwise profilePic is defaultPic and is drawn once.
            boardSprite.draw(game.batch);
            if (profilePic != null) {
                if(hasProfilePic){
                    defaultPic.draw(game.batch);
                }
                profilePic.draw(game.batch);
            }
        }

        // Polls until remotePicLoader.sprite is ready, then saves and positions it. saveCrop()
        // also sets picChanged, so that picture is uploaded again on back.
        if(remotePicLoaded){
            profilePic = remotePicLoader.sprite;
            if(profilePic != null){
                saveCrop();
                remotePicLoaded = false;
            }
        }

        // The stage draws after the batch ends, so buttons and labels sit over the board and
        // picture.
        game.batch.end();
        stage.act(delta);
        stage.draw();
    }

    /**
     * The loop hides or shows every stage actor, including the two crop buttons, so those two are
     * set last to the opposite state. Leaving crop mode makes every other actor visible again.
     */
    private void setCropMode(boolean mode) {
        cropping = mode;
        for (Actor actor : stage.getActors()) {
            actor.setVisible(!mode);
        }
        cancelButton.setVisible(mode);
        acceptButton.setVisible(mode);
    }

    /**
     * Copies the rectangle, given in source pixels, into a new RGBA8888 texture with mipmaps,
     * using a stencil with an opaque rectangle to pick the pixels. Coordinates are cut to int, and
     * any part of the rectangle outside the source is not copied.
     */
    private static Texture cropToTexture(Pixmap source, float rectX, float rectY, float rectWidth, float rectHeight) {
        Pixmap stencil = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
        Pixmap result = new Pixmap((int) rectWidth, (int) rectHeight, Pixmap.Format.RGBA8888);
        stencil.setColor(new Color(1f, 1f, 1f, 0));
        stencil.fill();
        stencil.setColor(new Color(1f, 1f, 1f, 1f));
        stencil.fillRectangle((int) rectX, (int) rectY, (int) rectWidth, (int) rectHeight);
        result.setColor(new Color(0f, 0f, 0f, 1f));
        int x = 0;
        int y = result.getHeight() - 1;
        // The stencil is walked column by column. Each copied pixel goes to (x, y), with y
        // counting down from the result's last row and x advancing once y has passed row zero.
        for (int i = 0; i < stencil.getWidth(); ++i) {
            for (int j = 0; j < stencil.getHeight(); ++j) {
                int pixel = stencil.getPixel(i, j);
                // In RGBA8888 the alpha is the lowest byte, so only pixels inside the filled
                // rectangle pass this test.
                boolean opaque = (0x000000FF & pixel) == 0xFF;
                // Example for a 2x2 rectangle at (1, 1): source (1,1) goes to (0,1) and (1,2) to
                // (0,0); then y wraps, (2,1) goes to (1,1) and (2,2) to (1,0), so the rows come
                // out flipped top to bottom.
                if (opaque) {
                    if (y < 0) {
                        y = result.getHeight() - 1;
                        ++x;
                    }
                    result.drawPixel(x, y, source.getPixel(i, j));
                    --y;
                }
            }
        }
        stencil.dispose();
        // The stencil is freed here; result becomes the texture's data.
        return new Texture(result, Pixmap.Format.RGBA8888, true);
    }

    /**
     * Reads the current picture's pixels back from its texture data, writes them as a PNG to
     * game.profilePicFile, then scales and places the sprite in the frame. Used both after a crop
     * and after a remote picture loads.
     */
    private void saveCrop() {
        Texture texture = profilePic.getTexture();
        if (!texture.getTextureData().isPrepared()) {
            texture.getTextureData().prepare();
        }
        // Preparing first is needed when the texture data is not yet loaded, since consumePixmap
        // reads the prepared data.
        Pixmap pixmap = texture.getTextureData().consumePixmap();
        try {
            final PixmapIO.PNG png = new PixmapIO.PNG();
            png.setCompression(9);
            // Rows are written in the pixmap's own order, without flipping.
            png.setFlipY(false);
            png.write(game.profilePicFile, pixmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HandCricketGame.log("Cropped picture saved as file");
        profilePic = HandCricketGame.scaleSprite(profilePic, picSize);
        profilePic.setPosition(((layout.centerOverlay.x + ((defaultPic.getWidth()) * 0.0427f))), layout.centerOverlay.y + (defaultPic.getHeight() * 0.0424f));
        // Makes the back button upload game.profilePicFile.
        picChanged = true;
    }

    @Override
    public void resize(int width, int height) {
        // The stage shares the screen's viewport, so this also resizes the area used by the batch
        // and the crop rectangle; true recentres the camera.
        stage.getViewport().update(width, height, true);
        stage.getViewport().apply();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Called from the back button before the screen switch; it frees the textures, atlas,
        // stage, renderers and any pending crop pixmap.
        chalkBoard.dispose();
        boardSprite.getTexture().dispose();
        atlas.dispose();
        if(profilePic != null){
            profilePic.getTexture().dispose();
        }
        defaultPic.getTexture().dispose();
        cancelSprite.getTexture().dispose();
        acceptSprite.getTexture().dispose();
        stage.dispose();
        darkBg.dispose();
        if (capturedPic != null) capturedPic.dispose();
        shapeRenderer.dispose();
        if (cropPixmap != null) cropPixmap.dispose();
        remotePicLoader.dispose();
    }
}
