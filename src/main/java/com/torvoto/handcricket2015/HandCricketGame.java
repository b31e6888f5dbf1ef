package com.torvoto.handcricket2015;

import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;
import com.beltenor.app42.paas.sdk.android.ServiceAPI;

import de.tomgrill.gdxfacebook.core.GDXFacebook;
import de.tomgrill.gdxfacebook.core.GDXFacebookConfig;
import de.tomgrill.gdxfacebook.core.GDXFacebookSystem;

import java.util.Random;

/**
 * Root of the game: create() builds the batch, fonts, audio, preferences and service clients that
 * screens read through this instance, then opens SplashScreen. dispose() saves state and releases
 * them.
 */
public final class HandCricketGame extends Game {

	/** Batches all drawing calls of the game */
	public SpriteBatch batch;

	/** Fonts generated from eras_dust.ttf */
	public BitmapFont erasDustFont25, erasDustFont35, erasDustFont20,
			erasDustFont18, erasDustFont15;

	/** Fonts generated from prototype_regular.ttf */
	public BitmapFont prototypeFont90, prototypeFont70, prototypeFont30,
			prototypeFont25, prototypeFont40, prototypeFont18;

	/** Fonts generated from ride_the_fader.ttf */
	public BitmapFont rideTheFaderFont30, rideTheFaderFont38;

	/** Keeps track of items like application settings and audio volume */
	public Preferences prefs;

	/** Stores name of preferences file */
	public final String prefsFileName = "mgp";

	/** Preferences key */
	public final String pqrKey = "pqr";

	/** Key of the flag set once a user has signed up or in; while it is unset, default audio settings are written */
	public final String signedInKey = "abc";

	/** Stores key to get the audio volume */
	public final String volumeKey = "gvm";

	/** Stores current audio volume */
	public float volume;

	/** Key under which "rise" is stored when the game is disposed */
	public final String riseKey = "uvw";

	/** Preferences key */
	public final String jdiKey = "jdi";

	/** Preferences key */
	public final String ifrKey = "ifr";

	/** App42 service API */
	public ServiceAPI app42Service;

	/** Stores api key of the application on the App42 server */
	public final String app42ApiKey = "APP42_API_KEY_PLACEHOLDER";

	/** Stores secret key of the application on the App42 server */
	public final String app42SecretKey = "APP42_SECRET_KEY_PLACEHOLDER";

	/** Name of collection where the data of registered users is stored */
	public final String userDetailsCollectionName = "USERDETAILS";

	/** Name of collection where the details of a particular user are stored */
	public final String detailsCollectionName = "detailsCollection";

	public StateListener sessionHandler;

	public PauseListener menuHandler;

	public StringCallback profileHandler;

	public GameCallbacks dataHandler;

	public PlatformServices eventHandler;

	/** Stores app id of application on Facebook server */
	public final String facebookAppId = "FACEBOOK_APP_ID_PLACEHOLDER";

	public NetworkChecker adHandler;

	/** Local file for the profile picture of the user */
	public FileHandle profilePicFile;

	/** Advanced every frame by the frame's delta time */
	public TweenManager tweenManager;

	/** The aspect ratio */
	public float aspectRatio;

	/** Stores reference to the facebook system */
	public GDXFacebook facebook;

	/** An array of music tracks */
	private Music musicTracks[];

	/** Music track currently being played */
	public Music currentMusic;

	/** Large stadium music track */
	public Music largeStadiumMusic;

	/** Crowd music track */
	public Music crowdMusic;

	/** Sound to accompany UI element interaction */
	public Sound buttonPressSound;

	/** Horn like sound */
	public Sound airhornSound;

	/** Sound made by swinging a bat */
	public Sound batSwishSound;

	/** Sound made by hitting a ball with a bat */
	public Sound batHitSound;

	/** Applause sound */
	public Sound applauseSound;

	/** Cheer sound */
	public Sound cheerSound;

	/** Bat hit followed by crowd cheer sound */
	public Sound crowdCheerSound;

