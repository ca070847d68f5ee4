/*
 * The contract a player screen implements to get play clicks and refresh requests.
 */
package com.att.ui.media;

public interface PlayerUIInterface {
	public final int BUTTON_PLAY = 0;
	public final int BUTTON_STOP = 1;
	public void notifyPlayButtonClicked(PlayerTagData playerTagData);

	public void refresh();
}
