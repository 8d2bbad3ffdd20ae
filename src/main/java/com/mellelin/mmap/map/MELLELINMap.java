/*
 * Integer constants 0 to 3 identifying map types, with 0 meaning none.
 */
package com.mellelin.mmap.map;

public final class MELLELINMap {
	public static final int MAP_TYPE_NONE = 0;
	
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_SATELLETE_MAP = 3;
}
