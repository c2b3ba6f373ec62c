/*
 * Runs a message box with a next button: the last element of texts is the message on screen, and
 * textsWaiting holds later messages in arrival order. Adding to an empty box calls
 * render.hidemmps(true) and restarts timePP for the opening animation that render.beginPP draws.
 * Each frame, run rebuilds the text and button when the shown message changes, then draws them. A
 * press on the button removes the shown message, and checkEndList either promotes the next waiting
 * one or starts the closing animation. Text wrapping past max_lines is split off into a new
 * message shown after the current one.
 */
package com.obdator;

import java.util.Vector;

public class AlertTextLine
{
	class Message
	{
		String id;
		String message;
		byte no_duplicate;
		
		Message(String id, String m, byte no_duplicate)
		{
			this.id = id;
			message = m;
			this.no_duplicate = no_duplicate;
		}
		
		Message(String id, String m)
		{
			this.id = id;
			message = m;
		}		
	}
	
	private Time timePP;
	/**
	 * 0 while opening or showing, 1 while the closing animation plays after the last message.
	 */
	private byte stsPadding;
	public final int max_lines = 8;
	/**
	 * Text currently built into tlp; run rebuilds tlp only when the shown message differs from it.
	 */
	private String actualText = "...";
	
	public Vector<Message> texts;
	public Vector<Message> textsWaiting;
	
	private boolean enableAndShowButton;
	private boolean blackgroundTextureSts;
	
	private TextLinePrint tlp;
	private Button button_pass;
	
	public final float x;
	public final float y;
	public final float w;
	public final float sizeText;
	
	private GLRenderer render;
	
	AlertTextLine(GLRenderer gl)
	{
		render = gl;
		
		texts = new Vector<Message>();
		textsWaiting = new Vector<Message>();
		
		timePP = new Time();
		stsPadding = 0;
		
		enableAndShowButton = true;
		
		x = render.percentPosX(25);
		y = render.percentPosY(86);
		w = render.percentSizeW(50);
		sizeText = render.sizeTextAlertTextLine;
		
		updateText(0);
		updateButton();
		blackgroundTexture(true);
	}
	
	public void add(String id, String t)
	{
		if(!active())
		{
			render.hidemmps(true);
			timePP.play();
			stsPadding = 0;
		}
		
		// While a message is shown, new ones wait their turn in order.
		if(texts.size() != 0)
		{
			textsWaiting.add(new Message(id, t));
		}
		else
		{
			texts.add(new Message(id, t));
		}
	}
	
	public void add(String id, String[] t)
	{
		if(!active())
		{
			render.hidemmps(true);
			timePP.play();
			stsPadding = 0;
		}
		
		if(texts.size() != 0)
		{
			for(int i=0; i < t.length; i++)
			{
				textsWaiting.add(new Message(id, t[i]));
			}
		}
		else
		{
			for(int i=0; i < t.length; i++)
			{
				if(i==0)
				{
					texts.add(new Message(id, t[i]));
				}
				else
				{
					textsWaiting.add(new Message(id, t[i]));
				}
			}
		}
	}
	
	public void add_no_duplicate(String id, String t)
	{
		if(active())
		{
			// A message whose id matches the one shown replaces it at once, and any split-off
			// parts of the old one are dropped.
			if(id.equals(actual_id()))
			{
				re_update_actual_showing(id, t);
				return;
			}
		}
		else
		{
			render.hidemmps(true);
			timePP.play();
			stsPadding = 0;
		}
		
		if(texts.size() != 0)
		{
			textsWaiting.add(new Message(id, t, (byte)1));
		}
		else
		{
			texts.add(new Message(id, t, (byte)1));
		}
	}
	
	public void button(boolean s)
	{
		enableAndShowButton = s;
	}
	
	public void blackgroundTexture(boolean s)
	{
		blackgroundTextureSts = s;
	}
	
