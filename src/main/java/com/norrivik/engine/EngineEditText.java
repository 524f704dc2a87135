package com.norrivik.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of layout game that the engine's text input goes through.
 */
public class EngineEditText extends EditText {

	public EngineEditText(Context context) {
		super(context);
	}

	public EngineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
