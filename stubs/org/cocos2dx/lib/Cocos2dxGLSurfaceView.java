/*
 * Stand-in for the cocos2d-x engine (host/engine): the game's GL surface view. It renders nothing;
 * getInstance() returns the last one created.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	/** The last view created, or null before any. */
	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}
}
