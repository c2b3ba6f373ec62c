/*
 * Renders the scene from its own eye and look into a RenderFramebuffer and shows the result.
 * beginRender sets the view matrix and binds the target. endRender unbinds it and calls
 * camera.update to restore the main view, so the two calls must be paired.
 */
package com.obdator;

import android.opengl.Matrix;

public class GLCamPerRender 
{
	private GLRenderer render;
	
	public float[] eye;
	public float[] look;
	
	private RenderFramebuffer rbo;
	
	GLCamPerRender(GLRenderer render)
	{
		this.render = render;
		
		eye = new float[3];
		look = new float[3];
		eye[2] = 8.0f;
		look[2] = -5.0f;
		
		rbo = new RenderFramebuffer(this.render);
	}
	
	public void view(float x, float y, float w, float h)
	{
		rbo.view(x, y, w, h);
	}
	
	public void beginRender()
	{
		Matrix.setLookAtM(render.mViewMatrix3D, 0, 
				eye[0], eye[1], eye[2],
				look[0], look[1], look[2],  
				render.camera.up[0], render.camera.up[1], render.camera.up[2]);
		
		rbo.bindRBO();
	}
	
	public void endRender()
	{
		rbo.unbindRBO();
		render.camera.update();
	}
	
	public void printCam()
	{
		rbo.printRBO();
	}
	
	public void close()
	{
		rbo.close();
		rbo = null;
	}
}
