/*
 * Downloads an image from the URL held in the static imageUrl and shows it as a sprite. create()
 * starts a background thread that reads the response into a fixed buffer, decodes it into a Pixmap
 * and copies that into a second Pixmap. It then posts a task to the rendering thread, which builds
 * the Texture and Sprite there. sprite is the only state shared between the threads, and dispose()
 * frees its texture once it exists.
 */
package com.torvoto.handcricket2015;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A screen that loads an image from a remote location.
 */
public final class RemoteImageScreen extends BaseScreen {
    /**
     * The url to pull the image from.
     */
    public static String imageUrl = "";

    /**
     * Stays null until the posted task has run on the rendering thread, and also stays null after
     * any failure.
     */
    Sprite sprite;

    /**
     * {@inheritDoc}
     */
    @Override
    public void create() {
        // Clears the sprite from any earlier run, so dispose() only sees a texture made by this
        // run.
        sprite = null;
        new Thread(new Runnable() {

            // download the image snippet to buffer and a pixmap.
            // pixmap takes a file handle or a byte array

            private static final int SIZE = 4 * 320 * 240;

            // Returns the number of bytes read, capped at SIZE (4*320*240 = 307200), so a longer
            // response is cut off. Any exception gives 0, which the caller treats the same as an
            // empty response.
            private int downloadImage(final byte[] buffer, final String url) {
                InputStream in = null;
                try {
                    final URL urlObject = new URL(url);
                    final HttpURLConnection connection =
                        (HttpURLConnection) urlObject.openConnection();

                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.setUseCaches(true);
                    connection.connect();

                    in = connection.getInputStream();

                    // bytesRead is the write offset, and each read asks only for the space left:
                    // after 300000 bytes, at most 7200 more are requested.
                    int bytesRead = 0;
                    int readNow = 0;
                    // stop once the buffer is full
                    while (bytesRead < SIZE && (readNow = in.read(buffer, bytesRead, SIZE
                            - bytesRead)) != -1) {
                        bytesRead += readNow;
                    }
                    return bytesRead;
                } catch (Exception e) {
                    return 0;
                } finally {
                    // Runs on success and on failure, so the stream is closed even when a read
                    // throws.
                    StreamUtils.closeQuietly(in);
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                final byte[] buffer = new byte[SIZE];
                final int length = downloadImage(buffer, imageUrl);
                // A zero length means a failed or empty download, so nothing is decoded and the
                // sprite stays null.
                if (length != 0) {
                    try {
                        final Pixmap pixmap = new Pixmap(buffer, 0, length);
                        final int width = pixmap.getWidth();
                        final int height = pixmap.getHeight();
                        // The copy has the same size and format, which lets the decoded pixmap be
                        // disposed right after it is drawn in.
                        final Pixmap copy = new Pixmap(width, height, pixmap
                                .getFormat());
                        copy.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(),
                            pixmap.getHeight());
                        pixmap.dispose();
                        // A Texture needs the OpenGL context, so it is built in a task run on the
                        // rendering thread. width and height are captured for that task.
                        Gdx.app.postRunnable(new Runnable() {

                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public void run() {
                                // have to create texture here on rendering thread!
                                sprite =
                                    new Sprite(new TextureRegion(new Texture(
                                            copy), 0, 0, width, height));
                            }

                        });
                    } catch (Exception e) {
                        // A decode failure is printed, and the sprite stays null.
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        super.dispose();
        if (sprite != null) {
            // The texture exists only if the posted task ran before disposal.
            sprite.getTexture().dispose();
        }

    }
}
