/*
 * Holds one global switch, off by default, for exporting grids to MongoDB.
 */
package com.solvovex.framework.taglib.sgrid;

public class GridNames {
	/** 是否导出GRID 到mongodb**/
	public static boolean exportGridToMongo = false;
}
