/*
 * Plain serializable value object for a selectable tag: an integer id and title, three Android
 * resource ids for the left, right and background drawables, and a checked flag, each read and
 * written through a getter and setter pair with no validation.
 */
package com.belmevik.userapp.view.widget;

import java.io.Serializable;

public class Tag implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java deserialization of stored Tag objects working after the
	 * class is recompiled.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private String title;

	/**
	 * These stay 0 until set, since neither constructor assigns them and int fields default to
	 * zero.
	 */
	private int leftDrawableResId;
	private int rightDrawableResId;
	private int backgroundResId;
	private boolean isChecked;

	public Tag() {
	}

	public Tag(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getBackgroundResId() {
		return this.backgroundResId;
	}

	public int getId() {
		return this.id;
	}

	public int getLeftDrawableResId() {
		return this.leftDrawableResId;
	}

	public int getRightDrawableResId() {
		return this.rightDrawableResId;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}

	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
