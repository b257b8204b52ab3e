/*
 * Plain data holder for one entry in the updates list, every value kept as a string.
 * UpdateRecyclerAdapter reads the type to choose a row icon and a click target, and reads the PID
 * as the id that target opens.
 */
package com.cyranor.pngates;

public class UFeedItem {

	private String updateID;
	private String updateTitle;
	/**
	 * Codes "np", "nrp" and "nff" steer the icon and the click in UpdateRecyclerAdapter; any other
	 * value gets the default icon and a click that does nothing.
	 */
	private String updateType;
	private String updateAvatar;
    private String updateUnreadC;

	/**
	 * Read as the topic id ("tid") for types np and nrp, and as the user id ("uid") for type nff.
	 */
	private String updatePID;



	public String getUpdateID() {
		return updateID;
	}
	public void setUpdateID(String updateID) {
		this.updateID = updateID;
	}
	public String getUpdateTitle() {
		return updateTitle;
	}
	public void setUpdateTitle(String updateTitle) {
		this.updateTitle = updateTitle;
	}

	public String getUpdatePID() {
		return updatePID;
	}
	public void setUpdatePID(String updatePID) {
		this.updatePID = updatePID;
	}

	public String getUpdateType() {
		return updateType;
	}
	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}
	public String getUpdateAvatar() {
		return updateAvatar;
	}
	public void setUpdateAvatar(String updateAvatar) {
		this.updateAvatar = updateAvatar;
	}

	public String getUpdateUnreadC() {
		return updateUnreadC;
	}

	public void setUpdateUnreadC(String updateUnreadC) {
		this.updateUnreadC = updateUnreadC;
	}



}
