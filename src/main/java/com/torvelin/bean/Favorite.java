/*
 * Links one user to one favourited item. An item is identified by its content id and a
 * FavoriteType, and carries a sequence that gives its position. The class has no logic; every
 * setter stores the value it is given.
 */
package com.torvelin.bean;

public class Favorite {
	/**
	 * Identifier of this favourite entry itself, separate from contentID, which identifies the
	 * favourited content.
	 */
	private int id;
	/**
	 * 情景id
	 */
	private int contentID;
	/**
	 * 情景类型
	 */
	private FavoriteType contentType;
	/**
	 * 情景顺序
	 */
	private int sequence;
	/**
	 * 用户Id
	 */
	private int userID;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContentID() {
		return contentID;
	}

	public void setContentID(int contentID) {
		this.contentID = contentID;
	}

	public FavoriteType getContentType() {
		return contentType;
	}

	public void setContentType(FavoriteType contentType) {
		this.contentType = contentType;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * 收藏的情景类型--不同的情景类型对应不同的icon
	 * 
	 */
	public enum FavoriteType {
		/**
		 * Declaration order fixes each constant's ordinal, so inserting or reordering constants
		 * changes the values returned by ordinal().
		 */
		Device, Scene, Add, Empty, Camera, Appliances,SmartScene,
		/**
		 * 空调
		 */
		Vair;
	}
}
