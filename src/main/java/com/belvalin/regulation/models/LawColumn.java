/*
 * Carries one law column as a string id and a display name, each with a plain getter and setter;
 * nothing is validated.
 */
package com.belvalin.regulation.models;

/**
 * 法律法规分类栏目
 */
public class LawColumn {

	private String columnId;
	private String columnName;

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
