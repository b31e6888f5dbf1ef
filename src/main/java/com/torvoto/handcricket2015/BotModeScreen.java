/*
 * Runs one hand-cricket match of the user against a bot on a libGDX Stage, driven by chained
 * tweens and tasks on the shared default Timer. show loads PlayerStats from preferences, builds
 * the stage and starts the intro chain: background fade, a spinning toss label, then number
 * buttons whose last slide fires tossCallback to start a countdown. Each tap on a number button
 * sets a random bot value and shows both hand cards, and the second card resolves either the toss
 * or a ball. endInnings either swaps sides and sets a target or settles the result, and endMatch
 * records stats, saves them and returns to the mode menu. resetRound clears every Timer task
 * unless keepTimer is set, so anything scheduled before it is cancelled and anything scheduled
 * after it survives.
 */
package com.torvoto.handcricket2015;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.torvoto.handcricket2015.tween.ImageButtonAccessor;
import com.torvoto.handcricket2015.tween.ImagePositionAccessor;
import com.torvoto.handcricket2015.tween.SpriteAccessor;
import com.torvoto.handcricket2015.tween.TextButtonAccessor;
import com.beltenor.app42.paas.sdk.android.storage.Storage;
import com.beltenor.app42.paas.sdk.android.storage.StorageService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A libGDX Screen for a single two-innings match of three overs and three wickets a side against a
 * bot.
 */
public class BotModeScreen implements Screen {

    /**
     * Which role the user has in the current innings; Batting means the user's value is the runs
     * scored and Bowling means the bot's value is.
     */
    private enum UserChoice {
        Batting, Bowling;

        /**
         * Seeds a new Random from the clock and picks one of the two values with equal chance;
         * used when the bot won the toss or the user let the choice time out.
         */
        public static UserChoice pickRandom() {
            Random rand = new Random(System.currentTimeMillis());
            return UserChoice.values()[rand.nextInt(UserChoice.values().length)];
        }
    };

    /**
     * Shared game object that supplies preferences, sounds, music, the global music tweenManager,
     * the event handler and the remote storage service.
     */
    private final HandCricketGame game;
    /**
     * Supplies every actor, drawable, particle effect, camera and viewport this screen uses; its
     * load methods must run before any of them are touched.
     */
    private TeamSelectionScreen ui;

    /**
     * Null until chooseRole, pickRandom or endInnings sets it; showShotCard, showBotShot, the
     * countdown penalty and endInnings all branch on it.
     */
    private UserChoice currentChoice;
    private Stage stage;
    private LayoutPositions positions;

    private TweenManager tweenManager;
    /**
     * Seconds left on the timer label; resetRound sets it to 5 or 10 and each countdown tick shows
     * it and then lowers it by one.
     */
    private int countdown;
    /**
     * When true, resetRound gives 10 seconds instead of 5; set as the toss buttons appear and
     * cleared once the toss is decided.
     */
    private boolean extendedTimer;

    /**
     * False during the toss and again after endMatch; it decides whether showBotShot resolves the
     * toss or a ball and whether resetRound waits three seconds before the next round.
     */
    private boolean tossDone;
    /**
     * The first timeout of a ball only warns; a second timeout with this still set costs a
     * penalty, and any tap clears it.
     */
    private boolean warningShown;
    /**
     * True from the toss result until the user picks a role; a countdown timeout while it is set
     * makes the role choice at random.
     */
    private boolean awaitingChoice;
    /**
     * Index into tossLabels the user must match: 0 asks for an even sum, 1 for an odd sum,
     * compared against the sum's remainder mod 2.
     */
    private int tossIndex;
    private String[] tossLabels;

    private int userShot;
    private int botShot;
    /**
     * Two slots for the pair of hand cards of one ball; zero marks an empty slot, so a zero in
     * slot 0 means the next card is the first of its pair.
     */
    private int[] shotSlots = new int[]{0, 0};

    // region Score Variables
    private String playerName;
    private String opponentName;

    private String battingName;
    private String bowlingName;

    private int runs;
    private int wickets;
    private int balls;
    /**
     * 18 balls is three overs of six; maxWickets of 3 ends an innings early.
     */
    private int maxBalls;

    private int maxWickets;
    private int sixCount;

    /**
     * Consecutive wickets while the user bowls; reaching three awards the hat-trick and restarts
     * the count, and any scoring ball sets it back to zero.
     */
    private int bowlingStreak;
    /**
     * Runs the user has made since their last dismissal; the 30 and 50 milestones are measured on
     * it, and a dismissal sets it to zero.
     */
    private int runsSinceOut;
    private boolean fiftyReached;
    /**
     * Each flag lets its milestone be awarded once per stretch between dismissals; a dismissal
     * clears both.
     */
    private boolean thirtyReached;
    private String scoreText;
    /**
     * Holds the run rate in the first innings and the target during the chase, only to fill
     * runRateLabel.
     */
    private float rate;

    /**
     * Set by endInnings to first-innings runs plus one; a first innings of 25 gives a target of
     * 26.
     */
    private int target;
    /**
     * False through the first innings and true in the second; endInnings uses it to choose between
     * swapping sides and settling the result, and endMatch only saves and leaves when it is true.
     */
    private boolean chasing;
    private boolean matchFinished;
    /**
     * When true, resetRound keeps all Timer tasks and starts no countdown; endMatch sets it and
     * the second-innings start clears it.
     */
    private boolean keepTimer;

    /**
     * Holds one of the three codes below and is switched on in endMatch's save task.
     */
    private int resultType;
    private final int winCode = 9;
    private final int drawCode = 11;
    /**
     * These final fields have constant initializers, which is what lets them stand as case labels
     * in endMatch.
     */
    private final int loseCode = 10;

    /**
     * Set when the settings button stops the Timer; the next shot tap starts the Timer again and
     * hides the settings options.
     */
    private boolean timerPaused;
    /**
     * Set when the toss prompt appears; if the toss countdown runs out while it is still set, the
     * match exits to the menu.
     */
    private boolean exitPending;

    private PlayerStats stats;
    /**
     * The user's batting values in the current over, zero for a dismissal; cleared before the
     * first ball of each over and left untouched while the user bowls.
     */
    private ArrayList<Integer> ballHistory;

    /**
     * After a handled tap the pressed button stays checked until resetChoices unchecks it, and in
     * scene2d that uncheck fires a ChangeEvent by default; this flag makes the listener skip that
     * one echo.
     */
    private boolean ignoreClick;
    private boolean rankedUp;
    /**
     * Last rank seen; resetRound compares it with a fresh computeRank to detect a rank up during
     * play.
     */
    private int rank;
    /**
     * Set when the user wins; resetRound's immediate branch, reached through endMatch, starts the
     * victory firecrackers and clears it.
     */
    private boolean fireworksPending;
    /**
     * Makes sure game.shuffleMusic runs at most once while this screen lives.
     */
    private boolean crowdStarted;
    /**
     * When set, the music fade-in at the end of endMatch disposes this screen and opens
     * ModeMenuScreen.
     */
    private boolean returnToMenu;
    // endregion

    public BotModeScreen(HandCricketGame game) {
        this.game = game;
        // The helper is only created here; its assets load in show.
        ui = new TeamSelectionScreen(game);
    }

