/*
 * Drives an on-screen touch pad: a background image with a mover image a fifth of its size on top.
 * load() must run before print() or centerMover(), as it creates both images. Touch handlers claim
 * a pointer id in idt, store the clamped mover position in mx and my and set the update flag;
 * print() applies that flag on the next frame.
 */
package com.obdator;

public class RatioControl {
    	private GLRenderer render;
    	/**
    	 * Pending work for print(): 1 moves the mover to mx,my, 2 recentres it, 0 means nothing to
    	 * do.
    	 */
    	private byte update;
    	public float w,h,x,y,mx,my;
    	private Image background;
    	private Image mover;
		private float helpPercent100AndW;
		private float helpPercent100AndH;
		int block;
		private Time timeUpdate;
		/**
		 * Id of the pointer steering the mover; 99 means none is held.
		 */
		private byte idt;
        boolean reset;
        
    	RatioControl(GLRenderer main)
    	{
    		block = 0;
    		reset = false;
    		this.render = main;
    		timeUpdate = new Time(true);
        	idt = (byte)99;
    	}
    	
    	public void load(float x,float y,float w,float h)
    	{
    		this.x = x;
    		this.y = y;
    		this.w = w;
    		this.h = h;
    		helpPercent100AndW = 100f/this.w;
    		helpPercent100AndH = 100f/this.h;
    		
    		background = new Image(render);
    		background.setLimits(this.x, this.y, this.w, this.h);
        	background.setTexture(render.ratioControlID);
        	
    		mover = new Image(render);
    		mover.setLimits(this.x, this.y, this.w, this.h);
        	mover.setTexture(render.ratioControlMoverID);
        	mover.setLimits(this.x, this.y, this.w*0.20f, this.h*0.20f);
        	
        	centerMover();
    	}
    	
    	public void print()
    	{
    		background.print();
    		mover.print();
    		
    		// When update is 1 but 40 has not yet passed, the else branch skips too, so the move
    		// stays pending for a later frame.
    		if(update == 1 && (timeUpdate.get() > 40L))
    		{
    			mover.setLimits(mx, my, this.w*0.20f, this.h*0.20f);
    			timeUpdate.play();
    			update = 0;
    		}
    		else 
    		{
    			if(update == 2)
    			{
    			    centerMover();
    				update = 0;
    			}
    		}
    		
    	}
    	
    	public boolean moving()
    	{
    		return idt != (byte)99;
    	}
    	
    	public byte movex()
    	{
    		float l = (float)Mult.calclen(x,mx);
    		// Scales by 100/w, so a value equal to the pad width gives 100; the result is cast to
    		// byte.
    		return (byte) (helpPercent100AndW*l);
    	}
    	public byte movey()
    	{
    		float l = (float)Mult.calclen(y,my);
    		return (byte) (helpPercent100AndH*l);
    	}
    	
    	public void centerMover()
    	{
    		helpPercent100AndW = 100f/this.w;
    		helpPercent100AndH = 100f/this.h;
    		float tw = this.w*0.20f;
    		float th = this.h*0.20f;
    		// Example: x=0 and w=100 give tw=20 and mx=50-10=40, centring the mover.
    		this.mx = x + (w/2) - tw/2;
    		this.my = y + (h/2) - th/2;
    		mover.setLimits(mx, my, tw, th);
    	}
    	
    	public void calcMotion(float xx,float yy)
    	{
    		mx = xx;
    		my = yy;
    		
    		// Clamps the mover's top-left corner to the pad, from x to x+w and from y to y+h.
    		if(mx > x+w) mx = x+w;
    		else if(mx < x) mx = x;
    		
    		if(my > y+h) my = y+h;
    		else if(my < y) my = y;
    		
    		update = 1;
    	}
    
        public boolean onTouchDown(byte id,float xx,float yy) 
        {
        	if(block == 1)return false;
        	
        	// verificando se tocou no botao
        	if(xx > x)
        	if(yy > y)
        	if(xx < x+w)
        	if(yy < y+h)
        	{
        		okMotion(id,xx,yy);
        		reset = false;
        		return true;
        	}
    		
    		return false;
        }
        
        public void onTouchMotion(byte id,float xx,float yy) 
        {
    		// verificando se tocou no botao
    		if(xx > x)
    		if(yy > y)
    		if(xx < x+w)
    		if(yy < y+h)
    		{
            	okMotion(id,xx,yy);
                return;            
        	}
        	
        	// Outside the pad only the pointer that already holds the mover keeps steering it, and
        	// its position is clamped to the edge.
        	if(id != idt) return; // rodando controle de movimento
        	okMotion(id,xx,yy);        		
        }
        
        public void onTouchUp(byte id,float xx,float yy)
        {
          if(idt == id)
          {  	
            update = 2;  
            idt = (byte)99;
            reset = true;
          }
        }
        
        private void okMotion(byte id,float xx,float yy)
        {        	
      	    idt = id;	
        	calcMotion(xx,yy);
        	update = 1;	
        }
    	
    	public void close()
    	{
   		    background.close();
   		    background = null;
    		
    		mover.close();
    		mover = null;
    	}
    	
    }