	/** Crowd booing sound */
	public Sound booSound;

	/** Service ids */
	public final String serviceId01 = "SERVICE_ID_PLACEHOLDER_01";

	public final String serviceId02 = "SERVICE_ID_PLACEHOLDER_02";

	public final String serviceId03 = "SERVICE_ID_PLACEHOLDER_03";

	public final String serviceId04 = "SERVICE_ID_PLACEHOLDER_04";

	public final String serviceId05 = "SERVICE_ID_PLACEHOLDER_05";

	public final String serviceId06 = "SERVICE_ID_PLACEHOLDER_06";

	public final String serviceId07 = "SERVICE_ID_PLACEHOLDER_07";

	public final String serviceId08 = "SERVICE_ID_PLACEHOLDER_08";

	public final String serviceId09 = "SERVICE_ID_PLACEHOLDER_09";

	public final String serviceId10 = "SERVICE_ID_PLACEHOLDER_10";

	public final String serviceId11 = "SERVICE_ID_PLACEHOLDER_11";

	public final String serviceId12 = "SERVICE_ID_PLACEHOLDER_12";

	public final String serviceId13 = "SERVICE_ID_PLACEHOLDER_13";

	public final String serviceId14 = "SERVICE_ID_PLACEHOLDER_14";

	public final String serviceId15 = "SERVICE_ID_PLACEHOLDER_15";

	public final String serviceId16 = "SERVICE_ID_PLACEHOLDER_16";

	public final String serviceId17 = "SERVICE_ID_PLACEHOLDER_17";

	public final String serviceId18 = "SERVICE_ID_PLACEHOLDER_18";

	public final String serviceId19 = "SERVICE_ID_PLACEHOLDER_19";

	public final String serviceId20 = "SERVICE_ID_PLACEHOLDER_20";

	public final String serviceId21 = "SERVICE_ID_PLACEHOLDER_21";

	public final String serviceId22 = "SERVICE_ID_PLACEHOLDER_22";

	public final String serviceId23 = "SERVICE_ID_PLACEHOLDER_23";

	public final String serviceId24 = "SERVICE_ID_PLACEHOLDER_24";

	public final String serviceId25 = "SERVICE_ID_PLACEHOLDER_25";

	public final String serviceId26 = "SERVICE_ID_PLACEHOLDER_26";

	public final String serviceId27 = "SERVICE_ID_PLACEHOLDER_27";

	public final String serviceId28 = "SERVICE_ID_PLACEHOLDER_28";

	public final String serviceId29 = "SERVICE_ID_PLACEHOLDER_29";

	public final String serviceId30 = "SERVICE_ID_PLACEHOLDER_30";

	public final String serviceId31 = "SERVICE_ID_PLACEHOLDER_31";

	public final String serviceId32 = "SERVICE_ID_PLACEHOLDER_32";

	public final String serviceId33 = "SERVICE_ID_PLACEHOLDER_33";

	/**
	 * Leaves every handler null, so code reaching sessionHandler, dataHandler or the other
	 * handlers must cope with their absence.
	 */
	public HandCricketGame() {
	}

	/** Creates the game with the given handlers */
	public HandCricketGame(final StateListener sessionHandler,
			PauseListener menuHandler, StringCallback profileHandler,
			GameCallbacks dataHandler, PlatformServices eventHandler,
			NetworkChecker adHandler) {

		// Handlers are stored exactly as given and none is checked for null.
		this.sessionHandler = sessionHandler;
		this.menuHandler = menuHandler;
		this.profileHandler = profileHandler;
		this.dataHandler = dataHandler;
		this.eventHandler = eventHandler;
		this.adHandler = adHandler;
	}

