/*
 * Shows queued alert strings one at a time: a background image widens to fit the next text, then
 * the text is drawn on it until timetoend ms have passed. Each frame run() calls prepare(), a
 * state machine kept in pass: 5 waits or shows, 0 measures the head of texts, 1 to 3 skip frames,
 * and 4 widens the background. The shared Time is restarted when widening starts and again when it
 * ends, so each phase is timed from its own start.
 */
package com.obdator;

import java.util.Vector;

public class AlertText
{
	private Time time;
	private int intime 		= 400;
	private int timetoend 	= 2000;
	private int timetonew 	= 500;
	
	public Vector<String> texts;
	
	public Image animation;
	public Text text;
	
	private float x;
	private float y;
	private float h;
	private float w;
	
	private byte pass;
	private float ratio;
	
	private GLRenderer render;
	
	// 0 centralizado
	// 1 direito
	// 2 esquerdo
	private byte mode = 0;
	
	AlertText(GLRenderer gl, float x, float y)
	{
		render = gl;
		render.genText.prepare(render.sizeTextAlertText);
		// Text height converted from pixels to GL units; it becomes the bar height and the text's
		// side inset.
		ratio = render.GLESScreenSH / render.height * render.genText.measureTextH();
		
		this.x = x;
		this.y = y;
		h = ratio;
		w = ratio;
		
		pass = 5;
		
		time = new Time(true);
		
		this.texts = new Vector<String>();
		
		animation = new Image(render);
		animation.setTexture(render.backgroundAlertText);
		animation.setLimits(0, 0, 0.001f, 0.001f);
		
		text = new Text(render);
		text.size(render.sizeTextAlertText);
		text.color(render.colorTextAlertText);
		text.position(0, 0, 0);
		text.text(" ");
		text.update();
	}
	
	private void calc(String t)
	{
		render.genText.prepare(render.sizeTextAlertText);
		// Bar width is the text width in GL units plus 1.1 times the height, leaving room for the
		// ratio/2 inset used in calcText.
		w = render.GLESScreenSW / render.width * render.genText.measureTextW(t) + h*1.1f;
	}
	
	private void calcAnimation(float w)
	{
		if(mode == 0)
		{
			animation.setLimits(x-w/2, y, w, ratio);
		}
		else if(mode == 1)
		{
			animation.setLimits(x, y, w, ratio);
		}
		else if(mode == 2)
		{
			animation.setLimits(x-w, y, w, ratio);
		}
	}
	
	private void calcText(String t)
	{
		if(mode == 0)
		{
			text.position(x-w/2+ratio/2, y, 0);
		}
		else if(mode == 1)
		{
			text.position(x+ratio/2, y, 0);
		}
		else if(mode == 2)
		{
			text.position(x-w+ratio/2, y, 0);
		}
		
		text.text(t);
		text.update();
	}
	
	private void prepare()
	{
		if(pass == 5)
		{
			if(texts.size() != 0)
			{
				// The wait shrinks as the queue grows: 500 ms with one text, 250 ms with three.
				float duration = timetonew/((texts.size()+1)/2f);
				
				if(time.get() > duration)
				{
					pass = 0;
				}
			}
		}
		else if(pass == 0)
		{
			calc(texts.get(0));
			
			pass++;
			
			time.play();
		}
		else if(pass < 4)
		{
			pass++;
		}
		else if(pass == 4)
		{
			float duration = intime/((texts.size()+1)/2f);
			// The width grows linearly with time. With w=2, duration=200 and 100 ms elapsed, the
			// width is 1.
			float currentW = w/duration*time.get();
			
			if(time.get() >= duration)
			{
				currentW = w;
				
				pass = 5;
				
				calcText(texts.get(0));
				
				time.play();
				
				texts.remove(0);
				calcAnimation(w);
			}
			else
			{
				// Going back to 1 means the width is recomputed only on every fourth call.
				pass = 1;
			}
			
			calcAnimation(currentW);
		}
	}
	
	public void mode(byte v)
	{
		mode = v;
	}
	
	public void add(String t)
	{
		texts.add(t);
	}
	
	public void add_no_duplicate(String t)
	{
		if(texts.size() != 0)
		{
			if(texts.get(texts.size()-1).equals(t))
			{
				return;
			}
		}
		
		texts.add(t);
	}
	
	public void run()
	{
		prepare();
		
		// Both parts vanish timetoend ms after the text appears, because the timer was restarted
		// when it was shown.
		if(time.get() < timetoend)
		{
			animation.print();
			
			if(pass == 5)
			{
				text.print();
			}
		}
	}
	
	public void close()
	{
		animation.close();
		animation = null;
		text.close();
		text = null;
		texts.clear();
		texts = null;
		time = null;
	}
}
