/*
 * Reads the strings for the current language from a text file through render.textpath, one string
 * per line starting with '@', kept in file order so get(index) can find them. updateLang() rereads
 * the same file, so a changed atual_lang takes effect.
 */
package com.obdator;

import java.util.Vector;

public class SimpleMultLang {
    	private Vector<String> lang;
        private String file;

		private GLRenderer render;
    	
    	SimpleMultLang(GLRenderer mainInput,String file)
    	{
    		this.render = mainInput;
    		
    		lang = new Vector<String>();
    		
    		load(file);
    	}
    	    	
    	private void load(String file)
    	{
    		this.file = file;
    		
    		lang.clear();
    		render.textpath.load((byte)0, file);
    		
    	    while(!render.textpath.bm.end())
            {
            // lendo linha do seletor de lang
        	String ch = render.textpath.bm.sgetline();
        	
        	if(ch.length() != 0)
        	if(ch.charAt(0) == '@')
        	{	
        		int i;
        		
        		// Each '@' entry holds one block per language in index order; blocks before
        		// atual_lang are skipped and its own block is read. If atual_lang is not below
        		// MAX_LANG, every block is skipped and the entry adds no string.
        		for(i=0;i<render.MAX_LANG;i++)
        		{
        		  if((byte)i == render.atual_lang)
        		  {
        			lang.add(getThis());  
        			break;
        		  }
        		  else
        		  {
        			pullThis();
        		  }	
        		}
        		
        	}
             
            }		      
    	    
    	    render.textpath.bm.wipe(); 
    	}
    	
    	public int size()
    	{
    		return lang.size();
    	}
    	
    	public void updateLang()
    	{
    		load(file);
    	}
    	
        public String get(int index)
        {
        	if(index < lang.size())
        	{	
        	  return lang.get(index);
        	}
        	else
        	{
        	  // Indexes past the end give "null_text" instead of throwing.
        	  return "null_text";
        	}
        }
    	
    	private void pullThis()
    	{
    		 int ptl = render.textpath.bm.getint();
			 
			// puxando texto
		      int i; 	    	  
        	  for(i=0;i<ptl;i++) 
        	  {
        		render.textpath.bm.pullline(); 
        	  }
    	}
    	
    	private String getThis()
    	{
    	int ptl = render.textpath.bm.getint();
        render.textpath.bm.current++; // jumping
		
		String ret = "";
		
		// puxando texto
	      int i;
  	      // The lines are joined with newlines, so a count of 3 with lines a, b, c gives
  	      // "a\nb\nc".
  	      for(i=0;i<ptl-1;i++) 
      	  {
  	    	ret += render.textpath.bm.sgetline() + "\n";
      	  }

  	 ret += render.textpath.bm.sgetline();
  	 
  	 return ret;
    	}
    	
    	public void close()
    	{
    		lang.clear();
    		lang = null;
    	}
}
