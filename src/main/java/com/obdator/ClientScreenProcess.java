/*
 * Holds one screen's content (backgrounds, two kinds of models and two object layers) and sends
 * drawing, touch input and teardown to it. Each layer pairs an Object array with a parallel byte
 * array of type codes, manifest0 for objectsv and manifest1 for objectst, and the code picks the
 * cast used for each entry. createObject must run for a layer before addObject fills it. Drawing
 * is bracketed: printModelM opens with beginPP and printModelP ends with endPP, so they are called
 * as a pair in that order. Closing takes two steps: putToClose sets close and starts timePP, after
 * which touches are refused, and close releases the held resources.
 */
package com.obdator;

public class ClientScreenProcess{

	public byte IDS;
	public Image[] backgrounds; public byte[] manifest0;	public byte[] manifest1;
	private GLRenderer render;

	/**
	 * modelsm entries are run on each draw by printModelM; modelsp holds ids that are printed
	 * through render.objlist and removed from it on close.
	 */
	public PrintModelMover[] modelsm; public int[] modelsp;

	public Object[] objectst; public Object[] objectsv;
	
	/**
	 * close is 0 while the screen is live and 1 once putToClose has run.
	 */
	public byte close;
	/**
	 * Set to 1 when render.beginPP returns true, and kept at 1 until close resets it.
	 */
	public byte closed;
	/**
	 * Starts at -1 and is changed only by next; nothing in this class reads it.
	 */
	public byte addAfterClose;
	
	public Time timePP;
	
	ClientScreenProcess(GLRenderer render){
		this.render = render;
		timePP = new Time(true);
		close = 0;
		closed = 0;
		
		addAfterClose = -1;
	}
	
	/**
	 * Allocates a layer's object array and its type array at the same size, replacing any earlier
	 * ones; an unmatched layer code allocates nothing.
	 */
	public void createObject(byte typelayer, int size){
		switch(typelayer){
		case GLRenderer.TYPE_OBJECT_VARIATION:
			objectsv = new Object[size]; manifest0 = new byte[size]; return;
		case GLRenderer.TYPE_OBJECT_TOUCH:
			objectst = new Object[size]; manifest1 = new byte[size]; return;
		}
	}
	
	/**
	 * index must be below the size given to createObject for that layer; the reference and its
	 * type code share the index, so later switches cast the entry correctly.
	 */
	public void addObject(byte typelayer, byte typeobject, int index, Object reference){
		switch(typelayer){
		case GLRenderer.TYPE_OBJECT_VARIATION:
			objectsv[index] = reference; manifest0[index] = typeobject; return;
		case GLRenderer.TYPE_OBJECT_TOUCH:
			objectst[index] = reference; manifest1[index] = typeobject; return;
		}
	}
	
	public void beginPP(){
		// The current close flag and timePP go to the renderer, and a true result latches closed.
		if(render.beginPP(timePP, close))
			closed = 1;
	}
	
	public void endPP(){
		render.endPP();
	}
	
	public boolean chkEndPadding(){
		// With render.timePP at 500 and timePP.get() at 500, this returns true; at 499 it returns
		// false.
		if(timePP.get() >= render.timePP)
			return true;
		return false;
	}

	public void next(byte next){
		addAfterClose = next;
	}
	
	
	public void printBackgrounds(){
		if(backgrounds != null)
			for(int c = 0; c < backgrounds.length; c++)
				backgrounds[c].print();
	}
	
	public void printModelM(){
		// beginPP runs before any model is drawn, and printModelP ends with endPP, so the two
		// methods make up one pass.
		beginPP();
		if(modelsm != null)
		for(int c = 0; c < modelsm.length; c++)
			modelsm[c].run();
	}
	
	public void printModelP(){
		if(modelsp != null)
		for(int c = 0; c < modelsp.length; c++)
			render.objlist.print(modelsp[c]);
		
		endPP();
	}
	
