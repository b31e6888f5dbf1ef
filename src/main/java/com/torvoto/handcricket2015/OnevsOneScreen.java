/*
 * Runs one online hand-cricket match as a libGDX Screen: matchmaking, an odd-or-even toss, a
 * bat-or-bowl choice, two innings of at most 18 balls and 3 wickets, then saving stats and
 * returning to the mode menu. show() chains tweens and Timer tasks through the opening stages. For
 * each ball, the tapped number and the opponent's number are exchanged as JSON by sendChoice and
 * onOpponentMove. Both pass through showNumberCard, and the second to arrive calls showOutcome to
 * score the ball. resetRound opens the next round, and endInnings with finishRound closes an
 * innings or the match. resetRound clears the shared global Timer unless gameEnding is set.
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
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.PixmapIO.PNG;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.torvoto.handcricket2015.multiplayer.MultiplayerCallback;
import com.torvoto.handcricket2015.multiplayer.MultiplayerClient;
import com.torvoto.handcricket2015.tween.ImageButtonAccessor;
import com.torvoto.handcricket2015.tween.ImagePositionAccessor;
import com.torvoto.handcricket2015.tween.SpriteAccessor;
import com.torvoto.handcricket2015.tween.TableAccessor;
import com.torvoto.handcricket2015.tween.TextButtonAccessor;
import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.storage.Storage;
import com.beltenor.app42.paas.sdk.android.storage.StorageService;
import com.beltenor.app42.paas.sdk.android.upload.Upload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives network events through MultiplayerCallback, which show() registers by assigning this
 * screen to MultiplayerClient.getInstance().callback. The libGDX Screen methods drive setup in
 * show(), drawing in render() and cleanup in dispose().
 */
public class OnevsOneScreen implements Screen, MultiplayerCallback {

    /**
     * These are static, so their values outlive a single screen instance. show() resets
     * opponentJoined and isRandomToss but leaves pendingPlayerPic as it finds it. render polls
     * pendingPlayerPic and opponentJoined, and mainTweenDone reads isRandomToss to decide whether
     * this side draws the toss parity itself.
     */
    public static boolean pendingPlayerPic = false, isRandomToss, opponentJoined;

    /**
     * These serve both as ball values 0 to 11 and as message and warning codes. They can label
     * switch cases only because they are final fields with constant initializers, which makes them
     * compile-time constants. codeUnset marks the opponent-stats message.
     */
    private final int codeUnset = -1, codeZero = 0, codeOne = 1, codeTwo = 2, codeThree = 3,
    codeFour = 4, codeFive = 5, codeSix = 6, codeSeven = 7, codeEight = 8, codeNine = 9,
    codeTen = 10, codeEleven = 11;
    /**
     * Holds the two picks of a round in arrival order: slot 0 first and slot 1 second, whichever
     * side picked first. A zero in slot 0 means nobody has picked yet, since real picks run 1 to
     * 6. showNumberCard and resetRound clear both slots after each pair.
     */
    private final int[] pendingNumbers;
    private final HandCricketGame game;
    /**
     * Fired when numberButton6, the last of the staggered number buttons, finishes sliding in
     * through slideButtons with asCallback true. A round therefore starts only once every button
     * is in place.
     */
    private TweenCallback buttonsDoneCallback;
    /**
     * tossOptions is indexed by tossChoice, 0 for EVEN and 1 for ODD, matching the number % 2 test
     * in showOutcome. Every name shown on the scoreboard passes through substring(0, 3), so each
     * must have at least three characters.
     */
    private String tossOptions[], localPlayerName, opponentName, battingName, bowlingName;
    private Stage stage;
    private Sprite playerPic, opponentPic;
    /**
     * Each loader downloads one picture. render reads its sprite once the matching ready flag is
     * set, and dispose releases both loaders.
     */
    private RemoteImageScreen playerPicLoader, opponentPicLoader;
    /**
     * resultType becomes 9, 10 or 11 when a result is known; saveMatchStats reads these as the win,
     * loss and draw cases.
     */
    private int consecutiveWickets, opponentNumber, selectedNumber, countdown, target, runs,
    wickets, balls, opponentToss, tossChoice, maxWickets, maxBalls, sixesHit, randomToss, runsSinceOut, resultType;
    /**
     * Doubles as a display value. It holds the first-innings run rate, then the target once the
     * second innings starts, since refreshScore and finishRound both assign target to it.
     */
    private float runRate;
    /**
     * turnLocked marks that this side has picked for the current round, and awaitingChoice that
     * the toss is settled but no role is chosen yet. gameEnding blocks new countdowns and keeps
     * resetRound from clearing the Timer. animate adds a 3-second pause before the next round.
     * suppressListener swallows the change event that uncheckButtons fires.
     */
    private boolean picSaved, longTimer, tossDone, opponentNameLoaded,
    exitPending, wonToss, gameEnding, suppressListener, animate, rankUp, warningGiven,
    secondInnings, awaitingChoice, playerPicReady, opponentPicReady, roundOver, celebrate, matchOver, menuOpen,
    turnLocked;
    /**
     * Run values of the current over for the batting side on this screen, one entry per ball. It
     * is cleared when a ball starts a new over, that is, when balls % 6 is 0 before the increment.
     * Its sum feeds the best-over figure.
     */
    private ArrayList<Integer> ballHistory;
    /**
     * The local player's role for the current innings. endInnings flips it between innings, and
     * several paths read it to decide whose number counts as runs.
     */
    private UserChoice currentRole;
    private TeamSelectionScreen teamSelection;
    /**
     * Screen-local tween manager, advanced only by render; music fades use game.tweenManager
     * instead.
     */
    private TweenManager actions;
    private PlayerStats stats;
    private LayoutPositions positions;
    /**
     * Last rank seen by resetRound, which compares it with a fresh computeRank result to announce
     * a rank up.
     */
    private int rank;
    private String scoreText;
    /**
     * Make the 30-run and 50-run milestones count once per span between dismissals; the wicket
     * paths reset both flags.
     */
    private boolean fiftyRunsReached, thirtyRunsReached;

    /**
     * Only the TeamSelectionScreen holder and the pick buffer are built here. The stage, the stats
     * and all match state are set up in show(), which must run before any other method touches
     * them.
     */
    public OnevsOneScreen(HandCricketGame game) {
        pendingNumbers = new int[]{codeZero, codeZero};
        opponentPicReady = false;
        playerPicReady = false;
        roundOver = false;
        // initialise the game and screen
        this.game = game;
        this.teamSelection = new TeamSelectionScreen(game);
    }

    /**
     * Only logs the message; the waiting stage needs no other action.
     */
    @Override
    public void onMessage(String message) {

        HandCricketGame.log("Waiting Started: " + message);

    }

    @Override
    public void onRoomId(String roomId) {

        // Only raises the flag. The matchmaking task in show() polls it every second to send this
        // player's stats and start the toss, and render polls it to show the opponent's name.
        opponentJoined = true;
        HandCricketGame.log("Game started: " + roomId);

    }

    /**
     * Only result code 7 is handled, as the opponent leaving; every other code is ignored.
     */
    @Override
    public void onResultCode(int resultCode) {
        final int userLeft = 7;
        if (resultCode == userLeft) {
            // Clearing the global Timer cancels the matchmaking poll, any running countdown and
            // pending round tasks, so none of them acts after the opponent has gone.
            Timer.instance().clear();
            // tossDone is set once the toss is settled. So leaving during play is announced as a
            // win, and leaving before that abandons the match and slides the toss buttons away.
            if (tossDone) {
                showMessage("User left. You won");

            } else {
                showMessage("User Left. Match Abandoned");
                Tween.to(teamSelection.oddButton, 0, 1).target(900)
                .delay(1).start(actions);
                Tween.to(teamSelection.evenButton, 0, 1).target(900)
                .delay(1).start(actions);
            }
            // Sends the same status 5 that endInnings sends when this side wins.
            MultiplayerClient.getInstance().sendStatus(5);
            game.cheerSound.play(game.volume);
            // resultType 9 is set on both branches and saved as the winPoints case.
            resultType = 9;
            roundOver = true;
            matchOver = true;
            celebrate = true;
            // After 3 seconds, setting secondInnings sends finishRound down its end-of-match path.
            // It then schedules saveMatchStats and the fade back to the menu instead of preparing
            // another innings.
            Timer.schedule(new Task() {

                @Override
                public void run() {
                    secondInnings = true;
                    finishRound();
                }
            }, 3);

        }

    }

