/*
 * Renders the scene into a texture every few frames from its own eye and look, and shows that
 * texture through an Image. Each print draws the last captured texture. auto_calc or calc then
 * either starts a capture, attaching tex as the colour target of the given RenderFramebuffer with
 * the view matrix set from eye and look, or ends one, restoring that framebuffer and the main
 * camera. off_textures_2d and getting_frames mark a capture in progress.
 */
package com.obdator;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class GLCamPerFrame 
{
	private GLRenderer render;
	
	public byte frame;
	public byte mframe;
	public byte getting_frames;
	
	public float[] eye;
	public float[] look;
	
	private int[] tex;
	
	private Image im;
	
	GLCamPerFrame(GLRenderer render)
	{
		this.render = render;
		
		eye = new float[3];
		look = new float[3];
		eye[2] = 8.0f;
		look[2] = -5.0f;
		
		load();
	}
	
	private void load()
	{
		tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
		 		GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0, GLES20.GL_RGB,
				render.width,render.height,0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
		
		// Attaches to whatever framebuffer is bound right now; captures later attach tex again
		// through bindTEX2.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex[0], 0);
		
		
		im = new Image(render);
	}
	
	public void mframe(int frame)
	{
		// The cast keeps only the low 8 bits, so 200 becomes -56.
		this.mframe = (byte) frame;
	}
	
	public void view(float x, float y, float w, float h)
	{
		im.setLimits(x, y, w, h);
	}
	
	public void print(RenderFramebuffer rfbo)
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		im.toFramebuffer();
		calc(rfbo);
	}
	
	public void print_auto_calc(RenderFramebuffer rfbo)
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		im.toFramebuffer();
		auto_calc(rfbo);
	}
	
		
	private void calc(RenderFramebuffer rfbo)
	{
		// Acts only when frame is 2, which starts a capture, or 0, which ends it and sets frame to
		// 1; frame is public.
		if (frame == 2)
    	{
			rfbo.fbo.bindTEX2(tex[0]);
    		frame = 0;
    		render.off_textures_2d = 1;
    		getting_frames = 1;
    		
    		Matrix.setLookAtM(render.mViewMatrix3D, 0, 
					eye[0], eye[1], eye[2],
					look[0], look[1], look[2],  
					render.camera.up[0], render.camera.up[1], render.camera.up[2]);
    	}
    	else if (frame == 0)//Post-Render
    	{	
    		rfbo.fbo.unbindTEX2();
			render.camera.update();
			render.off_textures_2d = 0;
			frame++;
			getting_frames = 0;
		}
	}
	
	private void auto_calc(RenderFramebuffer rfbo)
	{
		// With mframe 3 and frame 0: call 1 restores and sets frame to 1, calls 2 and 3 count up
		// to 3, call 4 captures and resets to 0, and call 5 restores, so one cycle takes four
		// calls. With mframe 0 or less, every call captures.
		if (frame >= mframe)
    	{
			rfbo.fbo.bindTEX2(tex[0]);
    		frame = 0;
    		render.off_textures_2d = 1;
    		getting_frames = 1;
    		
    		Matrix.setLookAtM(render.mViewMatrix3D, 0, 
					eye[0], eye[1], eye[2],
					look[0], look[1], look[2],  
					render.camera.up[0], render.camera.up[1], render.camera.up[2]);
    	}
    	else if (frame == 0)//Post-Render
    	{	
    		rfbo.fbo.unbindTEX2();
			render.camera.update();
			render.off_textures_2d = 0;
			frame++;
			getting_frames = 0;
		}
    	else frame++;
	}
	
	/**
	 * Ends a capture still in progress, using the renderer's cep framebuffer rather than one
	 * passed in.
	 */
	public void disableFrame()
	{
		if (getting_frames == 1)
    	{
    		render.cep.rbo().fbo.unbindTEX2();
			render.camera.update();
			render.off_textures_2d = 0;
			getting_frames = 0;
    	}
	}
	
	public void close()
	{
		GLES20.glDeleteTextures(1, tex, 0);
		tex = null;
		
		im.close();
		im = null;
		
		// Runs after tex is deleted; it only detaches the attachment and restores camera state.
		disableFrame();
	}
}
