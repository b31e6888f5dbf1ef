/*
 * Drives the desktop picker through its real Swing file chooser: openImagePicker shows the
 * chooser, the test finds it among the showing windows and approves or cancels it on the event
 * thread, then polls isImageReady and getImagePath as the screens do. clearImage resets the ready
 * state between the two rounds.
 */
package com.torvoto.handcricket2015.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The desktop picture chooser as the screens poll it: chosen file's absolute path once chosen, nothing on cancel. */
public class ImagePickerTest {

    @Test
    public void aChosenPictureIsReadyUnderItsAbsolutePathAndACancelledChoiceIsNot() throws Exception {
        // A real temporary file, removed when the JVM exits.
        File picture = File.createTempFile("picture", ".png");
        picture.deleteOnExit();
        ImagePicker picker = new ImagePicker();

        picker.openImagePicker();
        JFileChooser chooser = openChooser();
        // Swing components are touched only on the event dispatch thread, so selection and
        // approval go through invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(picture);
            chooser.approveSelection();
        });
        // The path may not be set the moment approval returns, so readiness is polled every 20 ms
        // for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!picker.isImageReady() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(picker.isImageReady());
        assertEquals(picture.getAbsolutePath(), picker.getImagePath());
        picker.clearImage();
        assertFalse(picker.isImageReady());

        picker.openImagePicker();
        JFileChooser second = openChooser();
        SwingUtilities.invokeAndWait(second::cancelSelection);
        // A cancel sets nothing; the short pause gives the picker time to react before checking it
        // stayed not ready.
        Thread.sleep(300);
        assertFalse(picker.isImageReady());
    }

    /** Waits for the chooser that openImagePicker shows. */
    private static JFileChooser openChooser() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // A one-slot array, because the lambda run on the event thread cannot assign a local
            // variable.
            JFileChooser[] found = new JFileChooser[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && found[0] == null) {
                        found[0] = find(window);
                    }
                }
            });
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file chooser shown");
    }

    /**
     * Depth-first search through nested containers; returns the first JFileChooser found, or null.
     */
    private static JFileChooser find(Component component) {
        if (component instanceof JFileChooser) {
            return (JFileChooser) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JFileChooser found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