	public boolean onTouchDown(byte touchId, float x, float y){
		// Touches are refused once putToClose has run. Objects are tried in array order, and the
		// first that accepts the touch stops the search, so lower indexes win where objects
		// overlap.
		if(close != 0) return false;
		
		if(objectst != null)
		for(int c = 0; c < objectst.length; c++){
			// Codes with no case here are skipped.
			switch(manifest1[c]){
			case GLRenderer.TYPE_CLASS_BUTTON:
				if(((Button)this.objectst[c]).onTouchDown(touchId, x, y)) return true;
				break;
			case 7:
				if(((TextLinePrint)this.objectst[c]).onTouchDown(touchId, x, y)) return true;
				break;
				
			case 3:
				if(((FillButtonW)this.objectst[c]).onTouchDown(touchId, x, y)) return true;
				break;
			case 4:
				if(((FillButtonH)this.objectst[c]).onTouchDown(touchId, x, y)) return true;
				break;

			case GLRenderer.TYPE_CLASS_TLE:
				if(((TextLineEdit)this.objectst[c]).onTouchDown(touchId, x, y)) return true;		
				break;
				
			case GLRenderer.TYPE_CLASS_EBUTTON:
				if(((EmptyButton)this.objectst[c]).onTouchDown(touchId, x, y)) return true;		
				break;
				
			case 8:
				if(((TextLineRoll)this.objectst[c]).onTouchDown(touchId, x, y)) return true;		
				break;
				
			case 2:
				if(((CheckButton)this.objectst[c]).onTouchDown(touchId, x, y)) return true;		
				break;

			case GLRenderer.TYPE_CLASS_RCONTROL:
				if(((RatioControl)this.objectst[c]).onTouchDown(touchId, x, y)) return true;		
				break;
				
			case GLRenderer.TYPE_CLASS_MBUTTON:
				if(((MenuButton)this.objectst[c]).onTouchDown(touchId, x, y)) return true;
				break;
			}
		}
		
		return false;
	}
	
	public void onTouchMotion(byte touchId, float x, float y){
		if(objectst != null)
		for(int c = 0; c < objectst.length; c++){
			// Motion goes to every listed object with no early stop; EmptyButton, CheckButton and
			// MenuButton have no case here and get no motion.
			switch(manifest1[c]){
			case GLRenderer.TYPE_CLASS_BUTTON:
				((Button)this.objectst[c]).onTouchMotion(touchId, x, y); break;
			case 7:
				((TextLinePrint)this.objectst[c]).onTouchMotion(touchId, x, y); break;
			case GLRenderer.TYPE_CLASS_TLE:
				((TextLineEdit)this.objectst[c]).onTouchMotion(touchId, x, y); break;
			case 8:
				((TextLineRoll)this.objectst[c]).onTouchMotion(touchId, x, y); break;
				
			case 3:
				((FillButtonW)this.objectst[c]).onTouchMotion(touchId, x, y); break;
			case 4:
				((FillButtonH)this.objectst[c]).onTouchMotion(touchId, x, y); break;
				
			case GLRenderer.TYPE_CLASS_RCONTROL:
				((RatioControl)this.objectst[c]).onTouchMotion(touchId, x, y); break;
			}
		}
	}
	
	public void onTouchUp(byte touchId, float x, float y){
		if(objectst != null)
		for(int c = 0; c < objectst.length; c++){
			// Releases are sent with no close check, so an object pressed before putToClose still
			// receives its release.
			switch(manifest1[c]){
			case GLRenderer.TYPE_CLASS_BUTTON:
				((Button)this.objectst[c]).onTouchUp(touchId, x, y); break;
			case 7:
				((TextLinePrint)this.objectst[c]).onTouchUp(touchId, x, y); break;
			case GLRenderer.TYPE_CLASS_TLE:
				((TextLineEdit)this.objectst[c]).onTouchUp(touchId, x, y); break;

			case GLRenderer.TYPE_CLASS_EBUTTON:
				((EmptyButton)this.objectst[c]).onTouchUp(touchId, x, y); break;

			case 8:
				((TextLineRoll)this.objectst[c]).onTouchUp(touchId, x, y); break;
				
			case 2:
				((CheckButton)this.objectst[c]).onTouchUp(touchId, x, y); break;
				
			case GLRenderer.TYPE_CLASS_MBUTTON:
				((MenuButton)this.objectst[c]).onTouchUp(touchId, x, y); break;
				
			case 3:
				((FillButtonW)this.objectst[c]).onTouchUp(touchId, x, y); break;
			case 4:
				((FillButtonH)this.objectst[c]).onTouchUp(touchId, x, y); break;
				
			case GLRenderer.TYPE_CLASS_RCONTROL:
				((RatioControl)this.objectst[c]).onTouchUp(touchId, x, y); break;
			}
		}
	}
	
