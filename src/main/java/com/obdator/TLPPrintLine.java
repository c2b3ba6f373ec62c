/*
 * Holds two string lists, codes and words; close() clears and drops both, so the object can't be
 * used after it.
 */
package com.obdator;

import java.util.Vector;

public class TLPPrintLine {
	    Vector<String> codes;
	    Vector<String> words;
	    
	    TLPPrintLine()
	    {
	    	codes = new Vector<String>();
	    	words = new Vector<String>();
	    }
	    
	    public void close()
	    {
	    	codes.clear();
	    	codes = null;
	    	
	    	words.clear();
	    	words = null;
	    }
}
