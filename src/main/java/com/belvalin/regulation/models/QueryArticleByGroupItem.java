/*
 * Serializable list item holding an export id and title, two ints named type and count, and two
 * boolean flags, all reached through plain getters and setters.
 */
package com.belvalin.regulation.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; changing fields or
 * non-private members stops older serialized items from loading.
 */
public class QueryArticleByGroupItem implements Serializable{

	private String exportId;
	private String exportTitle;
	private int type = 0;
	private int count = 0;
	/**
	 * Items start expanded and marked as articles until a setter changes them.
	 */
	private boolean isExplanded = true;
	private boolean isArticle = true;
	
	
	public String getExportId() {
		return exportId;
	}
	public void setExportId(String exportId) {
		this.exportId = exportId;
	}
	public String getExportTitle() {
		return exportTitle;
	}
	public void setExportTitle(String exportTitle) {
		this.exportTitle = exportTitle;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public boolean isExplanded() {
		return isExplanded;
	}
	public void setExplanded(boolean isExplanded) {
		this.isExplanded = isExplanded;
	}
	public boolean isArticle() {
		return isArticle;
	}
	public void setArticle(boolean isArticle) {
		this.isArticle = isArticle;
	}
	
	
	
}
