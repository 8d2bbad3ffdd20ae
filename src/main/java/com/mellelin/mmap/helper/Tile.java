/*
 * Carries one cached map tile between callers and TileCacheDBManager: its level, row and column,
 * the image bytes, a read time and a use count. The four-argument constructor leaves the time
 * null, but the manager's write methods format the time, so tiles meant for storage need the
 * five-argument form or setTime.
 */
package com.mellelin.mmap.helper;

import java.util.Date;

public class Tile {

	public int getID() {
		return _id;
	}

	public void setID(int id) {
		this._id = id;
	}

	public int getLevel() {
		return _level;
	}

	public void setLevel(int level) {
		this._level = level;
	}

	public int getRow() {
		return _row;
	}

	public void setRow(int row) {
		this._row = row;
	}

	public int getColumn() {
		return _column;
	}

	public void setColumn(int column) {
		this._column = column;
	}

	private int _id;
	private int _level;
	private int _row;
	private int _column;
	private byte[] _tile = null;
	private Date _rtime = null;
	/**
	 * Stays 0 for a new tile, and TileCacheDBManager takes 0 to mean the tile is not stored yet,
	 * so it inserts a row instead of updating one.
	 */
	private int _freq;

	public Tile() {
	}

	public Tile(int level, int row, int column, byte[] tile) {
		this._level = level;
		this._row = row;
		this._column = column;
		this._tile = tile;
	}

	public Tile(int level, int row, int column, byte[] tile, Date rTime) {
		this._level = level;
		this._row = row;
		this._column = column;
		this._tile = tile;
		this._rtime = rTime;
	}

	public byte[] getTile() {
		return _tile;
	}

	public void setTile(byte[] tile) {
		this._tile = tile;
	}

	public Date getTime() {
		return _rtime;
	}

	public void setTime(Date time) {
		this._rtime = time;
	}

	public int getFreq() {
		return _freq;
	}

	public void setFreq(int freq) {
		_freq = freq;
	}
}
