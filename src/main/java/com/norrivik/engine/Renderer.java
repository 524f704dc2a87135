package com.norrivik.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the native engine on the GL thread. Each frame is wrapped in the activity's tick listeners.
 */
public class Renderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		EngineActivity.fireBeginTick();
		nativeRender();
		EngineActivity.fireEndTick();
	}

	/** Asks the engine to read the profile again; called on the GL thread. */
	public void reloadProfile() {
		nativeReloadProfile();
	}

	private static native void nativeInit();

	private static native void nativeResize(int width, int height);

	private static native void nativeRender();

	private static native void nativeReloadProfile();
}
