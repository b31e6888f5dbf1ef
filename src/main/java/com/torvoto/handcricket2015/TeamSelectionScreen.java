/*
 * Builds and later releases the visual assets shared by the team selection and play mode screens:
 * the background, profile pictures, stats and searching panels, toss, number and bat/bowl buttons,
 * scoreboard labels, menu buttons and particle effects. The constructor only stores the game and
 * derives a LayoutPositions from it. loadTextures then creates every widget from four texture
 * atlases and places it using that layout's named points, while loadVisuals builds the camera and
 * viewport. Both loaders split game.aspectRatio into the same three bands, so the background art,
 * scoreboard regions and world size are chosen together. disposeAssets must only run after
 * loadTextures, because it dereferences every field it touches without null checks except
 * profileTexture.
 */
package com.torvoto.handcricket2015;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public final class TeamSelectionScreen
{
	private final HandCricketGame game;
	/**
	 * Built once in the constructor from the game; every layout-based setPosition in loadTextures
	 * reads its points, so it already exists when loadTextures runs.
	 */
	public LayoutPositions layout;

	// Image files and assets
	public Camera camera;
	/**
	 * Created by loadVisuals, not loadTextures, and null until that call.
	 */
	public Viewport viewport;

	public Texture backgroundTexture;
	/**
	 * Wraps backgroundTexture at the texture's own pixel size; its width and height also decide
	 * where the victory firecrackers are placed.
	 */
	public Sprite backgroundSprite;

	/**
	 * Holds the texture decoded from game.profilePicFile; it stays null when that decoding throws,
	 * which is why disposeAssets checks it before disposing.
	 */
	private Texture profileTexture;
	private Sprite profileSprite;
	public Vector2 profilePicSize;

	// Particle Effects

	public ParticleEffect tossSparklesFirst, tossSparklesSecond, victoryFirecrackerLeft, victoryFirecrackerRight, rankupFireworksLeft, rankupFireworksRight;

	// Texture Atlases
	public TextureAtlas teamSelectionAtlas, playModeAtlas1, playModeAtlas2, playModeAtlas3;

	// Assets
	public Image countdownTossImage, playerPicImage, opponentPicImage, countdownNumberImage, handImageLeft, handImageRight, zeroImageLeft, zeroImageRight, scoreboardImage, scoreboardGlareImage, warningImage;
	/**
	 * playerStatsDrawable and playerStatsBackupDrawable are two separate wrappers around the same
	 * "player_stats" region.
	 */
	public TextureRegionDrawable playerStatsDrawable, playerSearchingDrawable, playerStatsBackupDrawable, handOneDrawable, handTwoDrawable, handThreeDrawable, handFourDrawable, handFiveDrawable, handSixDrawable;
	public Drawable numberOneDrawable, numberTwoDrawable, numberThreeDrawable, numberFourDrawable, numberFiveDrawable, numberSixDrawable, numberSevenDrawable, numberEightDrawable, numberNineDrawable, numberZeroDrawable;
	public Table statsTable, searchingTable;

	// Buttons and Labels
	public Label searchingTextLabel, matchesLabel, wonLabel, lostLabel, tiedLabel, matchesCountLabel, wonCountLabel, lostCountLabel, tiedCountLabel, opponentMatchesLabel, opponentWonLabel, opponentLostLabel, opponentTiedLabel, opponentMatchesCountLabel, opponentWonCountLabel, opponentLostCountLabel, opponentTiedCountLabel, oversLabel, searchingLabel, timerLabel,
	scoreTeamLabel, vsLabel, scoreLabel, overLabel, wicketsLabel, runRateLabel, sureLabel;
	/**
	 * oddButton and evenButton share one style object, as do batButton and bowlButton, so editing
	 * a style later changes both buttons of its pair.
	 */
	public TextButton oddButton, evenButton, ledScreenButton, numberButton1, numberButton2, numberButton3, numberButton4, numberButton5, numberButton6, orButton, batButton, bowlButton;
	public ImageButton battingButton, bowlingButton, settingsButton, soundButton, homeButton, yesButton, noButton;

	/**
	 * Loads nothing; no texture, widget or camera field is usable until loadTextures and
	 * loadVisuals have been called.
	 */
	public TeamSelectionScreen(final HandCricketGame hcgame)
	{
		this.game = hcgame;
		this.layout = new LayoutPositions(game);
	}

	/**
	 * Steps inside depend on order: backgroundSprite must exist before the firecrackers are
	 * placed, ledScreenButton before the rankup fireworks, and warningImage must be positioned
	 * before sureLabel is centred on it.
	 */
	public final void loadTextures()
	{
		HandCricketGame.log("Load Textures called");
		// Load texture atlases

		teamSelectionAtlas = new TextureAtlas("sprites/teamSelection_sprites/teamSelection_spritesheet.txt");

		// Load textures
				
		if (game.aspectRatio < 1.5f)
		{
			// Bands: below 1.5 uses the 4:3 background, between 1.5 and 1.7 the 16:10 one, and
			// anything else the 16:9 one; for example a 1280×800 screen gives 1.6 and picks
			// bg_game_16_10.
			backgroundTexture = new Texture(Gdx.files.internal("sprites/big_sprites/bg_game.png"), false);
		}
		else if (game.aspectRatio > 1.5f && game.aspectRatio < 1.7f)
		{
			backgroundTexture = new Texture(Gdx.files.internal("sprites/big_sprites/bg_game_16_10.png"), false);
		}
		else
		{
			backgroundTexture = new Texture(Gdx.files.internal("sprites/big_sprites/bg_game_16_9.png"), false);
		}
		
		// Linear filtering smooths the background when FillViewport scales it to a screen whose
		// size differs from the world size.
		backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		backgroundSprite = new Sprite(backgroundTexture);

		// Load sprites and particle effects

		countdownTossImage = new Image(teamSelectionAtlas.findRegion("countdown_toss"));
		// Starts at y = -200, below the world's bottom edge set up by loadVisuals, with only x
		// taken from the layout; the timer, odd/even, countdown number, LED screen and number
		// buttons start the same way.
		countdownTossImage.setPosition(layout.headerTopCenter.x, -200f);

		playerPicImage = new Image(teamSelectionAtlas.findRegion("player_pic_large"));
		// Measured while the image still shows the atlas placeholder, so a loaded profile picture
		// is sized to the placeholder slot, not to its own pixel size.
		profilePicSize = new Vector2(playerPicImage.getPrefWidth(), playerPicImage.getPrefHeight());
		HandCricketGame.log("ProfilePicSize: " + profilePicSize);
	
		boolean profileFlag;
		// Any exception from reading or decoding profilePicFile, or from the steps after it, lands
		// in the catch; profileFlag records the outcome so the placeholder can be restored
		// afterwards.
		try
		{
			profileTexture = new Texture(game.profilePicFile, false);
			profileTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			profileSprite = new Sprite(profileTexture);
			// The image is switched to a SpriteDrawable of profileSprite before scaleSprite runs,
			// and the sprite scaleSprite returns is stored back into the field.
			playerPicImage.setDrawable(new SpriteDrawable(profileSprite));
			profileSprite = HandCricketGame.scaleSprite(profileSprite, profilePicSize);
			profileFlag = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			profileFlag = false;
			OnevsOneScreen.pendingPlayerPic = true;
		}

		if (!profileFlag)
		{
			HandCricketGame.log("Image not available");
			// Runs whenever any step of the try block threw, including those after setDrawable, so
			// in every failure case the image ends up showing the "player_pic_large" placeholder.
			playerPicImage.setDrawable(new TextureRegionDrawable(teamSelectionAtlas
					.findRegion("player_pic_large")));
		}

		// Centres the drawable inside the image's bounds when the two sizes differ, as they can
		// after a custom picture is set.
		playerPicImage.setAlign(Align.center);
		playerPicImage.setPosition(layout.sideLeftMid.x, layout.sideLeftMid.y);

		opponentPicImage = new Image(teamSelectionAtlas.findRegion("player_pic_large"));
		opponentPicImage.setPosition(layout.sideRightMid.x, layout.sideRightMid.y);

		Label.LabelStyle searchingTextStyle40 = new Label.LabelStyle(game.prototypeFont40,
				Color.WHITE);
		// Starts empty; it becomes the heading row spanning both columns of statsTable.
		searchingTextLabel = new Label("", searchingTextStyle40);

		searchingLabel = new Label("SEARCHING", searchingTextStyle40);

		Label.LabelStyle statsTextStyle25 = new Label.LabelStyle(game.prototypeFont25, Color.WHITE);

		matchesLabel = new Label("MATCHES", statsTextStyle25);
		wonLabel = new Label("WON", statsTextStyle25);
		lostLabel = new Label("LOST", statsTextStyle25);
		tiedLabel = new Label("TIED", statsTextStyle25);

		matchesCountLabel = new Label("0", statsTextStyle25);
		wonCountLabel = new Label("0", statsTextStyle25);
		lostCountLabel = new Label("0", statsTextStyle25);
		tiedCountLabel = new Label("0", statsTextStyle25);


		opponentMatchesLabel = new Label("MATCHES", statsTextStyle25);
		opponentWonLabel = new Label("WON", statsTextStyle25);
		opponentLostLabel = new Label("LOST", statsTextStyle25);
		opponentTiedLabel = new Label("TIED", statsTextStyle25);
		

		opponentMatchesCountLabel = new Label("0", statsTextStyle25);
		opponentWonCountLabel = new Label("0", statsTextStyle25);
		opponentLostCountLabel = new Label("0", statsTextStyle25);
		opponentTiedCountLabel = new Label("0", statsTextStyle25);
		


		Label.LabelStyle statsTextStyle70 = new Label.LabelStyle(game.prototypeFont70, Color.WHITE);
		// Fixed text "20" in the 70-point font, shown beneath the SEARCHING heading in
		// searchingTable.
		oversLabel = new Label("20", statsTextStyle70);

		playerStatsDrawable = new TextureRegionDrawable(teamSelectionAtlas
				.findRegion("player_stats"));

		statsTable = new Table();
		statsTable.background(playerStatsDrawable);
		// Sizes the table to the panel art's natural size, so the rows are laid out inside the art
		// and the table does not grow with its content.
		statsTable.setSize(playerStatsDrawable.getMinWidth(), playerStatsDrawable.getMinHeight());
		statsTable.setPosition(layout.cornerTopLeft.x, layout.cornerTopLeft.y);

		// Data for searching

		playerSearchingDrawable = new TextureRegionDrawable(teamSelectionAtlas
				.findRegion("player_searching"));
		playerStatsBackupDrawable = new TextureRegionDrawable(
				teamSelectionAtlas.findRegion("player_stats"));

		searchingTable = new Table();
		searchingTable.background(playerSearchingDrawable);
		searchingTable.setSize(playerSearchingDrawable.getMinWidth(),
				playerSearchingDrawable.getMinHeight());
		searchingTable.setPosition(layout.cornerTopRightAlt.x, layout.cornerTopRightAlt.y);

		// Row one is this heading, 70 px high across both columns; each later row puts a name
		// label left-aligned with 10 px left padding and its count right-aligned with 10 px right
		// padding, and expand() shares spare width and height among the cells so the four rows
		// fill the panel.
		statsTable.add(searchingTextLabel).align(Align.center).colspan(2).height(70f);
		statsTable.row();
		statsTable.add(matchesLabel).align(Align.left).expand().padLeft(10f);
		statsTable.add(matchesCountLabel).align(Align.right).expand().padRight(10f);
		statsTable.row();
		statsTable.add(wonLabel).align(Align.left).expand().padLeft(10f);
		statsTable.add(wonCountLabel).align(Align.right).expand().padRight(10f);
		statsTable.row();
		statsTable.add(lostLabel).align(Align.left).expand().padLeft(10f);
		statsTable.add(lostCountLabel).align(Align.right).expand().padRight(10f);
		statsTable.row();
		statsTable.add(tiedLabel).align(Align.left).expand().padLeft(10f);
		statsTable.add(tiedCountLabel).align(Align.right).expand().padRight(10f);

		// searchingTable has a single column: the 70 px SEARCHING row above oversLabel.
		searchingTable.add(searchingLabel).align(Align.center).height(70f);
		searchingTable.row();
		searchingTable.add(oversLabel).align(Align.center);

		Label.LabelStyle timerTextStyle = new Label.LabelStyle(game.prototypeFont18, Color.WHITE);
		timerLabel = new Label("", timerTextStyle);
		// Starts showing "10" with centred text, placed at y = -200 like the other widgets that
		// start out of view.
		timerLabel.setText("10");
		timerLabel.setAlignment(Align.center);
		timerLabel.setPosition(0f, -200f);

		TextButton.TextButtonStyle oddEvenStyle = new TextButton.TextButtonStyle();
		oddEvenStyle.up = new TextureRegionDrawable(teamSelectionAtlas
				.findRegion("btn_odd_even_bat_bowl"));
		oddEvenStyle.font = game.prototypeFont25;

		oddButton = new TextButton("ODD", oddEvenStyle);
		// The style sets only an up drawable, so ODD and EVEN look the same whether pressed or
		// not.
		oddButton.setPosition(layout.leftMarkerA.x, -200f);

		evenButton = new TextButton("EVEN", oddEvenStyle);
		evenButton.setPosition(layout.rightRowF.x, -200f);

		// Play Mode Screen
		// Load Play Mode Atlases
		// 3 separate texture atlas'

		playModeAtlas1 = new TextureAtlas("sprites/play_mode_sprites/play_mode_spritesheet1.txt");

		// 1
		countdownNumberImage = new Image(playModeAtlas1.findRegion("countdown_number"));
		countdownNumberImage.setPosition(layout.centerMarker.x, -200f);

		// 2

		playModeAtlas2 = new TextureAtlas("sprites/play_mode_sprites/play_mode_spritesheet2.txt");
		handOneDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("h_one"));
		handTwoDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("h_two"));
		handThreeDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("h_three"));
		handFourDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("h_four"));
		handFiveDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("h_five"));
		handSixDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("h_six"));

		// Both hands start showing handOneDrawable, pushed sideways out of view at x = -300 and x
		// = 1300, with y taken from the layout rows.
		handImageLeft = new Image(handOneDrawable);
		handImageLeft.setAlign(Align.center);
		handImageLeft.setPosition(-300f, layout.leftRowA.y);

		handImageRight = new Image(handOneDrawable);
		handImageRight.setAlign(Align.center);
		handImageRight.setPosition(1300f, layout.rightRowA.y);

		numberOneDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_one"));
		numberTwoDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_two"));
		numberThreeDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_three"));
		numberFourDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_four"));
		numberFiveDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_five"));
		numberSixDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_six"));
		numberSevenDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_seven"));
		numberEightDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_eight"));
		numberNineDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_nine"));
		numberZeroDrawable = new TextureRegionDrawable(playModeAtlas2.findRegion("number_zero"));

		// Both zero images start showing the same numberZeroDrawable, placed directly at layout
		// points rather than off-screen.
		zeroImageLeft = new Image(numberZeroDrawable);
		zeroImageLeft.setAlign(Align.center);
		zeroImageLeft.setPosition(layout.farBottomA.x, layout.farBottomA.y);

		zeroImageRight = new Image(numberZeroDrawable);
		zeroImageRight.setAlign(Align.center);
		zeroImageRight.setPosition(layout.farBottomB.x, layout.farBottomB.y);

		TextureRegionDrawable ledScreenDrawable = new TextureRegionDrawable(
				playModeAtlas1.findRegion("led_screen"));
		TextButton.TextButtonStyle ledScreenStyle = new TextButton.TextButtonStyle();
		ledScreenStyle.up = ledScreenDrawable;
		ledScreenStyle.down = ledScreenDrawable;
		ledScreenStyle.font = game.prototypeFont30;
		// RGBA (1, 1, 0, 0.45) is yellow at 45 percent opacity; up and down share one drawable, so
		// pressing the LED screen gives no visual change.
		ledScreenStyle.fontColor = new Color(1f, 1f, 0f, 0.45f);

		ledScreenButton = new TextButton("", ledScreenStyle);
		// Expanding the label cell gives the label the whole button area; with ellipsis enabled
		// below, text wider than that is cut short with an ellipsis instead of spilling out.
		ledScreenButton.getLabelCell().expand();
		ledScreenButton.setPosition(layout.helpAnchor.x, -200f);

		ledScreenButton.getLabel().setEllipsis(true);
		ledScreenButton.getLabel().setZIndex(1);

		TextureRegionDrawable numberNormalDrawable = new TextureRegionDrawable(
				playModeAtlas1.findRegion("number_n"));
		TextureRegionDrawable numberHoverDrawable = new TextureRegionDrawable(
				playModeAtlas1.findRegion("number_h"));

		// The arguments are up, down and checked: number_n is shown normally and number_h while
		// pressed or checked.
		TextButton.TextButtonStyle numberButtonStyle = new TextButton.TextButtonStyle(
				numberNormalDrawable, numberHoverDrawable, numberHoverDrawable,
				game.prototypeFont18);

		numberButton1 = new TextButton("1", numberButtonStyle);
		numberButton1.setPosition(layout.numberRowA.x, -200f);
		numberButton2 = new TextButton("2", numberButtonStyle);
		numberButton2.setPosition(layout.numberRowB.x, -200f);
		numberButton3 = new TextButton("3", numberButtonStyle);
		numberButton3.setPosition(layout.numberRowC.x, -200f);
		numberButton4 = new TextButton("4", numberButtonStyle);
		numberButton4.setPosition(layout.numberRowD.x, -200f);
		numberButton5 = new TextButton("5", numberButtonStyle);
		numberButton5.setPosition(layout.numberRowE.x, -200f);
		numberButton6 = new TextButton("6", numberButtonStyle);
		numberButton6.setPosition(layout.numberRowF.x, -200f);

		TextureRegionDrawable battingButtonDrawable = new TextureRegionDrawable(
				playModeAtlas1.findRegion("batting"));
		ImageButton.ImageButtonStyle battingButtonStyle = new ImageButton.ImageButtonStyle();
		battingButtonStyle.imageDown = battingButtonDrawable;
		battingButtonStyle.imageUp = battingButtonDrawable;
		// While pressed, the image shifts 5 px right and 5 px down; the bowling, bat/bowl,
		// settings, sound, home, yes and no buttons use the same offsets.
		battingButtonStyle.pressedOffsetX = 5f;
		battingButtonStyle.pressedOffsetY = -5f;
		
		battingButton = new ImageButton(battingButtonStyle);
		// Batting starts left of the world at x = -200 and bowling to its right at x = 1400, each
		// at a layout row's y.
		battingButton.setPosition(-200f, layout.midRowA.y);

		TextureRegionDrawable bowlingButtonDrawable = new TextureRegionDrawable(
				playModeAtlas1.findRegion("bowling"));
		ImageButton.ImageButtonStyle bowlingButtonStyle = new ImageButton.ImageButtonStyle();
		bowlingButtonStyle.imageDown = bowlingButtonDrawable;
		bowlingButtonStyle.imageUp = bowlingButtonDrawable;
		bowlingButtonStyle.pressedOffsetX = 5f;
		bowlingButtonStyle.pressedOffsetY = -5f;
		
		bowlingButton = new ImageButton(bowlingButtonStyle);
		bowlingButton.setPosition(1400f, layout.midRowB.y);

		TextButton.TextButtonStyle orButtonStyle = new TextButton.TextButtonStyle();
		orButtonStyle.up = new TextureRegionDrawable(playModeAtlas1.findRegion("or"));
		orButtonStyle.font = game.prototypeFont25;

		orButton = new TextButton("OR", orButtonStyle);
		// OR, BAT and BOWL start at y = -100, closer to the bottom edge than the -200 used for the
		// other hidden widgets.
		orButton.setPosition(layout.midRowC.x, -100f);

		TextureRegionDrawable batBowlDrawable = new TextureRegionDrawable(teamSelectionAtlas
				.findRegion("btn_odd_even_bat_bowl"));
		TextButton.TextButtonStyle batBowlStyle = new TextButton.TextButtonStyle();
		batBowlStyle.down = batBowlDrawable;
		batBowlStyle.up = batBowlDrawable;
		batBowlStyle.font = game.prototypeFont25;
		batBowlStyle.pressedOffsetX = 5f;
		batBowlStyle.pressedOffsetY = -5f;

		batButton = new TextButton("BAT", batBowlStyle);
		batButton.setPosition(layout.midRowD.x, -100f);

		bowlButton = new TextButton("BOWL", batBowlStyle);
		bowlButton.setPosition(layout.midRowE.x, -100f);

		// 3 separate texture atlas' continued

		playModeAtlas3 = new TextureAtlas("sprites/play_mode_sprites/play_mode_spritesheet3.txt");

		// Below 1.5 the plain "scoreboard" regions are used, while both wider bands use the "_16x"
		// regions; in every band the board and its glare start at (0, 900), above the 720 or 768
		// world height.
		if (game.aspectRatio < 1.5f)
		{
			scoreboardImage = new Image(playModeAtlas3.findRegion("scoreboard"));
			scoreboardImage.setPosition(0f, 900f);
			scoreboardGlareImage = new Image(playModeAtlas3.findRegion("scoreboard_glare"));
			scoreboardGlareImage.setPosition(0f, 900f);
		}
		else if (game.aspectRatio > 1.5f && game.aspectRatio < 1.7f)
		{
			scoreboardImage = new Image(playModeAtlas3.findRegion("scoreboard_16x"));
			scoreboardImage.setPosition(0f, 900f);
			scoreboardGlareImage = new Image(playModeAtlas3.findRegion("scoreboard_glare_16x"));
			scoreboardGlareImage.setPosition(0f, 900f);
		}
		else
		{
			scoreboardImage = new Image(playModeAtlas3.findRegion("scoreboard_16x"));
			scoreboardImage.setPosition(0f, 900f);
			scoreboardGlareImage = new Image(playModeAtlas3.findRegion("scoreboard_glare_16x"));
			scoreboardGlareImage.setPosition(0f, 900f);
		}

		// The team name and "v" labels share the blue-grey colour RGB (0.23, 0.44, 0.54); the
		// score and wickets are white, the overs and run rate black.
		Label.LabelStyle scoreTeamStyle = new Label.LabelStyle(game.prototypeFont30, new Color(
				0.23f, 0.44f, 0.54f, 1f));
		scoreTeamLabel = new Label("", scoreTeamStyle);
		Label.LabelStyle vsLabelStyle = new Label.LabelStyle(game.prototypeFont25, new Color(
				0.23f, 0.44f, 0.54f, 1f));
		vsLabel = new Label("v", vsLabelStyle);

		Label.LabelStyle scoreLabelStyle = new Label.LabelStyle(game.prototypeFont30, Color.WHITE);
		scoreLabel = new Label("", scoreLabelStyle);
		// The two leading spaces are part of the text and widen the label.
		scoreLabel.setText("  0-0");

		Label.LabelStyle overLabelStyle = new Label.LabelStyle(game.prototypeFont30, Color.BLACK);
		overLabel = new Label("0.0", overLabelStyle);


		Label.LabelStyle wicketsLabelStyle = new Label.LabelStyle(game.prototypeFont30, Color.WHITE);
		wicketsLabel = new Label("0", wicketsLabelStyle);


		Label.LabelStyle runRateLabelStyle = new Label.LabelStyle(game.prototypeFont30, Color.BLACK);
		runRateLabel = new Label("RR 0.0", runRateLabelStyle);


		ImageButton.ImageButtonStyle settingsButtonStyle = new ImageButton.ImageButtonStyle();
		settingsButtonStyle.imageUp = new TextureRegionDrawable(
				playModeAtlas3.findRegion("btn_settings"));
		settingsButtonStyle.pressedOffsetX = 5f;
		settingsButtonStyle.pressedOffsetY = -5f;

		settingsButton = new ImageButton(settingsButtonStyle);
		settingsButton.setPosition(layout.edgeRightTop.x, layout.edgeRightTop.y);

		ImageButton.ImageButtonStyle soundButtonStyle = new ImageButton.ImageButtonStyle();
		soundButtonStyle.imageUp = new TextureRegionDrawable(
				playModeAtlas3.findRegion("btn_sound_off"));
		// imageUp shows sound off and imageChecked shows sound on, so the button's checked state
		// means sound on; a libGDX button toggles checked on each click by default.
		soundButtonStyle.imageChecked = new TextureRegionDrawable(
				playModeAtlas3.findRegion("btn_sound_on"));
		soundButtonStyle.pressedOffsetX = 5f;
		soundButtonStyle.pressedOffsetY = -5f;

		soundButton = new ImageButton(soundButtonStyle);
		soundButton.setPosition(layout.edgeRightMid.x, layout.edgeRightMid.y);

		ImageButton.ImageButtonStyle homeButtonStyle = new ImageButton.ImageButtonStyle();
		homeButtonStyle.imageUp = new TextureRegionDrawable(playModeAtlas3.findRegion("btn_home"));
		homeButtonStyle.pressedOffsetX = 5f;
		homeButtonStyle.pressedOffsetY = -5f;

		homeButton = new ImageButton(homeButtonStyle);
		homeButton.setPosition(layout.edgeRightLow.x, layout.edgeRightLow.y); 

		warningImage = new Image(playModeAtlas3.findRegion("warning_base"));
		warningImage.setPosition(layout.wicketCenter.x, layout.wicketCenter.y);

		Label.LabelStyle warningTextStyle = new Label.LabelStyle(game.prototypeFont25, Color.WHITE);
		sureLabel = new Label("Sure?", warningTextStyle);
		// Centres the label horizontally on the warning image and puts its bottom edge half a
		// label height above the image's centre; for example, with the centre at (500, 400) and a
		// 60×30 label, the label goes to (470, 415) and spans y 415 to 445. This relies on
		// warningImage already being positioned and on the label being sized to its text when it
		// was built.
		sureLabel.setPosition(
				warningImage.getX(Align.center) - (sureLabel.getWidth() / 2f),
				warningImage.getY(Align.center) + (sureLabel.getHeight() / 2f));
		ImageButton.ImageButtonStyle yesButtonStyle = new ImageButton.ImageButtonStyle();
		yesButtonStyle.imageUp = new TextureRegionDrawable(playModeAtlas3.findRegion("btn_yes"));
		yesButtonStyle.pressedOffsetX = 5f;
		yesButtonStyle.pressedOffsetY = -5f;

		yesButton = new ImageButton(yesButtonStyle);
		yesButton.setPosition(layout.wicketLeft.x, layout.wicketLeft.y); 

		ImageButton.ImageButtonStyle noButtonStyle = new ImageButton.ImageButtonStyle();
		noButtonStyle.imageUp = new TextureRegionDrawable(playModeAtlas3.findRegion("btn_no"));
		noButtonStyle.pressedOffsetX = 5f;
		noButtonStyle.pressedOffsetY = -5f;

		noButton = new ImageButton(noButtonStyle);
		noButton.setPosition(layout.wicketRight.x, layout.wicketRight.y); 

		tossSparklesFirst = new ParticleEffect();
		// The second argument is the folder searched for the particle images; the effect is loaded
		// twice so each instance keeps its own state and position.
		tossSparklesFirst.load(Gdx.files.internal("effects/toss_sparkles.p"),
				Gdx.files.internal("sprites"));

		tossSparklesSecond = new ParticleEffect();
		tossSparklesSecond.load(Gdx.files.internal("effects/toss_sparkles.p"),
				Gdx.files.internal("sprites"));

		victoryFirecrackerLeft = new ParticleEffect();
		victoryFirecrackerLeft.load(Gdx.files.internal("effects/victory_firecracker_left.p"),
				Gdx.files.internal("sprites"));

		victoryFirecrackerRight = new ParticleEffect();
		victoryFirecrackerRight.load(Gdx.files.internal("effects/victory_firecracker_right.p"),
				Gdx.files.internal("sprites"));

		// The rankup fireworks are also two separate instances of one effect file, so they can
		// burst at the two ends of the LED screen at the same time.
		rankupFireworksLeft = new ParticleEffect();
		rankupFireworksLeft.load(Gdx.files.internal("effects/rankup_fireworks.p"),
				Gdx.files.internal("sprites"));

		rankupFireworksRight = new ParticleEffect();
		rankupFireworksRight.load(Gdx.files.internal("effects/rankup_fireworks.p"),
				Gdx.files.internal("sprites"));

		// The firecrackers sit a quarter of the background width in from each side, three quarters
		// of the way up; with a 1280×720 background that is (320, 540) and (960, 540).
		victoryFirecrackerLeft.setPosition(backgroundSprite.getWidth() / 4f, backgroundSprite.getHeight() - backgroundSprite.getHeight() / 4f);
		victoryFirecrackerRight.setPosition(backgroundSprite.getWidth() - backgroundSprite.getWidth() / 4f,
				backgroundSprite.getHeight() - backgroundSprite.getHeight() / 4f);
		
		// Both fireworks sit at height helpAnchor.y plus the LED button's height, an eighth of its
		// width in from each end; they use helpAnchor.y, not the button's starting y of -200. For
		// example, a 400×100 button with the anchor at (440, 500) gives (490, 600) and (790, 600).
		rankupFireworksLeft.setPosition(layout.helpAnchor.x+ledScreenButton.getWidth()/8f, layout.helpAnchor.y + ledScreenButton.getHeight());
		rankupFireworksRight.setPosition(layout.helpAnchor.x+ledScreenButton.getWidth() - ledScreenButton.getWidth()/8f, layout.helpAnchor.y + ledScreenButton.getHeight());
	}

	/**
	 * Uses the same aspect bands as loadTextures: 1024×768 below 1.5, 1280×768 between 1.5 and
	 * 1.7, and 1280×720 otherwise. FillViewport keeps that world's aspect ratio, scales it to
	 * cover the whole screen, and crops whatever overflows.
	 */
	public final void loadVisuals()
	{
		HandCricketGame.log("Load visuals called");
		camera = new OrthographicCamera();
		if (game.aspectRatio < 1.5f)
		{
			viewport = new FillViewport(1024f, 768f, camera);
		}
		else if (game.aspectRatio > 1.5f && game.aspectRatio < 1.7f)
		{
			viewport = new FillViewport(1280f, 768f, camera);
		}
		else
		{
			viewport = new FillViewport(1280f, 720f, camera);
		}

		// apply() copies the world size into camera.viewportWidth and viewportHeight, so it must
		// come before the next line; on a fresh camera those values are 0 and the camera would be
		// centred at the origin. With 1280×720 the camera moves to (640, 360), so world
		// coordinates start at (0, 0) in the bottom-left corner.
		viewport.apply();
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
	}

	/**
	 * Frees the GPU textures behind the background, particle effects, drawables, profile picture
	 * and all four atlases; widgets built from them must not be drawn after this call.
	 */
	public final void disposeAssets()
	{
		HandCricketGame.log("Load assets dispose called");
		backgroundTexture.dispose();
		backgroundSprite.getTexture().dispose();
		tossSparklesFirst.dispose();
		tossSparklesSecond.dispose();
		victoryFirecrackerLeft.dispose();
		victoryFirecrackerRight.dispose();
		rankupFireworksLeft.dispose();
		rankupFireworksRight.dispose();
		handOneDrawable.getRegion().getTexture().dispose();
		handTwoDrawable.getRegion().getTexture().dispose();
		handThreeDrawable.getRegion().getTexture().dispose();
		handFourDrawable.getRegion().getTexture().dispose();
		handFiveDrawable.getRegion().getTexture().dispose();
		handSixDrawable.getRegion().getTexture().dispose();
		playerStatsDrawable.getRegion().getTexture().dispose();
		playerSearchingDrawable.getRegion().getTexture().dispose();
		playerStatsBackupDrawable.getRegion().getTexture().dispose();
		
		// Stays null when loading the profile picture threw, so it is disposed only when that load
		// succeeded.
		if(profileTexture != null)
		{
			profileTexture.dispose();
		}

		// The four atlases are disposed last, after the textures reached through their regions
		// above.
		teamSelectionAtlas.dispose();

		playModeAtlas1.dispose();
		playModeAtlas2.dispose();
		playModeAtlas3.dispose();
	}
}
