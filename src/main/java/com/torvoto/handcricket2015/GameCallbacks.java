package com.torvoto.handcricket2015;

/**
 * The image picker, passed into HandCricketGame's constructor and held there as dataHandler.
 */
public interface GameCallbacks {

	public void openImagePicker();

	public boolean isImageReady();

	public String getImagePath();

	public void clearImage();
}
