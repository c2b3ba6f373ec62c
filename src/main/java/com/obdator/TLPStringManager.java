/*
 * Holds string lists, a Paint and a list of TLPPrintLine results; close() clears lines, closes
 * each result line and drops the list, leaving codes, words and paint as they are.
 */
package com.obdator;

import android.graphics.Paint;

import java.util.Vector;

public class TLPStringManager {
	    Vector<String> codes;
	    Vector<String> words;
	    Vector<String> lines;
	    Paint paint;
	    // final return
	    Vector<TLPPrintLine> tplines = new Vector<TLPPrintLine>();
	    
	    public void close()
	    {
	    	if(lines != null)
	    	lines.clear();
	    	
	    	lines = null;
	    	
	    	int i;
	    	for(i=0;i<tplines.size();i++) 
	    		tplines.get(i).close();
	    	
	    	tplines.clear();
	    	tplines = null;
	    }
}
