/*
 * Pairs a version string with an update date, held as java.sql.Date, through plain getters,
 * setters and constructors.
 */
package com.mellelin.mmap.helper;

import java.sql.Date;

public class TileInfo {
	public String getVersion() {
		return _version;
	}
	public void setVersion(String version) {
		this._version = version;
	}
	public Date getDate() {
		return _update;
	}
	public void setDate(Date date) {
		this._update = date;
	}
	private String _version;
	private Date _update;
	
	public TileInfo() {
	}
	public TileInfo(String version, Date date) {
		this._version = version;
		this._update = date;
	}
}
