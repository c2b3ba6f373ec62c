/*
 * A VideoView that, after the normal measuring, replaces its measured size with the measure specs
 * from its parent, so it fills the offered space instead of keeping the video's aspect ratio.
 */
package com.obdator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class StretchVideoView extends VideoView {

	public StretchVideoView(Context context) {
		super(context);
	}

	public StretchVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	   setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

}
