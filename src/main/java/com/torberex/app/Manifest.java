package com.torberex.app;

/**
 * Holds the app's C2D_MESSAGE permission name, prefixed with the package name.
 */
public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.torberex.app.permission.C2D_MESSAGE";
	}
}