    @Override
    public void show() {

        // Visuals and textures must be loaded before the stage is built on ui.viewport and the
        // actors are added.
        ui.loadVisuals();
        ui.loadTextures();

        stage = new Stage(ui.viewport);
        // The stage takes all touches, and the Android back key is caught so it does not go to the
        // system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        positions = new LayoutPositions(game);

        // Index 0 is EVEN and 1 is ODD so that a sum's remainder mod 2 can be compared directly
        // with tossIndex.
        tossLabels = new String[]{"EVEN", "ODD"};

        countdown = 5;
        extendedTimer = false;
        tossDone = false;

        userShot = 0;
        botShot = 0;
        keepTimer = false;
        chasing = false;
        warningShown = false;
        crowdStarted = false;

        // Stats are stored encoded under game.pqrKey. endMatch writes them back through encodeKey under
        // the same key, so the two must stay paired.
        String jsonData = game.prefs.getString(game.pqrKey);
        jsonData = HandCricketGame.decodeKey(jsonData);
        Json json = new Json(JsonWriter.OutputType.json);
        // Preferences hold an encoded string; decodeKey must turn it back into JSON before libGDX
        // Json can build PlayerStats from it.
        stats = json.fromJson(PlayerStats.class, jsonData);

        playerName = stats.userName;
        // Both names are cut with substring(0, 3) for the labels, so each must have at least three
        // characters.
        opponentName = "BOT";

        balls = 0;
        wickets = 0;
        runs = 0;

        maxWickets = 3;
        // Three wickets and three overs per innings.
        maxBalls = 18;

        rate = 0;
        target = 0;

        bowlingName = "SACHIN";
        battingName = "SACHIN";
        // Both names hold a fixed value until a role is chosen, so the board first reads "SAC
        // 0-0".
        scoreText = String.format("%s %d-%d", battingName.substring(0, 3), runs, wickets);

        // Taking the rank now means resetRound flags only rises earned during this match.
        rank = computeRank();

        ballHistory = new ArrayList<Integer>();

        tweenManager = new TweenManager();

        // Tween.to on these classes needs a registered accessor; the tween type numbers used
        // later, 0 and 1, are read by these accessors.
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.registerAccessor(TextButton.class, new TextButtonAccessor());
        Tween.registerAccessor(ImageButton.class, new ImageButtonAccessor());
        Tween.registerAccessor(Image.class, new ImagePositionAccessor());

        // Actors draw in the order they are added, so the warning dialog added last draws over the
        // buttons and scoreboard.
        stage.addActor(ui.countdownTossImage);

        stage.addActor(ui.oddButton);
        stage.addActor(ui.evenButton);
        stage.addActor(ui.ledScreenButton);

        stage.addActor(ui.numberButton1);
        stage.addActor(ui.numberButton2);
        stage.addActor(ui.numberButton3);
        stage.addActor(ui.numberButton4);
        stage.addActor(ui.numberButton5);
        stage.addActor(ui.numberButton6);

        stage.addActor(ui.battingButton);
        stage.addActor(ui.bowlingButton);
        stage.addActor(ui.orButton);

        stage.addActor(ui.batButton);
        stage.addActor(ui.bowlButton);

        stage.addActor(ui.scoreboardImage);
        stage.addActor(ui.scoreboardGlareImage);

        stage.addActor(ui.settingsButton);
        stage.addActor(ui.soundButton);
        stage.addActor(ui.homeButton);

        stage.addActor(ui.warningImage);
        stage.addActor(ui.sureLabel);
        stage.addActor(ui.yesButton);
        stage.addActor(ui.noButton);

        // The settings button appears only once the scoreboard has dropped; its sound and home
        // options and the quit dialog stay hidden until asked for.
        ui.settingsButton.setVisible(false);

        ui.soundButton.setVisible(false);
        ui.homeButton.setVisible(false);

        ui.warningImage.setVisible(false);
        ui.sureLabel.setVisible(false);
        ui.yesButton.setVisible(false);
        ui.noButton.setVisible(false);

        // Runs when numberButton6 finishes its slide in moveButtons with startImmediately set; it
        // adds the number image, resets the round to start a countdown and, while the toss is
        // pending, shows the prompt and arms exitPending.
        tossCallback = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    stage.addActor(ui.countdownNumberImage);
                    resetRound();

                    if (!tossDone) {
                        showMessage(String.format("Get an %s sum to win the toss", tossLabels[tossIndex]));
                        exitPending = true;
                    }

                    // Moves the timer label onto the number image, which replaces the toss banner
                    // as the countdown's backdrop.
                    ui.timerLabel.setPosition(ui.countdownNumberImage.getX() + 63f, ui.countdownNumberImage.getY() + 65f);
                }
            }
        };

        // Follows the even button's bounce: toss buttons slide to the footer, the timer grows to
        // 10 seconds and the number buttons slide in with tossCallback on the last one.
        final TweenCallback showTossButtons = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    Tween.to(ui.oddButton, 0, 1f).target(positions.footerLeft.y).delay(1f).start(tweenManager);
                    Tween.to(ui.evenButton, 0, 1f).target(positions.footerRight.y).delay(1f).start(tweenManager);

                    // Has to be set before tossCallback's resetRound reads it, or the toss
                    // countdown would be 5 seconds.
                    extendedTimer = true;
                    moveButtons(positions.centerMarker.y,positions.helpAnchor.y, positions.numberRowA.y, true);
                }
            }
        };

        // Follows the banner drop: the timer label is pinned to the banner, the toss buttons
        // settle at the bottom and both sparkle effects start.
        final TweenCallback resetToss = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    ui.timerLabel.setPosition(ui.countdownTossImage.getX() + 53f, ui.countdownTossImage.getY() + 80f);

                    Tween.to(ui.oddButton, 0, 0.5f).target(positions.bottomLeft.y).start(tweenManager);
                    Tween.to(ui.evenButton, 0, 0.5f).target(positions.bottomRight.y).start(tweenManager);

                    // While these effects run, render moves them each frame to follow the toss
                    // buttons.
                    ui.tossSparklesFirst.start();
                    ui.tossSparklesSecond.start();
                }
            }
        };

        // Follows the three-second background fade: it bounces both toss buttons, drops the
        // banner, resets the round and starts the label spin.
        final TweenCallback tossSpinDone = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    final Random rand = new Random(System.currentTimeMillis());

                    Tween.set(ui.oddButton, 0).target(positions.bottomLeft.y - 10).start(tweenManager);
                    // Each button jumps to 10 below its resting y and tweens to 10 above it in
                    // 0.08 seconds; only the even button's tween carries the next callback.
                    Tween.to(ui.oddButton, 0, 0.08f).target(positions.bottomLeft.y + 10).build().start(tweenManager);
                    Tween.set(ui.evenButton, 0).target(positions.bottomRight.y - 10).start(tweenManager);
                    Tween evenBounce = Tween.to(ui.evenButton, 0, 0.08f).target(positions.bottomRight.y + 10).build();
                    evenBounce.setCallback(showTossButtons);
                    evenBounce.start(tweenManager);

                    Tween bannerDrop = Tween.to(ui.countdownTossImage, 0, 0.2f).target(positions.headerTopCenter.y);
                    bannerDrop.setCallback(resetToss);
                    bannerDrop.start(tweenManager);

                    // With tossDone false, resetRound acts at once; the spin task below is
                    // scheduled after its Timer clear, so it is not cancelled by it.
                    resetRound();

                    // Three of the six entries are 1, so the final label comes up ODD or EVEN with
                    // equal chance.
                    final int[] choices = new int[]{1, 0, 0, 0, 1, 1};

                    // A repeat count of 63 gives 64 runs 0.08 seconds apart: the first 63 count
                    // counter down from 63 to 0, flipping labels each time, and the last picks the
                    // final index.
                    Timer.schedule(new Timer.Task() {
                        private int counter = 63;

                        @Override
                        public void run() {
                            if (counter > 0) {
                                counter--;
                                tossIndex = counter % 2;

                                ui.oddButton.setText(tossLabels[tossIndex]);

                                // The even button always shows the label the odd button does not,
                                // so the two read EVEN and ODD in some order.
                                if (tossIndex == 1) ui.evenButton.setText("EVEN");
                                else ui.evenButton.setText("ODD");

                            } else {
                                tossIndex = choices[rand.nextInt(choices.length)];

                                ui.oddButton.setText(tossLabels[tossIndex]);

                                if (tossIndex == 1) ui.evenButton.setText("EVEN");
                                else ui.evenButton.setText("ODD");
                            }
                        }
                    }, 0, 0.08f, 63);
                }
            }
        };

        // Puts the background at 0 on the sprite accessor's type 0, from which the three-second
        // tween below takes it to 1.
        Tween.set(ui.backgroundSprite, 0).target(0).start(tweenManager);

        // After one second the stadium sound starts: the airhorn a second later, the current music
        // down to half volume and the stadium music up from silence, with the background fade
        // leading into the toss.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.airhornSound.play(game.volume);
                    }
                }, 1);

                float finalVolume = game.volume / 2f;
                // Music tweens go on game.tweenManager, not the screen's own tweenManager that
                // render advances.
                Tween.to(game.currentMusic, 0, 1f).cast(Music.class).target(finalVolume).start(game.tweenManager);

                // Starting at volume 0 makes the one-second tween a fade-in rather than a jump.
                game.largeStadiumMusic.setVolume(0);
                game.largeStadiumMusic.play();
                Tween.to(game.largeStadiumMusic, 0, 1f).cast(Music.class).target(game.volume).start(game.tweenManager);

                Tween backgroundFade = Tween.to(ui.backgroundSprite, 0, 3f).target(1);
                backgroundFade.setCallback(tossSpinDone);
                backgroundFade.start(tweenManager);
            }
        }, 1);

        addShotListener(ui.numberButton1);
        addShotListener(ui.numberButton2);
        addShotListener(ui.numberButton3);
        addShotListener(ui.numberButton4);
        addShotListener(ui.numberButton5);
        addShotListener(ui.numberButton6);

        // Two pairs of buttons offer the same choice; each listener only passes the role to
        // chooseRole.
        ui.battingButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                chooseRole(true);
            }
        });

        ui.bowlingButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                chooseRole(false);
            }
        });

        ui.batButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                chooseRole(true);
            }
        });

        ui.bowlButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                chooseRole(false);
            }
        });

        // Toggling settings stops or restarts the whole default Timer, which freezes the countdown
        // and every pending task, while tweens keep running since render drives them.
        ui.settingsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);

                if (ui.settingsButton.isChecked()) {
                    Timer.instance().stop();

                    ui.soundButton.setVisible(true);
                    ui.homeButton.setVisible(true);

                    timerPaused = true;

                } else {
                    Timer.instance().start();

                    ui.soundButton.setVisible(false);
                    ui.homeButton.setVisible(false);

                    timerPaused = false;
                }
            }
        });

        // The sound button starts checked whenever volume is not zero.
        if (game.volume == 0) ui.soundButton.setChecked(false);
        else ui.soundButton.setChecked(true);

        ui.soundButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                HandCricketGame.log("Sound ON? : " + ui.soundButton.isChecked());

                if (ui.soundButton.isChecked()) {
                    game.profileHandler.showToast("Sound is ON");
                    // Turning sound back on restores the volume stored under game.volumeKey rather than a
                    // fixed value.
                    game.volume = game.prefs.getFloat(game.volumeKey);
                    game.buttonPressSound.play(game.volume);
                } else {
                    game.profileHandler.showToast("Sound is OFF");
                    game.volume = 0;
                }

                // Only the current music is set here; sounds take game.volume the next time they
                // are played.
                game.currentMusic.setVolume(game.volume);
            }
        });

        // Shows the quit dialog, turns off touch on every actor and turns it back on for Yes and
        // No only, so nothing else can be pressed while it is open.
        ui.homeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);

                ui.warningImage.setVisible(true);
                ui.sureLabel.setVisible(true);
                ui.yesButton.setVisible(true);
                ui.noButton.setVisible(true);

                for (Actor a : stage.getActors()) a.setTouchable(Touchable.disabled);

                ui.yesButton.setTouchable(Touchable.enabled);
                ui.noButton.setTouchable(Touchable.enabled);
            }
        });

        // Yes abandons the match as a loss and hands over to endMatch.
        ui.yesButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);

                ui.warningImage.setVisible(false);
                ui.sureLabel.setVisible(false);
                ui.yesButton.setVisible(false);
                ui.noButton.setVisible(false);

                ui.soundButton.setVisible(false);
                ui.homeButton.setVisible(false);

                showMessage("MATCH ABANDONED");
                ui.timerLabel.remove();

                game.booSound.play(game.volume);

                resultType = loseCode;
                matchFinished = true;
                // Setting chasing makes endMatch schedule its save task and the music fade that
                // returns to the menu, and matchFinished lets the save task record the loss.
                chasing = true;
                returnToMenu = true;

                // The home option is only visible while settings is checked, when the Timer was
                // stopped, so it must run again for endMatch's tasks to fire.
                Timer.instance().start();
                endMatch();
            }
        });

        ui.noButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.buttonPressSound.play(game.volume);

                ui.warningImage.setVisible(false);
                ui.sureLabel.setVisible(false);
                ui.yesButton.setVisible(false);
                ui.noButton.setVisible(false);

                // Touch is turned back on for every actor on the stage, not only for those the
                // dialog turned off.
                for (Actor a : stage.getActors()) a.setTouchable(Touchable.enabled);
            }
        });
    }

    /**
     * Clears the screen, advances this screen's tweens by delta, draws the background and particle
     * effects in one batch, then draws the stage over them.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        ui.camera.update();
        tweenManager.update(delta);

        game.batch.setProjectionMatrix(ui.camera.combined);

        game.batch.begin();

        ui.backgroundSprite.draw(game.batch);

        // Each sparkle effect sits at the horizontal centre and a quarter of the height of its
        // toss button while it runs.
        if (!ui.tossSparklesFirst.isComplete()) ui.tossSparklesFirst.setPosition(ui.oddButton.getX() + ui.oddButton.getWidth() / 2, ui.oddButton.getY() + ui.oddButton.getHeight() / 4);
        if (!ui.tossSparklesSecond.isComplete()) ui.tossSparklesSecond.setPosition(ui.evenButton.getX() + ui.evenButton.getWidth() / 2, ui.evenButton.getY() + ui.evenButton.getHeight() / 4);

        ui.tossSparklesFirst.draw(game.batch, delta);
        ui.tossSparklesSecond.draw(game.batch, delta);

        ui.victoryFirecrackerLeft.draw(game.batch, delta);
        ui.victoryFirecrackerRight.draw(game.batch, delta);

        ui.rankupFireworksLeft.draw(game.batch, delta);
        ui.rankupFireworksRight.draw(game.batch, delta);

        game.batch.end();

        stage.act(delta);
        stage.draw();
    }

    /**
     * Both branches set the names, labels and currentChoice the same way with the roles swapped,
     * then start the innings; awaitingChoice is cleared so a later timeout no longer picks a role.
     */
    private void chooseRole(boolean batting) {
        if (batting) {
            game.buttonPressSound.play(game.volume);

            currentChoice = UserChoice.Batting;
            battingName = playerName;
            bowlingName = opponentName;

            ui.scoreTeamLabel.setText(bowlingName.toUpperCase().substring(0, 3));

            scoreText = String.format("%s %d-%d", battingName.substring(0, 3).toUpperCase(), runs, wickets);
            ui.scoreLabel.setText(scoreText);

            startInnings();
        } else {
            game.buttonPressSound.play(game.volume);

            currentChoice = UserChoice.Bowling;
            battingName = opponentName;
            bowlingName = playerName;

            ui.scoreTeamLabel.setText(bowlingName.substring(0, 3).toUpperCase());

            scoreText = String.format("%s %d-%d", battingName.substring(0, 3).toUpperCase(), runs, wickets);
            ui.scoreLabel.setText(scoreText);

            startInnings();
        }

        awaitingChoice = false;
    }

    /**
     * Shot buttons are turned off from a tap until the round's hand cards are gone, and on any
     * timeout.
     */
    private void setShotButtonsTouchable(boolean touchable) {
        if (touchable) {
            ui.numberButton1.setTouchable(Touchable.enabled);
            ui.numberButton2.setTouchable(Touchable.enabled);
            ui.numberButton3.setTouchable(Touchable.enabled);
            ui.numberButton4.setTouchable(Touchable.enabled);
            ui.numberButton5.setTouchable(Touchable.enabled);
            ui.numberButton6.setTouchable(Touchable.enabled);
        } else {
            ui.numberButton1.setTouchable(Touchable.disabled);
            ui.numberButton2.setTouchable(Touchable.disabled);
            ui.numberButton3.setTouchable(Touchable.disabled);
            ui.numberButton4.setTouchable(Touchable.disabled);
            ui.numberButton5.setTouchable(Touchable.disabled);
            ui.numberButton6.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Places each score label at an offset from its slot before adding it, and removes all six
     * when hidden; endMatch hides them and the scoreboard drop shows them again.
     */
    private void showScoreLabels(boolean visible) {
        if (visible) {
            ui.scoreTeamLabel.setPosition(positions.baseSlotA.x - 5f, positions.baseSlotA.y + 30f);
            ui.vsLabel.setPosition(positions.baseSlotB.x, positions.baseSlotB.y + 13f);
            ui.scoreLabel.setPosition(positions.baseSlotC.x - 10f, positions.baseSlotC.y + 30f);
            ui.overLabel.setPosition(positions.baseSlotD.x - 5f, positions.baseSlotD.y + 10f);
            ui.wicketsLabel.setPosition(positions.baseSlotE.x, positions.baseSlotE.y + 10f);
            ui.runRateLabel.setPosition(positions.baseSlotF.x, positions.baseSlotF.y + 10f);

            stage.addActor(ui.scoreTeamLabel);
            stage.addActor(ui.vsLabel);
            stage.addActor(ui.scoreLabel);
            stage.addActor(ui.overLabel);
            stage.addActor(ui.wicketsLabel);
            stage.addActor(ui.runRateLabel);
        } else {
            ui.scoreTeamLabel.remove();
            ui.vsLabel.remove();
            ui.scoreLabel.remove();
            ui.overLabel.remove();
            ui.wicketsLabel.remove();
            ui.runRateLabel.remove();
        }
    }

    /**
     * Eleven runs one second apart: with countdown 5 the label shows 5 down to 1 and the sixth run
     * times out, with 10 the eleventh does; in the ball branch resetRound's Timer clear stops the
     * runs left over.
     */
    private void startCountdown() {
        stage.addActor(ui.timerLabel);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (countdown > 0) {
                    ui.timerLabel.setText(String.valueOf(countdown));
                    countdown--;
                } else {

                    // Any timeout turns off the shot buttons until the next round's cards are
                    // cleared.
                    setShotButtonsTouchable(false);

                    if (tossDone) {

                        // The user let the role choice run out, so the role buttons go away, a
                        // role is picked at random and the innings starts three seconds later.
                        if (awaitingChoice) {
                            showMessage("Time out! Wait for opponent's decision");

                            ui.battingButton.setTouchable(Touchable.disabled);
                            ui.bowlingButton.setTouchable(Touchable.disabled);

                            ui.batButton.setTouchable(Touchable.disabled);
                            ui.bowlButton.setTouchable(Touchable.disabled);

                            Tween.to(ui.battingButton, 0, 1f).target(-200).delay(1f).start(tweenManager);
                            Tween.to(ui.bowlingButton, 0, 1f).target(1400).delay(1f).start(tweenManager);
                            Tween.to(ui.orButton, 0, 1f).target(-200).delay(1f).start(tweenManager);
                            Tween.to(ui.batButton, 0, 1f).target(-200).delay(1f).start(tweenManager);
                            Tween.to(ui.bowlButton, 0, 1f).target(-200).delay(1f).start(tweenManager);

                            Tween.to(ui.ledScreenButton, 0, 1f).target(positions.helpAnchor.y).delay(1f).start(tweenManager);

                            awaitingChoice = false;

                            // When keepTimer is false this clears the Timer, ending this
                            // countdown; the startInnings task below is scheduled after the clear
                            // and so survives.
                            resetRound();


                            currentChoice = UserChoice.pickRandom();

                            switch (currentChoice) {
                                case Batting:
                                    battingName = playerName;
                                    bowlingName = opponentName;
                                    break;

                                case Bowling:
                                    battingName = opponentName;
                                    bowlingName = playerName;
                                    break;
                            }

                            ui.scoreTeamLabel.setText(bowlingName.substring(0, 3).toUpperCase());

                            scoreText = String.format("%s %d-%d", battingName.substring(0, 3).toUpperCase(), runs, wickets);
                            ui.scoreLabel.setText(scoreText);

                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    startInnings();
                                }
                            }, 3);


                        } else {
                            // With keepTimer set the match is ending and a timeout has no effect.
                            if (!keepTimer) {
                                if (!warningShown) {
                                    warningShown = true;
                                    showMessage("Time out! Last warning!");
                                } else {
                                    // A new over clears the history: with 6 balls bowled, the 7th
                                    // ball starts over two with an empty list.
                                    if (balls % 6 == 0) ballHistory.clear();

                                    balls++;
                                    // Balls are shown as overs and balls, so 7 balls reads "1.1".
                                    ui.overLabel.setText(String.format("%d.%d", balls / 6, balls % 6));

                                    // A second missed ball costs the user: a wicket when batting,
                                    // six runs to the bot when bowling.
                                    if (currentChoice == UserChoice.Batting) {

                                        ballHistory.add(0);

                                        // One achievement is unlocked for a dismissal on the
                                        // innings' first ball, another for a dismissal with no
                                        // runs since the last one.
                                        if (balls == 1) {
                                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGg");
                                        }
                                        else if (runsSinceOut == 0) {
                                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGQ");
                                        }
                                        runsSinceOut = 0;
                                        thirtyReached = false;
                                        fiftyReached = false;
                                        game.booSound.play(game.volume);
                                        wickets++;
                                        showMessage("Out! Penalty!");
                                    } else {
                                        bowlingStreak = 0;
                                        runs += 6;
                                        showMessage("6 runs! Penalty");
                                    }

                                    scoreText = String.format("%s %d-%d", battingName.substring(0, 3).toUpperCase(), runs, wickets);
                                    ui.scoreLabel.setText(scoreText);

                                    if (!chasing) {
                                        // First-innings run rate per over, e.g. 14 runs off 9
                                        // balls gives 14 * 6 / 9 = 9.33, shown as "RR 9.33".
                                        rate = runs * 6f / balls;
                                        ui.runRateLabel.setText(String.format("RR %.2f", rate));
                                    } else {
                                        rate = target;
                                        ui.runRateLabel.setText(String.format("Target %d", (int) rate));

                                        // In the chase the target is shown instead of a rate, and
                                        // reaching it ends the innings at once.
                                        if (runs >= target) endInnings();
                                    }

                                    if (wickets == maxWickets) {
                                        showMessage("ALL OUT!");
                                        endInnings();
                                    }
                                    // The balls check is skipped once an earlier check has already
                                    // finished the match.
                                    if (balls == maxBalls && !matchFinished) endInnings();

                                    // Clearing the flag means the next ball again gets a warning
                                    // before any penalty.
                                    warningShown = false;
                                }
                                resetRound();
                            }
                        }
                    } else {
                        // The toss countdown ran out: the banner slides away and the label is
                        // removed.
                        Tween.to(ui.countdownTossImage, 0, 1f).target(-200).start(tweenManager);
                        ui.timerLabel.remove();

                        // tossCallback armed exitPending, so an unanswered toss exits; chasing
                        // makes endMatch fade the music and return to the menu, while
                        // matchFinished stays false so no result is recorded.
                        if (exitPending && !matchFinished) {
                            exitPending = false;
                            returnToMenu = true;
                            showMessage("EXITING MATCH");

                            tossDone = false;
                            chasing = true;

                            endMatch();
                        }
                    }
                }
            }
        }, 0, 1, 10);
    }

    /**
     * Shows a hand card for value 1 to 6, left for the user and right for the bot, with its
     * drawable, size and a position kept for that value; the second call of a pair resolves the
     * ball or toss.
     */
    private void showShotCard(int choice, boolean isLeftHand) {
        switch (choice) {
            case 1:
                if (isLeftHand) {
                    ui.handImageLeft.setDrawable(ui.handOneDrawable);
                    ui.handImageLeft.setSize(ui.handOneDrawable.getMinWidth(), ui.handOneDrawable.getMinHeight());
                    ui.handImageLeft.setPosition(positions.leftRowA.x, positions.leftRowA.y);
                } else {
                    ui.handImageRight.setDrawable(ui.handOneDrawable);
                    ui.handImageRight.setSize(ui.handOneDrawable.getMinWidth(), ui.handOneDrawable.getMinHeight());
                    ui.handImageRight.setPosition(positions.rightRowA.x, positions.rightRowA.y);
                }

                break;

            case 2:

                if (isLeftHand) {
                    ui.handImageLeft.setDrawable(ui.handTwoDrawable);
                    ui.handImageLeft.setSize(ui.handTwoDrawable.getMinWidth(), ui.handTwoDrawable.getMinHeight());
                    ui.handImageLeft.setPosition(positions.leftRowB.x, positions.leftRowB.y);
                } else {
                    ui.handImageRight.setDrawable(ui.handTwoDrawable);
                    ui.handImageRight.setSize(ui.handTwoDrawable.getMinWidth(), ui.handTwoDrawable.getMinHeight());
                    ui.handImageRight.setPosition(positions.rightRowB.x, positions.rightRowB.y);
                }

                break;

            case 3:

                if (isLeftHand) {
                    ui.handImageLeft.setDrawable(ui.handThreeDrawable);
                    ui.handImageLeft.setSize(ui.handThreeDrawable.getMinWidth(), ui.handThreeDrawable.getMinHeight());
                    ui.handImageLeft.setPosition(positions.leftRowC.x, positions.leftRowC.y);
                } else {
                    ui.handImageRight.setDrawable(ui.handThreeDrawable);
                    ui.handImageRight.setSize(ui.handThreeDrawable.getMinWidth(), ui.handThreeDrawable.getMinHeight());
                    ui.handImageRight.setPosition(positions.rightRowC.x, positions.rightRowC.y);
                }

                break;

            case 4:

                if (isLeftHand) {
                    ui.handImageLeft.setDrawable(ui.handFourDrawable);
                    ui.handImageLeft.setSize(ui.handFourDrawable.getMinWidth(), ui.handFourDrawable.getMinHeight());
                    ui.handImageLeft.setPosition(positions.leftRowD.x, positions.leftRowD.y);
                } else {
                    ui.handImageRight.setDrawable(ui.handFourDrawable);
                    ui.handImageRight.setSize(ui.handFourDrawable.getMinWidth(), ui.handFourDrawable.getMinHeight());
                    ui.handImageRight.setPosition(positions.rightRowD.x, positions.rightRowD.y);
                }

                break;

            case 5:

                if (isLeftHand) {
                    ui.handImageLeft.setDrawable(ui.handFiveDrawable);
                    ui.handImageLeft.setSize(ui.handFiveDrawable.getMinWidth(), ui.handFiveDrawable.getMinHeight());
                    ui.handImageLeft.setPosition(positions.leftRowE.x, positions.leftRowE.y);
                } else {
                    ui.handImageRight.setDrawable(ui.handFiveDrawable);
                    ui.handImageRight.setSize(ui.handFiveDrawable.getMinWidth(), ui.handFiveDrawable.getMinHeight());
                    ui.handImageRight.setPosition(positions.rightRowE.x, positions.rightRowE.y);
                }

                break;

            case 6:

                if (isLeftHand) {
                    ui.handImageLeft.setDrawable(ui.handSixDrawable);
                    ui.handImageLeft.setSize(ui.handSixDrawable.getMinWidth(), ui.handSixDrawable.getMinHeight());
                    ui.handImageLeft.setPosition(positions.leftRowF.x, positions.leftRowF.y);
                } else {
                    ui.handImageRight.setDrawable(ui.handSixDrawable);
                    ui.handImageRight.setSize(ui.handSixDrawable.getMinWidth(), ui.handSixDrawable.getMinHeight());
                    ui.handImageRight.setPosition(positions.rightRowF.x, positions.rightRowF.y);
                }

                break;

            default:
                assert false;
        }

        // An empty first slot means this is the first card of the pair, which is only shown; the
        // second card also triggers the resolution.
        if (shotSlots[0] == 0) {
            shotSlots[0] = choice;

            if (isLeftHand) stage.addActor(ui.handImageLeft);
            else stage.addActor(ui.handImageRight);
        } else {
            shotSlots[1] = choice;

            if (isLeftHand) stage.addActor(ui.handImageLeft);
            else stage.addActor(ui.handImageRight);

            // During the toss the sum of both values, 2 to 12, is shown; in play the batting
            // side's value is shown, since that value is the runs.
            if (!tossDone)
                showBotShot(userShot + botShot);
            else {
                if (currentChoice == UserChoice.Batting)
                    showBotShot(userShot);
                else
                    showBotShot(botShot);
            }

            game.batSwishSound.play(game.volume);

            Tween.to(ui.handImageRight, 1, 0.2f).target(ui.handImageRight.getX()).start(tweenManager);
            Tween.to(ui.handImageLeft, 1, 0.2f).target(ui.handImageLeft.getX()).start(tweenManager);

            // Both slots are emptied so the next tap starts a new pair.
            shotSlots[0] = shotSlots[1] = 0;
        }
    }

    /**
     * Shows a value from 1 to 12 with two number images; for 10 to 12 the left image holds the
     * units digit and the right holds the one, so 12 shows two on the left and one on the right.
     */
    private void showBotShot(int choice) {
        switch (choice) {
            case 1:
                ui.zeroImageLeft.setDrawable(ui.numberOneDrawable);
                ui.zeroImageLeft.setSize(ui.numberOneDrawable.getMinWidth(), ui.numberOneDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarker.x, positions.batterMarker.y);
                break;

            case 2:

                ui.zeroImageLeft.setDrawable(ui.numberTwoDrawable);
                ui.zeroImageLeft.setSize(ui.numberTwoDrawable.getMinWidth(), ui.numberTwoDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerA.x, positions.batterMarkerA.y);

                break;

            case 3:
                ui.zeroImageLeft.setDrawable(ui.numberThreeDrawable);
                ui.zeroImageLeft.setSize(ui.numberThreeDrawable.getMinWidth(), ui.numberThreeDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerB.x, positions.batterMarkerB.y);
                break;

            case 4:

                ui.zeroImageLeft.setDrawable(ui.numberFourDrawable);
                ui.zeroImageLeft.setSize(ui.numberFourDrawable.getMinWidth(), ui.numberFourDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerC.x, positions.batterMarkerC.y);
                break;

            case 5:
                ui.zeroImageLeft.setDrawable(ui.numberFiveDrawable);
                ui.zeroImageLeft.setSize(ui.numberFiveDrawable.getMinWidth(), ui.numberFiveDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerD.x, positions.batterMarkerD.y);
                break;

            case 6:
                ui.zeroImageLeft.setDrawable(ui.numberSixDrawable);
                ui.zeroImageLeft.setSize(ui.numberSixDrawable.getMinWidth(), ui.numberSixDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerE.x, positions.batterMarkerE.y);
                break;

            case 7:
                ui.zeroImageLeft.setDrawable(ui.numberSevenDrawable);
                ui.zeroImageLeft.setSize(ui.numberSevenDrawable.getMinWidth(), ui.numberSevenDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerF.x, positions.batterMarkerF.y);
                break;
            case 8:
                ui.zeroImageLeft.setDrawable(ui.numberEightDrawable);
                ui.zeroImageLeft.setSize(ui.numberEightDrawable.getMinWidth(), ui.numberEightDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerG.x, positions.batterMarkerG.y);
                break;

            case 9:
                ui.zeroImageLeft.setDrawable(ui.numberNineDrawable);
                ui.zeroImageLeft.setSize(ui.numberNineDrawable.getMinWidth(), ui.numberNineDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerH.x, positions.batterMarkerH.y);
                break;

            case 10:
                ui.zeroImageLeft.setDrawable(ui.numberZeroDrawable);
                ui.zeroImageLeft.setSize(ui.numberZeroDrawable.getMinWidth(), ui.numberZeroDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerI.x, positions.batterMarkerI.y);

                ui.zeroImageRight.setDrawable(ui.numberOneDrawable);
                ui.zeroImageRight.setSize(ui.numberOneDrawable.getMinWidth(), ui.numberOneDrawable.getMinHeight());
                ui.zeroImageRight.setPosition(positions.batterMarker.x, positions.batterMarker.y);
                break;

            case 11:
                ui.zeroImageLeft.setDrawable(ui.numberOneDrawable);
                ui.zeroImageLeft.setSize(ui.numberOneDrawable.getMinWidth(), ui.numberOneDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarker.x, positions.batterMarker.y);

                ui.zeroImageRight.setDrawable(ui.numberOneDrawable);
                ui.zeroImageRight.setSize(ui.numberOneDrawable.getMinWidth(), ui.numberOneDrawable.getMinHeight());
                ui.zeroImageRight.setPosition(positions.batterMarker.x, positions.batterMarker.y);
                break;

            case 12:
                ui.zeroImageLeft.setDrawable(ui.numberTwoDrawable);
                ui.zeroImageLeft.setSize(ui.numberTwoDrawable.getMinWidth(), ui.numberTwoDrawable.getMinHeight());
                ui.zeroImageLeft.setPosition(positions.batterMarkerA.x, positions.batterMarkerA.y);

                ui.zeroImageRight.setDrawable(ui.numberOneDrawable);
                ui.zeroImageRight.setSize(ui.numberOneDrawable.getMinWidth(), ui.numberOneDrawable.getMinHeight());
                ui.zeroImageRight.setPosition(positions.batterMarker.x, positions.batterMarker.y);
                break;

            default:
                assert false;
        }

        // The y each case set is kept, the images are put at their start above the board, and the
        // kept values are passed on below.
        float leftTempY = ui.zeroImageLeft.getY();
        float rightTempY = ui.zeroImageRight.getY();

        // Both images start from their bottom positions and slide to the y that the chosen case
        // gave them.
        ui.zeroImageLeft.setY(positions.farBottomA.y);
        ui.zeroImageRight.setY(positions.farBottomB.y);

        stage.addActor(ui.zeroImageLeft);
        stage.addActor(ui.zeroImageRight);

        // The countdown number image moves out to 900 so the shown value takes its place.
        Tween.to(ui.countdownNumberImage, 0, 0.2f).target(900).start(tweenManager);

        // Two-digit values place the two images 30 units either side of their start x.
        if (choice > 9) {
            // For two digits the left image moves 30 to the right and the right image 30 to the
            // left, and only then does the right image slide up.
            ui.zeroImageLeft.setX(positions.farBottomA.x + 30);
            ui.zeroImageRight.setX(positions.farBottomB.x - 30);

            Tween.to(ui.zeroImageRight, 0, 0.2f).target(rightTempY).start(tweenManager);
        } else {
            ui.zeroImageLeft.setX(positions.farBottomA.x);
        }

        Tween.to(ui.zeroImageLeft, 0, 0.2f).target(leftTempY).start(tweenManager);

        // The toss is decided here: the current music fades out over 20 seconds, crowd sound fades
        // in, the toss can no longer exit the match and a role choice is now awaited.
        if (!tossDone) {
            // currentMusic is paused only from this callback's complete event.
            Tween musicFade = Tween.to(game.currentMusic, 0, 20f).cast(Music.class).target(0);
            musicFade.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> source) {
                    if(i == TweenCallback.COMPLETE) {
                        game.currentMusic.pause();
                    }
                }
            });
            musicFade.start(game.tweenManager);

            game.crowdMusic.setVolume(0);
            game.crowdMusic.play();
            Tween.to(game.crowdMusic, 0, 1f).cast(Music.class).target(game.volume / 2f).start(game.tweenManager);

            // Clearing extendedTimer puts later rounds back on 5 seconds, and clearing exitPending
            // stops the toss timeout from leaving the match.
            extendedTimer = exitPending = false;
            awaitingChoice = true;

            // The sum's parity must match tossIndex; with tossIndex 0 (EVEN) a sum of 8 gives 0
            // and the user wins, while 7 gives 1 and the bot wins.
            if (choice % 2 == tossIndex) {
                showMessage("You won the toss");
                game.applauseSound.play(game.volume);

                // Three seconds later the number and toss buttons leave and the role buttons
                // arrive; resetRound then runs with tossDone true, so the choice countdown starts
                // three seconds after that.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        moveButtons(900, -200, -200, false);

                        Tween.to(ui.oddButton, 0, 1f).target(900).delay(1f).start(tweenManager);
                        Tween.to(ui.evenButton, 0, 1f).target(900).delay(1f).start(tweenManager);

                        Tween.to(ui.battingButton, 0, 1f).target(positions.midRowA.x).delay(1f).start(tweenManager);
                        Tween.to(ui.bowlingButton, 0, 1f).target(positions.midRowB.x).delay(1f).start(tweenManager);
                        Tween.to(ui.orButton, 0, 1f).target(positions.midRowC.y).delay(1f).start(tweenManager);
                        Tween.to(ui.batButton, 0, 1f).target(positions.midRowD.y).delay(1f).start(tweenManager);
                        Tween.to(ui.bowlButton, 0, 1f).target(positions.midRowE.y).delay(1f).start(tweenManager);

                        showMessage("Good Luck!");
                        tossDone = true;

                        resetRound();
                    }
                }, 3);
            } else {
                showMessage("Bot won the toss");

                // Three seconds later the bot picks the user's role at random and the innings
                // starts two seconds after that.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        moveButtons(900, -200, -200, false);

                        Tween.to(ui.oddButton, 0, 1f).target(900).delay(1f).start(tweenManager);
                        Tween.to(ui.evenButton, 0, 1f).target(900).delay(1f).start(tweenManager);

                        Tween.to(ui.ledScreenButton, 0, 1f).target(positions.helpAnchor.y).delay(1f).start(tweenManager);

                        showMessage("Wait for Bot's decision");

                        tossDone = true;
                        awaitingChoice = false;

                        resetRound();

                        currentChoice = UserChoice.pickRandom();

                        switch (currentChoice) {
                            case Batting:
                                battingName = playerName;
                                bowlingName = opponentName;
                                break;

                            case Bowling:
                                battingName = opponentName;
                                bowlingName = playerName;
                                break;
                        }

                        ui.scoreTeamLabel.setText(bowlingName.substring(0, 3).toUpperCase());

                        scoreText = String.format("%s %d-%d", battingName.substring(0, 3).toUpperCase(), runs, wickets);
                        ui.scoreLabel.setText(scoreText);

                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                startInnings();
                            }
                        }, 2);
                    }
                }, 3);
            }

            // Three seconds after the toss the hand cards slide out and are removed, and the
            // number images move away.
            final TweenCallback hideShotCards = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == TweenCallback.COMPLETE) {
                        ui.handImageLeft.remove();
                        ui.handImageRight.remove();
                    }
                }
            };

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    Tween.to(ui.handImageLeft, 1, 0.2f).target(-300).start(tweenManager);
                    Tween handSlide = Tween.to(ui.handImageRight, 1, 0.2f).target(1300);
                    handSlide.setCallback(hideShotCards);
                    handSlide.start(tweenManager);

                    Tween.to(ui.zeroImageLeft, 0, 0.2f).target(900).start(tweenManager);
                    Tween.to(ui.zeroImageRight, 0, 0.2f).target(900).start(tweenManager);
                }
            }, 3);

        } else {
            // A ball in play: the history is cleared at the start of each over before the ball is
            // counted.
            if (balls % 6 == 0) ballHistory.clear();

            balls++;
            ui.overLabel.setText(String.format("%d.%d", balls / 6, balls % 6));

            // Equal values dismiss the batter, whichever side bats; the bot's number image is
            // cleared since there are no runs to show.
            if (userShot == botShot) {
                ui.zeroImageLeft.setDrawable(null);

                if (currentChoice == UserChoice.Bowling) {

                    stats.T += PlayerStats.wicketPoints;
                    game.eventHandler.incrementAchievement("CgkIkPKTgsIcEAIQAg");

                    if (stats.K + stats.t >= 100) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQIQ");
                    }

                    if (balls == 1) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHQ");
                    }

                    bowlingStreak++;

                    // Three wickets in a row award the hat-trick and reset the streak, so a fourth
                    // straight wicket starts a new count.
                    if (bowlingStreak == 3) {
                        stats.J++;
                        stats.T += PlayerStats.hatTrickPoints;

                        bowlingStreak = 0;
                        showMessage("It's a Hatrick!");
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQAw");

                        ui.rankupFireworksLeft.start();
                        ui.rankupFireworksRight.start();
                    }

                    game.cheerSound.play(game.volume);
                } else {

                    // The user is out: a zero goes into the history and the 30 and 50 milestones
                    // are re-armed for the next stretch.
                    ballHistory.add(0);

                    if (balls == 1) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGg");
                    }
                    else if (runsSinceOut == 0) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGQ");
                    }
                    runsSinceOut = 0;
                    thirtyReached = false;
                    fiftyReached = false;
                    game.booSound.play(game.volume);
                }

                showMessage("OUT!");
                wickets++;
            } else {

                // Any scoring ball breaks the wicket streak, even when the user is batting.
                bowlingStreak = 0;

                if (currentChoice == UserChoice.Batting) {

                    ballHistory.add(userShot);
                    runsSinceOut += userShot;
                    runs += userShot;

                    if (userShot == 6) {
                        stats.N++;
                        sixCount++;

                        stats.T += PlayerStats.sixPoints;
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQEg");

                        if (sixCount >= 6) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQBA");
                        }

                        if (balls == 1 && stats.F + stats.o > 2) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHA");
                        }

                        // On the over's sixth ball, the over counts as all sixes only if every
                        // entry in the history is 6; a dismissal's zero breaks it, and an empty
                        // list leaves the flag false.
                        if (balls % 6 == 0) {
                            boolean allSixes = false;

                            for (Integer i : ballHistory) {
                                if (i == 6) allSixes = true;
                                else {
                                    allSixes = false;
                                    break;
                                }
                            }

                            if (allSixes) {
                                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQJA");
                            }
                        }

                        game.batHitSound.play(game.volume);
                        game.cheerSound.play(game.volume);
                    } else if (userShot == 4) {

                        stats.O++;
                        stats.T += PlayerStats.fourPoints;
                        game.crowdCheerSound.play(game.volume);
                    }

                    // Milestones go off when runsSinceOut first reaches the mark, e.g. 28 and then
                    // a 4 gives 32 and awards the thirty once.
                    if (runsSinceOut >= 30 && !thirtyReached) {
                        stats.P++;
                        stats.T += PlayerStats.thirtyPoints;

                        if (stats.P + stats.y >= 5) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQFw");
                        }

                        thirtyReached = true;
                    }

                    if (runsSinceOut >= 50 && !fiftyReached) {
                        stats.Q++;
                        stats.T += PlayerStats.fiftyPoints;

                        if (stats.Q + stats.z >= 3) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQBQ");
                        }

                        fiftyReached = true;
                    }

                    showMessage(String.format("%d runs!", userShot));
                } else {
                    // While the user bowls, the bot's runs go on the score but not into the
                    // history.
                    runs += botShot;

                    showMessage(String.format("%d runs!", botShot));
                }
            }

            scoreText = String.format("%s %d-%d", battingName.substring(0, 3).toUpperCase(), runs, wickets);
            ui.scoreLabel.setText(scoreText);

            // The best over kept in stats.V is the sum of the user's values this over, e.g. 6, 4
            // and 6 give 16.
            int overTotal = 0;
            for (Integer i : ballHistory) overTotal += i;

            if (overTotal > stats.V) stats.V = overTotal;

            if (!chasing) {
                rate = runs * 6f / balls;
                ui.runRateLabel.setText(String.format("RR %.2f", rate));
            } else {
                // In the chase, reaching the target ends the innings straight away.
                if (runs >= target) endInnings();
            }

            if (wickets == maxWickets && !matchFinished) {
                showMessage("ALL OUT!");
                endInnings();
            }

            if (balls == maxBalls && !matchFinished) {
                showMessage("Innings Over");
                endInnings();
            }

            // The reset is put on the Timer rather than called, so it runs after this method
            // returns; endMatch sets keepTimer, which skips it.
            if (!keepTimer)
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        resetRound();
                    }
                }, 0);
        }
    }

    /**
     * Starts the next round: flags a rank up, removes the timer label, sets the countdown, clears
     * all Timer tasks unless keepTimer, clears the cards and restarts the countdown; after the
     * toss it waits three seconds so the result stays on screen.
     */
    private void resetRound() {

        HandCricketGame.log("DoNotClearTimer: " + keepTimer);
        HandCricketGame.log("IsTossFinished: " + tossDone);

        int newRank = computeRank();

        // A rank change is only flagged once the toss is done, and it is announced when the
        // delayed round reset runs.
        if (newRank != rank && tossDone) {
            HandCricketGame.log("ResetCountdown: rank up");
            rankedUp = true;
            rank = newRank;
        }

        ui.timerLabel.remove();

        if (extendedTimer) countdown = 10;
        else countdown = 5;

        // Clearing the shared default Timer cancels the running countdown and every task scheduled
        // before this line, including tasks set by other methods here.
        if (!keepTimer) Timer.instance().clear();

        // Shot buttons come back only when the right card's slide ends, so a tap cannot come in
        // while the old cards are still showing.
        final TweenCallback hideShotCards = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    ui.handImageLeft.remove();
                    ui.handImageRight.remove();

                    setShotButtonsTouchable(true);
                }
            }
        };

        // After the toss, three seconds pass before the cards leave, the countdown restarts and
        // any rank up is shown.
        if (tossDone)
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    Tween.to(ui.handImageLeft, 1, 0.2f).target(-300).start(tweenManager);
                    Tween handSlide = Tween.to(ui.handImageRight, 1, 0.2f).target(1300);
                    handSlide.setCallback(hideShotCards);
                    handSlide.start(tweenManager);

                    Tween.to(ui.zeroImageLeft, 0, 0.2f).target(900).start(tweenManager);
                    Tween.to(ui.zeroImageRight, 0, 0.2f).target(900).start(tweenManager);

                    if (!keepTimer) {
                        Tween.to(ui.countdownNumberImage, 0, 0.2f).target(positions.centerMarker.y).start(tweenManager);
                        startCountdown();
                    }

                    if (rankedUp) {
                        rankedUp = false;
                        showMessage("Rank up!");
                        ui.rankupFireworksRight.start();
                        ui.rankupFireworksLeft.start();
                    }

                    resetChoices();
                }
            }, 3);
        else {
            // During the toss, and after endMatch has cleared tossDone, everything happens at once
            // and pending victory fireworks are started.
            Tween.to(ui.handImageLeft, 1, 0.2f).target(-300).start(tweenManager);
            Tween handSlide = Tween.to(ui.handImageRight, 1, 0.2f).target(1300);
            handSlide.setCallback(hideShotCards);
            handSlide.start(tweenManager);

            Tween.to(ui.zeroImageLeft, 0, 0.2f).target(900).start(tweenManager);
            Tween.to(ui.zeroImageRight, 0, 0.2f).target(900).start(tweenManager);

            if (!keepTimer) {
                Tween.to(ui.countdownNumberImage, 0, 0.2f).target(positions.centerMarker.y).start(tweenManager);
                startCountdown();
            }

            if (fireworksPending) {
                fireworksPending = false;
                ui.victoryFirecrackerLeft.start();
                ui.victoryFirecrackerRight.start();
            }

            resetChoices();
        }
    }

    /**
     * Moves the countdown image, the LED button and the six number buttons to the given values,
     * staggering the buttons 0.2 seconds apart from 1 to 2 seconds; moveButtons(900, -200, -200,
     * false) sends them all away.
     */
    private void moveButtons(float startingY, float helpButtonY, float resultMarkerY, boolean startImmediately) {
        Tween.to(ui.countdownNumberImage, 0, 0.2f).target(startingY).delay(1f).start(tweenManager);
        Tween.to(ui.ledScreenButton, 0, 1f).target(helpButtonY).delay(1f).start(tweenManager);

        Tween.to(ui.numberButton1, 0, 1f).target(resultMarkerY).delay(1f).start(tweenManager);
        Tween.to(ui.numberButton2, 0, 1f).target(resultMarkerY).delay(1.2f).start(tweenManager);
        Tween.to(ui.numberButton3, 0, 1f).target(resultMarkerY).delay(1.4f).start(tweenManager);
        Tween.to(ui.numberButton4, 0, 1f).target(resultMarkerY).delay(1.6f).start(tweenManager);
        Tween.to(ui.numberButton5, 0, 1f).target(resultMarkerY).delay(1.8f).start(tweenManager);

        // Only with startImmediately does the last button's slide fire tossCallback, which starts
        // the next countdown.
        if (startImmediately) {
            Tween lastButton = Tween.to(ui.numberButton6, 0, 1f).target(resultMarkerY).delay(2f);
            lastButton.setCallback(tossCallback);
            lastButton.start(tweenManager);
        }
        else Tween.to(ui.numberButton6, 0, 1f).target(resultMarkerY).delay(2f).start(tweenManager);
    }

    /**
     * On a tap: skips the uncheck echo, resumes a paused Timer, sets the bot's value, shows the
     * bot card, turns off the buttons, then reads the user's value and shows the user card, which
     * resolves the ball.
     */
    private void addShotListener(final TextButton shotButton) {
        shotButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (ignoreClick) {
                    ignoreClick = false;
                    return;
                }

                if (timerPaused) {
                    Timer.instance().start();
                    ui.soundButton.setVisible(false);
                    ui.homeButton.setVisible(false);

                    timerPaused = false;
                }

                warningShown = false;

                int rangeUp = 1;

                // The bot's lowest value: batting, the user's runs per ball so far (10 off 4 balls
                // gives 2); bowling in a chase, runs still needed per ball left (target 30, 12
                // runs, 9 balls left gives 2); bowling first after more than 12 balls, 4; during
                // the toss it stays 1.
                if (tossDone) {
                    if (currentChoice == UserChoice.Batting) {
                        if (balls > 0)
                            rangeUp = runs / balls;
                    } else {

                        if (chasing)
                            rangeUp = (target - runs) / (maxBalls - balls);
                        else if (balls > maxBalls / 1.5f) {
                            rangeUp = 4;
                        }

                    }
                }

                // Lowest value the bot may play, kept within 1..6
                if (rangeUp > 6)
                    rangeUp = 6;
                else if (rangeUp < 1)
                    rangeUp = 1;

                // nextInt(7 - rangeUp) returns 0 to 6 - rangeUp, so the bot plays from rangeUp to
                // 6, e.g. rangeUp 4 gives 4, 5 or 6.
                botShot = rangeUp + new Random(System.currentTimeMillis()).nextInt(7 - rangeUp);

                // The bot card must come first so that the user's card is the second of the pair,
                // resolving the ball after userShot has been set from the button text.
                showShotCard(botShot, false);

                game.buttonPressSound.play(game.volume);
                setShotButtonsTouchable(false);

                ui.timerLabel.remove();
                // Button text must be a plain digit from 1 to 6, since it is parsed as the user's
                // value.
                userShot = Integer.parseInt(String.valueOf(shotButton.getText()));
                showShotCard(userShot, true);

                ignoreClick = true;
            }
        });
    }

    /**
     * Assigned in show and used by moveButtons to start a round once the number buttons are in
     * place.
     */
    private TweenCallback tossCallback;

    /**
     * Closes an innings: adds the batting or bowling stats, then either sets the target and swaps
     * sides or settles the result; endMatch always follows, and the second innings restarts after
     * 5.9 seconds.
     */
    private void endInnings() {
        if (currentChoice == UserChoice.Batting) {

            stats.M += runs;

            if (stats.M + stats.v >= 1000) {
                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQIg");
            }

            if (runs >= 40) {
                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGA");
            }

            if (runs > stats.R) stats.R = runs;
        } else {
            stats.L += balls;
            stats.K += wickets;
        }

        if (!chasing) {
            ballHistory.clear();

            // The chasing side needs one more than the first innings, e.g. 25 gives a target of
            // 26; the counters start again from zero.
            target = runs + 1;
            runs = balls = wickets = 0;

            if (currentChoice == UserChoice.Batting) {
                currentChoice = UserChoice.Bowling;
                battingName = opponentName;
                bowlingName = playerName;
            } else {
                currentChoice = UserChoice.Batting;
                battingName = playerName;
                bowlingName = opponentName;
            }

            showMessage(String.format("%s need %d runs", battingName, target));
        } else {
            matchFinished = true;
            returnToMenu = true;

            // Reaching the target means the batting side won; ending exactly one short is a draw,
            // e.g. target 26 and 25 runs; anything less is a win for the bowling side.
            if (runs >= target) {
                if (currentChoice == UserChoice.Batting) {

                    // Reads the last entry of the history, added by the ball that reached the
                    // target.
                    if (ballHistory.get(ballHistory.size() - 1) == 6) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHg");
                    }

                    game.cheerSound.play(game.volume);
                    resultType = winCode;
                    fireworksPending = true;
                } else {
                    game.booSound.play(game.volume);
                    resultType = loseCode;
                }
                showMessage(String.format("%s won the match!", battingName));
            } else if (runs == target - 1) {
                resultType = drawCode;
                showMessage("The match is a draw!");
            } else {
                if (currentChoice == UserChoice.Bowling) {
                    game.cheerSound.play(game.volume);
                    resultType = winCode;
                    fireworksPending = true;
                } else {
                    game.booSound.play(game.volume);
                    resultType = loseCode;
                }
                showMessage(String.format("%s won the match!", bowlingName));
            }
        }

        // After the first innings this stops rounds and moves the buttons off; the task below then
        // restores them for the chase, and since chasing is false at this point endMatch saves
        // nothing.
        endMatch();

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The check only passes after the first innings, as the second has already set
                // chasing.
                if (!chasing) {

                    HandCricketGame.log("ResetInnings reset countdown");

                    // tossDone true gives resetRound its delayed branch again, chasing marks the
                    // second innings and clearing keepTimer lets the countdown run.
                    tossDone = true;
                    chasing = true;
                    keepTimer = false;

                    Tween.to(ui.scoreboardImage, 0, 1f).target(positions.baseLeft.y).start(tweenManager);
                    Tween glareDrop = Tween.to(ui.scoreboardGlareImage, 0, 1f).target(positions.baseLeftLow.y);
                    glareDrop.setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> source) {
                            showScoreLabels(true);
                            ui.settingsButton.setVisible(true);
                        }
                    });
                    glareDrop.start(tweenManager);

                    moveButtons(positions.centerMarker.y, positions.helpAnchor.y, positions.numberRowA.y, false);

                    resetRound();
                }
            }
        }, 5.9f);
    }

    /**
     * Stops further rounds and moves the buttons off; if chasing, it saves the result after six
     * seconds and, after three seconds, hides the scoreboard, sets up the target labels and fades
     * the music before returning to the menu.
     */
    private void endMatch() {

        keepTimer = true;

        moveButtons(900, -200, -200, false);

        Tween.to(ui.ledScreenButton, 0, 1f).target(positions.helpAnchor.y).delay(1f).start(tweenManager);

        // With tossDone false, the resetRound at the end of the three-second task takes its
        // immediate branch, which starts any pending victory fireworks.
        tossDone = false;

        if (chasing)
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // An exit from an unanswered toss leaves matchFinished false, so no result or
                    // stats are written for it.
                    if (matchFinished) {

                        stats.F++;
                        // A float average of two counters, e.g. 300 and 12 give 25.0.
                        stats.U = (stats.M / (float) stats.F);

                        switch (resultType) {
                            case winCode:
                                stats.G++;
                                stats.T += PlayerStats.winPoints;
                                stats.X++;
                                break;

                            case loseCode:
                                stats.H++;
                                stats.T += PlayerStats.lossPoints;
                                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQFg");
                                // X grows by one per win and returns to zero after a loss or draw,
                                // so the five-or-more check counts wins in a row.
                                stats.X = 0;
                                break;

                            case drawCode:
                                stats.I++;
                                stats.T += PlayerStats.drawPoints;
                                stats.X = 0;
                                break;
                        }

                        if (stats.T + stats.C >= 50) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQAQ");
                        }

                        if (stats.T + stats.C >= 100) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQFQ");
                        }

                        if (stats.T + stats.C >= 200) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQFA");
                        }

                        if (stats.T + stats.C >= 400) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGw");
                        }

                        if (stats.F + stats.o >= 100) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHw");
                        }

                        if (stats.T + stats.C >= 800) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQIA");
                        }

                        if (stats.X >= 5) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQIw");
                        }

                        game.eventHandler.incrementAchievement("CgkIkPKTgsIcEAIQEw");

                        // Each value sent is the sum, or for runs and best over the higher, of two
                        // stored counters.
                        int totalWins = stats.G + stats.p;
                        int totalWickets = stats.K + stats.t;
                        int totalHatTricks = stats.J + stats.s;
                        int highestRuns = (stats.A > stats.R) ? stats.A : stats.R;

                        int totalSixes = stats.w + stats.N;
                        int totalFours = stats.x + stats.O;
                        int totalFifties = stats.z + stats.Q;
                        int totalThirties = stats.y + stats.P;
                        int bestOver = ((stats.E > stats.V) ? stats.E : stats.V);

                        game.eventHandler.submitScore(totalWins, "CgkIkPKTgsIcEAIQBg");
                        game.eventHandler.submitScore(totalWickets, "CgkIkPKTgsIcEAIQCA");
                        game.eventHandler.submitScore(totalHatTricks, "CgkIkPKTgsIcEAIQCQ");
                        game.eventHandler.submitScore(highestRuns, "CgkIkPKTgsIcEAIQCg");

                        game.eventHandler.submitScore(totalSixes, "CgkIkPKTgsIcEAIQDQ");
                        game.eventHandler.submitScore(totalFours, "CgkIkPKTgsIcEAIQDg");

                        game.eventHandler.submitScore(totalFifties, "CgkIkPKTgsIcEAIQDw");
                        game.eventHandler.submitScore(totalThirties, "CgkIkPKTgsIcEAIQEA");
                        game.eventHandler.submitScore(bestOver, "CgkIkPKTgsIcEAIQJQ");

                        // Saves player stats
                        Json json = new Json();
                        json.setOutputType(JsonWriter.OutputType.json);

                        // A raised version tells the menu of another start that this copy is newer
                        stats.version++;
                        String data = json.prettyPrint(stats);

                        // The local copy is saved encoded under the same key show decodes, and is
                        // flushed before the remote update runs.
                        String encryptedData = HandCricketGame.encodeKey(data);

                        game.prefs.putString(game.pqrKey, encryptedData);
                        game.prefs.flush();

                        StorageService storageService = game.app42Service.buildStorageService();

                        try {
                            // The remote copy is sent as the plain JSON text; a failure is only
                            // printed, and the local save stays in place.
                            Storage storage = storageService.updateDocumentByDocId(game.userDetailsCollectionName, game.detailsCollectionName, PlayerStats.currentDocId, data);

                            // currentDocId takes the id of the last document returned.
                            for (Storage.JSONDocument jsonDocument : storage.getJsonDocList()) {
                                PlayerStats.currentDocId = jsonDocument.getDocId();
                                HandCricketGame.log("JsonDoc ID: " + PlayerStats.currentDocId);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, 6f);

        // Three seconds on, the scoreboard leaves and the labels are set for the next innings,
        // e.g. "BOT 0-0" with "Target 26" after a first innings of 25.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                showScoreLabels(false);

                ui.settingsButton.setVisible(false);

                Tween.to(ui.scoreboardImage, 0, 1f).target(900).start(tweenManager);
                Tween.to(ui.scoreboardGlareImage, 0, 1f).target(900).start(tweenManager);

                Tween.to(ui.countdownNumberImage, 0, 0.2f).target(900).start(tweenManager);

                scoreText = String.format("%s %d-%d", battingName.substring(0, 3).toUpperCase(), runs, wickets);
                ui.scoreLabel.setText(scoreText);
                ui.scoreTeamLabel.setText(bowlingName.substring(0, 3).toUpperCase());

                rate = target;
                ui.runRateLabel.setText(String.format("Target %d", (int) rate));

                ui.overLabel.setText("0.0");

                // After the second innings or an exit: crowd sound fades over two seconds, the
                // other music is paused, a track is shuffled once and faded in over three seconds,
                // and only then does the screen leave.
                if (chasing) {
                    Tween crowdFade = Tween.to(game.crowdMusic, 0, 2f).cast(Music.class).target(0);
                    crowdFade.setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> source) {
                            if (i == TweenCallback.COMPLETE) {
                                HandCricketGame.log("crowdAmbianceMusic faded out");
                                game.crowdMusic.pause();

                                if (game.largeStadiumMusic.isPlaying()) game.largeStadiumMusic.pause();
                                if (game.currentMusic.isPlaying()) game.currentMusic.pause();

                                if (!crowdStarted) {
                                    game.shuffleMusic();
                                    crowdStarted = true;
                                }

                                Tween musicFadeIn = Tween.to(game.currentMusic, 0, 3f).cast(Music.class).target(game.volume);
                                musicFadeIn.setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int i, BaseTween<?> source) {
                                        if (i == TweenCallback.COMPLETE) {
                                            game.prefs.putString(game.riseKey, "all");
                                            game.prefs.flush();

                                            if (returnToMenu) {
                                                returnToMenu = false;
                                                // The screen disposes its stage and assets before
                                                // the game switches to the menu screen.
                                                dispose();

                                                game.setScreen(new ModeMenuScreen(game));
                                            }
                                        }
                                    }
                                });
                                musicFadeIn.start(game.tweenManager);
                            }
                        }
                    });
                    crowdFade.start(game.tweenManager);
                }

                // keepTimer is still set here, so this reset clears no tasks and starts no
                // countdown; it only clears the cards and starts pending fireworks.
                resetRound();
            }
        }, 3);
    }

    /**
     * Starts an innings: announces the batting side, drops the scoreboard with its labels, sends
     * the role buttons away and brings in the number buttons, whose last slide starts a countdown.
     */
    private void startInnings() {

        showMessage(String.format("%s is batting first", battingName));

        resetChoices();

        Tween scoreboardDrop = Tween.to(ui.scoreboardImage, 0, 1f).target(positions.baseLeft.y);
        scoreboardDrop.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                showScoreLabels(true);
                ui.settingsButton.setVisible(true);
            }
        });
        scoreboardDrop.start(tweenManager);

        ui.battingButton.setTouchable(Touchable.disabled);
        ui.bowlingButton.setTouchable(Touchable.disabled);

        ui.batButton.setTouchable(Touchable.disabled);
        ui.bowlButton.setTouchable(Touchable.disabled);

        Tween.to(ui.scoreboardGlareImage, 0, 1f).target(positions.baseLeftLow.y).start(tweenManager);

        Tween.to(ui.battingButton, 0, 1f).target(-200).delay(1f).start(tweenManager);
        Tween.to(ui.bowlingButton, 0, 1f).target(1400).delay(1f).start(tweenManager);
        Tween.to(ui.orButton, 0, 1f).target(-200).delay(1f).start(tweenManager);

        Tween.to(ui.batButton, 0, 1f).target(-200).delay(1f).start(tweenManager);
        Tween.to(ui.bowlButton, 0, 1f).target(-200).delay(1f).start(tweenManager);

        moveButtons(positions.centerMarker.y, positions.helpAnchor.y, positions.numberRowA.y, true);
        // Adding an actor that is already on the stage moves it to the end of the list, so the LED
        // message draws above the other actors.
        stage.addActor(ui.ledScreenButton);

        resetRound();
    }

    /**
     * Unchecks each number button; unchecking the one that was pressed fires the change event that
     * ignoreClick swallows.
     */
    private void resetChoices() {
        ui.numberButton1.setChecked(false);
        ui.numberButton2.setChecked(false);
        ui.numberButton3.setChecked(false);
        ui.numberButton4.setChecked(false);
        ui.numberButton5.setChecked(false);
        ui.numberButton6.setChecked(false);
    }

    /**
     * Text is upper-cased; if the label is wider than the button, the button tweens left by the
     * overflow, e.g. x 100, width 400 and label width 520 give a target of -20.
     */
    private void showMessage(String message) {
        ui.ledScreenButton.setText(message.toUpperCase());

        if (ui.ledScreenButton.getLabel().getWidth() > ui.ledScreenButton.getWidth()) {
            float x = ui.ledScreenButton.getX();
            float origin = ui.ledScreenButton.getLabel().getWidth();
            float target = ui.ledScreenButton.getWidth();

            Tween.to(ui.ledScreenButton, 1, 1f).target(x - (origin - target)).start(tweenManager);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the values ascend; a stats.T of 150 passes 50 and
     * 100 and stops at 200, giving rank 3, and 10000 or more gives 13.
     */
    private int computeRank() {

        // Rank is one more than the number of point thresholds the player has reached
        Map<String, Integer> rankGoalMap = new LinkedHashMap<String, Integer>();
        rankGoalMap.put("second", 50);
        rankGoalMap.put("third", 100);
        rankGoalMap.put("fourth", 200);
        rankGoalMap.put("fifth", 400);
        rankGoalMap.put("sixth", 700);
        rankGoalMap.put("seventh", 1200);
        rankGoalMap.put("eight", 1800);
        rankGoalMap.put("ninth", 2500);
        rankGoalMap.put("tenth", 3500);
        rankGoalMap.put("eleventh", 5000);
        rankGoalMap.put("twelfth", 7000);
        rankGoalMap.put("thirteenth", 10000);

        Object[] goals = rankGoalMap.values().toArray();

        int rank = 1;

        for (Object limit : goals) {
            if (stats.T < (Integer) limit) {
                HandCricketGame.log("SingleLimit: " + limit);
                break;
            } else rank++;
        }

        HandCricketGame.log("Player points: " + stats.T);
        // The rank is also written into stats.S, so it is saved with the other stats.
        stats.S = rank;
        return stats.S;
    }

    @Override
    public void resize(int width, int height) {
        // The third argument re-centres the camera on the resized viewport.
        stage.getViewport().update(width, height, true);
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
     * Called from the final music callback before the screen switch; frees the helper's assets and
     * the stage.
     */
    @Override
    public void dispose() {
        HandCricketGame.log("PlayGame is exiting");
        ui.disposeAssets();
        stage.dispose();
    }
}