	public void run()
	{
		if(!active())
		{
			if(stsPadding != 1)
			{
				return;
			}
		}
		
		// The shown message is the last of texts. While closing, texts is empty and i is -1, so
		// each use of i sits behind an stsPadding check.
		int i = texts.size()-1;
		
		if(stsPadding != 1)
		{
			if(!actualText.equals(texts.get(i).message))
			{
				actualText = texts.get(i).message;
				updateText(i);
				updateButton();
			}
		}
		
		// Once beginPP returns true, stsPadding goes back to 0; with texts empty, the next frame
		// then returns early and draws nothing.
		if(render.beginPP(timePP, stsPadding))
		{
			stsPadding = 0;
		}
		
		if(blackgroundTextureSts)
		{
			render.pb();
		}
		
		tlp.print();
		
		if(stsPadding != 1)
		{
			if(enableAndShowButton)
			{
				button_pass.print();
				
				if(button_pass.chkUp())
				{
					texts.remove(i);
					
					checkEndList();
				}
			}
		}
		
		render.endPP();
	}
	
	private void checkEndList()
	{
		if(!active())
		{
			if(textsWaiting.size() != 0)
			{
				texts.add(new Message(textsWaiting.get(0).id, textsWaiting.get(0).message, textsWaiting.get(0).no_duplicate));
				textsWaiting.remove(0);
			}
			else
			{
				render.hidemmps(false);
				timePP.play();
				stsPadding = 1;
			}
		}
	}
	
	public int size()
	{
		return texts.size();
	}
	
	public boolean active()
	{
		return (texts.size() != 0);
	}
	
	public String actual_id()
	{
		if(active())
		{
			return texts.get(texts.size()-1).id;
		}
		
		return ".vflk.h";
	}
	
	public int actual_id_list()
	{
		if(active())
		{
			return texts.size()-1;
		}
		
		return 0;
	}
	
	private void re_update_actual_showing(String id, String t)
	{
		texts.clear();
		// A marker value, so run normally sees actualText differ from t and rebuilds tlp even if t
		// matches the old text.
		actualText = "re-update..--";
		texts.add(new Message(id, t, (byte)1));
	}
	
	private void divisorActualText(int i)
	{
		if(texts.size() != 0)
		{
			if(tlp.tsm.lines.size() > max_lines)
			{
				String md = "";
				
				for(int i2 = max_lines; i2 < tlp.tsm.lines.size(); i2++)
				{
					md = md + tlp.tsm.lines.get(i2);
				}
				
				// Inserted at index 0, the overflow becomes the shown message only after
				// everything above it is dismissed.
				texts.add(0, new Message(texts.get(i).id, md, texts.get(i).no_duplicate));
			}
		}
	}
	
	private void updateText(int i)
	{
		if(tlp != null)
		{
			tlp.close();
		}
		
		tlp = null;
		
		tlp = new TextLinePrint(render);
		tlp.background(render.backgroundAlertTextLine);
		tlp.text(actualText, sizeText, render.colorTextAlertTextLine, (byte)4);
		tlp.limit(x, y, w);
		tlp.move(render.TEXT_MOVE_DOWN);
		tlp.breakline(true, max_lines, false, 0);
		tlp.velocity(0.5f);
		tlp.block(false);
		tlp.update();
		
		// Runs after tlp.update so the wrapped line list exists; in the constructor texts is empty
		// and nothing is split.
		divisorActualText(i);
	}
	
	private void updateButton()
	{
		if(button_pass != null)
		{
			button_pass.close();
		}
		
		button_pass = null;
		
		button_pass = new Button(render);
		button_pass.background(render.backgroundButtonAlertTextLine);
		button_pass.text(render.textButtonNextAlertTextLine, render.colorTextAlertText, render.sizeTextAlertText);
		float size = render.percentSizeH(6);
		// tlp must be built first, because the button is placed just below the text box, lowered
		// by its height.
		button_pass.limit(x, y-size-tlp.h, render.percentSizeW(10), size);
		button_pass.update();
	}
	
	public boolean onTouchDown(byte i, float ax, float ay)
	{
		if(active())
		{
			tlp.onTouchDown(i, ax, ay);
			
			if(enableAndShowButton)
			{
				button_pass.onTouchDown(i, ax, ay);
			}
			
			// Returning true tells the caller the touch was taken while a message is shown.
			return true;
		}
		
		return false;
	}
	
	public void onTouchUp(byte i, float ax, float ay)
	{
		if(active())
		{
			tlp.onTouchUp(i, ax, ay);
			
			if(enableAndShowButton)
			{
				button_pass.onTouchUp(i, ax, ay);
			}
		}
	}
	
	public void close()
	{
		tlp.close();
		tlp = null;
		texts.clear();
		button_pass.close();
		button_pass = null;
		texts = null;
		timePP = null;
	}
}