	/**
	 * Calls chkUp on each Button, EmptyButton and CheckButton except the one at index ignore. For
	 * EmptyButton this turns a pending release (98) back to idle (99). With -1 as ignore, no entry
	 * is skipped.
	 */
	public void allVirtualApplyChkUp(int ignore){
		if(objectst != null)
		for(int c = 0; c < objectst.length; c++){
			if(c == ignore) continue;
			switch(manifest1[c]){
			case GLRenderer.TYPE_CLASS_BUTTON:
				((Button)this.objectst[c]).chkUp();
				break;	
			case GLRenderer.TYPE_CLASS_EBUTTON:
				((EmptyButton)this.objectst[c]).chkUp();
				break;	
			case 2:
				((CheckButton)this.objectst[c]).chkUp();
				break;	
			}
		}
	}
	
	
	public void putToClose(){
		// Repeated calls return here, so timePP is started only once.
		if(close != 0) return;
		close = 1;
		timePP.play();
	}
	
	public void closeObjectsv(){
		if(this.objectsv != null)
		for(int c = 0; c < objectsv.length; c++){
			if(objectsv[c] == null) continue;
			// Listed types are closed or wiped and their slot is nulled. Type 10 is nulled without
			// a call, and entries with unlisted codes stay in the array.
			switch(this.manifest0[c]){
			case GLRenderer.TYPE_CLASS_TEXT:
				((Text)this.objectsv[c]).close();
				this.objectsv[c] = null;
				continue;
			case GLRenderer.TYPE_CLASS_IMAGE:
				((Image)this.objectsv[c]).close();
				this.objectsv[c] = null;
				continue;
			case 13:
				((AutoGoto)this.objectsv[c]).close();
				this.objectsv[c] = null;
				continue;
			case 14:
				((AutoRotate)this.objectsv[c]).close();
				this.objectsv[c] = null;
				continue;
			case 16:
				((StsColorButton)this.objectsv[c]).close();
				this.objectsv[c] = null;
				continue;
			case 10:
				this.objectsv[c] = null;
				continue;
			case 15:
				((ByteManipulator)this.objectsv[c]).wipe();
				this.objectsv[c] = null;
				continue;
			}
		}
		return;
	}
	
	public void closeObjectst(){
		if(this.objectst != null)
		for(int c = 0; c < objectst.length; c++){
			if(objectst[c] == null) continue;
			switch(this.manifest1[c]){
			case GLRenderer.TYPE_CLASS_BUTTON:
				((Button)this.objectst[c]).close(); break;
			case 7:
				((TextLinePrint)this.objectst[c]).close(); break;
			case GLRenderer.TYPE_CLASS_TLE:
				((TextLineEdit)this.objectst[c]).close(); break;
			case 8:
				((TextLineRoll)this.objectst[c]).close(); break;
			case 2:
				((CheckButton)this.objectst[c]).close(); break;
			case GLRenderer.TYPE_CLASS_MBUTTON:
				((MenuButton)this.objectst[c]).close(); break;
			case 3:
				((FillButtonW)this.objectst[c]).close(); break;
			case 4:
				((FillButtonH)this.objectst[c]).close(); break;
			case GLRenderer.TYPE_CLASS_RCONTROL:
				((RatioControl)this.objectst[c]).close(); break;
			// EmptyButton has no close call but falls through, so its slot is still cleared below.
			case GLRenderer.TYPE_CLASS_EBUTTON:
				break;
			default:
				// unknown types are left in place
				continue;
			}
			// Reached only through a break, never from the default case.
			this.objectst[c] = null;
		}
		return;
	}

	public void close(){
		// The object layers are released before manifest0 and manifest1 are dropped, because both
		// close loops read those type arrays.
		closeObjectsv();
		closeObjectst();
		
		manifest0 = null;
		manifest1 = null;
		if(backgrounds != null)
		for(int c = 0; c < backgrounds.length; c++){
			backgrounds[c].close();
			backgrounds[c] = null;
		}
		backgrounds = null;
		
		if(modelsm != null)
		for(int c = 0; c < modelsm.length; c++){
			modelsm[c].close();
			modelsm[c] = null;
		}
		modelsm = null;
		
		if(modelsp != null)
		for(int c = 0; c < modelsp.length; c++)
			render.objlist.remove(modelsp[c]);

		modelsp = null;
		timePP = null;
		// With close back at 0, onTouchDown stops refusing touches.
		close = 0; closed = 0;
	}
	
}
