package com.solvomex.listener;

/**
 * Opens the expandable video panel, after the banner has faded when waitBanner is set.
 */
public interface VideoAnimationListener {
	public void playVideoAnimation(boolean waitBanner);
}
