/*
 * Builds a strip of Buttons, one per label, each w by h. Each button steps one button size from
 * x,y in the direction that layout picks. The strip's overall bounds are then stored in x, y, w
 * and h. Drawing, blocking and touch events are passed on to the buttons.
 */
package com.obdator;

// menu simples com ligacao de botoes

public class MenuButton {

    	/**
    	 * 1 after a create, 0 after close.
    	 */
    	public byte loaded;
    	public Button[] button;
    	public float x;
    	public float y;
    	public float w;
    	public float h;

    	public void create(GLRenderer mGLRenderer, String[] text, float x, float y, float w, float h, byte layout)
    	{
    		create(mGLRenderer, text, mGLRenderer.defaultColorTextStyle, x, y, w, h, layout);
    	}

    	// recria os botoes e seus limites reaproveitando o array de botoes existente
    	public void create_exc(GLRenderer mGLRenderer, String[] text, float x, float y, float w, float h, byte layout)
    	{
    		create_exc(mGLRenderer, text, mGLRenderer.defaultColorTextStyle, x, y, w, h, layout);
    	}

    	/**
    	 * Layout 0 steps y by -h, 1 by +h, 2 steps x by -w, 3 by +w; any other value stacks every
    	 * button at x,y. Example: three labels, layout 0, y 100, h 20 give buttons at y 100, 80
    	 * and 60, with bounds y 60, h 60.
    	 */
    	public void create(GLRenderer mGLRenderer, String[] text, int colorTextStyle, float x, float y, float w, float h, byte layout)
    	{
    		// Closes the earlier buttons before their array is replaced.
    		if (button != null) close();
    		button = new Button[text.length];
    		float addx = 0;
    		float addy = 0;
            switch(layout) {
                case 0:
                addy = -h;
                break;
                case 1:
                addy = h;
                break;
                case 2:
                addx = -w;
                break;
                case 3:
                addx = w;
                break;
            }
    		for(int i = 0; i < text.length; i++) {
    		button[i] = new Button(mGLRenderer);
    		button[i].background(mGLRenderer.defaultButtonStyle);
    		button[i].text(text[i], colorTextStyle, 16.0f);
    		button[i].limit(x + addx*i, y + addy*i, w, h);
    		button[i].update();
    		}
    	    // Grows the bounds over the n-1 extra steps, moving the origin back when steps are
    	    // negative so x,y stays the lowest corner. Example: layout 3, x 0, w 50 and three
    	    // labels give w 150.
    	    if (addx < 0) { x -= w*(text.length-1); w += -addx*(text.length-1);  } else w += addx*(text.length-1);
    		if (addy < 0) { y -= h*(text.length-1); h += -addy*(text.length-1);  } else h += addy*(text.length-1);
    		set(x, y, w, h);
    		loaded = 1;
    	}

    	// recria os botoes e seus limites reaproveitando o array de botoes existente
    	public void create_exc(GLRenderer mGLRenderer, String[] text, int colorTextStyle, float x, float y, float w, float h, byte layout)
    	{
    		float addx = 0;
    		float addy = 0;
            switch(layout) {
                case 0:
                addy = -h;
                break;
                case 1:
                addy = h;
                break;
                case 2:
                addx = -w;
                break;
                case 3:
                addx = w;
                break;
            }
    		// Needs button to already hold at least text.length buttons; each is closed before it
    		// is replaced, and buttons past text.length are kept.
    		for(int i = 0; i < text.length; i++) {
    		button[i].close();
    		button[i] = new Button(mGLRenderer);
    		button[i].background(mGLRenderer.defaultButtonStyle);
    		button[i].text(text[i], colorTextStyle, 16.0f);
    		button[i].limit(x + addx*i, y + addy*i, w, h);
    		button[i].update();
    		}
    	    if (addx < 0) { x -= w*(text.length-1); w += -addx*(text.length-1);  } else w += addx*(text.length-1);
    		if (addy < 0) { y -= h*(text.length-1); h += -addy*(text.length-1);  } else h += addy*(text.length-1);
    		set(x, y, w, h);
    		loaded = 1;
    	}

    	private void set(float x, float y, float w, float h)
    	{
    		this.x = x;
    		this.y = y;
    		this.w = w;
    		this.h = h;
    	}

    	public void print() {
    		for(int i = 0; i < button.length; i++)
    		button[i].print();
    	}

    	/**
    	 * Only the slot is null-checked; the button array itself must be set.
    	 */
    	public boolean chkDown(int i)
    	{
    	  if (button[i] != null) return button[i].chkDown();
    	  return false;
    	}

    	public boolean chkUp(int i)
    	{
    	  if (button[i] != null) return button[i].chkUp();
    	  return false;
    	}

    	public void block(int bloquear) {
    		for(int i = 0; i < button.length; i++)
    			button[i].block = (byte) bloquear;
    	}

    	/**
    	 * Stops at the first button that takes the touch, so later buttons never see it; touch up
    	 * reaches every button.
    	 */
    	public boolean onTouchDown(byte click, float px, float py) {
    	    for(int i = 0; i < button.length; i++)
    		if (button[i].onTouchDown(click, px, py)) return true;
    	    return false;
    	}

    	public void onTouchUp(byte click, float px, float py) {
    		for(int i = 0; i < button.length; i++)
    		button[i].onTouchUp(click, px, py);
    	}

    	/**
    	 * Handles a null array and leaves loaded at 0.
    	 */
    	public void close() {
    		if (button != null) {
    		for(int i = 0; i < button.length; i++) {
    		button[i].close();
    		button[i] = null;
    		}
    		}
    		button = null;
    		loaded = 0;
    	}
}
