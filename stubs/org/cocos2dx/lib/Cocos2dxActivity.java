/*
 * Stand-in for the cocos2d-x engine (host/engine): a plain Activity whose onCreate puts one
 * Cocos2dxGLSurfaceView on screen. No renderer, no native code.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
