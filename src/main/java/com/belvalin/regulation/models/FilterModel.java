package com.belvalin.regulation.models;

/**
 * One entry of the filter popup: a section header (type "1") or an item whose type is its section
 * name.
 */
public class FilterModel {

	private String type;
	private String id;
	private String name;
	private boolean selected;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
