/*
 * Holds mutable static settings: project ID and key, server host, port and type.
 */
package com.solvovex.framework.wnca;

public class WNCANames {
	public static String PROJECT_ID;
	public static String PROJECT_KEY;
	public static String SERVER_HOST;
	public static int SERVER_PORT;
	public static int SERVER_TYPE;
}
