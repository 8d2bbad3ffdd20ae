package com.belvalin.regulation.models;

/**
 * One choice of a condition popup list: key is sent to the server, value is shown.
 */
public class MapChoice {

	private String key;
	private String value;
	private boolean selected;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
