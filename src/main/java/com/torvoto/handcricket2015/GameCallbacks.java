package com.torvoto.handcricket2015;

/**
 * Handler passed into HandCricketGame's constructor and held there as dataHandler.
 */
public interface GameCallbacks {

	public void startRound();

	public boolean isReady();

	public String getPlayerName();

	public void endRound();
}
