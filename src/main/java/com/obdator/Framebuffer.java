/*
 * Wraps an offscreen framebuffer. load creates it with a colour texture of render.width by
 * render.height and a 16-bit depth renderbuffer, and must run on the GL thread before any other
 * call. The colour attachment can be swapped for another texture and later restored to its own, so
 * one depth buffer serves several targets. bindFBO starts a pass with the background drawn, and
 * gettexture returns the colour result.
 */
package com.obdator;

import android.opengl.GLES20;

public class Framebuffer 
{
	private int[] fbo;
	private int[] tex;
	private int[] rbo;
	private GLRenderer render;
	
	Framebuffer(GLRenderer render)
	{
		this.render = render;
	}
	
	public void load()
	{
		fbo = new int[1];
		GLES20.glGenFramebuffers(1, fbo, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
		
		tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		// Minification is nearest and magnification linear; the null data only reserves storage.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
		 		GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0, GLES20.GL_RGB,
				render.width,render.height,0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
		
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex[0], 0);
		
		rbo = new int[1];
		GLES20.glGenRenderbuffers(1, rbo, 0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, rbo[0]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
				GLES20.GL_DEPTH_COMPONENT16, render.width, render.height);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
		
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, rbo[0]);
		
		// Leaves the default framebuffer bound so later drawing goes to the screen.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public void bindTEX(int texture)
	{
		// Acts on whatever framebuffer is bound at the time; bindTEX2 binds fbo itself and returns
		// to the default framebuffer afterwards.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
	}
	
	public void unbindTEX()
	{
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex[0], 0);
	}
	
	public void bindTEX2(int texture)
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public void unbindTEX2()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
		GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex[0], 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public void bindFBO()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
		clearBufferBit();
		// The background is drawn at full white ambient; when off_textures_2d is 1, the ambient is
		// then zeroed for what follows.
		render.lightlist.ambient(1,1,1,1);
		render.background.print();
		if (render.off_textures_2d == 1) render.lightlist.ambient(0,0,0,0);
	}
	
	public void unbindFBO()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public void clearBufferBit()
	{
		GLES20.glClearColor(0.2f,0.2f,0.2f,0.2f);
		// Clears both colour and depth, since the pass also uses the depth renderbuffer.
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}
	
	public int gettexture()
	{
		return tex[0];
	}
	
	public void close()
	{
		// The arrays are left null, so gettexture or the bind methods called afterwards would
		// throw.
		GLES20.glDeleteTextures(1, tex, 0);
		GLES20.glDeleteFramebuffers(1, fbo, 0);
		GLES20.glDeleteRenderbuffers(1, rbo, 0);
		
		tex = null;
		fbo = null;
		rbo = null;
	}
}
