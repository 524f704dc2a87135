package com.norrivik.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The game's GL view: draws through the engine's Renderer and owns the edit text that the engine
 * types into.
 */
public class EngineGLSurfaceView extends GLSurfaceView {

	private EngineEditText mEditText;

	public EngineGLSurfaceView(Context context) {
		super(context);
	}

	public EngineGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEngineRenderer(Renderer renderer) {
		setEGLContextClientVersion(2);
		setRenderer(renderer);
	}

	public void setCocos2dxEditText(EngineEditText editText) {
		mEditText = editText;
	}
}
