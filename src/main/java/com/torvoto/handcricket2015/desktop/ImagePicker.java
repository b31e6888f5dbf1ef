package com.torvoto.handcricket2015.desktop;

import com.torvoto.handcricket2015.GameCallbacks;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The desktop image picker: openImagePicker opens a file chooser on Swing's thread, the screens poll isImageReady
 * on the render thread and load the file that getImagePath names; clearImage clears the choice.
 */
public class ImagePicker implements GameCallbacks {

    private volatile String chosenPath;

    @Override
    public void openImagePicker() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("Choose a picture");
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setFileFilter(new FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "bmp", "gif"));
                if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                    chosenPath = chooser.getSelectedFile().getAbsolutePath();
                }
            }
        });
    }

    @Override
    public boolean isImageReady() {
        return chosenPath != null;
    }

    @Override
    public String getImagePath() {
        return chosenPath;
    }

    @Override
    public void clearImage() {
        chosenPath = null;
    }
}
