/*
 * Measures text with an antialiased, left-aligned Paint at the size last given to prepare, in
 * pixels or scaled into the renderer's GL screen extent.
 */
package com.obdator;

import android.graphics.Paint;

public class GenText {
	private Paint paint;

	public GLRenderer render;
				 	
	GenText (GLRenderer render) {
		this.render=render;
		load();
	}
	
	private void load() {
		paint =new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
	}
	
	public void prepare (float size) {
		paint.setTextSize(size);
	}
	
	public float measureTextW(String text) {
		return paint.measureText(text);
	}
	
	public float measureTextH() {
		// Paint ascent is negative, so it is negated; one line is taken as 1.5 times the ascent
		// height.
		return -paint.ascent()*1.5f;
	}
	
	public float measureTextWGL(String text) {
		return render.GLESScreenSW/render.width*paint.measureText(text);
	}
	
	public float measureTextHGL() {
		return render.GLESScreenSH/render.height*(-paint.ascent()*1.5f);
	}
	
}
