/*
 * Turns an array of text lines into a GL texture and a quad that draws it. Set the text, size,
 * color and position, optionally background(), then call update(), which builds the bitmap,
 * uploads it and allocates the vertex buffer. print() draws it each frame and needs update() to
 * have run first; close() frees the GL objects.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class SimpleTextLinePrint {
	
	public float x,y,w,h;
	private String[] text;
	public float[] helpxw;
	public byte background;
	public String IDI;
    private int color;
    private float size;
	public GLRenderer render;
	private int[] idm;
	private int[] idi;
	
	SimpleTextLinePrint(GLRenderer render)
	{
		this.render = render;
	}
	
	public void text(String[] text)
	{
		this.text = text;
		// A fresh zero-filled array with one entry per line, passed on to LoadTexture.
		helpxw = new float[text.length]; 
	}
	
	public void text(String[] text,float[] hxw)
	{
		this.text = text;
		helpxw = hxw; 
	}
	
	public void background(String IDI)
	{
	  this.IDI = IDI;
	  background = (byte)1;
	}
	
	public void size(float size)
	{
		this.size = size;
	}
	
	public void color(int colorarb) // Color.rgb(...)
	{
		this.color = colorarb;
	}
	
	public void position(float x,float y,float w)
	{
		this.x = x;
		this.y = y;
		this.w = w;
	}
	
	public void update()
	{
		final Bitmap bitmap;
	    
	    // background 1 picks the bitmap builder with a background, 0 the plain one.
	    if(background == (byte)0)
	    bitmap = LoadTexture.textAsBitmapLine(this,helpxw,text,size,color);
	    else bitmap = LoadTexture.textAsBitmapLineB(this,helpxw,text,size,color);
	    
		 final int textureWidth = bitmap.getWidth();
		 final int textureHeight = bitmap.getHeight();
		        
		        // Each call frees the previous texture and buffer before making new ones.
		        if(idi != null) GLES20.glDeleteTextures(1,idi,0);
		        if(idm != null) GLES20.glDeleteBuffers(1,idm,0);
		        idi = new int[1];
		        
		        // generate
		        GLES20.glGenTextures(1, idi, 0);
		 
		        // bind texture
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
		 
		        // filters
		        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		 
		        // Load the bitmap into the bound texture.
		        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		        
		        // texImage2D copies the pixels into the texture, so the bitmap can be recycled
		        // right away.
		        bitmap.recycle(); 
		        
		     // Converts the bitmap size from pixels to GL units: GLESScreenW 1, width 800 and a
		     // 200-pixel texture give w = 2/800*200 = 0.5. This overwrites the w given to
		     // position().
		     w = (2f*render.GLESScreenW/(float)render.width)*(float)textureWidth;	 
		     h = (2f*render.GLESScreenH/(float)render.height)*(float)textureHeight;
		     
		     
		     // criar um quadrado a partir do x,y,w e h recém-calculados...
		     float by = y - h;
			 float[] vertex = {x,by,x+w,by,x+w,by+h, w+x,by+h, x,by+h, x,by};
             idm = Mult.allocateBuffer(vertex); // alocando buffer
	}
	
	public void print()
	{  // bindando textura	
	   GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
	   GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
	   GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
	   GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
       GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
       GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
       GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
       // Unbinding the array buffer before drawing works because each attribute pointer has
       // already captured its buffer.
       GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
       GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}
	
	public void close()
	{
		if(idi != null)
		GLES20.glDeleteTextures (1,idi,0);
		if(idm != null)
		GLES20.glDeleteBuffers (1,idm,0);
		
		idi = null;
		idm = null;
		
		text = null;
		helpxw = null;
		// The next update() uses the plain builder unless background() is called again.
		background = 0;
	}
}
