/*
 * Builds and runs the main menu: a left panel with play and settings buttons, a horizontally
 * scrolling strip of game-mode buttons, and a settings panel with volume, sound, profile, share,
 * logout and exit controls. show picks the world size and chalkboard by aspect ratio, creates
 * every actor, and swaps the mode strip and the settings actors on one Stage when a slide tween of
 * the selection marker completes. The sign-in preference decides the rest of show: without it the
 * screen locks its buttons and moves to sign-up after two seconds; with it, saved player stats are
 * loaded and a newer remote copy is stored.
 */
package com.torvoto.handcricket2015;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvoto.handcricket2015.tween.MusicVolumeAccessor;
import com.torvoto.handcricket2015.tween.SpriteAccessor;
import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.storage.Storage;
import com.beltenor.app42.paas.sdk.android.storage.StorageService;

import java.util.ArrayList;

/**
 * Owns the textures, atlas and stage that show creates and that dispose frees; every listener that
 * leaves the screen calls dispose before setScreen.
 */
public final class ModeMenuScreen implements Screen {
    private final HandCricketGame game;
    private Camera camera;
    private Viewport viewport;
    private Texture background;
    private Sprite backgroundSprite;
    private TextureAtlas atlas;
    private Sprite selectionSprite;
    private Sprite botSprite;
    private Sprite oneVsOneSprite;
    private ImageButton profileButton;
    /**
     * Positions computed from the aspect ratio; show places every actor from these.
     */
    private LayoutPositions layout;
    private TweenManager tweenManager;
    private Stage stage;
    /**
     * Set in show from the riseKey preference; true means the stored value is not yet "rise", so
     * the rise animation is attempted.
     */
    private boolean riseNeeded = false;
    /**
     * Shared with the scroll pane's act override: set while the strip is panned, dragged or flung,
     * cleared on the frame the snap runs, and reset to false in show.
     */
    private boolean scrolling;
    /**
     * Holds the two mode buttons inside the scroll pane; the snap logic reads its children's x
     * positions and widths.
     */
    Table menuTable;
    /**
     * Version of the locally saved player stats, compared against each remote document's version
     * in the lookup callback.
     */
    int savedVersion;
    int latestVersion;

    public ModeMenuScreen(HandCricketGame game) {
        this.game = game;
    }

    @Override
    public void show() {
        camera = new OrthographicCamera();
        // World size follows the aspect ratio: below 1.5 gives 1024x768, strictly between 1.5 and
        // 1.7 gives 1280x768, and anything else, including exactly 1.5 or 1.7, gives 1280x720. The
        // background choice below uses the same bounds.
        if(game.aspectRatio < 1.5f) {
            viewport = new FillViewport(1024,768,camera);
        } else if(game.aspectRatio > 1.5f && game.aspectRatio < 1.7f ) {/* 16 : 10 camera*/
            viewport = new FillViewport(1280,768,camera);
        } else {                                                        /* 16 : 9 Camera */
            viewport = new FillViewport(1280,720,camera);
        }
        viewport.apply();
        //CAMERA HAS TO BE ALWAYS IN THE CENTER OF THE SCREEN
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0f);
        stage = new Stage(viewport);
        Gdx.input.setInputProcessor(stage);
        // Catching BACK means the system does not act on the back key while this stage holds
        // input.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        /*Set the screen position values based on the aspect ratio*/
        layout = new LayoutPositions(game);


        tweenManager = new TweenManager();

        // These registrations let Tween.to animate Sprite and Music objects, which the selection
        // slides and the music fades below rely on.
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.registerAccessor(Music.class, new MusicVolumeAccessor());

        scrolling = false;


        if(game.aspectRatio < 1.5f) {
            background = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board.png"), false);
        } else if(game.aspectRatio > 1.5f && game.aspectRatio < 1.7f) {
            background = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board_16_10.png"),false);
        } else {
            background = new Texture(Gdx.files.internal("sprites/big_sprites/chalk_board_16_9.png"),false);
        }
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backgroundSprite = new Sprite(background);

        atlas = new TextureAtlas("sprites/settings_page/settings_page_spritesheet.txt");
        selectionSprite = new Sprite(atlas.findRegion("btn_selection"));
        // The marker starts at the lower left-panel slot, the same y the play slide targets,
        // matching the play panel shown at start.
        selectionSprite.setPosition(layout.leftPanelLower.x, layout.leftPanelLower.y);

