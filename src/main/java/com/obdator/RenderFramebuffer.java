/*
 * Renders into an offscreen framebuffer, created and loaded at construction, and then draws its
 * texture as a quad. Draw between bindRBO() and unbindRBO(), set the quad with view(), then
 * printRBO() binds the framebuffer texture and draws it through im.toFramebuffer().
 */
package com.obdator;

import android.opengl.GLES20;

public class RenderFramebuffer {
	   public Framebuffer fbo;
	    private GLRenderer render;
	    private Image im;
	    
	    RenderFramebuffer(GLRenderer render)
	    {
	    	this.render = render;
	    	
	    	fbo = new Framebuffer(this.render);
	    	fbo.load();
	    
	    	im = new Image(this.render);
	    }
	    
	    public void view(float x,float y,float w,float h)
		{
		  im.setLimits(x, y, w, h);	
		}
	    
	    public void bindRBO()
	    {
	    	fbo.bindFBO();
	    }
	    
	    public void unbindRBO()
	    {
	    	fbo.unbindFBO();
	    }
	    
	    public void printRBO()
	    {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,fbo.gettexture());
	    	im.toFramebuffer();
	    }
	    
	    
	    public void close()
	    {
	    	fbo.close();
	    	fbo = null;
	    	
	    	im.close();
	    	im = null;
	    }
}