    /**
     * Each message is a JSON object whose purpose field selects the case. Purpose values mirror
     * the tag argument of sendChoice, with -1 used for the stats sent from show(). On any parse
     * failure or missing key, the catch prints the stack trace and drops the message.
     */
    @Override
    public void onOpponentMove(String move) {
        try {
            JSONObject data = new JSONObject(move);
            switch (data.getInt("purpose")) {
                // The four entries arrive in the order show() puts them in, filling the opponent's
                // matches, won, lost and tied labels.
                case codeUnset:
                    HandCricketGame.log("Opponent data received");
                    JSONArray dataGet = (JSONArray) data.get("dataGet");
                    teamSelection.opponentMatchesCountLabel.setText(String.format("%d", dataGet.getInt(0)));
                    teamSelection.opponentWonCountLabel.setText(String.format("%d", dataGet.getInt(1)));
                    teamSelection.opponentLostCountLabel.setText(String.format("%d", dataGet.getInt(2)));
                    teamSelection.opponentTiedCountLabel.setText(String.format("%d", dataGet.getInt(3)));
                    // Looks up the opponent's uploaded picture by name. On success the loader
                    // builds its sprite, and render picks it up once opponentPicReady is set.
                    game.app42Service.buildUploadService().getFileByName(PlayerStats.opponentName,
                            new App42CallBack() {
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void onSuccess(Object o) {
                            Upload upload = (Upload) o;
                            // The URL of the last file in the list wins. With an empty list,
                            // imageUrl keeps its previous value and create() still runs.
                            for (Upload.File file : upload.getFileList()) {
                                RemoteImageScreen.imageUrl = file.getUrl();
                                HandCricketGame.log("Opp pic url: " + RemoteImageScreen.imageUrl);
                            }
                            opponentPicLoader.create();
                            opponentPicReady = true;
                        }

                        @Override
                        public void onException(Exception e) {
                            e.printStackTrace();
                            HandCricketGame.log("Error retrieving opponent image");
                        }
                    });
                    break;
                case codeZero:
                    // Parity sent by a side that drew the toss at random. The flicker task in
                    // show() settles on it when isRandomToss is false on this screen.
                    opponentToss = data.getInt("tossGot");
                    break;
                case codeOne:
                    // 4 is what the batting and bat buttons send, so the opponent bats and this
                    // side bowls. Any other value, such as the 5 sent by the bowling buttons,
                    // makes this side bat.
                    if (data.getInt("tossDecision") == codeFour) {
                        currentRole = UserChoice.Bowling;
                        battingName = opponentName;
                        bowlingName = localPlayerName;
                    } else {
                        currentRole = UserChoice.Batting;
                        battingName = localPlayerName;
                        bowlingName = opponentName;
                    }
                    // Scoreboard layout: scoreTeamLabel names the bowling side, and scoreLabel
                    // shows the batting side with its runs and wickets, such as "ABC 0-0".
                    teamSelection.scoreTeamLabel.setText(
                            bowlingName.substring(0, 3).toUpperCase());
                    scoreText = String.format(
                            "%s %d-%d",
                            battingName.substring(0, 3).toUpperCase(),
                            runs, wickets);
                    teamSelection.scoreLabel.setText(scoreText);
                    // Cleared so that a countdown timeout no longer treats the round as a pending
                    // role choice.
                    awaitingChoice = false;
                    startBatting();
                    break;
                case codeTwo:
                    // The false flag draws the card on the opponent's side. If this is the second
                    // pick of the round, showNumberCard goes on to score the ball.
                    opponentNumber = data.getInt("opponentNumber");
                    showNumberCard(opponentNumber, false);
                    break;
                case codeThree:
                    // Warning codes mirror the timeout handling in startCountdown. 6 is the
                    // opponent's first timeout. 7 is its second while batting, so this side takes
                    // a wicket. 8 is its second while bowling, so this side scores six.
                    if (data.getInt("warning") == codeSix) {
                        showMessage("Warning for Opponent");
                        resetRound();
                    } else if (data.getInt("warning") == codeSeven) {
                        game.cheerSound.play(game.volume);
                        // Counts the ball the same way as showOutcome. The history is emptied when
                        // the ball opens a new over: with balls at 12 it clears, balls becomes 13
                        // and the label reads "2.1".
                        if (balls % 6 == 0) {
                            ballHistory.clear();
                        }
                        balls++;
                        teamSelection.overLabel.setText(String.format("%d.%d", balls / 6, balls % 6));
                        showMessage("OUT! PENALTY!");
                        wickets++;
                        // The penalty wicket is credited to this side as a bowling wicket, with
                        // the same points and achievement checks as a played wicket in
                        // showOutcome.
                        stats.C += PlayerStats.wicketPoints;
                        game.eventHandler.incrementAchievement("CgkIkPKTgsIcEAIQAg");
                        if (stats.K + stats.t >= 100) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQIQ");
                        }
                        if (balls == 1) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHQ");
                        }
                        // Three wickets in a row count as a hat-trick and reset the streak to
                        // zero, so a fourth straight wicket starts a new count at one. Scoring
                        // balls and the code 8 penalty also reset it.
                        consecutiveWickets++;
                        if (consecutiveWickets == 3) {
                            stats.s++;
                            stats.C += PlayerStats.hatTrickPoints;
                            consecutiveWickets = 0;
                            showMessage("It's a Hatrick!");
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQAw");
                            teamSelection.rankupFireworksLeft.start();
                            teamSelection.rankupFireworksRight.start();
                        }
                        // refreshScore may end the innings through all out, the last ball or, in
                        // the second innings, a reached target.
                        refreshScore();
                        resetRound();
                    } else if (data.getInt("warning") == codeEight) {
                        game.booSound.play(game.volume);
                        consecutiveWickets = 0;
                        if (balls % 6 == 0) {
                            ballHistory.clear();
                        }
                        balls++;
                        teamSelection.overLabel.setText(String.format("%d.%d", balls / 6, balls % 6));
                        showMessage("6 RUNS! PENALTY");
                        // The penalty six goes straight to runs without an entry in ballHistory,
                        // so the best-over sum does not include it.
                        runs += 6;
                        refreshScore();
                        resetRound();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // TeamSelectionScreen must load its visuals and textures before the stage is built on its
        // viewport and its widgets are added.
        teamSelection.loadVisuals();
        teamSelection.loadTextures();
        stage = new Stage(teamSelection.viewport);
        Gdx.input.setInputProcessor(stage);
        // Catching BACK keeps the system back key from leaving the app mid-match.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        positions = new LayoutPositions(game);

        // toss options for the overlay
        tossOptions = new String[]{"EVEN", "ODD"};

        // initial countdown length
        countdown = 5;

        // short timer until toss result is revealed
        longTimer = false;

        // the toss is not settled yet
        tossDone = false;

        // assume the user has not made a selection
        selectedNumber = codeZero;

        // likewise for the opponent
        opponentNumber = 0;

        // assume that the match isn't over
        gameEnding = false;

        // the match starts in the first innings
        secondInnings = false;

        // no timeout warning has been given yet
        warningGiven = false;

        // Guards the end-of-match screenshot so it is taken once per screen.
        picSaved = false;

        // load the player's stats from the local preferences
        // The stored stats are the encoded JSON that saveMatchStats writes under the same key.
        String statsJson = HandCricketGame.decodeKey(game.prefs.getString(game.pqrKey));
        // Must match the shape saveMatchStats writes, since both read and write PlayerStats as
        // plain JSON output.
        Json json = new Json(JsonWriter.OutputType.json);
        stats = json.fromJson(PlayerStats.class, statsJson);
        localPlayerName = stats.userName;
        // start with a default opponent before receiving actual data from the server
        opponentName = "SACHIN";

        // initialise counters to zero
        balls = 0;
        wickets = 0;
        runs = 0;

        // each innings has 3 wickets and 3 overs
        maxWickets = 3;
        // 18 balls make three overs of six; refreshScore and showOutcome test this limit with
        // balls == maxBalls.
        maxBalls = 18;
        runRate = 0;

        // The target score for this match
        target = 0;

        // default batting team for dummy variable
        bowlingName = "SACHIN";
        battingName = "SACHIN";
        // Placeholder text, replaced when a role is chosen. Unlike later updates, it is not
        // upper-cased.
        scoreText = String.format("%s %d-%d", battingName.substring(0, 3), runs, wickets);

        // this is set to true when the game start callback is received
        opponentJoined = false;

        // flag to signal that the opponent's name has been loaded
        opponentNameLoaded = false;

        // the toss is not computerised by default
        isRandomToss = false;

        // a value for the toss, to be updated when the user receives the data from the server
        opponentToss = 0;

        // default toss result
        randomToss = 1;

        // set when a number is picked, cleared on each new round
        turnLocked = false;

        // results stay on screen for a while before the next round
        animate = true;

        // Baseline for the rank-up check in resetRound, which announces a rise only after the
        // toss.
        rank = computeRank();

        ballHistory = new ArrayList<>();

        // Create a manager for tweening
        actions = new TweenManager();

        // Register accessors for tweened objects
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.registerAccessor(TextButton.class, new TextButtonAccessor());
        Tween.registerAccessor(ImageButton.class, new ImageButtonAccessor());
        Tween.registerAccessor(Image.class, new ImagePositionAccessor());
        Tween.registerAccessor(Table.class, new TableAccessor());

        //set the screen as callback
        MultiplayerClient.getInstance().callback = this;

        teamSelection.searchingTextLabel.setText(PlayerStats.currentUserName.toUpperCase());

        playerPicLoader = new RemoteImageScreen();
        opponentPicLoader = new RemoteImageScreen();

        // add all actors before starting the animations
        stage.addActor(teamSelection.countdownTossImage);
        stage.addActor(teamSelection.oddButton);
        stage.addActor(teamSelection.evenButton);
        stage.addActor(teamSelection.ledScreenButton);
        stage.addActor(teamSelection.numberButton1);
        stage.addActor(teamSelection.numberButton2);
        stage.addActor(teamSelection.numberButton3);
        stage.addActor(teamSelection.numberButton4);
        stage.addActor(teamSelection.numberButton5);
        stage.addActor(teamSelection.numberButton6);
        stage.addActor(teamSelection.battingButton);
        stage.addActor(teamSelection.bowlingButton);
        stage.addActor(teamSelection.orButton);
        stage.addActor(teamSelection.batButton);
        stage.addActor(teamSelection.bowlButton);
        stage.addActor(teamSelection.scoreboardImage);
        stage.addActor(teamSelection.scoreboardGlareImage);
        stage.addActor(teamSelection.settingsButton);
        stage.addActor(teamSelection.soundButton);
        stage.addActor(teamSelection.homeButton);
        stage.addActor(teamSelection.warningImage);
        stage.addActor(teamSelection.sureLabel);
        stage.addActor(teamSelection.yesButton);
        stage.addActor(teamSelection.noButton);

        // The settings submenu and the leave confirmation stay hidden until their buttons are
        // used.
        teamSelection.settingsButton.setVisible(false);
        teamSelection.soundButton.setVisible(false);
        teamSelection.homeButton.setVisible(false);
        teamSelection.warningImage.setVisible(false);
        teamSelection.sureLabel.setVisible(false);
        teamSelection.yesButton.setVisible(false);
        teamSelection.noButton.setVisible(false);

        // Called first when the number buttons land after the toss flicker, then again whenever
        // startBatting or the second innings slides them back in.
        buttonsDoneCallback = new TweenCallback() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {

                if (i == TweenCallback.COMPLETE) {
                    stage.addActor(teamSelection.countdownNumberImage);
                    // The two sides' buttons land up to a second or so apart, so a pick that
                    // the opponent made in that time is kept through the reset.
                    int opponentPick = turnLocked ? codeZero : pendingNumbers[codeZero];
                    resetRound();
                    // resetRound clears both slots, so the opponent's early pick is put back into
                    // slot 0. When this side has already picked, turnLocked is true and slot 0 is
                    // left at zero instead.
                    pendingNumbers[codeZero] = opponentPick;
                    // During the toss it prompts for the parity this side needs and arms
                    // exitPending. A toss timeout in startCountdown then ends the match as a loss.
                    if (!tossDone) {
                        showMessage(String.format("Get an %s sum to win the toss",
                                tossOptions[tossChoice]));
                        exitPending = true;
                    }
                    // The offsets place the timer digits inside the countdown board; the toss
                    // stage uses different offsets on countdownTossImage.
                    teamSelection.timerLabel.setPosition(
                            teamSelection.countdownNumberImage.getX() + 63,
                            teamSelection.countdownNumberImage.getY() + 65);
                }
            }
        };

        // Runs when the even button finishes its release bounce. Both toss buttons drop to the
        // footer after a second, and the number buttons slide in with buttonsDoneCallback on the
        // last one.
        TweenCallback numberTweenDone = new TweenCallback() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (i == TweenCallback.COMPLETE) {

                    Tween.to(teamSelection.oddButton, 0, 1)
                    .target(positions.footerLeft.y)
                    .delay(1)
                    .start(actions);

                    Tween.to(teamSelection.evenButton, 0, 1)
                    .target(positions.footerRight.y)
                    .delay(1)
                    .start(actions);

                    // Read by the next resetRound, which sets the countdown to 10 while this is
                    // true. showOutcome clears it once the toss sum is known.
                    longTimer = true;
                    slideButtons(
                            positions.centerMarker.y,
                            positions.helpAnchor.y,
                            positions.numberRowA.y,
                            true);
                }
            }
        };
        // Runs when the toss board reaches the centre. The timer label moves onto it, the toss
        // buttons settle at the bottom, and sparkles start; render keeps the sparkles following
        // the buttons.
        TweenCallback bottomTweenDone = new TweenCallback() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (i == TweenCallback.COMPLETE) {
                    teamSelection.timerLabel.setPosition(teamSelection.countdownTossImage.getX() + 53,
                            teamSelection.countdownTossImage.getY() + 80);

                    Tween.to(teamSelection.oddButton, 0, 0.5f)
                    .target(positions.bottomLeft.y)
                    .start(actions);

                    Tween.to(teamSelection.evenButton, 0, 0.5f)
                    .target(positions.bottomRight.y)
                    .start(actions);

                    teamSelection.tossSparklesFirst.start();
                    teamSelection.tossSparklesSecond.start();
                }
            }
        };
        // Runs when the opponent's picture slides out after the 8-second stats display, starting
        // the toss sequence.
        TweenCallback mainTweenDone = new TweenCallback() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (i == TweenCallback.COMPLETE) {
                    // Seeded from the clock, so each toss gives a fresh draw.
                    Random toss = new Random(System.currentTimeMillis());
                    // Three ones and three zeros, so each parity comes up with equal chance. The
                    // opponent is sent the other value, so the two screens back opposite parities
                    // and exactly one wins for any sum. For example, randomToss 1 backs ODD here
                    // and EVEN is sent; a sum of 7 gives 7 % 2 = 1, a win for this side.
                    final int[] choices = {1, 0, 0, 0, 1, 1};
                    if (isRandomToss) {
                        randomToss = choices[toss.nextInt(choices.length)];
                        if (randomToss == 1) {
                            sendChoice(0, 0);
                        } else {
                            sendChoice(1, 0);
                        }
                    }

                    // bring the button up a little during release
                    Tween.set(teamSelection.oddButton, 0)
                    .target(positions.bottomLeft.y - 10)
                    .start(actions);
                    // Together with the Tween.set just before it, the odd button snaps 10 units
                    // below its bottom position and springs 10 above it in 0.08 seconds.
                    Tween.to(teamSelection.oddButton, 0, 0.08f)
                    .target(positions.bottomLeft.y + 10)
                    .build().start(actions);

                    Tween.set(teamSelection.evenButton, 0)
                    .target(positions.bottomRight.y - 10)
                    .start(actions);
                    // The even button's bounce carries numberTweenDone, so the number buttons
                    // start moving only once the toss buttons have settled.
                    Tween evenRelease = Tween.to(teamSelection.evenButton, 0, 0.08f)
                    .target(positions.bottomRight.y + 10)
                    .build();
                    evenRelease.setCallback(numberTweenDone);
                    evenRelease.start(actions);

                    // The toss board's arrival triggers bottomTweenDone.
                    Tween tossLabelIn = Tween.to(teamSelection.countdownTossImage, 0, 0.2f)
                    .target(positions.centerOverlay.y);
                    tossLabelIn.setCallback(bottomTweenDone);
                    tossLabelIn.start(actions);
                    // resetRound clears the global Timer, so it has to run before the flicker task
                    // below is scheduled. Otherwise the flicker would be cancelled at once.
                    resetRound();

                    // Flickers the parity labels. The task runs 31 times, 0.08 s apart (repeat
                    // count 30 plus the first run), 2.4 s in all, so it ends before the number
                    // buttons land (3.08 s), whose resetRound clears the Timer. The first 30 runs
                    // alternate tossChoice through time % 2; the last run, with time at 0, settles
                    // on the real toss value.
                    Timer.schedule(new Task() {
                        int time = 30;

                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void run() {
                            if (time > 0) {
                                time--;
                                tossChoice = time % tossOptions.length;
                                teamSelection.oddButton.setText(tossOptions[tossChoice]);
                                // evenButton always shows the opposite label of oddButton, so the
                                // pair reads either ODD/EVEN or EVEN/ODD.
                                if (tossChoice == 1) {
                                    teamSelection.evenButton.setText("EVEN");
                                } else {
                                    teamSelection.evenButton.setText("ODD");
                                }
                            } else {
                                // A random toss uses this side's own draw; otherwise the parity
                                // the opponent sent, stored in opponentToss, decides.
                                if (isRandomToss) {
                                    tossChoice = randomToss;
                                } else {
                                    tossChoice = opponentToss;
                                }
                                teamSelection.oddButton.setText(tossOptions[tossChoice]);
                                if (tossChoice == 1) {
                                    teamSelection.evenButton.setText("EVEN");
                                } else {
                                    teamSelection.evenButton.setText("ODD");
                                }
                            }
                        }
                    }, 0, 0.08f, 30);
                }
            }
        };

        // place everything at its starting position
        Tween.set(teamSelection.backgroundSprite, 0)
        .target(0)
        .start(actions);
        // Parks the stats tables and both pictures off screen at -400 and 1500 so they can slide
        // in later.
        Tween.set(teamSelection.statsTable, 0)
        .target(-400, positions.cornerTopLeft.y)
        .start(actions);
        Tween.set(teamSelection.searchingTable, 0)
        .target(1500, positions.cornerTopRightAlt.y)
        .start(actions);
        Tween.set(teamSelection.playerPicImage, 1)
        .target(-400)
        .start(actions);
        Tween.set(teamSelection.opponentPicImage, 1)
        .target(1500)
        .start(actions);
        // One second after show(), the menu music drops to half while the stadium music fades up
        // from zero. The airhorn follows a further second later.
        Timer.schedule(new Task() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                Timer.schedule(new Task() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void run() {
                        game.airhornSound.play(game.volume);

                    }
                }, 1);
                // fade the stadium music in
                Tween.to(game.currentMusic, 0, 1)
                .cast(Music.class)
                .target(game.volume / 2)
                .start(game.tweenManager);
                game.largeStadiumMusic.setVolume(0);
                game.largeStadiumMusic.play();
                Tween.to(game.largeStadiumMusic, 0, 1)
                .cast(Music.class)
                .target(game.volume)
                .start(game.tweenManager);

                // The background tween lasts 3 seconds. Its completion brings in the stats panels
                // and starts matchmaking.
                Tween initialTweenDone = Tween.to(teamSelection.backgroundSprite, 0, 3)
                .target(1);
                initialTweenDone.setCallback(new TweenCallback() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        if (i == TweenCallback.COMPLETE) {
                            stage.addActor(teamSelection.statsTable);
                            stage.addActor(teamSelection.searchingTable);
                            stage.addActor(teamSelection.playerPicImage);
                            // Each entry sums a pair of stats fields. The order fills matches,
                            // won, lost and tied, both here and on the opponent's labels, since
                            // the same array is sent in the purpose -1 message.
                            final JSONArray dataGet = new JSONArray();
                            dataGet.put(stats.o + stats.F);
                            dataGet.put(stats.p + stats.G);
                            dataGet.put(stats.q + stats.H);
                            dataGet.put(stats.r + stats.I);
                            // getInt on org.json arrays declares JSONException, so these reads
                            // need the try.
                            try {
                                teamSelection.matchesCountLabel.setText(String.format("%d",
                                        dataGet.getInt(0)));
                                teamSelection.wonCountLabel.setText(String.format("%d",
                                        dataGet.getInt(1)));
                                teamSelection.lostCountLabel.setText(String.format("%d",
                                        dataGet.getInt(2)));
                                teamSelection.tiedCountLabel.setText(String.format("%d",
                                        dataGet.getInt(3)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Over half a second, slides the local stats table and picture in and
                            // moves the searching panel to its corner spot.
                            Tween.to(teamSelection.statsTable, 0, 0.5f)
                            .target(positions.cornerTopLeft.x, positions.cornerTopLeft.y)
                            .start(actions);
                            Tween.to(teamSelection.playerPicImage, 1, 0.5f)
                            .target(positions.sideLeftMid.x)
                            .start(actions);
                            Tween.to(teamSelection.searchingTable, 0, 0.5f)
                            .target(positions.cornerTopRightAlt.x, positions.cornerTopRightAlt.y)
                            .start(actions);

                            // start the matchmaking routine at this point
                            MultiplayerClient client = MultiplayerClient.getInstance();
                            String userName = PlayerStats.currentUserName;
                            client.userName = userName;
                            System.out.println(String.format("Starting connection with username: %s",
                                    userName));
                            // The connection starts only after the panels are on screen. The poll
                            // below waits for onRoomId to set opponentJoined.
                            client.warpClient.connectWithUserName(userName);
                            // Runs 31 times, one second apart (repeat count 30). seconds drops
                            // before use, so the first run shows 29. The 30th run, 29 seconds
                            // later, reaches 0 and leaves for the mode menu unless an opponent
                            // joined first.
                            Timer.schedule(new Task() {
                                int seconds = 30;

                                @SuppressWarnings("synthetic-access")
                                @Override
                                public void run() {
                                    seconds--;
                                    teamSelection.oversLabel.setText(String.valueOf(seconds));
                                    if (opponentJoined) {
                                        // Clearing the Timer stops this poll before its next run.
                                        // The stats array goes out with purpose -1, which
                                        // onOpponentMove on the other screen reads into its
                                        // opponent labels.
                                        Timer.instance().clear();
                                        try {
                                            HandCricketGame.log("Data sent to opponent");
                                            JSONObject data = new JSONObject();
                                            data.put("purpose", codeUnset);
                                            data.put("dataGet", dataGet);
                                            MultiplayerClient.getInstance().sendMessage(data.toString());
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        // The opponent picture slides in while the searching panel
                                        // is rebuilt as an opponent stats table.
                                        stage.addActor(teamSelection.opponentPicImage);
                                        Tween.to(teamSelection.opponentPicImage, 1, 0.5f)
                                        .target(positions.sideRightMid.x)
                                        .start(actions);
                                        // Rebuilt as a header with the opponent's name plus four
                                        // label-and-count rows, mirroring the local stats table.
                                        teamSelection.searchingTable.clearChildren();
                                        teamSelection.searchingTable.background(teamSelection.playerStatsBackupDrawable);
                                        teamSelection.searchingTable.add(teamSelection.searchingLabel).colspan(2).align(Align.center).height(70);
                                        teamSelection.searchingTable.row();
                                        teamSelection.searchingTable.add(teamSelection.opponentMatchesLabel).align(Align.left).expand().padLeft(10);
                                        teamSelection.searchingTable.add(teamSelection.opponentMatchesCountLabel).align(Align.right).expand().padRight(10);
                                        teamSelection.searchingTable.row();
                                        teamSelection.searchingTable.add(teamSelection.opponentWonLabel).align(Align.left).expand().padLeft(10);
                                        teamSelection.searchingTable.add(teamSelection.opponentWonCountLabel).align(Align.right).expand().padRight(10);
                                        teamSelection.searchingTable.row();
                                        teamSelection.searchingTable.add(teamSelection.opponentLostLabel).align(Align.left).expand().padLeft(10);
                                        teamSelection.searchingTable.add(teamSelection.opponentLostCountLabel).align(Align.right).expand().padRight(10);
                                        teamSelection.searchingTable.row();
                                        teamSelection.searchingTable.add(teamSelection.opponentTiedLabel).align(Align.left).expand().padLeft(10);
                                        teamSelection.searchingTable.add(teamSelection.opponentTiedCountLabel).align(Align.right).expand().padRight(10);

                                        // After 8 seconds every panel slides back out. The
                                        // opponent picture's exit carries mainTweenDone, which
                                        // begins the toss.
                                        Timer.schedule(new Task() {
                                            @Override
                                            public void run() {
                                                Tween.to(teamSelection.statsTable, 0, 0.5f)
                                                .target(-400, positions.cornerTopLeft.y)
                                                .start(actions);

                                                Tween.to(teamSelection.playerPicImage, 1, 0.5f)
                                                .target(-400)
                                                .start(actions);
                                                Tween.to(teamSelection.searchingTable, 0, 0.5f)
                                                .target(1500, positions.cornerTopRight.y).start(actions);
                                                Tween opponentPicOut = Tween.to(teamSelection.opponentPicImage, 1, 0.5f)
                                                .target(1500);
                                                opponentPicOut.setCallback(mainTweenDone);
                                                opponentPicOut.start(actions);

                                            }
                                        }, 8);

                                    }
                                    // Reached only without an opponent, since a join clears the
                                    // Timer. The screen is disposed before the menu replaces it.
                                    if (seconds == 0) {
                                        MultiplayerClient.getInstance().disconnect();
                                        dispose();
                                        game.setScreen(new ModeMenuScreen(game));
                                    }
                                }
                            }, 0, 1.0f, 30);
                        }
                    }
                });

                initialTweenDone.start(actions);

            }
        }, 1);

        //wire up touch events for number buttons
        bindNumberButton(teamSelection.numberButton1);
        // Every number button shares the same listener logic, which reads the number from the
        // button's label.
        bindNumberButton(teamSelection.numberButton2);
        bindNumberButton(teamSelection.numberButton3);
        bindNumberButton(teamSelection.numberButton4);
        bindNumberButton(teamSelection.numberButton5);
        bindNumberButton(teamSelection.numberButton6);
        // Add listeners to role buttons
        teamSelection.battingButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                // Batting and bat set the same state. Both send decision 4, which the opponent's
                // onOpponentMove reads as this side batting.
                game.buttonPressSound.play(game.volume);
                currentRole = UserChoice.Batting;
                // reflect the user's choice on scoreboard
                battingName = localPlayerName;
                bowlingName = opponentName;
                teamSelection.scoreTeamLabel.setText(bowlingName.toUpperCase().substring(0, 3));
                scoreText = String.format(
                        "%s %d-%d",
                        battingName.substring(0, 3).toUpperCase(),
                        runs, wickets);
                teamSelection.scoreLabel.setText(scoreText);

                // Transmit the user's role to the opponent
                sendChoice(4, 1);
                // startBatting resets the round, and its countdown starts only after a 3-second
                // pause. Clearing awaitingChoice just after still comes before any timeout check.
                startBatting();
                awaitingChoice = false;
            }
        });

        // Bowling and bowl send decision 5. The opponent reads it as a value other than 4, which
        // makes it bat.
        teamSelection.bowlingButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                game.buttonPressSound.play(game.volume);
                currentRole = UserChoice.Bowling;
                battingName = opponentName;
                bowlingName = localPlayerName;
                teamSelection.scoreTeamLabel.setText(bowlingName.substring(0, 3).toUpperCase());
                scoreText = String.format(
                        "%s %d-%d",
                        battingName.substring(0, 3).toUpperCase(),
                        runs, wickets);
                teamSelection.scoreLabel.setText(scoreText);

                sendChoice(5, 1);
                startBatting();
                awaitingChoice = false;
            }
        });

        teamSelection.batButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                game.buttonPressSound.play(game.volume);
                currentRole = UserChoice.Batting;
                battingName = localPlayerName;
                bowlingName = opponentName;
                teamSelection.scoreTeamLabel.setText(bowlingName.toUpperCase().substring(0, 3));
                scoreText = String.format(
                        "%s %d-%d",
                        battingName.substring(0, 3).toUpperCase(),
                        runs, wickets);
                teamSelection.scoreLabel.setText(scoreText);

                sendChoice(4, 1);
                startBatting();
                awaitingChoice = false;
            }
        });

        teamSelection.bowlButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                game.buttonPressSound.play(game.volume);
                currentRole = UserChoice.Bowling;
                battingName = opponentName;
                bowlingName = localPlayerName;
                teamSelection.scoreTeamLabel.setText(bowlingName.substring(0, 3).toUpperCase());
                scoreText = String.format(
                        "%s %d-%d",
                        battingName.substring(0, 3).toUpperCase(),
                        runs, wickets);
                teamSelection.scoreLabel.setText(scoreText);

                sendChoice(5, 1);
                startBatting();
                awaitingChoice = false;
            }
        });

        teamSelection.settingsButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                // Checking settings pauses the global Timer, freezing the pick countdown and
                // pending round tasks while the menu is open. Unchecking resumes them.
                if (teamSelection.settingsButton.isChecked()) {
                    Timer.instance().stop();
                    teamSelection.soundButton.setVisible(true);
                    teamSelection.homeButton.setVisible(true);
                    menuOpen = true;
                } else {
                    Timer.instance().start();
                    teamSelection.soundButton.setVisible(false);
                    teamSelection.homeButton.setVisible(false);
                    menuOpen = false;
                }
            }
        });

        // The sound toggle starts checked unless the volume is already zero.
        if (game.volume == 0) {
            teamSelection.soundButton.setChecked(false);
        } else {
            teamSelection.soundButton.setChecked(true);
        }
        teamSelection.soundButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                HandCricketGame.log("Sound ON? : " + teamSelection.soundButton.isChecked());
                if (teamSelection.soundButton.isChecked()) {
                    game.profileHandler.showToast("Sound is ON");
                    // Turning sound back on restores the volume saved under game.volumeKey.
                    game.volume = game.prefs.getFloat(game.volumeKey);
                    game.buttonPressSound.play(game.volume);
                } else {
                    game.profileHandler.showToast("Sound is OFF");
                    // Every sound call in this screen passes game.volume, so zero mutes them all.
                    // Only the current music's volume is also set directly below.
                    game.volume = 0;
                }
                game.currentMusic.setVolume(game.volume);
            }
        });

        teamSelection.homeButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                // Shows the leave confirmation. Every stage actor, yes and no included, is made
                // untouchable first, then only yes and no are enabled again.
                teamSelection.warningImage.setVisible(true);
                teamSelection.sureLabel.setVisible(true);
                teamSelection.yesButton.setVisible(true);
                teamSelection.noButton.setVisible(true);

                // disable touch on actors behind
                for (Actor actor : stage.getActors()) {
                    actor.setTouchable(Touchable.disabled);
                }

                // enable touch only on buttons on the menu
                teamSelection.yesButton.setTouchable(Touchable.enabled);
                teamSelection.noButton.setTouchable(Touchable.enabled);
            }
        });

        teamSelection.yesButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                // Confirming leaves the match as a loss, hiding the menus before the end-of-match
                // sequence.
                game.buttonPressSound.play(game.volume);

                teamSelection.warningImage.setVisible(false);
                teamSelection.sureLabel.setVisible(false);
                teamSelection.yesButton.setVisible(false);
                teamSelection.noButton.setVisible(false);
                teamSelection.soundButton.setVisible(false);
                teamSelection.homeButton.setVisible(false);

                showMessage("MATCH ABANDONED");
                teamSelection.timerLabel.remove();
                // Setting secondInnings makes finishRound take the end-of-match path even during
                // the first innings. resultType 10 is saved as the lossPoints case.
                secondInnings = roundOver = matchOver = true;
                game.booSound.play(game.volume);
                resultType = 10;
                // The Timer may still be stopped by the settings menu, and finishRound's save and
                // exit tasks need it running.
                Timer.instance().start();
                finishRound();

            }
        });

        teamSelection.noButton.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                teamSelection.warningImage.setVisible(false);
                teamSelection.sureLabel.setVisible(false);
                teamSelection.yesButton.setVisible(false);
                teamSelection.noButton.setVisible(false);

                // Cancelling makes every actor touchable again, then relocks the number buttons if
                // this side has already picked.
                for (Actor actor : stage.getActors()) {
                    actor.setTouchable(Touchable.enabled);
                }
                // a number already picked this round stays locked
                if (turnLocked) setNumberButtonsTouchable(false);
            }
        });

    }

    /**
     * Each frame advances the screen tweens and polls the name and picture flags set by callbacks.
     * It then draws the background and particle effects with the game's batch, and the stage on
     * top.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        teamSelection.camera.update();

        actions.update(delta);

        if (opponentJoined && !opponentNameLoaded) {

            // The name is copied once it is available; until then the label stays blank.
            // opponentNameLoaded stops further copying.
            if (PlayerStats.opponentName != null) {
                opponentName = PlayerStats.opponentName;
                teamSelection.searchingLabel.setText(opponentName.toUpperCase());
                opponentNameLoaded = true;
            } else {
                teamSelection.searchingLabel.setText("");
            }
        }

        if (opponentPicReady) {
            // The flag stays set, and the sprite is checked again each frame, until the loader has
            // a sprite.
            opponentPic = opponentPicLoader.sprite;
            if (opponentPic != null) {
                HandCricketGame.log("Downloadopponentpic got");

                // fit the picture to its image slot
                opponentPic.setSize(teamSelection.opponentPicImage.getPrefWidth(),
                        teamSelection.opponentPicImage.getPrefHeight());
                teamSelection.opponentPicImage.setDrawable(new SpriteDrawable(opponentPic));
                opponentPicReady = false;
            }
        }
        if (pendingPlayerPic) {
            // One-shot request: the flag is cleared before the lookup starts, so each time it is
            // raised the player's picture is fetched once.
            pendingPlayerPic = false;
            game.app42Service.buildUploadService().getFileByName(PlayerStats.currentUserName, new App42CallBack() {
                @SuppressWarnings("synthetic-access")
                @Override
                public void onSuccess(Object o) {
                    Upload upload = (Upload) o;
                    for (Upload.File file : upload.getFileList()) {
                        RemoteImageScreen.imageUrl = file.getUrl();
                        HandCricketGame.log("Player Pic url: " + RemoteImageScreen.imageUrl);
                    }
                    playerPicLoader.create();
                    playerPicReady = true;
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                }
            });

        }
        if (playerPicReady) {
            // Once the sprite exists, it is shown in the player slot and written to
            // game.profilePicFile as a PNG.
            playerPic = playerPicLoader.sprite;
            if (playerPic != null) {
                HandCricketGame.log("Downloadplayerpic got");

                // fit the picture to its image slot
                playerPic.setSize(teamSelection.playerPicImage.getPrefWidth(),
                        teamSelection.playerPicImage.getPrefHeight());
                teamSelection.playerPicImage.setDrawable(new SpriteDrawable(playerPic));

                Texture pic = playerPic.getTexture();
                // consumePixmap requires prepared texture data, so the data is prepared first when
                // needed.
                if (!pic.getTextureData().isPrepared()) {
                    pic.getTextureData().prepare();
                }
                Pixmap pixmap = pic.getTextureData().consumePixmap();

                try {
                    // write the player picture to a file
                    PNG pixWriter = new PixmapIO.PNG();
                    // 9 is the strongest deflate level. With FlipY off, the rows are written in
                    // the pixmap's own order.
                    pixWriter.setCompression(9);
                    pixWriter.setFlipY(false);
                    pixWriter.write(game.profilePicFile, pixmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Logs and clears the flag even when the write failed, so the save is not retried
                // each frame.
                HandCricketGame.log("Cropped picture saved as file");
                playerPicReady = false;
            }
        }

        //render the background
        game.batch.setProjectionMatrix(teamSelection.camera.combined);
        // tell the SpriteBatch to render in the
        // coordinate system specified by the camera.
        game.batch.begin();
        teamSelection.backgroundSprite.draw(game.batch);

        // keep the sparkles on the toss buttons
        if (!teamSelection.tossSparklesFirst.isComplete()) {
            // While each sparkle effect runs, it follows its toss button, centred across and a
            // quarter of the way up.
            teamSelection.tossSparklesFirst.setPosition(
                    teamSelection.oddButton.getX() + (teamSelection.oddButton.getWidth() / 2),
                    teamSelection.oddButton.getY() + (teamSelection.oddButton.getHeight() / 4));
        }
        if (!teamSelection.tossSparklesSecond.isComplete()) {
            teamSelection.tossSparklesSecond.setPosition(
                    teamSelection.evenButton.getX() + (teamSelection.evenButton.getWidth() / 2),
                    teamSelection.evenButton.getY() + (teamSelection.evenButton.getHeight() / 4));
        }

        teamSelection.tossSparklesFirst.draw(game.batch, delta);
        teamSelection.tossSparklesSecond.draw(game.batch, delta);
        teamSelection.victoryFirecrackerLeft.draw(game.batch, delta);
        teamSelection.victoryFirecrackerRight.draw(game.batch, delta);
        teamSelection.rankupFireworksLeft.draw(game.batch, delta);
        teamSelection.rankupFireworksRight.draw(game.batch, delta);

        // The batch is ended before the stage acts and draws, since the stage draws with its own
        // batch.
        game.batch.end();

        // update the stage
        stage.act(delta);

        // render the stage
        stage.draw();
    }

    // counts down the time for a pick and handles timeouts
    private void startCountdown() {

        // Shows the countdown for each round and handles what a timeout means at each stage: the
        // toss, the role choice or play.
        stage.addActor(teamSelection.timerLabel);

        // Create a timer for displaying a countdown
        Timer.schedule(new Task() {

            // Scheduled to start at once with 10 repeats, so it runs 11 times, one second apart.
            // With countdown 10, the runs show 10 to 1 and the 11th is the timeout; with 5, the
            // sixth run times out. resetRound clears the Timer on most timeout paths, which ends
            // this task.
            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {

                // Ticks only while time is left. A pick made before zero sets turnLocked, so the
                // timeout branch below does nothing for that round.
                if (countdown > 0) {
                    teamSelection.timerLabel.setText(String.valueOf(countdown));
                    countdown--;
                } else if (!turnLocked) {
                    // time is up: lock the number buttons
                    setNumberButtonsTouchable(false);

                    // After the toss, a timeout either passes the role choice across or penalises
                    // a missing pick. Before it, the toss pick itself times out.
                    if (tossDone) {
                        if (awaitingChoice) {
                            // When both countdowns expire, each screen flips wonToss. The side
                            // that held the choice hides its role buttons and the waiting side
                            // gains them, so the decision passes to the opponent.
                            if (wonToss) {
                                wonToss = false;
                                showMessage("Time out! Wait for opponent's decision");

                                // disable buttons
                                teamSelection.battingButton.setTouchable(Touchable.disabled);
                                teamSelection.bowlingButton.setTouchable(Touchable.disabled);
                                teamSelection.batButton.setTouchable(Touchable.disabled);
                                teamSelection.bowlButton.setTouchable(Touchable.disabled);
                                Tween.to(teamSelection.battingButton, 0, 1)
                                        .target(-200)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.bowlingButton, 0, 1)
                                        .target(1400)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.orButton, 0, 1)
                                        .target(-200)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.batButton, 0, 1)
                                        .target(-200)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.bowlButton, 0, 1)
                                        .target(-200)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.ledScreenButton, 0, 1)
                                        .target(positions.helpAnchor.y)
                                        .delay(1).start(actions);
                            } else {
                                wonToss = true;
                                showMessage("Time out! Choose your decision");

                                // enable buttons
                                teamSelection.battingButton.setTouchable(Touchable.enabled);
                                teamSelection.bowlingButton.setTouchable(Touchable.enabled);
                                teamSelection.batButton.setTouchable(Touchable.enabled);
                                teamSelection.bowlButton.setTouchable(Touchable.enabled);
                                Tween.to(teamSelection.battingButton, 0, 1)
                                        .target(positions.midRowA.x)
                                        .delay(1)
                                        .start(actions);
                                Tween.to(teamSelection.bowlingButton, 0, 1)
                                        .target(positions.midRowB.x)
                                        .delay(1)
                                        .start(actions);
                                Tween.to(teamSelection.orButton, 0, 1)
                                        .target(positions.midRowC.y)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.batButton, 0, 1)
                                        .target(positions.midRowD.y)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.bowlButton, 0, 1)
                                        .target(positions.midRowE.y)
                                        .delay(1).start(actions);
                                Tween.to(teamSelection.ledScreenButton, 0, 1)
                                        .target(positions.helpAnchor.y)
                                        .delay(1).start(actions);
                            }
                            // Restarts the countdown for whoever now holds the choice.
                            resetRound();
                        } else if (!gameEnding) {
                            // The first timeout is a warning, sent as code 6. warningGiven is
                            // cleared whenever this side picks a number, so only two timeouts in a
                            // row draw a penalty.
                            if (!warningGiven) {
                                warningGiven = true;
                                showMessage("Time out! Last warning!");
                                sendChoice(codeSix, 3);
                            } else {
                                // second timeout: penalise the player; the ball counts, as it
                                // does on the opponent's side for codes 7 and 8
                                if (balls % 6 == 0) {
                                    ballHistory.clear();
                                }
                                // Counts the ball the same way as a played ball, clearing the over
                                // history when a new over starts.
                                balls++;
                                teamSelection.overLabel.setText(String.format("%d.%d", balls / 6, balls % 6));
                                // When batting, the penalty is a wicket, with the same reset of
                                // runsSinceOut and the milestone flags as a played wicket. When
                                // bowling, it is six runs to the opponent. Codes 7 and 8 let the
                                // other screen record the matching event.
                                if (currentRole == UserChoice.Batting) {
                                    ballHistory.add(codeZero);
                                    if (balls == 1) {
                                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGg");
                                    } else if (runsSinceOut == 0) {
                                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGQ");
                                    }
                                    runsSinceOut = 0;
                                    thirtyRunsReached = false;
                                    fiftyRunsReached = false;
                                    wickets++;
                                    showMessage("Out! Penalty!");
                                    game.booSound.play(game.volume);
                                    sendChoice(codeSeven, 3);
                                } else {
                                    runs += codeSix;
                                    showMessage("6 runs! Penalty");
                                    game.cheerSound.play(game.volume);
                                    sendChoice(codeEight, 3);
                                }
                                // refreshScore can end the innings after the penalty.
                                refreshScore();
                                // After a penalty, the next timeout is a warning again.
                                warningGiven = false;
                            }
                            resetRound();

                        }
                    } else {

                        // Before the toss is settled, a timeout slides the toss board off and
                        // removes the timer.
                        Tween.to(teamSelection.countdownTossImage, 0, 1)
                        .target(-200)
                        .start(actions);

                        teamSelection.timerLabel.remove();

                        // exitPending is armed only after the parity prompt, and roundOver keeps
                        // this from running once the match has ended another way. The timed-out
                        // side loses with resultType 10.
                        if (exitPending && !roundOver) {

                            Tween.to(teamSelection.oddButton, 0, 1)
                            .target(900)
                            .delay(1).start(actions);

                            Tween.to(teamSelection.evenButton, 0, 1)
                            .target(900)
                            .delay(1).start(actions);

                            exitPending = false;
                            showMessage("EXITING MATCH");
                            // Marks the match over and forces the end-of-match path in
                            // finishRound.
                            matchOver = secondInnings = roundOver = true;
                            game.booSound.play(game.volume);
                            resultType = 10;
                            finishRound();
                        }

                    }
                }
            }
        }, 0, 1, 10);

    }

    // updates the score, target and victory status
    private void refreshScore() {

        // update the score at the top
        scoreText = String.format("%s %d-%d",
                battingName.substring(0, 3).toUpperCase(),
                runs, wickets);
        // Used after penalties, which do not pass through showOutcome. Recomputes the score, the
        // best over, the run rate or target, and every way the innings can end.
        teamSelection.scoreLabel.setText(scoreText);

        // keep the best over score
        int playerScore = 0;
        // Sums the current over; for example, 4, 6, 0 and 2 give 12, which replaces stats.E only
        // when larger.
        for (int entry : ballHistory) {
            playerScore += entry;
        }
        if (playerScore > stats.E) {
            stats.E = playerScore;
        }

        // update the target
        if (!secondInnings) {
            // Every caller increments balls first, so it is at least 1 here. For example, 14 runs
            // off 8 balls gives 14 * 6 / 8 = 10.50.
            runRate = runs * 6f / balls;
            teamSelection.runRateLabel.setText(String.format("RR %.2f", runRate));
        } else {
            runRate = target;
            teamSelection.runRateLabel.setText(String.format("Target %d", (int) runRate));

            // Reaching the target in the second innings ends the match.
            if (runs >= target) {
                endInnings();
            }

        }

        // if everyone was dismissed, end the innings
        if (wickets == maxWickets) {
            // In the first innings, endInnings resets wickets and balls, so the next check sees 0.
            // In the second, it sets gameEnding, which blocks the last-ball check.
            showMessage("ALL OUT!");
            endInnings();
        }

        // a penalty on the last ball ends the innings, as a played last ball does in showOutcome
        if (balls == maxBalls && !gameEnding) {
            // The gameEnding test keeps a match that has just ended from ending again here.
            showMessage("Innings Over");
            endInnings();
        }
    }

    // animates the card for a number
    private void showNumberCard(int number, boolean thisPlayer) {

        // Sets the hand card for the number, on the left image for this side or the right image
        // for the opponent. Each value has its own slot position, and the pairing logic below runs
        // for every call.
        switch (number) {

            case codeOne:
                if (thisPlayer) {
                    teamSelection.handImageLeft.setDrawable(teamSelection.handOneDrawable);
                    teamSelection.handImageLeft.setSize(teamSelection.handOneDrawable.getMinWidth(),
                            teamSelection.handOneDrawable.getMinHeight());
                    teamSelection.handImageLeft.setPosition(positions.leftRowA.x, positions.leftRowA.y);
                } else {
                    teamSelection.handImageRight.setDrawable(teamSelection.handOneDrawable);
                    teamSelection.handImageRight.setSize(teamSelection.handOneDrawable.getMinWidth(),
                            teamSelection.handOneDrawable.getMinHeight());
                    teamSelection.handImageRight.setPosition(positions.rightRowA.x, positions.rightRowA.y);
                }
                break;
            case codeTwo:
                if (thisPlayer) {
                    teamSelection.handImageLeft.setDrawable(teamSelection.handTwoDrawable);
                    teamSelection.handImageLeft.setSize(teamSelection.handTwoDrawable.getMinWidth(),
                            teamSelection.handTwoDrawable.getMinHeight());
                    teamSelection.handImageLeft.setPosition(positions.leftRowB.x, positions.leftRowB.y);
                } else {
                    teamSelection.handImageRight.setDrawable(teamSelection.handTwoDrawable);
                    teamSelection.handImageRight.setSize(teamSelection.handTwoDrawable.getMinWidth(),
                            teamSelection.handTwoDrawable.getMinHeight());
                    teamSelection.handImageRight.setPosition(positions.rightRowB.x, positions.rightRowB.y);
                }
                break;
            case codeThree:
                if (thisPlayer) {
                    teamSelection.handImageLeft.setDrawable(teamSelection.handThreeDrawable);
                    teamSelection.handImageLeft.setSize(teamSelection.handThreeDrawable.getMinWidth(),
                            teamSelection.handThreeDrawable.getMinHeight());
                    teamSelection.handImageLeft.setPosition(positions.leftRowC.x, positions.leftRowC.y);
                } else {
                    teamSelection.handImageRight.setDrawable(teamSelection.handThreeDrawable);
                    teamSelection.handImageRight.setSize(teamSelection.handThreeDrawable.getMinWidth(),
                            teamSelection.handThreeDrawable.getMinHeight());
                    teamSelection.handImageRight.setPosition(positions.rightRowC.x, positions.rightRowC.y);
                }
                break;
            case codeFour:
                if (thisPlayer) {
                    teamSelection.handImageLeft.setDrawable(teamSelection.handFourDrawable);
                    teamSelection.handImageLeft.setSize(teamSelection.handFourDrawable.getMinWidth(),
                            teamSelection.handFourDrawable.getMinHeight());
                    teamSelection.handImageLeft.setPosition(positions.leftRowD.x, positions.leftRowD.y);
                } else {
                    teamSelection.handImageRight.setDrawable(teamSelection.handFourDrawable);
                    teamSelection.handImageRight.setSize(teamSelection.handFourDrawable.getMinWidth(),
                            teamSelection.handFourDrawable.getMinHeight());
                    teamSelection.handImageRight.setPosition(positions.rightRowD.x, positions.rightRowD.y);
                }
                break;
            case codeFive:
                if (thisPlayer) {
                    teamSelection.handImageLeft.setDrawable(teamSelection.handFiveDrawable);
                    teamSelection.handImageLeft.setSize(teamSelection.handFiveDrawable.getMinWidth(),
                            teamSelection.handFiveDrawable.getMinHeight());
                    teamSelection.handImageLeft.setPosition(positions.leftRowE.x, positions.leftRowE.y);
                } else {
                    teamSelection.handImageRight.setDrawable(teamSelection.handFiveDrawable);
                    teamSelection.handImageRight.setSize(teamSelection.handFiveDrawable.getMinWidth(),
                            teamSelection.handFiveDrawable.getMinHeight());
                    teamSelection.handImageRight.setPosition(positions.rightRowE.x, positions.rightRowE.y);
                }
                break;
            case codeSix:
                if (thisPlayer) {
                    teamSelection.handImageLeft.setDrawable(teamSelection.handSixDrawable);
                    teamSelection.handImageLeft.setSize(teamSelection.handSixDrawable.getMinWidth(),
                            teamSelection.handSixDrawable.getMinHeight());
                    teamSelection.handImageLeft.setPosition(positions.leftRowF.x, positions.leftRowF.y);
                } else {
                    teamSelection.handImageRight.setDrawable(teamSelection.handSixDrawable);
                    teamSelection.handImageRight.setSize(teamSelection.handSixDrawable.getMinWidth(),
                            teamSelection.handSixDrawable.getMinHeight());
                    teamSelection.handImageRight.setPosition(positions.rightRowF.x,
                            positions.rightRowF.y);
                }
                break;
            default:
                // Only 1 to 6 are drawn. With assertions disabled, another value changes no image
                // but still counts as a pick below.
                assert false;
                break;
        }

        // The first pick of the round is only stored. When it is this side's pick, it is also sent
        // so the opponent's screen records it.
        if (pendingNumbers[codeZero] == codeZero) {
            HandCricketGame.log("First number received");
            pendingNumbers[codeZero] = number;
            if (thisPlayer) {
                sendChoice(number, 2);
            }
        } else {
            // The second pick completes the pair. This side's number is still sent first, so the
            // opponent receives it before the local cards are scored.
            if (thisPlayer) {
                sendChoice(number, 2);
            }
            HandCricketGame.log("Second number received");
            pendingNumbers[1] = number;

            // display the animated cards
            stage.addActor(teamSelection.handImageLeft);
            // Both hand cards join the stage only once the pair is complete, so neither side sees
            // the other's number early.
            stage.addActor(teamSelection.handImageRight);

            // Before the toss is settled (tossDone false) the card shows the sum of both picks, 2
            // to 12. In play it shows the batter's number: the local pick when batting, the
            // opponent's when bowling.
            if (!tossDone) {
                // the toss result is the sum of both numbers
                showOutcome(selectedNumber + opponentNumber);
            } else if (currentRole == UserChoice.Batting) {
                // The batting side's number is scored: this side's pick when batting, the
                // opponent's when bowling.
                showOutcome(selectedNumber);
            } else {
                showOutcome(opponentNumber);
            }

            // play the bat sound as both cards come in
            game.batSwishSound.play(game.volume);

            // slide the hand cards in
            Tween.to(teamSelection.handImageRight, 1, 0.2f)
                    .target(teamSelection.handImageRight.getX())
                    .start(actions);
            // The hand cards tween their type 1 value toward the X already set for their slot.
            Tween.to(teamSelection.handImageLeft, 1, 0.2f)
                    .target(teamSelection.handImageLeft.getX())
                    .start(actions);
            // Clearing both slots readies the buffer for the next round.
            pendingNumbers[1] = codeZero;
            pendingNumbers[0] = codeZero;
        }
    }

    // determines the layout for the result display
    private void showOutcome(int number) {

        // Digits 1 to 9 use zeroImageLeft at one marker per digit. 10 to 12 also use
        // zeroImageRight for the tens digit 1. Each image's final Y is read after the switch, and
        // the image starts lower so it can slide up.
        switch (number) {

            case codeOne: //1
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberOneDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberOneDrawable.getMinWidth(),
                        teamSelection.numberOneDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarker.x,
                        positions.batterMarker.y);
                break;
            case codeTwo: //2
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberTwoDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberTwoDrawable.getMinWidth(),
                        teamSelection.numberTwoDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerA.x,
                        positions.batterMarkerA.y);
                break;
            case codeThree: //3
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberThreeDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberThreeDrawable.getMinWidth(),
                        teamSelection.numberThreeDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerB.x,
                        positions.batterMarkerB.y);
                break;
            case codeFour: //4
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberFourDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberFourDrawable.getMinWidth(),
                        teamSelection.numberFourDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerC.x,
                        positions.batterMarkerC.y);
                break;
            case codeFive: //5
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberFiveDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberFiveDrawable.getMinWidth(),
                        teamSelection.numberFiveDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerD.x,
                        positions.batterMarkerD.y);
                break;
            case codeSix: //6
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberSixDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberSixDrawable.getMinWidth(),
                        teamSelection.numberSixDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerE.x,
                        positions.batterMarkerE.y);
                break;
            case codeSeven: //7
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberSevenDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberSevenDrawable.getMinWidth(),
                        teamSelection.numberSevenDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerF.x,
                        positions.batterMarkerF.y);
                break;
            case codeEight: //8
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberEightDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberEightDrawable.getMinWidth(),
                        teamSelection.numberEightDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerG.x,
                        positions.batterMarkerG.y);
                break;
            case codeNine: //9
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberNineDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberNineDrawable.getMinWidth(),
                        teamSelection.numberNineDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerH.x,
                        positions.batterMarkerH.y);
                break;
            // 10 puts a 0 in zeroImageLeft and the tens digit 1 in zeroImageRight. Both X values
            // are reset after the switch.
            case codeTen: //10
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberZeroDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberZeroDrawable.getMinWidth(),
                        teamSelection.numberZeroDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerI.x,
                        positions.batterMarkerI.y);

                // tens digit
                teamSelection.zeroImageRight.setDrawable(teamSelection.numberOneDrawable);
                teamSelection.zeroImageRight.setSize(teamSelection.numberOneDrawable.getMinWidth(),
                        teamSelection.numberOneDrawable.getMinHeight());
                teamSelection.zeroImageRight.setPosition(positions.batterMarker.x,
                        positions.batterMarker.y);
                break;
            case codeEleven: //11
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberOneDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberOneDrawable.getMinWidth(),
                        teamSelection.numberOneDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarker.x,
                        positions.batterMarker.y);

                // tens digit
                teamSelection.zeroImageRight.setDrawable(teamSelection.numberOneDrawable);
                teamSelection.zeroImageRight.setSize(teamSelection.numberOneDrawable.getMinWidth(),
                        teamSelection.numberOneDrawable.getMinHeight());
                teamSelection.zeroImageRight.setPosition(positions.batterMarker.x,
                        positions.batterMarker.y);
                break;
            case 12: //12
                teamSelection.zeroImageLeft.setDrawable(teamSelection.numberTwoDrawable);
                teamSelection.zeroImageLeft.setSize(teamSelection.numberTwoDrawable.getMinWidth(),
                        teamSelection.numberTwoDrawable.getMinHeight());
                teamSelection.zeroImageLeft.setPosition(positions.batterMarkerA.x,
                        positions.batterMarkerA.y);

                // tens digit
                teamSelection.zeroImageRight.setDrawable(teamSelection.numberOneDrawable);
                teamSelection.zeroImageRight.setSize(teamSelection.numberOneDrawable.getMinWidth(),
                        teamSelection.numberOneDrawable.getMinHeight());
                teamSelection.zeroImageRight.setPosition(positions.batterMarker.x,
                        positions.batterMarker.y);
                break;
            default:
                assert false;
                break;

        }
        // Reads the Y chosen above, drops each digit to its farBottom spot and tweens it back, so
        // the result rises into place.
        float destinationYLeft = teamSelection.zeroImageLeft.getY();
        float destinationYRight = teamSelection.zeroImageRight.getY();
        teamSelection.zeroImageLeft.setY(positions.farBottomA.y);
        teamSelection.zeroImageRight.setY(positions.farBottomB.y);
        stage.addActor(teamSelection.zeroImageLeft);
        stage.addActor(teamSelection.zeroImageRight);

        // The countdown board slides off while the result shows.
        Tween.to(teamSelection.countdownNumberImage, 0, 0.2f)
        .target(900).start(actions);
        // Two-digit sums pull both images 30 units inward and raise the tens digit as well; single
        // digits raise only zeroImageLeft.
        if (number > codeNine) {
            //move the result cards a little inwards also for 2-number outcome
            teamSelection.zeroImageLeft.setX(positions.farBottomA.x + 30);
            teamSelection.zeroImageRight.setX(positions.farBottomB.x - 30);
            Tween.to(teamSelection.zeroImageRight, 0, 0.2f)
                    .target(destinationYRight)
                    .start(actions);
        } else {
            teamSelection.zeroImageLeft.setX(positions.farBottomA.x);
        }
        Tween.to(teamSelection.zeroImageLeft, 0, 0.2f)
                .target(destinationYLeft)
                .start(actions);

        // the toss round
        if (!tossDone) {

            // fade the current music out
            Tween crowdFadeOut = Tween.to(game.currentMusic, 0, 20f)
                    .cast(Music.class)
                    .target(0);
            // The stadium track pauses once its 20-second fade ends, while the crowd music rises.
            crowdFadeOut.setCallback(new TweenCallback() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    if (i == TweenCallback.COMPLETE) {
                        game.currentMusic.pause();
                    }
                }
            });
            crowdFadeOut.start(game.tweenManager);

            //fade crowd music in
            game.crowdMusic.setVolume(0);
            game.crowdMusic.play();
            Tween.to(game.crowdMusic, 0, 1)
            .cast(Music.class)
            .target(game.volume / 2)
            .start(game.tweenManager);

            // From here on countdowns last 5 seconds, and a timeout handles the role choice until
            // one is made.
            longTimer = false;
            awaitingChoice = true;
            // set a few seconds of delay before sliding buttons
            if (number % codeTwo == tossChoice) {
                showMessage("You won the toss");
                game.applauseSound.play(game.volume);
                wonToss = true;
                // display option for player to choose role after short delay
                Timer.schedule(new Task() {
                    // After 3 seconds, the number and toss buttons slide off and the role buttons
                    // slide in. tossDone is set before resetRound, so this round's countdown times
                    // out on the role-choice path.
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void run() {
                        slideButtons(900, -200, -200, false);
                        Tween.to(teamSelection.oddButton, 0, 1)
                        .target(900)
                        .delay(1).start(actions);
                        Tween.to(teamSelection.evenButton, 0, 1)
                        .target(900)
                        .delay(1).start(actions);
                        // show options for role selection in game
                        Tween.to(teamSelection.battingButton, 0, 1)
                        .target(positions.midRowA.x)
                        .delay(1).start(actions);
                        Tween.to(teamSelection.bowlingButton, 0, 1)
                        .target(positions.midRowB.x)
                        .delay(1).start(actions);
                        Tween.to(teamSelection.orButton, 0, 1)
                        .target(positions.midRowC.y)
                        .delay(1).start(actions);
                        Tween.to(teamSelection.batButton, 0, 1)
                        .target(positions.midRowD.y)
                        .delay(1).start(actions);
                        Tween.to(teamSelection.bowlButton, 0, 1)
                        .target(positions.midRowE.y)
                        .delay(1).start(actions);
                        showMessage("Good Luck!");
                        tossDone = true;
                        resetRound();
                    }
                }, 3);
            } else {
                // The losing side only hides its buttons and shows a waiting message. Its
                // countdown still runs and can pass the choice to it on a timeout.
                showMessage(String.format("%s won the toss", PlayerStats.opponentName));
                wonToss = false;
                Timer.schedule(new Task() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void run() {
                        slideButtons(900, -200, -200, false);
                        Tween.to(teamSelection.oddButton, 0, 1)
                        .target(900)
                        .delay(1).start(actions);
                        Tween.to(teamSelection.evenButton, 0, 1)
                        .target(900)
                        .delay(1).start(actions);
                        Tween.to(teamSelection.ledScreenButton, 0, 1)
                                .target(positions.helpAnchor.y)
                                .delay(1).start(actions);
                        showMessage(String.format("Wait for %s's decision",
                                PlayerStats.opponentName));
                        tossDone = true;
                        resetRound();
                    }
                }, 3);
            }
            // slide the displayed cards out in 3 seconds
            TweenCallback finish = new TweenCallback() {
                // Removes the hand cards from the stage once they have slid off.
                @SuppressWarnings("synthetic-access")
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    if (i == TweenCallback.COMPLETE) {
                        teamSelection.handImageLeft.remove();
                        teamSelection.handImageRight.remove();
                    }
                }
            };
            // After 3 seconds, the hand cards and the toss result slide out.
            Timer.schedule(new Task() {
                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    Tween.to(teamSelection.handImageLeft, 1, 0.2f)
                            .target(-300)
                            .start(actions);
                    Tween handExit = Tween.to(teamSelection.handImageRight, 1, 0.2f)
                            .target(1300);
                    handExit.setCallback(finish);
                    handExit.start(actions);

                    // hide the result
                    Tween.to(teamSelection.zeroImageLeft, 0, 0.2f).target(900)
                            .start(actions);
                    Tween.to(teamSelection.zeroImageRight, 0, 0.2f).target(900)
                            .start(actions);
                }
            }, 3);
        } else {

            if (balls % 6 == 0) {
                ballHistory.clear();
            }
            // Counts a played ball. For example, balls going from 5 to 6 shows "1.0", and the next
            // ball clears the over history first.
            balls++;
            teamSelection.overLabel.setText(String.format("%d.%d", balls / 6, balls % 6));

            // post the outcome to the scoreboard
            if (selectedNumber == opponentNumber) {
                // Equal numbers mean a wicket. This side gets the wicket credit only when bowling.
                // When batting it records a 0-run ball and resets runsSinceOut and both milestone
                // flags.
                teamSelection.zeroImageLeft.setDrawable(null);
                // Wicket credit goes to this side only when it is bowling.
                if (currentRole == UserChoice.Bowling) {
                    stats.C += PlayerStats.wicketPoints;
                    game.eventHandler.incrementAchievement("CgkIkPKTgsIcEAIQAg");
                    if (stats.K + stats.t >= 100) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQIQ");
                    }
                    if (balls == 1) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHQ");
                    }
                    // Any scoring ball resets the streak, so only three wickets in a row count.
                    consecutiveWickets++;
                    if (consecutiveWickets == 3) {
                        stats.s++;
                        stats.C += PlayerStats.hatTrickPoints;
                        consecutiveWickets = 0;
                        showMessage("It's a Hatrick!");
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQAw");
                        teamSelection.rankupFireworksLeft.start();
                        teamSelection.rankupFireworksRight.start();
                    }
                    game.cheerSound.play(game.volume);
                } else {
                    // A zero is recorded so the over history keeps one entry per ball faced.
                    ballHistory.add(codeZero);
                    if (balls == 1) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGg");
                    } else if (runsSinceOut == codeZero) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGQ");
                    }
                    runsSinceOut = codeZero;
                    thirtyRunsReached = false;
                    fiftyRunsReached = false;
                    game.booSound.play(game.volume);
                }
                showMessage("OUT!");
                wickets++;
            } else {
                consecutiveWickets = 0;
                if (currentRole == UserChoice.Batting) {
                    // Only this side's batting runs go into ballHistory and runsSinceOut; when
                    // bowling, only the team total grows.
                    ballHistory.add(selectedNumber);
                    runsSinceOut += selectedNumber;
                    runs += selectedNumber;
                    if (selectedNumber == codeSix) {
                        stats.w++;
                        sixesHit++;
                        stats.C += PlayerStats.sixPoints;
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQEg");
                        if (sixesHit >= codeSix) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQBA");
                        }
                        if (balls == 1) {
                            // Unlocks only when the six came off the first ball of the innings and
                            // stats.F + stats.o is above 2.
                            int totalMatches = stats.F + stats.o;
                            if (totalMatches > codeTwo) {
                                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHA");
                            }

                        }
                        // On the ball that completes an over, allSixes ends true only if every
                        // entry in the over's history is 6, such as 6, 6, 6, 6, 6, 6. The first
                        // non-six stops the loop with false.
                        if (balls % codeSix == 0) {
                            boolean allSixes = false;
                            for (int entry : ballHistory) {
                                if (entry == codeSix) {
                                    allSixes = true;
                                } else {
                                    allSixes = false;
                                    break;
                                }
                            }
                            if (allSixes) {
                                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQJA");
                            }
                        }
                        game.crowdCheerSound.play(game.volume);
                        game.cheerSound.play(game.volume);
                    } else if (selectedNumber == codeFour) {
                        stats.x++;
                        stats.C += PlayerStats.fourPoints;
                        game.batHitSound.play(game.volume);
                    }
                    // runsSinceOut accumulates from the last dismissal, not from the start of the
                    // over; it and both flags are reset only on a wicket. Each flag makes its
                    // milestone, 30 or 50, count once in that span.
                    if ((runsSinceOut >= codeThree * 10) && !thirtyRunsReached) {
                        // For example, runsSinceOut 28 plus a 4 gives 32, counting the thirty
                        // once. The flag stops a later ball in the same span from counting it
                        // again.
                        stats.y++;
                        stats.C += PlayerStats.thirtyPoints;
                        if (stats.P + stats.y >= codeFive) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQFw");
                        }
                        thirtyRunsReached = true;
                    }
                    if ((runsSinceOut >= 5 * 10) && !fiftyRunsReached) {
                        stats.z++;
                        stats.C += PlayerStats.fiftyPoints;
                        if (stats.Q + stats.z >= codeThree) {
                            game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQBQ");
                        }
                        fiftyRunsReached = true;
                    }
                    showMessage(String.format("%d runs!", selectedNumber));
                } else {
                    // When bowling, the opponent's pick is the run value.
                    runs += opponentNumber;
                    showMessage(String.format("%d runs!", opponentNumber));
                }
            }
            // Same score and best-over updates as refreshScore, done inline for a played ball.
            scoreText = String.format("%s %d-%d",
                    battingName.substring(0, 3).toUpperCase(),
                    runs, wickets);
            teamSelection.scoreLabel.setText(scoreText);

            // keep the best over score
            int playerScore = 0;
            for (int entry : ballHistory) {
                playerScore += entry;
            }
            if (playerScore > stats.E) {
                stats.E = playerScore;
            }

            // The first innings shows the run rate. In the second, reaching the target ends the
            // match; the target label itself was set by finishRound.
            if (!secondInnings) {
                runRate = runs * 6f / balls;
                teamSelection.runRateLabel.setText(String.format("RR %.2f", runRate));
            } else if (runs >= target) {
                endInnings();
            }

            // if everyone was dismissed, end the innings
            if (wickets == maxWickets) {
                // In the first innings, endInnings zeroes wickets and balls, so the later checks
                // in this same call see the reset counters. In the second it sets gameEnding,
                // which keeps the last ball check from ending the match a second time.
                showMessage("ALL OUT!");
                endInnings();
            }

            // The 18th ball ends the innings unless an earlier check has already ended the match.
            if (balls == maxBalls && !gameEnding) {
                showMessage("Innings Over");
                endInnings();
            }
            // unless the match is ending, start the next round
            if (!gameEnding) {
                // Scheduled with zero delay, so resetRound runs on the Timer's next pass rather
                // than inside this call.
                Timer.schedule(new Task() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void run() {
                        resetRound();
                    }
                }, 0);
            }
        }
    }

    // prepares the next round
    private void resetRound() {
        // A changed rank is recorded only after the toss. Before it, neither rankUp nor rank
        // changes, so the first resetRound after the toss still sees the difference.
        int newRank = computeRank();
        if (newRank != rank) {
            if (tossDone) {
                HandCricketGame.log("ResetCountdown: rank up");
                rankUp = true;
                rank = newRank;
            }
        }
        // Clears the per-round state: the timer label, this side's lock and both pick slots.
        teamSelection.timerLabel.remove();
        turnLocked = false;
        pendingNumbers[1] = codeZero;
        pendingNumbers[0] = codeZero;
        // 10 seconds while the toss pick runs, 5 otherwise.
        if (longTimer) {
            countdown = 10;
        } else {
            countdown = 5;
        }
        // When an innings or the match is ending, the Timer keeps finishRound's pending save and
        // exit tasks.
        if (!gameEnding) {
            Timer.instance().clear();
        }
        // The number buttons become touchable again only after the right card's exit tween
        // completes.
        TweenCallback finish = new TweenCallback() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (i == TweenCallback.COMPLETE) {
                    teamSelection.handImageLeft.remove();
                    teamSelection.handImageRight.remove();
                    setNumberButtonsTouchable(true);
                }
            }
        };
        // After the toss, rounds with animate set keep the result on screen for 3 seconds before
        // the cards slide out and the next countdown starts. finishRound clears animate, so its
        // reset is immediate.
        if (tossDone && animate) {
            Timer.schedule(new Task() {
                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    Tween.to(teamSelection.handImageLeft, 1, 0.2f)
                            .target(-300)
                            .start(actions);
                    Tween handExit = Tween.to(teamSelection.handImageRight, 1, 0.2f)
                            .target(1300);
                    handExit.setCallback(finish);
                    handExit.start(actions);

                    // hide the result
                    Tween.to(teamSelection.zeroImageLeft, 0, 0.2f).target(900)
                            .start(actions);
                    Tween.to(teamSelection.zeroImageRight, 0, 0.2f).target(900)
                            .start(actions);
                    if (!gameEnding) {
                        Tween.to(teamSelection.countdownNumberImage, 0, 0.2f)
                                .target(positions.centerMarker.y)
                                .start(actions);
                        startCountdown();
                    }

                    // A rank up found at the start of this call is announced with fireworks once
                    // the pause ends.
                    if (rankUp) {
                        rankUp = false;
                        showMessage("Rank up!");
                        teamSelection.rankupFireworksRight.start();
                        teamSelection.rankupFireworksLeft.start();
                    }
                    // Unchecking fires one change event, on the button that was checked, and the
                    // suppressListener flag swallows it.
                    uncheckButtons();
                }
            }, 3);
        } else {

            // slide the displayed cards out
            Tween.to(teamSelection.handImageLeft, 1, 0.2f)
                    .target(-300)
                    .start(actions);

            // The immediate path, used before the toss and while an innings is ending.
            Tween handExit = Tween.to(teamSelection.handImageRight, 1, 0.2f)
                    .target(1300);
            handExit.setCallback(finish);
            handExit.start(actions);

            //hide the result
            Tween.to(teamSelection.zeroImageLeft, 0, 0.2f).target(900)
                    .start(actions);
            Tween.to(teamSelection.zeroImageRight, 0, 0.2f).target(900)
                    .start(actions);
            if (!gameEnding) {
                // restore the countdown backdrop
                Tween.to(teamSelection.countdownNumberImage, 0, 0.2f)
                        .target(positions.centerMarker.y)
                        .start(actions);
                startCountdown();
            }

            // celebrate is set by a win in endInnings or onResultCode; the firecrackers fire on
            // this side's next reset.
            if (celebrate) {
                celebrate = false;
                teamSelection.victoryFirecrackerLeft.start();
                teamSelection.victoryFirecrackerRight.start();
            }

            uncheckButtons();

        }

    }

    // use a uniform tween + delay for all buttons
    private void slideButtons(float boardTarget, float toggleTarget,
                              float optionTarget, boolean asCallback) {
        // Moves the countdown board, the message screen and the six number buttons. Board and
        // message move after a second; the buttons follow one by one from 1.0 to 2.0 seconds in
        // 0.2-second steps, so the last lands 3 seconds after the call.
        Tween.to(teamSelection.countdownNumberImage, 0, 0.2f)
        .target(boardTarget).delay(1)
        .start(actions);
        Tween.to(teamSelection.ledScreenButton, 0, 1)
        .target(toggleTarget).delay(1)
        .start(actions);
        Tween.to(teamSelection.numberButton1, 0, 1)
        .target(optionTarget).delay(1)
        .start(actions);
        Tween.to(teamSelection.numberButton2, 0, 1)
        .target(optionTarget).delay(1.2f)
        .start(actions);
        Tween.to(teamSelection.numberButton3, 0, 1)
        .target(optionTarget).delay(1.4f)
        .start(actions);
        Tween.to(teamSelection.numberButton4, 0, 1)
        .target(optionTarget).delay(1.6f)
        .start(actions);
        Tween.to(teamSelection.numberButton5, 0, 1)
        .target(optionTarget).delay(1.8f)
        .start(actions);
        // With asCallback true, the round begins through buttonsDoneCallback only after the sixth
        // button lands. Calls that hide the buttons pass false.
        if (asCallback) {
            Tween buttonsDone = Tween.to(teamSelection.numberButton6, 0, 1)
                    .target(optionTarget)
                    .delay(2);
            buttonsDone.setCallback(buttonsDoneCallback);
            buttonsDone.start(actions);
        } else {
            Tween.to(teamSelection.numberButton6, 0, 1)
            .target(optionTarget)
            .delay(2)
            .start(actions);
        }

    }

    // enables or disables touch on all number buttons
    private void setNumberButtonsTouchable(boolean enabled) {
        // Keeps all six buttons in the same touch state.
        if (enabled) {
            teamSelection.numberButton1.setTouchable(Touchable.enabled);
            teamSelection.numberButton2.setTouchable(Touchable.enabled);
            teamSelection.numberButton3.setTouchable(Touchable.enabled);
            teamSelection.numberButton4.setTouchable(Touchable.enabled);
            teamSelection.numberButton5.setTouchable(Touchable.enabled);
            teamSelection.numberButton6.setTouchable(Touchable.enabled);
        } else {
            teamSelection.numberButton1.setTouchable(Touchable.disabled);
            teamSelection.numberButton2.setTouchable(Touchable.disabled);
            teamSelection.numberButton3.setTouchable(Touchable.disabled);
            teamSelection.numberButton4.setTouchable(Touchable.disabled);
            teamSelection.numberButton5.setTouchable(Touchable.disabled);
            teamSelection.numberButton6.setTouchable(Touchable.disabled);
        }
    }

    // shows or hides the scoreboard labels
    private void showScoreLabels(boolean show) {
        // Each label sits at a fixed offset from its base slot. remove() detaches the labels while
        // the scoreboard is away.
        if (show) {
            teamSelection.scoreTeamLabel.setPosition(positions.baseSlotA.x - 5,
                    positions.baseSlotA.y + 30);
            teamSelection.vsLabel.setPosition(positions.baseSlotB.x,
                    positions.baseSlotB.y + 13);
            teamSelection.scoreLabel.setPosition(positions.baseSlotC.x - 10,
                    positions.baseSlotC.y + 30);
            teamSelection.overLabel.setPosition(positions.baseSlotD.x - 5,
                    positions.baseSlotD.y + 10);
            teamSelection.wicketsLabel.setPosition(positions.baseSlotE.x,
                    positions.baseSlotE.y + 10);
            teamSelection.runRateLabel.setPosition(positions.baseSlotF.x,
                    positions.baseSlotF.y + 10);
            stage.addActor(teamSelection.scoreTeamLabel);
            stage.addActor(teamSelection.vsLabel);
            stage.addActor(teamSelection.scoreLabel);
            stage.addActor(teamSelection.overLabel);
            stage.addActor(teamSelection.wicketsLabel);
            stage.addActor(teamSelection.runRateLabel);
        } else {
            teamSelection.scoreTeamLabel.remove();
            teamSelection.vsLabel.remove();
            teamSelection.scoreLabel.remove();
            teamSelection.overLabel.remove();
            teamSelection.wicketsLabel.remove();
            teamSelection.runRateLabel.remove();
        }
    }

    // one listener per number button
    private void bindNumberButton(TextButton button) {
        // suppressListener is shared by all six buttons. The tap's event is handled and the flag
        // is set, so the single event that uncheckButtons fires when unchecking that button is
        // skipped.
        button.addListener(new ChangeListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ChangeEvent e, Actor a) {
                if (suppressListener) {
                    suppressListener = false;
                } else {
                    // Picking a number also closes the settings submenu.
                    if (menuOpen) {
                        teamSelection.soundButton.setVisible(false);
                        teamSelection.homeButton.setVisible(false);
                        menuOpen = false;
                    }
                    showMessage("Waiting for opponent");

                    // reset the warning timer
                    warningGiven = false;

                    // Stops startCountdown from treating the round as a timeout, and tells
                    // buttonsDoneCallback that this side has already picked.
                    turnLocked = true;

                    game.buttonPressSound.play(game.volume);

                    // lock the number buttons until the next round
                    setNumberButtonsTouchable(false);

                    // The countdown vanishes once this side has picked. The label is then parsed
                    // as the pick, so each button's text must be a single digit from 1 to 6.
                    teamSelection.timerLabel.remove();

                    // the button's label is its number
                    selectedNumber = Integer.parseInt(String.valueOf(button.getText()));

                    // show the user's selected card
                    showNumberCard(selectedNumber, true);
                    // Set after the card is handled, so the upcoming uncheck event is the one that
                    // gets skipped.
                    suppressListener = true;
                }
            }
        });
    }

    // actions to take when an innings ends
    private void endInnings() {

        // The innings' figures are credited by this side's role: runs and high score when batting,
        // balls and wickets when bowling.
        if (currentRole == UserChoice.Batting) {
            stats.v += runs;

            if (stats.M + stats.v >= 1000) {
                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQIg");
            }

            if (runs >= 40) {
                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQGA");
            }

            // update the high score
            if (runs > stats.A) {
                stats.A = runs;
            }
        } else {
            stats.u += balls;
            stats.t += wickets;
        }
        // After the first innings the chase is set up; after the second the result is decided.
        if (!secondInnings) {
            // reset controller state and inform the user
            ballHistory.clear();
            // The chasing side needs one more than the first-innings score, so 23 runs make the
            // target 24.
            target = runs + 1;
            runs = 0;
            balls = 0;
            wickets = 0;
            // Roles and names swap for the second innings.
            if (currentRole == UserChoice.Batting) {
                currentRole = UserChoice.Bowling;
                battingName = opponentName;
                bowlingName = localPlayerName;
            } else {
                currentRole = UserChoice.Batting;
                battingName = localPlayerName;
                bowlingName = opponentName;
            }
            showMessage(String.format("%s needs %d runs", battingName, target));
        } else {
            // Both flags let finishRound save and leave.
            roundOver = true;
            matchOver = true;
            // Status 3 is sent at every match end. 5 follows on the paths that set resultType 9 and 6
            // on those that set resultType 10; the draw sends neither.
            MultiplayerClient.getInstance().sendStatus(3);
            // With target 24, reaching 24 or more is a win for the batting side. 23 is the draw
            // below, and 22 or less is a win for the bowling side.
            if (runs >= target) {
                if (currentRole == UserChoice.Batting) {
                    // An achievement unlocks when the last entry in ballHistory is a six; the
                    // isEmpty check guards an over with no entries yet.
                    if (!ballHistory.isEmpty() && ballHistory.get(ballHistory.size() - 1) == codeSix) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQHg");
                    }
                    MultiplayerClient.getInstance().sendStatus(5);
                    game.cheerSound.play(game.volume);
                    resultType = 9;
                    celebrate = true;
                } else {
                    MultiplayerClient.getInstance().sendStatus(6);
                    game.booSound.play(game.volume);
                    resultType = 10;
                }
                showMessage(String.format("%s won the match!", battingName));
            } else if (runs == target - 1) {
                // Finishing on target - 1 equals the first-innings score, a draw: target 24 and 23
                // runs. resultType 11 is saved as the drawPoints case.
                showMessage("The match is a draw!");
                resultType = 11;
            } else {
                if (currentRole == UserChoice.Bowling) {
                    MultiplayerClient.getInstance().sendStatus(5);
                    game.cheerSound.play(game.volume);
                    resultType = 9;
                } else {
                    MultiplayerClient.getInstance().sendStatus(6);
                    game.booSound.play(game.volume);
                    resultType = 10;
                }
                showMessage(String.format("%s won the match!", bowlingName));
            }
        }
        // finishRound runs after both innings. It hides the playing field and, after the second,
        // saves and leaves.
        finishRound();
        // At 5.9 seconds this runs after finishRound's 3-second task, which hid the scoreboard and
        // reset its labels, so the second innings brings them back. secondInnings is still false
        // only when the first innings has just ended.
        Timer.schedule(new Task() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                if (!secondInnings) {
                    // Restores the pause between rounds and allows countdowns again before the new
                    // round starts.
                    animate = true;
                    secondInnings = true;
                    gameEnding = false;
                    Tween.to(teamSelection.scoreboardImage, 0, 1)
                            .target(positions.baseLeft.y)
                            .start(actions);
                    // bring the scoreboard back for the second innings
                    Tween scoreboardShown = Tween.to(teamSelection.scoreboardGlareImage, 0, 1)
                            .target(positions.baseLeftLow.y);
                    scoreboardShown.setCallback(new TweenCallback() {
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            showScoreLabels(true);
                            teamSelection.settingsButton.setVisible(true);
                        }
                    });
                    scoreboardShown.start(actions);

                    slideButtons(positions.centerMarker.y, positions.helpAnchor.y,
                            positions.numberRowA.y, true);
                    // Starts the next round; buttonsDoneCallback resets again once the number
                    // buttons land.
                    resetRound();
                }
            }
        }, 5.9f);

    }

    // clears the field after an innings and leaves the screen once the match is over
    private void finishRound() {
        // prevent further clicking on number buttons
        gameEnding = true;

        // slide buttons and toggle away
        slideButtons(900, -200, -200, false);
        // Returns the message screen to its resting Y.
        Tween.to(teamSelection.ledScreenButton, 0, 1)
        .target(positions.helpAnchor.y).delay(1).start(actions);

        // Later resets skip the 3-second pause.
        animate = false;

        if (secondInnings) {
            // Saving at 6 seconds comes before the exit. The exit waits for the 3-second task, a
            // 2-second crowd fade and a 3-second menu fade, about 8 seconds in all.
            Timer.schedule(new Task() {
                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    // roundOver is set by each path that ends the match.
                    if (roundOver) {
                        saveMatchStats();
                    }

                }
            }, 6);
        }
        Timer.schedule(new Task() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                // After 3 seconds the scoreboard and labels are hidden and reset for the next
                // innings. They show the new batting side at 0-0 with its target, such as "Target
                // 24".
                showScoreLabels(false);

                teamSelection.settingsButton.setVisible(false);

                Tween.to(teamSelection.scoreboardImage, 0, 1).target(900)
                .start(actions);
                Tween.to(teamSelection.scoreboardGlareImage, 0, 1).target(900).start(actions);

                Tween.to(teamSelection.countdownNumberImage, 0, 0.2f)
                .target(900).start(actions);

                // refresh the scoreboard
                scoreText = String.format("%s %d-%d",
                        battingName.substring(0, 3).toUpperCase(),
                        runs, wickets);
                teamSelection.scoreLabel.setText(scoreText);
                teamSelection.scoreTeamLabel.setText(bowlingName.substring(0, 3).toUpperCase());
                runRate = target;
                teamSelection.runRateLabel.setText(String.format("Target %d", (int) runRate));
                teamSelection.overLabel.setText("0.0");

                // At match end only: achievements, the music fade, one screenshot, then
                // disconnecting and returning to the menu.
                if (secondInnings) {
                    if (stats.T + stats.C >= 50) {
                        game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQAQ");
                    }
                    game.eventHandler.incrementAchievement("CgkIkPKTgsIcEAIQEw");

                    // fade crowd music out
                    Tween crowdFadeOut = Tween.to(game.crowdMusic, 0, 2)
                            .cast(Music.class)
                            .target(0);
                    crowdFadeOut.setCallback(new TweenCallback() {
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            if (i == TweenCallback.COMPLETE) {
                                game.crowdMusic.pause();

                                // stop any stadium music still playing
                                if (game.largeStadiumMusic.isPlaying()) {
                                    game.largeStadiumMusic.pause();
                                }
                                if (game.currentMusic.isPlaying()) {
                                    game.currentMusic.pause();
                                }

                                // only once per screen
                                if (!picSaved) {
                                    new ScreenshotSaver(game);
                                    ScreenshotSaver.saveScreenshot();
                                    picSaved = true;
                                }

                                // fade the menu music back in
                                Tween menuMusic = Tween.to(game.currentMusic, 0, 3)
                                        .cast(Music.class)
                                        .target(game.volume);
                                // The menu music fades in over 3 seconds. Only then does the
                                // client disconnect, the preference get written and the screen
                                // leave, once, guarded by matchOver.
                                menuMusic.setCallback(new TweenCallback() {
                                    @SuppressWarnings("synthetic-access")
                                    @Override
                                    public void onEvent(int i, BaseTween<?> baseTween) {
                                        if (i == TweenCallback.COMPLETE) {
                                            MultiplayerClient.getInstance().disconnect();
                                            game.prefs.putString(game.riseKey, "all");
                                            game.prefs.flush();
                                            if (matchOver) {
                                                matchOver = false;
                                                dispose();
                                                game.setScreen(new ModeMenuScreen(game));
                                            }
                                        }
                                    }
                                });

                                menuMusic.start(game.tweenManager);

                            }
                        }
                    });
                    crowdFadeOut.start(game.tweenManager);
                }
                // gameEnding is still set, so this reset neither clears the Timer nor starts a
                // countdown.
                resetRound();
            }
        }, 3);
    }

    // records the finished match in the player's stats and saves them locally and in the cloud
    private void saveMatchStats() {
        stats.o++;
        // The counter is raised before the division, so the divisor is at least 1. With stats.v at
        // 120 and stats.o raised to 4, stats.D becomes 30.0.
        stats.D = (float) stats.v / stats.o;
        // The win, loss and draw paths set resultType to 9, 10 and 11. Any other value, including the
        // initial 0, records no result.
        switch (resultType) {
            case 9:
                stats.p++;
                stats.C += PlayerStats.winPoints;
                break;
            case 10:
                stats.q++;
                stats.C += PlayerStats.lossPoints;
                game.eventHandler.unlockAchievement("CgkIkPKTgsIcEAIQFg");
                break;
            case 11:
                stats.r++;
                stats.C += PlayerStats.drawPoints;
                break;
            default:
                break;
        }
        // Each threshold check runs on every save, so unlocks for thresholds already passed are
        // requested again.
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
        // Leaderboard values: each total adds a pair of fields, and each best value takes the
        // larger of a pair, so 45 and 38 submit 45.
        int totalWins = stats.G + stats.p;
        int totalWickets = stats.K + stats.t;
        int totalHatTricks = stats.J + stats.s;
        int bestScore = stats.A > stats.R ? stats.A : stats.R;
        int totalSixes = stats.N + stats.w;
        int totalFours = stats.O + stats.x;
        int totalFifties = stats.Q + stats.z;
        int totalThirties = stats.P + stats.y;
        int bestOver = stats.E > stats.V ? stats.E : stats.V;
        game.eventHandler.submitScore(totalWins, "CgkIkPKTgsIcEAIQBg");
        game.eventHandler.submitScore(totalWickets, "CgkIkPKTgsIcEAIQCA");
        game.eventHandler.submitScore(totalHatTricks, "CgkIkPKTgsIcEAIQCQ");
        game.eventHandler.submitScore(bestScore, "CgkIkPKTgsIcEAIQCg");
        game.eventHandler.submitScore(totalSixes, "CgkIkPKTgsIcEAIQDQ");
        game.eventHandler.submitScore(totalFours, "CgkIkPKTgsIcEAIQDg");
        game.eventHandler.submitScore(totalFifties, "CgkIkPKTgsIcEAIQDw");
        game.eventHandler.submitScore(totalThirties, "CgkIkPKTgsIcEAIQEA");
        game.eventHandler.submitScore(bestOver, "CgkIkPKTgsIcEAIQJQ");
        // The stats go to prefs as JSON encoded by encodeKey under game.pqrKey, the key show() decodes.
        // The plain JSON goes to the cloud document.
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        // A raised version tells the menu of another start that this copy is newer
        stats.version++;
        String statsJson = json.prettyPrint(stats);
        String encodedStats = HandCricketGame.encodeKey(statsJson);
        // Local prefs are written and flushed before the network update, so a failed upload still
        // leaves the local copy current.
        game.prefs.putString(game.pqrKey, encodedStats);
        game.prefs.flush();
        StorageService service = game.app42Service.buildStorageService();
        try {
            // Any failure of the update is caught and only printed, leaving
            // PlayerStats.currentDocId unchanged.
            Storage storage = service.updateDocumentByDocId(game.userDetailsCollectionName, game.detailsCollectionName,
                    PlayerStats.currentDocId, statsJson);
            // The returned document id replaces PlayerStats.currentDocId for the next update.
            for (Storage.JSONDocument document : storage.getJsonDocList()) {
                PlayerStats.currentDocId = document.getDocId();
                HandCricketGame.log("JsonDoc ID: " + PlayerStats.currentDocId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // animations required to begin the innings
    private void startBatting() {
        // inform the user and display options
        showMessage(String.format("%s is batting first", battingName));
        // Called once a role is set on either side. Announces who bats first, brings in the
        // scoreboard, disables and hides the role buttons, slides in the number buttons and starts
        // the round.
        uncheckButtons();
        Tween slideInComplete = Tween.to(teamSelection.scoreboardImage, 0, 1)
                .target(positions.baseLeft.y);
        // Labels and the settings button appear only after the scoreboard has arrived.
        slideInComplete.setCallback(new TweenCallback() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                showScoreLabels(true);
                teamSelection.settingsButton.setVisible(true);
            }
        });
        slideInComplete.start(actions);
        teamSelection.battingButton.setTouchable(Touchable.disabled);
        teamSelection.bowlingButton.setTouchable(Touchable.disabled);
        teamSelection.batButton.setTouchable(Touchable.disabled);
        teamSelection.bowlButton.setTouchable(Touchable.disabled);
        Tween.to(teamSelection.scoreboardGlareImage, 0, 1)
        .target(positions.baseLeftLow.y)
        .start(actions);
        Tween.to(teamSelection.battingButton, 0, 1).target(-200)
        .delay(1).start(actions);
        Tween.to(teamSelection.bowlingButton, 0, 1).target(1400)
        .delay(1)
        .start(actions);
        Tween.to(teamSelection.orButton, 0, 1).target(-200).delay(1)
        .start(actions);
        Tween.to(teamSelection.batButton, 0, 1).target(-200).delay(1)
        .start(actions);
        Tween.to(teamSelection.bowlButton, 0, 1).target(-200).delay(1)
        .start(actions);
        slideButtons(positions.centerMarker.y, positions.helpAnchor.y,
                positions.numberRowA.y, true);
        // Re-adding moves the message screen to the top of the draw order.
        stage.addActor(teamSelection.ledScreenButton);
        // This resetRound starts the delayed countdown; buttonsDoneCallback resets again when the
        // buttons land.
        resetRound();

    }

    // restore button appearance and state
    private void uncheckButtons() {
        // Only a button whose state actually changes fires a change event, so at most one event
        // reaches the suppressed listener.
        teamSelection.numberButton1.setChecked(false);
        teamSelection.numberButton2.setChecked(false);
        teamSelection.numberButton3.setChecked(false);
        teamSelection.numberButton4.setChecked(false);
        teamSelection.numberButton5.setChecked(false);
        teamSelection.numberButton6.setChecked(false);
    }

    // shows a message, sliding it left when it is wider than the display
    private void showMessage(String message) {

        // Messages are upper-cased. When the label is wider than the button, the button tweens
        // left by the overflow: X 100 with a label of 500 and a button of 400 gives 0.
        teamSelection.ledScreenButton.setText(message.toUpperCase());
        boolean needsSlideIn = teamSelection.ledScreenButton.getLabel().getWidth()
                > teamSelection.ledScreenButton.getWidth();
        if (needsSlideIn) {
            float destinationX = teamSelection.ledScreenButton.getX()
                    - (teamSelection.ledScreenButton.getLabel().getWidth()
                    - teamSelection.ledScreenButton.getWidth());
            Tween.to(teamSelection.ledScreenButton, 1, 1)
            .target(destinationX).start(actions);
        }

    }

    // transmits data to opponent
    private static void sendChoice(int choice, int tag) {

        // Every message carries purpose = tag plus one keyed value. Tags 0 to 3 match the cases in
        // onOpponentMove; any other tag sends purpose alone.
        JSONObject message;
        try {
            message = new JSONObject();
            message.put("purpose", tag);
            switch (tag) {
                case 0:
                    message.put("tossGot", choice);
                    break;
                case 1:
                    message.put("tossDecision", choice);
                    break;
                case 2:
                    message.put("opponentNumber", choice);
                    break;
                case 3:
                    message.put("warning", choice);
                    break;
                default:
                    break;
            }
            MultiplayerClient.getInstance().sendMessage(message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rank starts at 1 and rises once per threshold reached, stopping at the first unmet one. The
     * LinkedHashMap keeps the thresholds in ascending insertion order, and the keys serve only as
     * labels. For example, 450 points pass 50, 100, 200 and 400 but fail 700, giving rank 5; 10000
     * or more gives 13. The result is also stored in stats.B.
     */
    private int computeRank() {
        // points needed for each rank
        Map<String, Integer> rankGoals = new LinkedHashMap<>();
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
        int points = stats.C;
        int tempRank = 1;
        Object[] goals = rankGoals.values().toArray();
        for (Object goal : goals) {
            if (points < ((Integer) goal)) {
                break;
            }
            tempRank++;
        }
        HandCricketGame.log("Player points: " + points);
        stats.B = tempRank;
        return stats.B;
    }

    @Override
    public void resize(int width, int height) {
        // centerCamera true recentres the camera on each resize.
        stage.getViewport().update(width, height, true);
        stage.getViewport().apply();

    }

    @Override
    public void pause() {
        // No further action required
    }

    @Override
    public void resume() {
        // No further action required
    }

    @Override
    public void hide() {
        // No further action required

    }

    /**
     * Releases the TeamSelectionScreen assets, the downloaded picture textures, the stage and both
     * loaders. Both paths in this class that switch to the mode menu call it first.
     */
    @Override
    public void dispose() {
        HandCricketGame.log("PlayGame is exiting");
        teamSelection.disposeAssets();
        if (opponentPic != null) {
            opponentPic.getTexture().dispose();
        }
        if (playerPic != null) {
            playerPic.getTexture().dispose();
        }
        stage.dispose();
        playerPicLoader.dispose();
        opponentPicLoader.dispose();
    }

    /**
     * Which side of the current innings the local player is on.
     */
    private enum UserChoice {
        Batting,
        Bowling
    }
}