        Label.LabelStyle erasStyle = new Label.LabelStyle(game.erasDustFont25, Color.WHITE);
        //Slider
        TextureRegionDrawable volumeSliderLine = new TextureRegionDrawable(new TextureRegion(atlas.findRegion("volume_slider_line")));
        TextureRegionDrawable volumeSliderThumb = new TextureRegionDrawable(new TextureRegion(atlas.findRegion("volume_slider_thumb")));
        Slider.SliderStyle volumeSliderStyle = new Slider.SliderStyle(volumeSliderLine, volumeSliderThumb);
        // The range 0 to 100 in steps of 1 maps onto game.volume from 0 to 1, so a volume of 0.4
        // shows as 40.
        final Slider volumeSlider = new Slider(0, 100, 1, false, volumeSliderStyle);

        //Sound Button
        ImageButton.ImageButtonStyle soundButtonStyle = new ImageButton.ImageButtonStyle();
        soundButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("sound"));
        final ImageButton soundButton = new ImageButton(soundButtonStyle);
        soundButton.setPosition(layout.centerHeader.x, layout.centerHeader.y);

        Label soundLabel = new Label("SOUND", erasStyle);
        soundButton.addActor(soundLabel);
        soundLabel.setSize(soundButton.getPrefWidth(), soundButton.getPrefHeight());
        soundLabel.setAlignment(Align.center);
        // The sound button is checked exactly when the volume is non-zero; only a volume of
        // exactly 0 leaves it unchecked.
        if(game.volume == 0f) {
            soundButton.setChecked(false);
        } else {
            soundButton.setChecked(true);
        }


        //Volume Down Button
        ImageButton.ImageButtonStyle volumeMinusButtonStyle = new ImageButton.ImageButtonStyle();
        volumeMinusButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("volume_minus"));
        final ImageButton volumeMinusButton = new ImageButton(volumeMinusButtonStyle);
        volumeMinusButton.setPosition(layout.centerSubtitle.x, layout.centerSubtitle.y);

        //Volume Up Button
        ImageButton.ImageButtonStyle volumePlusButtonStyle = new ImageButton.ImageButtonStyle();
        volumePlusButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("volume_plus"));
        final ImageButton volumePlusButton = new ImageButton(volumePlusButtonStyle);
        volumePlusButton.setPosition(layout.rightHeader.x, layout.rightHeader.y);

        volumeSlider.setValue(game.volume * 100);
        volumeSlider.setPosition(layout.centerTitle.x, layout.centerTitle.y);
        volumeSlider.setSize(volumeSliderLine.getMinWidth(), volumeSliderLine.getMinHeight() + 20);
        // The listener is added after setValue, so setting the initial value does not trigger a
        // save or click sound.
        volumeSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Runs on every change, including mid-drag, so volume and music follow the thumb
                // live; for example a value of 40 gives 0.4.
                game.volume = volumeSlider.getValue()/100;
                HandCricketGame.log("Volume: "+game.volume);
                // Saving, the click sound and the sound-button state wait until the drag ends, so
                // one drag writes the preference once. A value of 0 shows a toast and unchecks the
                // sound button.
                if (!volumeSlider.isDragging()) {
                    game.prefs.putFloat(game.volumeKey, game.volume);
                    game.buttonPressSound.play(game.volume);
                    if (Float.compare(volumeSlider.getValue(),0) == 0) {
                        game.profileHandler.showToast("Sound is OFF");
                        soundButton.setChecked(false);
                    } else {
                        soundButton.setChecked(true);
                    }
                }

                game.currentMusic.setVolume(game.volume);
            }
        });

        //Share button
        ImageButton.ImageButtonStyle shareButtonStyle = new ImageButton.ImageButtonStyle();
        shareButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("share_this_app"));
        // While pressed, the image shifts 5 right and 5 down; the other buttons use the same
        // offsets.
        shareButtonStyle.pressedOffsetX = 5;
        shareButtonStyle.pressedOffsetY = -5;
        ImageButton shareButton = new ImageButton(shareButtonStyle);
        shareButton.setPosition(layout.midLabelX.x, layout.midLabelX.y);
        Label shareButtonLabel = new Label("SHARE THIS APP", erasStyle);
        shareButton.addActor(shareButtonLabel);
        shareButtonLabel.setSize(shareButton.getPrefWidth(), shareButton.getPrefHeight());
        shareButtonLabel.setAlignment(Align.center);

        shareButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                game.eventHandler.shareApp();
            }
        });

        //Logout Button
        ImageButton.ImageButtonStyle logoutButtonStyle = new ImageButton.ImageButtonStyle();
        logoutButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("logout"));
        logoutButtonStyle.pressedOffsetX = 5;
        logoutButtonStyle.pressedOffsetY = -5;
        ImageButton logoutButton = new ImageButton(logoutButtonStyle);
        logoutButton.setPosition(layout.midLabelY.x, layout.midLabelY.y);
        Label logOutLabel = new Label("LOG OUT", erasStyle);
        logoutButton.addActor(logOutLabel);
        logOutLabel.setSize(logoutButton.getPrefWidth(), logoutButton.getPrefHeight());
        logOutLabel.setAlignment(Align.center);
        logoutButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // Removes every stored preference, including the sign-in flag, and flushes before
                // the external services are signed out.
                game.prefs.clear();
                game.prefs.flush();
                if(game.facebook.isLoggedIn()) {
                    game.facebook.logOut();
                }
                if(game.eventHandler.isSignedIn()) {
                    game.eventHandler.signOut();
                }
                HandCricketGame.log("Google sign: "+game.eventHandler.isSignedIn());
                // Resources are freed before the screen is replaced; SignUpScreen then starts from
                // the cleared preferences.
                dispose();
                game.setScreen(new SignUpScreen(game));
            }
        });

        //Exit button
        ImageButton.ImageButtonStyle exitButtonStyle = new ImageButton.ImageButtonStyle();
        exitButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("back_exit"));
        exitButtonStyle.pressedOffsetX = 5;
        exitButtonStyle.pressedOffsetY = -5;
        ImageButton exitButton = new ImageButton(exitButtonStyle);
        exitButton.setPosition(layout.topLabel.x, layout.topLabel.y);
        Label exitButtonLabel = new Label("EXIT", erasStyle);
        exitButton.addActor(exitButtonLabel);
        exitButtonLabel.setSize(exitButton.getPrefWidth(), exitButton.getPrefHeight());
        exitButtonLabel.setAlignment(Align.center);
        exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                Gdx.app.exit();
            }
        });

        menuTable = new Table();
        // Mode buttons sit centred horizontally at the bottom of the table.
        menuTable.center().bottom();
        final ScrollPane scrollPane = new ScrollPane(menuTable) {
            public void act(float delta) {
                super.act(delta);
                setFlingTime(0.5f);
                // The snap runs once, on the first frame after motion stops: while the pane is
                // panned, dragged or flung the flag is set and the method returns, and when no
                // motion was flagged there is nothing to snap.
                if (!(scrolling && !isPanning() && !isDragging() && !isFlinging())) {
                    if (isPanning() || isDragging() || isFlinging()) scrolling = true;
                    return;
                }

                scrolling = false;

                float scrollX = getScrollX();
                float maxX = getMaxX();

                // If at the end, don't snap to the previous or next button.
                if (scrollX >= maxX || scrollX <= 0)
                    return;

                // Snap to the first button whose middle lies beyond the current scroll position
                Array<Actor> actors = menuTable.getChildren();
                float width = 0;
                float newX = 0;
                for (int i = 0; i < actors.size; i++) {
                    width = actors.get(i).getWidth();
                    // Subtracting 110, the first button's left padding, gives the first button a
                    // target of 0. With 300-wide buttons, the first sits at 110 and the second at
                    // 110+300+80=490, so targets are 0 and 380; a scroll of 100 is before 0+150
                    // and snaps to 0, a scroll of 200 is before 380+150 and snaps to 380. If none
                    // matches, the last button's target stays.
                    newX = actors.get(i).getX() - 110;
                    if (scrollX < newX + width * 0.5) {
                        break;
                    }
                }
                // The clamp keeps the target inside the scroll range; a target of 380 with maxX
                // 300 scrolls to 300.
                setScrollX(MathUtils.clamp(newX, 0, maxX));
            }
        };
        scrollPane.setSize(layout.maxSize.x, layout.maxSize.y);

        // Only vertical scrolling is disabled, so the strip moves horizontally.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setPosition(layout.scoreOffset.x, layout.scoreOffset.y);

        //Bot Mode button
        ImageButton.ImageButtonStyle botModeButtonStyle = new ImageButton.ImageButtonStyle();
        Texture botModeTexture = new Texture(Gdx.files.internal("sprites/mode_sprites/mode_bot.png"), false);
        botModeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        botSprite = new Sprite(botModeTexture);
        botModeButtonStyle.imageUp = new SpriteDrawable(botSprite);
        botModeButtonStyle.pressedOffsetX = 5;
        botModeButtonStyle.pressedOffsetY = -5;
        final ImageButton botButton = new ImageButton(botModeButtonStyle);
        // This left padding of 110 is the offset the snap logic subtracts from each button's x.
        menuTable.add(botButton).padLeft(110);
        botButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                dispose();
                game.setScreen(new BotModeScreen(game));
            }
        });

        //One v one Mode button
        ImageButton.ImageButtonStyle oneVsOneModeButtonStyle = new ImageButton.ImageButtonStyle();
        Texture oneVsOneModeTexture = new Texture(Gdx.files.internal("sprites/mode_sprites/mode_one_vs_one.png"), false);
        oneVsOneModeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        oneVsOneSprite = new Sprite(oneVsOneModeTexture);
        oneVsOneModeButtonStyle.imageUp = new SpriteDrawable(oneVsOneSprite);
        oneVsOneModeButtonStyle.pressedOffsetX = 5;
        oneVsOneModeButtonStyle.pressedOffsetY = -5;
        final ImageButton oneVsOneButton = new ImageButton(oneVsOneModeButtonStyle);
        menuTable.add(oneVsOneButton).spaceLeft(80).padRight(100);
        oneVsOneButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // One-vs-one opens only when adHandler reports a connection; otherwise the screen
                // stays and a toast is shown.
                if(game.adHandler.isConnected()) {
                    dispose();
                    game.setScreen(new OnevsOneScreen(game));
                } else {
                    game.profileHandler.showToast("Error connecting to network");
                }
            }
        });

        //Play button
        ImageButton.ImageButtonStyle playButtonStyle = new ImageButton.ImageButtonStyle();
        playButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("btn_play_n"));
        playButtonStyle.pressedOffsetX = 15;
        final ImageButton playButton = new ImageButton(playButtonStyle);
        playButton.setPosition(layout.leftHudPanel.x, layout.leftHudPanel.y);

        //Settings button
        ImageButton.ImageButtonStyle settingsButtonStyle = new ImageButton.ImageButtonStyle();
        settingsButtonStyle.imageUp = new TextureRegionDrawable(atlas.findRegion("btn_settings_n"));
        settingsButtonStyle.pressedOffsetX = 15;
        final ImageButton settingsButton = new ImageButton(settingsButtonStyle);
        settingsButton.setPosition(layout.leftPanelMid.x, layout.leftPanelMid.y);

        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Slides the marker toward the lower slot over 0.3 s; the panel swap waits for the
                // tween's COMPLETE event, which can only arrive while render updates tweenManager.
                Tween slide = Tween.to(selectionSprite, 1, 0.3f)
                        .target(layout.leftPanelLower.y)
                        ;

                slide.setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // Only the complete event acts, so other callback types leave the panels
                        // unchanged.
                        if(type == TweenCallback.COMPLETE) {
                            // The play panel replaces the settings actors only when the preference
                            // under game.signedInKey is true. Otherwise the user is sent to sign-up.
                            if(game.prefs.getBoolean(game.signedInKey)) {
                                volumeMinusButton.remove();
                                volumePlusButton.remove();
                                soundButton.remove();
                                volumeSlider.remove();
                                // profileButton is a field read when the callback fires, by which
                                // time show has assigned it further down.
                                profileButton.remove();
                                shareButton.remove();
                                logoutButton.remove();
                                exitButton.remove();

                                // Restoring the mode strip, disabling play and enabling settings
                                // leaves only the other panel's button responsive.
                                stage.addActor(scrollPane);
                                playButton.setTouchable(Touchable.disabled);
                                settingsButton.setTouchable(Touchable.enabled);
                            } else {
                                dispose();
                                game.setScreen(new SignUpScreen(game));
                            }
                        }
                    }
                });
                slide.start(tweenManager);
                game.buttonPressSound.play(game.volume);
            }
        });
        settingsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Mirror of the play slide: moves the marker to the leftPanelEdge y, then on
                // completion swaps the mode strip for the settings actors.
                Tween slide = Tween.to(selectionSprite, 1, 0.3f)
                        .target(layout.leftPanelEdge.y)
                        ;

                slide.setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        if(type == TweenCallback.COMPLETE) {
                            scrollPane.remove();
                            stage.addActor(volumeMinusButton);
                            stage.addActor(volumePlusButton);
                            stage.addActor(soundButton);
                            stage.addActor(volumeSlider);
                            stage.addActor(profileButton);
                            stage.addActor(shareButton);
                            stage.addActor(logoutButton);
                            stage.addActor(exitButton);

                            settingsButton.setTouchable(Touchable.disabled);
                            playButton.setTouchable(Touchable.enabled);

                        }
                        }
                });
                slide.start(tweenManager);
                game.buttonPressSound.play(game.volume);
            }
        });

        // Only the left buttons and the mode strip start on the stage, so the screen opens on the
        // play panel; the settings actors appear only after the settings slide completes.
        stage.addActor(settingsButton);
        stage.addActor(playButton);
        stage.addActor(scrollPane);

        //Profile button
        ImageButton.ImageButtonStyle profileButtonStyle = new ImageButton.ImageButtonStyle();
        profileButtonStyle.imageUp =  new TextureRegionDrawable(atlas.findRegion("profile"));
        profileButtonStyle.pressedOffsetX = 5;
        profileButtonStyle.pressedOffsetY = -5;
        // Kept in a field rather than a local because the play and settings callbacks created
        // above read it when they run.
        profileButton = new ImageButton(profileButtonStyle);
        profileButton.setPosition(layout.centerMidLabel.x, layout.centerMidLabel.y);
        Label profileLabel = new Label("PROFILE", erasStyle);
        profileButton.addActor(profileLabel);
        profileLabel.setSize(profileButton.getPrefWidth(), profileButton.getPrefHeight());
        profileLabel.setAlignment(Align.center);
        profileButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);
                // Signed-in users go to the profile picture screen; everyone else is sent to
                // sign-up.
                if(game.prefs.getBoolean(game.signedInKey)) {
                    dispose();
                    game.setScreen(new ProfilePicScreen(game));
                } else {
                    dispose();
                    game.setScreen(new SignUpScreen(game));
                }
            }
        });

        HandCricketGame.log("Mode Menu Game data set: "+game.prefs.getBoolean(game.signedInKey));
        // When the preference under game.signedInKey is false, the mode buttons and settings are locked,
        // and after 2 seconds the music is faded and the user is moved to sign-up.
        if(!game.prefs.getBoolean(game.signedInKey)) {
            settingsButton.setTouchable(Touchable.disabled);
            playButton.setTouchable(Touchable.disabled);
            botButton.setTouchable(Touchable.disabled);
            oneVsOneButton.setTouchable(Touchable.disabled);

            //In this case fade out the music and go to sign up screen
            game.prefs.putString(game.riseKey, "rise");
            game.prefs.flush();
            // Runs on the Timer two seconds later; the buttons stay locked until then.
            Timer.schedule(new Timer.Task() {
                public void run() {
                    // Fades the current music from its current volume to 0 over 2 s; target
                    // returns the same tween, so musicPause is musicFade and its callback pauses
                    // the music.
                    Tween musicFade = Tween.to(game.currentMusic, 0, 2f)
                            .cast(Music.class);
                    musicFade.ease(TweenEquations.easeInOutSine);

                    Tween musicPause = musicFade.target(0);
                    musicPause.setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            game.currentMusic.pause();
                        }
                    });
                    // Started on game.tweenManager, not this screen's manager, which only this
                    // screen's render updates and which stops once the screen is disposed below.
                    musicPause.start(game.tweenManager);
                    dispose();
                    game.setScreen(new SignUpScreen(game));
                }
            }, 2);
        }  else {/* Signed in: sync the saved data and proceed */

            //Get playerStats from saved Json doc
            String data = game.prefs.getString(game.pqrKey);
            // The stored string goes through decodeKey before it is parsed as JSON.
            data = HandCricketGame.decodeKey(data);

            //Load the saved Json document
            PlayerStats.loadFromJson(data);

            //Set the local version and find the remote version
            savedVersion = (new Json(JsonWriter.OutputType.json)).fromJson(PlayerStats.class, data).version;
            PlayerStats.currentDocId = game.prefs.getString(game.jdiKey);

            HandCricketGame.log("Saved username: " + PlayerStats.currentUserName);
            HandCricketGame.log("Saved jsonDocId: " + PlayerStats.currentDocId);

            StorageService storageService = game.app42Service.buildStorageService();
            //Find the saved document by its id
            try {
                // The lookup is asynchronous: onSuccess or onException runs later, after show has
                // moved on.
                storageService.findDocumentById(game.userDetailsCollectionName, game.detailsCollectionName, PlayerStats.currentDocId,
                        new App42CallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                Storage st = (Storage) o;
                                ArrayList<Storage.JSONDocument> jsonDocList = st.getJsonDocList();
                                for(Storage.JSONDocument doc: jsonDocList) {
                                    latestVersion = new Json(JsonWriter.OutputType.json).fromJson(PlayerStats.class, doc.getJsonDoc()).version;
                                    // Only a strictly newer remote document is stored, encoded
                                    // like the local copy; saved 3 and remote 5 replaces the
                                    // stored string, while equal versions keep the local one. Only
                                    // the preference changes; the stats loaded above stay as they
                                    // are.
                                    if(latestVersion > savedVersion) {
                                        //The remote data is newer than the saved data
                                        //Save the remote one
                                        game.prefs.putString(game.pqrKey, HandCricketGame.encodeKey(doc.getJsonDoc()));
                                        game.prefs.flush();
                                    }
                                }
                            }
                            @Override
                            public void onException(Exception e) {
                                HandCricketGame.log("Error finding document");
                            }
                        });
            }catch(Exception e) {
                // Only exceptions thrown while starting the request land here; failures reported
                // through the callback are only logged.
                game.profileHandler.showToast("Error connecting to server");
            }



            // Music already playing is left as it is; otherwise it starts and its volume is
            // tweened to game.volume over 1 s.
            if(!game.currentMusic.isPlaying()) {
                game.currentMusic.play();
                Tween fadeIn = Tween.to(game.currentMusic, 0, 1f)
                        .cast(Music.class);
                fadeIn.ease(TweenEquations.easeInOutSine);
                fadeIn.target(game.volume).start(game.tweenManager);
            }
            // A true ifrKey triggers one platform sign-in attempt: the flag is cleared and flushed
            // before signIn, so later visits do not repeat it.
            if (game.prefs.getBoolean(game.ifrKey)) {
                game.prefs.putBoolean(game.ifrKey, false);
                game.prefs.flush();
                if (!game.eventHandler.isSignedIn()) {
                    game.eventHandler.signIn();
                }
            }
            // The rise animation plays when the value under game.riseKey is anything other than
            // "rise". The value is stored only after playRiseAnimation returns without throwing,
            // so a failed attempt is retried on the next visit.
            riseNeeded = !game.prefs.getString(game.riseKey).equals("rise");
            if (riseNeeded) {
                try {
                    game.menuHandler.playRiseAnimation();
                    game.prefs.putString(game.riseKey, "rise");
                    game.prefs.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void render(float delta) {
        // Clears to white, then updates camera and tweens and draws background and marker in the
        // shared batch before the stage, so the buttons draw on top.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        //Need to update the camera every frame
        camera.update();
        // The slide tweens, and with them the panel swaps in their callbacks, advance only here.
        tweenManager.update(delta);

        game.batch.setProjectionMatrix(camera.combined);

        game.batch.begin();
        backgroundSprite.draw(game.batch);
        selectionSprite.draw(game.batch);
        game.batch.end();

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument recentres the camera on the new world size, as show does when it sets
        // the camera position.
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

    /**
     * Called by the listeners before setScreen; frees the textures, atlas and stage created in
     * show.
     */
    @Override
    public void dispose() {
        HandCricketGame.log("ModeMenu is exiting");
        background.dispose();
        backgroundSprite.getTexture().dispose();
        atlas.dispose();
        selectionSprite.getTexture().dispose();
        botSprite.getTexture().dispose();
        oneVsOneSprite.getTexture().dispose();
        stage.dispose();
    }
}
