/*
 * Draws a horizontal slider with OpenGL ES 2.0: a background quad, a fill bar growing from the
 * left edge and a mover knob, both sized from a percent between 0 and 100. fast builds the quad
 * through update and resets the value to 0. Touch callbacks store the holding pointer in idt and a
 * clamped x, and print draws the quad, tinted while held, before turning that x into a percent.
 * Callers can poll chkDown for a hold in progress and chkUp for a finished one, which chkUp
 * consumes. The update byte means 0 idle, 1 value pending, 2 motion off.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class FillButtonW 
{
	public  float h;
    public  float w;
    public  float textBH;
    
    private GLRenderer render;
    private byte      withtext;
    private byte      update;
    /**
     * 99 is free, 98 is released but not yet read by chkUp, and any other value is the holding
     * pointer id; it is public so callers can read or reset it.
     */
    public byte      idt;
    
    private int[] idi;
    private float x;
    private float y;
    private int[] idm;
    private float percent;
    private float motionx;
    
    private Image fill;
    private Image mover;
    
    private String text;
    private int color;
    private float sizet;
    
    FillButtonW(GLRenderer render)
    {
    	this.render    = render;
    	withtext       = 0;
    	idt 		   = 99;
    	
    	fill = new Image(render);
    	fill.setTexture(render.fillButtonFill);
    	
    	mover = new Image(render);
    	mover.setTexture(render.fillButtonMover);
    	
    	update = 0;
    }
    
    /**
     * Takes the fill and mover textures from the caller instead of the renderer's defaults.
     */
    FillButtonW(GLRenderer render, String textfill, String textmover)
    {
    	this.render    = render;
    	withtext       = 0;
    	idt 		   = 99;
    	
    	fill = new Image(render);
    	fill.setTexture(textfill);
    	
    	mover = new Image(render);
    	mover.setTexture(textmover);
    	
    	update = 0;
    }
    
    public void text(String text, int color, float sizet)
    {
    	this.text = text;
    	this.color = color;
    	this.sizet = sizet;
    	withtext = 1;
    }
    
	public void limit(float x, float y, float w, float h)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	public void setPercent(float percent)
	{
		if (percent < 0) percent = 0;
		else if (percent > 100) percent = 100;
		
		float mw = w / 10;
		float mh = mw / 2;
		// The knob width mw is a tenth of w and mh is half of it, so mx is the knob centre, moving
		// from x + mh to x + w - mh. With w 200 at 50%: mw 20, mh 10, mx = x + 10 + 90 = x + 100,
		// so the knob spans x + 90 to x + 110 and the fill is 100 wide. Both are h - textBH tall.
		float mx = x + mh + ((w - mw) / 100 * percent);
		
		mover.setLimits(mx - mh, y, w / 10, h - textBH);
		fill.setLimits(x, y, w / 100 * percent, h - textBH);
		
		this.percent = percent;
	}
	
	public float getPercent()
	{
		return percent;
	}
	
	public void fast(float x, float y, float w, float h)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		
		update();
		// Starting at 0 gives the fill and the mover limits before the first print.
		setPercent(0);
	}
	
	public void fast(String text, int color, float sizet, float x, float y, float w, float h)
	{
		text(text, color, sizet);
		
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		
		update();
		setPercent(0);
	}
	
	/**
	 * Creates the background as an image-list entry, or, with text, as a texture uploaded from a
	 * bitmap that is then recycled. It then stores a six-vertex quad for x, y, w, h in idm.
	 */
	public void update()
	{
		if (withtext == 0)
    	{
    		idi = new int[1];
    		idi[0] = render.imagelist.add(render.fillButtonBack);
    	}
    	else
    	{
    		Bitmap mBitmap = LoadTexture.fillbuttonAsBitmap(render, this,
							text, sizet, color);
    		
    		idi = new int[1];
    		GLES20.glGenTextures(1, idi, 0);
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
    		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
		       		GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
    		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
		       		GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);

    		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

    		mBitmap.recycle();
    	}
    	
    	float[] points = new float[] {
    		x, y,
    		x + w, y,
    		x + w, y + h,
    		x + w, y + h,
    		x, y + h,
    		x, y
    	};
    	
    	idm = Mult.allocateBuffer(points);
    }
	
    public void onMotion()
    {
    	update = 0;
    }
    
    public void offMotion()
    {
    	update = 2;
    }
    
	public void print()
	{
		if (idt < 98) printDown();
		else printUp();
		
		if (update == 1)
		{
			// With w 200 and motionx 150 right of x: 100 / 200 * 150 = 75 percent.
			setPercent(100 / w * (motionx - x));
			update = 0;
		}
	}
	
	/**
	 * Pressed look: the draw is wrapped in the colorButtonDown ambient tint, which updateAmbient
	 * removes.
	 */
	private void printDown()
	{
		//Ambient Simple Modifier
		render.lightlist.ambientSimpleModifier2D(
				render.colorButtonDown[0],
				render.colorButtonDown[1],
				render.colorButtonDown[2], 1);
		//Ambient Simple Modifier End
		
		if (withtext == 1) 
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
		}
		else
		{
			render.imagelist.print(idi[0]);
		}
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
	    GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false,
	           0, 0);
	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
	    GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
	    		0, 0);
	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
	    GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false,
	    		0, 0);
	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	    
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		fill.print();
		// The knob is hidden while motion is off.
		if (update != 2) mover.print();
		
		//Ambient Simple Modifier
	    render.lightlist.updateAmbient();
	    //Ambient Simple Modifier End
	}
	
	private void printUp()
	{
		if (withtext == 1) 
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
		}
		else
		{
			render.imagelist.print(idi[0]);
		}
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
	    GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false,
	           0, 0);
	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
	    GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
	    		0, 0);
	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
	    GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false,
	    		0, 0);
	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	    
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		fill.print();
		if (update != 2) mover.print();
	}
	
	public boolean chkDown()
	{
		// Any pointer id below 90 counts as a hold in progress; 98 and 99 do not.
		if (idt < 90) return true;
		else return false;
	}
	
	public boolean chkUp()
	{
		// Reports a release once, by moving idt from 98 to 99 so the next call returns false.
		if (idt == 98)
		{
			idt = 99;
			return true;
		}
		else return false;
	}
	
	public boolean onTouchDown(byte id, float touchx, float touchy)
	{
		if (update == 2) return false;
		
		// Free means 98 or 99, so a release not yet read by chkUp can be overwritten by a new
		// pointer grabbing the slider.
		if (idt > 97)
    	{
			if (touchx > x && touchy > y &&
   				touchx < x + w && touchy < y + h)
			{
				idt = id;
				calcX(touchx, touchy);
				return true;
			}
    	}
		return false;
	}
	
	public void onTouchMotion(byte id, float touchx, float touchy)
	{
		if (update != 2) { if (idt == id) calcX(touchx, touchy); }
	}
	
	public void onTouchUp(byte id, float touchx, float touchy)
	{
		// Unlike onTouchDown and onTouchMotion, this runs even with motion off, so a held pointer
		// is still released.
		if (idt == id) idt = 98;
	}
	
	private void calcX(float touchx, float touchy)
	{
		// Clamps to the track so the value handed to setPercent lies within 0 to 100.
		if (touchx < x) motionx = x;
		else if (touchx > x + w) motionx = x + w;
		else motionx = touchx;
		
		update = 1;
	}
	
	public void close()
	{
		// The texture or image-list entry, the fill and the mover are released only after update
		// has created idi; textBH goes back to 0.
		if (idi != null)
		{
			if (withtext == 1) GLES20.glDeleteTextures(1, idi, 0);
			else render.imagelist.remove(idi[0]);
			withtext = 0;
			
			fill.close();
			fill = null;
			
			mover.close();
			mover = null;
		}
		
		if (idm != null) GLES20.glDeleteBuffers(1, idm, 0);
		
		idi = null;
		idm = null;
		textBH = 0;
	}
}
