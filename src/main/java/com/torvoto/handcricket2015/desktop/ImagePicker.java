package com.torvoto.handcricket2015.desktop;

import com.torvoto.handcricket2015.GameCallbacks;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The desktop image picker: startRound opens a file chooser on Swing's thread, the screens poll isReady
 * on the render thread and load the file that getPlayerName names; endRound clears the choice.
 */
public class ImagePicker implements GameCallbacks {

    private volatile String chosenPath;

    @Override
    public void startRound() {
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
    public boolean isReady() {
        return chosenPath != null;
    }

    @Override
    public String getPlayerName() {
        return chosenPath;
    }

    @Override
    public void endRound() {
        chosenPath = null;
    }
}
