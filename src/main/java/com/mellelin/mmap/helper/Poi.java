package com.mellelin.mmap.helper;

import java.io.Serializable;

/**
 * Search result or marker point. drawType selects one of the DRAWTYPE_ constants and defaults to
 * DRAWTYPE_POI.
 */
public class Poi implements Serializable {
	private static final long serialVersionUID = 1L;
	public String gid;
	public double x;
	public double y;
	public String qc;//全称
	public String mc;//名称
	public String qx;//区县
	public String dq;//大区
	public String dz;//地址
	public String dh;//电话
	public String type;//类别
	public float accu;
	
	public int drawType = 0;
	public static final int DRAWTYPE_POI = 0;
	public static final int DRAWTYPE_FAV = 1;
	public static final int DRAWTYPE_MYLOCATION = 2;
	public static final int DRAWTYPE_START = 3;
	public static final int DRAWTYPE_END = 4;


	/**
	 * Equality uses only x and y, so two entries at the same point are equal whatever their names.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		Poi p = (Poi)o;
		return x == p.x && y == p.y;
	}

	/**
	 * Hashes x and y alone, as equals compares them. Adding 0.0 turns -0.0 into 0.0, which ==
	 * treats as equal to it.
	 */
	@Override
	public int hashCode() {
		return 31 * Double.hashCode(x + 0.0) + Double.hashCode(y + 0.0);
	}
	
	public String toString() {
		return "qc=" + qc + "\n" +
		"mc=" + mc + "\n" +
		"coordinates=" + x + "," + y;
	}

}