	/**
	 * Order matters here. prefs is read by the volume block, and musicTracks must exist before
	 * currentMusic. setScreen runs last so SplashScreen starts with every asset already loaded.
	 */
	@Override
	public void create() {

		// Setting aspect ratio
		aspectRatio = ((float) Gdx.graphics.getWidth())
				/ Gdx.graphics.getHeight();

		// Initializing preferences
		prefs = Gdx.app.getPreferences(prefsFileName);

		// Initializing App42 service
		app42Service = new ServiceAPI(app42ApiKey, app42SecretKey);

		tweenManager = new TweenManager();

		// Preparing variables for storing retrieved profile picture
		profilePicFile = new FileHandle(Gdx.files.getLocalStoragePath()
				+ "profilePic.png");

		// Initializing spritebatch
		batch = new SpriteBatch();

		FreeTypeFontGenerator erasDustGenerator = new FreeTypeFontGenerator(
				Gdx.files.internal("fonts/eras_dust.ttf"));

		// One parameter object is reused for every font, so size must be set before each
		// generateFont call. The other settings carry over unchanged.
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Mipmaps are required by the MipMapLinearLinear minification filter applied to every font
		// texture below.
		parameter.genMipMaps = true;

		GDXFacebookConfig config = new GDXFacebookConfig();
		// Facebook session data is kept in its own preferences file, apart from prefsFileName.
		config.PREF_FILENAME = ".facebookSessionData";
		config.APP_ID = facebookAppId;

		facebook = GDXFacebookSystem.install(config);

		parameter.size = 35;
		erasDustFont35 = erasDustGenerator.generateFont(parameter);
		erasDustFont35.getRegion().getTexture()
				.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 25;
		erasDustFont25 = erasDustGenerator.generateFont(parameter);
		erasDustFont25.getRegion().getTexture()
				.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 20;
		erasDustFont20 = erasDustGenerator.generateFont(parameter);
		erasDustFont20.getRegion().getTexture()
				.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		parameter.size = 18;
		erasDustFont18 = erasDustGenerator.generateFont(parameter);
		erasDustFont18.getRegion().getTexture()
				.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 15;
		erasDustFont15 = erasDustGenerator.generateFont(parameter);
		erasDustFont15.getRegion().getTexture()
				.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		FreeTypeFontGenerator prototypeGenerator = new FreeTypeFontGenerator(
				Gdx.files.internal("fonts/prototype_regular.ttf"));
		parameter.size = 90;
		prototypeFont90 = prototypeGenerator.generateFont(parameter);
		prototypeFont90.getRegion().getTexture()
		.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 30;
		prototypeFont30 = prototypeGenerator.generateFont(parameter);
		prototypeFont30.getRegion().getTexture()
		.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 70;
		prototypeFont70 = prototypeGenerator.generateFont(parameter);
		prototypeFont70.getRegion().getTexture()
		.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 25;
		prototypeFont25 = prototypeGenerator.generateFont(parameter);
		prototypeFont25.getRegion().getTexture()
		.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 40;
		prototypeFont40 = prototypeGenerator.generateFont(parameter);
		prototypeFont40.getRegion().getTexture()
		.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 18;
		prototypeFont18 = prototypeGenerator.generateFont(parameter);
		prototypeFont18.getRegion().getTexture()
		.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		FreeTypeFontGenerator rideTheFaderGenerator = new FreeTypeFontGenerator(
				Gdx.files.internal("fonts/ride_the_fader.ttf"));
		parameter.size = 30;
		rideTheFaderFont30 = rideTheFaderGenerator.generateFont(parameter);
		rideTheFaderFont30.getRegion().getTexture()
				.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		parameter.size = 38;
		rideTheFaderFont38 = rideTheFaderGenerator.generateFont(parameter);
		rideTheFaderFont38.getRegion().getTexture()
				.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		rideTheFaderGenerator.dispose();
		erasDustGenerator.dispose();
		prototypeGenerator.dispose();

		erasDustFont35.setColor(Color.WHITE);
		erasDustFont25.setColor(Color.WHITE);
		erasDustFont20.setColor(Color.WHITE);
		erasDustFont18.setColor(Color.WHITE);
		erasDustFont15.setColor(Color.WHITE);
		prototypeFont90.setColor(Color.WHITE);
		prototypeFont25.setColor(Color.WHITE);
		prototypeFont40.setColor(Color.WHITE);
		rideTheFaderFont30.setColor(Color.YELLOW);
		// Same yellow as rideTheFaderFont30 but at alpha 0.2, so text in this font renders mostly
		// transparent.
		rideTheFaderFont38.setColor(new Color(1, 1, 0, 0.2f));
		
		// If the flag is not set, initialize with default values
		if (!prefs.getBoolean(signedInKey)) {

			// Default volume level is 0.5 (0 to 1.0)
			volume = 0.5f;
			// An absent flag reads as false, so these defaults are written on any launch where the
			// flag was never stored. The volume read back afterwards is 0 if volumeKey is missing.
			prefs.putFloat(volumeKey, volume);

			// Save preferences
			prefs.flush();
		}

		// set volume to the last saved value
		volume = prefs.getFloat(volumeKey);

		// Instantiate musicTracks array
		musicTracks = new Music[3];

		// Exactly three tracks. shuffleMusic picks with nextInt(3), so the array size and that
		// bound must change together.
		musicTracks[0] = Gdx.audio.newMusic(Gdx.files
				.internal("sounds/Dream_Theatre.ogg"));
		musicTracks[1] = Gdx.audio.newMusic(Gdx.files
				.internal("sounds/Jeffo_32_Poppin_Over_Here.ogg"));
		musicTracks[2] = Gdx.audio.newMusic(Gdx.files
				.internal("sounds/Wont_Stop.ogg"));

		// Select the first music track from the array
		currentMusic = musicTracks[0];

		// Set music to loop after it ends
		currentMusic.setLooping(true);

		// Load in large stadium music track
		largeStadiumMusic = Gdx.audio.newMusic(Gdx.files
				.internal("sounds/Large_Stadium.ogg"));

		// Load in ground crowd music track
		crowdMusic = Gdx.audio.newMusic(Gdx.files
				.internal("sounds/Crowd_20_000.ogg"));

		// Set crowd music to loop after it ends
		crowdMusic.setLooping(true);

		// Generating button press sound object
		buttonPressSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/ButtonPress1.wav"));

		// Generating airhorn sound object
		airhornSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/Airhorn_1.mp3"));

		// Generating bat swish sound object
		batSwishSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/Bat_Swish.mp3"));

		// Generating bat hit sound object
		batHitSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/Ctcollab_BaseballBatHit.wav"));

		// Generating applause sound object
		applauseSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/Screamy_Applause.ogg"));

		// Generating cheer sound object
		cheerSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/Cheering_3.mp3"));

		// Generating crowd cheer sound object
		crowdCheerSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/Amishrob_BaseballHitAndCrowdCheer.ogg"));

		// Generating boo sound object
		booSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/crowd_booing.ogg"));

		// Finally initialize the splash screen
		setScreen(new SplashScreen(this));
	}

