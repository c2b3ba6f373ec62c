/*
 * Draws a level bar: a background image named by est and over it image "a63" tinted with r, g and
 * b and drawn to percent. fast() must run before print(), since it creates the background.
 */
package com.obdator;

public class StsColorButton {
	float percent,r,g,b;
	Image applyLvl;
	Image applyBack;
	GLRenderer render;
	String est;
	
	StsColorButton(GLRenderer render)
	{
		est = "/";
		percent = 0f;
		this.render = render;
		applyLvl = new Image(render,"a63",0f,0f,0f,0f);
	}
	
	public void fast(String est,float percent,float r,float g,float b,float x,float y,float w,float h)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.est = est;
		
		applyLvl.setLimits(x, y, w, h);
		setPercent(percent);
		// Each call closes the previous background image before making a new one.
		if(applyBack != null) applyBack.close();
		applyBack = new Image(render,est,x,y,w,h);
	}
	
	public void setPercent(float p)
	{
       // Caps the level at 100, so 150 becomes 100; lower values, negatives included, pass
       // unchanged.
       percent = (p > 100f) ? 100f : p;		
	}
	
	public void print()
	{
		applyBack.print();
		render.lightlist.ambientSimpleModifier2D(r,g,b,1f);	
		render.imagelist.get(applyLvl.idi).print(percent);
		applyLvl.printMesh();
		render.lightlist.updateAmbient();
	}
	
	public void close()
	{
		applyLvl.close();
		applyLvl = null;
		
		if(applyBack != null)
		applyBack.close();
		applyBack = null;
	}
}
