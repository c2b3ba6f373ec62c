/*
 * Draws a vertical slider with OpenGL ES 2.0: a background quad plus a fill bar and a mover knob
 * sized from a percent between 0 and 100. The background is an image-list entry, or, when text is
 * set, a texture made from a bitmap. Setup runs text and limit, or fast, which calls update to
 * build the quad; setPercent then places the fill and the mover. Touch callbacks store one pointer
 * id in idt and a clamped y. print draws the quad, tinted while held, and then turns any pending y
 * into a percent. The update byte is shared state: 0 idle, 1 value pending, 2 motion off.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class FillButtonH
{
    public  float h;
    public  float w;
    private float x;
    private float y;
    public  float textBH;
    
    private GLRenderer render;
    private byte      withtext;
    private byte 	  update;
    /**
     * idt is 99 before any touch and 98 after the holding pointer lifts; any other value is the id
     * of the pointer holding the slider, so values above 97 mean the slider is free.
     */
    private byte      idt;
    
    private int[] idi;
    private int[] idm;
    private float percent;
    /**
     * Clamped touch y saved by calcY and turned into a percent on the next print.
     */
    private float motiony;
    
    private Image fill;
    private Image mover;
    
    private String text;
    private int color;
    private float sizet;
    
    FillButtonH(GLRenderer render)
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
	
	public void fast(float x, float y, float w, float h)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		
		update();
	}
	
	public void fast(String text, int color, float sizet, float x, float y, float w, float h)
	{
		text(text, color, sizet);
		
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		
		update();
	}
	
	public void setPercent(float percent)
	{
		if (percent < 0) percent = 0;
		else if (percent > 100) percent = 100;
		
		float mw = h / 10;
		float mh = mw / 2;
		
		// mw is a tenth of the height and mh is half of that, so the mover's top runs from y +
		// textBH at 0% to y + h - mw at 100%. With h 200, textBH 0 and 50%: mw 20, mh 10, top = y
		// + 10 + 90 - 10 = y + 90, and the fill height is 100.
		mover.setLimits(x, y + textBH + mh + ((h - mw - textBH) / 100 * percent) - mh, w, h / 10);
		fill.setLimits(x, y + textBH, w, (h - textBH) / 100 * percent);
		
		this.percent = percent;
	}
	
	public float getPercent()
	{
		return percent;
	}

	/**
	 * Without text, registers render.fillButtonBack in the image list and keeps the index in
	 * idi[0]. With text, uploads the bitmap into a new linear-filtered texture and recycles the
	 * bitmap, since texImage2D copies its pixels into GL. Either way it then stores two triangles
	 * covering x, y, w, h in a buffer held in idm.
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
		// Drawing comes first, so a y saved by calcY shows up through setPercent one frame later.
		if (idt < 98) printDown();
		else printUp();
		
		if (update == 1)
		{
			// Maps the clamped y to a share of the height: with h 200 and motiony 50 below y, 100
			// / 200 * 50 = 25 percent.
			setPercent(100 / h * (motiony - y));
			update = 0;
		}
	}
	
	/**
	 * Same drawing as printUp, wrapped in an ambient tint of render.colorButtonDown that
	 * updateAmbient lifts afterwards.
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
	    
	    // Each attribute pointer already recorded the buffer bound when it was set, so unbinding
	    // here does not change what is drawn.
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	    
	    // Six vertices, matching the two triangles stored by update.
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		fill.print();
		// With motion off the knob is hidden and only the fill is drawn.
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
	
	public boolean onTouchDown(byte id, float touchx, float touchy)
	{
		if (update == 2) return false;
		
		// Only a free slider can be grabbed, and the strict comparisons make a touch exactly on
		// the edge miss. Returning true tells the caller the touch was taken.
		if (idt > 97)
    	{
			if (touchx > x && touchy > y &&
   				touchx < x + w && touchy < y + h)
			{
				idt = id;
				calcY(touchx, touchy);
				return true;
			}
    	}
		return false;
	}
	
	public void onTouchMotion(byte id, float touchx, float touchy)
	{
		// While motion is off the slider keeps its percent.
		if ( idt == id && update != 2) calcY(touchx, touchy);
	}
	
	public void onTouchUp(byte id, float touchx, float touchy)
	{
		// With motion off, a held pointer keeps its id in idt, so printDown keeps drawing the
		// pressed tint.
		if (update != 2) { if (idt == id) idt = 98; }
	}
	
	private void calcY(float touchx, float touchy)
	{
		if (touchy < y) motiony = y;
		else if (touchy > y + h) motiony = y + h;
		else motiony = touchy;
		
		update = 1;
	}
	
	public void close()
	{
		// The texture or image-list entry, the fill and the mover are released only once update
		// has filled idi; the quad buffer is checked on its own.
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