	@Override
	public void dispose() {
		// Game.dispose() hides the current screen first, while the fonts, batch and sounds below
		// are still valid.
		super.dispose();
		// Save changed preferences
		prefs.putFloat(volumeKey, volume);
		// Volume is saved before any asset is released, so it persists even if a later dispose
		// call throws.
		prefs.flush();

		// After any dispose, riseKey holds the fixed value "rise".
		prefs.putString(riseKey, "rise");
		prefs.flush();

		// Dispose all assets used in the application
		erasDustFont35.dispose();
		erasDustFont25.dispose();
		erasDustFont20.dispose();
		erasDustFont18.dispose();
		erasDustFont15.dispose();
		prototypeFont90.dispose();
		prototypeFont30.dispose();
		prototypeFont70.dispose();
		prototypeFont25.dispose();
		prototypeFont40.dispose();
		prototypeFont18.dispose();
		rideTheFaderFont30.dispose();
		rideTheFaderFont38.dispose();

		batch.dispose();
		currentMusic.stop();
		currentMusic.dispose();
		for (int i = 0; i < musicTracks.length; ++i) {
			musicTracks[i].dispose();
		}
		buttonPressSound.dispose();
		airhornSound.dispose();
		largeStadiumMusic.dispose();
		batSwishSound.dispose();
		batHitSound.dispose();
		applauseSound.dispose();
		cheerSound.dispose();
		crowdCheerSound.dispose();
		booSound.dispose();
		crowdMusic.dispose();

		System.out.println("Game dispose called");
	}

