/*
 * Serializable list item for one law under a column: column and law ids, title, validity, publish
 * and start time strings, type and count ints, two boolean flags and two Value strings. Every
 * accessor only reads or assigns its field, without checks.
 */
package com.belvalin.regulation.models;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the JVM computes one from the class structure, so editing
 * fields or non-private members makes previously serialized items unreadable.
 */
public class QueryLawByGroupItem implements Serializable{

	private String columnId;
	private String lawId;
	private String lawTitle;
	private String lawTimeValid;
	
	/**
	 * The publish and start times are plain strings with no enforced format.
	 */
	private String lawPubTime;
	private String lawStartTime;
	
	/**
	 * type and count start at zero and items start expanded. isArtcileType starts false, the
	 * reverse of isArticle's true default in QueryArticleByGroupItem.
	 */
	private int type = 0;
	private int count = 0;
	private boolean isExplanded = true;
	private boolean isArtcileType = false;

	private String lawTypeValue;//法规种类Value
	private String pubDepartValue;//发布部门
	
	
	public String getLawTypeValue() {
		return lawTypeValue;
	}
	public void setLawTypeValue(String lawTypeValue) {
		this.lawTypeValue = lawTypeValue;
	}
	public String getPubDepartValue() {
		return pubDepartValue;
	}
	public void setPubDepartValue(String pubDepartValue) {
		this.pubDepartValue = pubDepartValue;
	}
	public boolean isArtcileType() {
		return isArtcileType;
	}
	public void setArtcileType(boolean isArtcileType) {
		this.isArtcileType = isArtcileType;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isExplanded() {
		return isExplanded;
	}
	public void setExplanded(boolean isExplanded) {
		this.isExplanded = isExplanded;
	}
	public String getLawId() {
		return lawId;
	}
	public void setLawId(String lawId) {
		this.lawId = lawId;
	}
	public String getLawTitle() {
		return lawTitle;
	}
	public void setLawTitle(String lawTitle) {
		this.lawTitle = lawTitle;
	}
	public String getLawTimeValid() {
		return lawTimeValid;
	}
	public void setLawTimeValid(String lawTimeValid) {
		this.lawTimeValid = lawTimeValid;
	}
	public String getLawPubTime() {
		return lawPubTime;
	}
	public void setLawPubTime(String lawPubTime) {
		this.lawPubTime = lawPubTime;
	}
	public String getLawStartTime() {
		return lawStartTime;
	}
	public void setLawStartTime(String lawStartTime) {
		this.lawStartTime = lawStartTime;
	}
	
	
	
}
