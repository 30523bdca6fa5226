/*
 * Starts the shared TransformManager and returns false if it was already started.
 */
package com.mm.android.solution;

public class DHP2PSolution {
	public static final boolean init() {
		return TransformManager.instance().startup();
	}
}