	@Override
	public void render() {
		super.render();
		// Called after super.render(), so the active screen draws this frame before tweenManager
		// receives the frame's delta.
		tweenManager.update(Gdx.graphics.getDeltaTime());
	}

	/**
	 * Empty override without super.resize, so the active screen never receives resize events.
	 * aspectRatio also keeps the value computed in create().
	 */
	@Override
	public void resize(int width, int height) {

	}

	/** This method selects the new track to be played from musicTracks array */
	public void shuffleMusic() {

		System.out.println("Music shuffle");

		// Reseeded from the clock on every call, so two calls within the same millisecond pick the
		// same track.
		Random rand = new Random(System.currentTimeMillis());

		// Stopping the current music, which also sets its position to the beginning
		currentMusic.stop();

		// Selecting a random track to play next from the musicTracks array
		currentMusic = musicTracks[rand.nextInt(3)];
		// The pick may be the track that was already current, since any of the three can be drawn.
		currentMusic.setLooping(true);

		// Start playing the new music
		if (!currentMusic.isPlaying()) {
			// The same track, if picked again, starts again from the beginning.
			currentMusic.play();
		}
	}

	/**
	 * This method scales the given sprite based on the controls size supplied.
	 */
	public static Sprite scaleSprite(Sprite sprite, Vector2 controlsSize) {
		// The sprite is resized in place and the same instance is returned. A thrown exception is
		// printed and leaves the size unchanged. A zero height does not throw, because float
		// division yields Infinity or NaN.
		try {
			// Width keeps the sprite's aspect ratio while height follows controlsSize.y. For
			// example, a 200x100 sprite with controlsSize.y = 100 becomes 182.92 x 91.51. The two
			// factors differ slightly, so the ratio is not kept exactly.
			float newWidth = (sprite.getWidth() / sprite.getHeight())
					* controlsSize.y * 0.9146f;
			float newHeight = controlsSize.y * 0.9151f;

			sprite.setSize(newWidth, newHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sprite;
	}

	/** Scrambles the Base64 form of the given string */
	public static String encodeKey(String token) {
		// Base64 output length is a multiple of 4, so both halves are equal in length and part2
		// always has at least the two characters cut off below.
		String encoded = Base64Coder.encodeString(token);
		String part1 = encoded.substring(0, encoded.length() / 2);
		String part2 = encoded.substring(encoded.length() / 2);

		String lastChars2 = part2.substring(part2.length() - 2);
		// For example, encoded "ABCDEFGH" gives part1 "ABCD", part2 "EFGH" and lastChars2 "GH".
		// The result is "EFkABCDGH", one character longer than the Base64 form.
		part2 = part2.substring(0, part2.length() - 2) + "k" + part1;

		return part2 + lastChars2;
	}

	/** Reverses encodeKey */
	public static String decodeKey(String token) {
		// Assumes the token came from encodeKey. Its length is the Base64 length plus one, and the
		// "k" sits at index length/2 - 2, which both substrings skip.
		String lastChars2 = token.substring(token.length() - 2);
		// For "EFkABCDGH" (length 9), this gives part1 "EF", part2 "ABCD" and lastChars2 "GH",
		// rebuilt as "ABCDEFGH".
		String part1 = token.substring(0, token.length() / 2 - 2);
		String part2 = token.substring(token.length() / 2 - 1,
				token.length() - 2);
		part2 = part2 + part1 + lastChars2;
		return Base64Coder.decodeString(part2);
	}

	/** A quick method to print something to the console */
	public static void log(String message) {
		System.out.println(message);
	}
}
