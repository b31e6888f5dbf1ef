package com.torvoto.handcricket2015;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvoto.handcricket2015.tween.SpriteAccessor;

/**
 * Shows the game title on a white background: it fades in over 1 second, holds for 3, fades out
 * over 1, then moves to the next screen, about 5 seconds in all.
 */
public final class SplashScreen implements Screen {
    /** The texture for the title of the game. */
    private Texture titleTexture;

    /** The sprite for the title of the game. */
    private Sprite titleSprite;

    /** The main game instance. */
    private final HandCricketGame game;

    /** The TweenManager instance. */
    private static TweenManager tweenManager;

    /**
     * The camera that allows using standard coordinates in the screen. Useful for non-moving things such as UI
     */
    private Camera camera;

    /**
     * FillViewport scales the chosen world size to cover the whole window and crops whatever
     * overflows, so no bars are shown.
     */
    private Viewport viewport;

    /**
     * Creates a new instance of the class.
     * @param game the main game instance.
     */
    public SplashScreen(final HandCricketGame game) {
        super();
        this.game = game;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {
        camera = new OrthographicCamera();
        // Below 1.5 the world is 1024x768. Strictly between 1.5 and 1.7 it is 1280x768. Everything
        // else, including exactly 1.5, is 1280x720. The title texture below uses the same three
        // ranges.
        if(game.aspectRatio<1.5f)
        	viewport = new FillViewport(1024, 768, camera);
    	else if(game.aspectRatio>1.5f && game.aspectRatio<1.7f)
    		viewport = new FillViewport(1280, 768, camera);
    	else
    		viewport = new FillViewport(1280, 720, camera);
    	// apply() sets camera.viewportWidth/Height to the world size, so it must run before the
    	// camera is centred from those values.
    	viewport.apply();
    	
        // Centring the camera puts world (0,0) at the bottom-left corner, e.g. (640, 360) for
        // 1280x720.
        camera.position.set(camera.viewportWidth / 2f,
            camera.viewportHeight / 2f, 0);
        
        // The manager is static and replaced on every show(); render() advances whichever one was
        // created last.
        tweenManager = new TweenManager();
        // Sprite needs a registered accessor before Tween.set/to can drive tween type 0 on it.
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());

        
        HandCricketGame.log("Splash screen started");

        // title
        if(game.aspectRatio<1.5f)
        	titleTexture = new Texture(Gdx.files.internal("sprites/big_sprites/app_title.png"), false);
    	else if(game.aspectRatio>1.5f && game.aspectRatio<1.7f)
    		titleTexture = new Texture(Gdx.files.internal("sprites/big_sprites/app_title_16_10.png"), false);
    	else
    		titleTexture = new Texture(Gdx.files.internal("sprites/big_sprites/app_title_16_9.png"), false);
        
       
        titleTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        titleSprite = new Sprite(titleTexture);
        titleSprite.setPosition(0, 0);

        // fading in the title texture
        game.currentMusic.setVolume(game.volume);
        game.currentMusic.play();

        // tween type 0 is the sprite's opacity
        Tween.set(titleSprite, 0).target(0).start(tweenManager);
        final Tween introTween = Tween.to(titleSprite, 0, 1)
                .target(1);
        introTween.setCallback(new TweenCallback() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onEvent(final int type, final BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    // fade away
                    final Tween outroTween = Tween.to(
                        titleSprite, 0, 1)
                        .target(0)
                        .delay(3);
                    outroTween.setCallback(new TweenCallback() {

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public void onEvent(final int type, final BaseTween<?> source) {
                            if (type == TweenCallback.COMPLETE) {
                                // start next screen
                                SplashScreen.this.dispose();
                                // getBoolean gives false for a missing key, so if signedInKey was never
                                // stored the sign-up screen is shown.
                                if(!game.prefs.getBoolean(game.signedInKey))
                                	game.setScreen(new SignUpScreen(game));
                                else
                                	game.setScreen(new ModeMenuScreen(game));
                            }
                        }
                    });
                    outroTween.start(tweenManager);

                }
            }

        });
        introTween.start(tweenManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final float delta) {

        Gdx.gl.glClearColor(1, 1, 1, 1);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        // Tween callbacks, including the screen switch above, fire inside this call; a released
        // screen draws nothing more.
        tweenManager.update(delta);
        if (game.getScreen() != this) return;

        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        titleSprite.draw(game.batch);
        game.batch.end();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resize(final int width, final int height) {
    	// update() without the centring flag leaves the camera where it was, so it is recentred by
    	// hand to keep the origin at the bottom-left.
    	viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2f,
            camera.viewportHeight / 2f, 0);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hide() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        titleTexture.dispose();
        titleSprite.getTexture().dispose();
    }

}
