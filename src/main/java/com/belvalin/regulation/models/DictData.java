/*
 * Carries one dictionary entry as two strings, an id and a value, each with a plain getter and
 * setter.
 */
package com.belvalin.regulation.models;

/**
 * 字典项
 */
public class DictData {

	private String dataId;
	private String dataValue;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
}
