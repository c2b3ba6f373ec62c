/*
 * Picks one of two camera back ends: loadPerFrame makes a GLCamPerFrame and sets type 0, and
 * loadPerRender makes a GLCamPerRender and sets type 1. view, eye and look dispatch on type.
 * Because type starts at 0, these calls go to pf until loadPerRender runs.
 */
package com.obdator;

public class GLCam 
{
	public GLRenderer render;
	public byte type;
	
	public GLCamPerFrame pf;
	public GLCamPerRender pr;
	
	GLCam(GLRenderer render)
	{
		this.render = render;
	}
	
	public void loadPerFrame(byte frames)
	{
		pf = new GLCamPerFrame(render);
		pf.mframe(frames);
		type = 0;
	}
	
	public void loadPerRender()
	{
		pr = new GLCamPerRender(render);
		type = 1;
	}
	
	public void view(float x, float y, float w, float h)
	{
		if (type == 0) pf.view(x, y, w, h);
		else pr.view(x, y, w, h);
	}
	
	/**
	 * beginRender, endRender and print() use pr only, and print(rfbo) uses pf only, whatever type
	 * is. print(rfbo) captures every mframe frames, as loadPerFrame set.
	 */
	public void beginRender()
	{
		pr.beginRender();
	}
	
	public void endRender()
	{
		pr.endRender();
	}
	
	public void print(RenderFramebuffer rfbo)
	{
		pf.print_auto_calc(rfbo);
	}
	
	public void print()
	{
		pr.printCam();
	}
	
	public float[] eye()
	{
		// Returns the live array, so writing into it moves the camera.
		if (type == 0) return pf.eye;
		else return pr.eye;
	}
	
	public float[] look()
	{
		if (type == 0) return pf.look;
		else return pr.look;
	}
	
	public void eye(float x, float y, float z)
	{
		if (type == 0)
		{
			pf.eye[0] = x;
			pf.eye[1] = y;
			pf.eye[2] = z;
		}
		else
		{
			pr.eye[0] = x;
			pr.eye[1] = y;
			pr.eye[2] = z;
		}
	}
	
	public void look(float x, float y, float z)
	{
		if (type == 0)
		{
			pf.look[0] = x;
			pf.look[1] = y;
			pf.look[2] = z;
		}
		else
		{
			pr.look[0] = x;
			pr.look[1] = y;
			pr.look[2] = z;
		}
	}
	
	public void close()
	{
		// Either back end, or both, may exist; each is closed only if present.
		if (pf != null) pf.close();
		if (pr != null) pr.close();
		pf = null;
		pr = null;
	}
}
