package com.obdator;

import android.content.Context;
import android.opengl.GLES20;

public class ShaderHelp {
	  /**
	   * Returns the compiled shader handle, or 0 on failure; the info log goes through Mult.print.
	   */
	  public static int compileShader(Context con, final String shaderCode, final int shaderType) 
	  {
		    // create the shader
		    int shaderHandle = GLES20.glCreateShader (shaderType);
		    
		    // glCreateShader returns 0 on failure; that 0 is returned unchanged after the log
		    // message.
		    if (shaderHandle != 0) 
		    {
		      // pass in the shader source
		      GLES20.glShaderSource (shaderHandle, shaderCode);
		      // compile the shader
		      GLES20.glCompileShader (shaderHandle);
		      final int[] compileStatus = new int[1];
		      // get the compilation status
		      GLES20.glGetShaderiv (shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
		      // if the compilation failed, delete the shader
		      if (compileStatus[0] == 0) 
		      {
		    	Mult.print(con,GLES20.glGetShaderInfoLog (shaderHandle));
		        // A failed shader is deleted so its handle does not stay allocated.
		        GLES20.glDeleteShader (shaderHandle);
		        return 0;
		      }
		    }
		    
		    else
		    {
		    	Mult.print(con,"Error compiling shader: " + shaderCode);
		    }
		    
		    return shaderHandle;
	  }
		 
	  /**
	   * Returns the linked program, or 0 if creation or linking failed.
	   */
	  public static int createAndLinkProgram(Context con, int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) 
	  {
		    // create the program
		    int program = GLES20.glCreateProgram ();
		    if (program != 0) 
		    {
		      // bind in the vertex shader
		      GLES20.glAttachShader (program, vertexShaderHandle);
		      // bind in the fragment shader
		      GLES20.glAttachShader (program, fragmentShaderHandle);
		      // bind the attributes
		      for (int i = 0; i < attributes.length; i++) 
		      {
		    	// Attribute i gets location i, so shaders' attribute order must match the array
		    	// order; binding only takes effect at the following link.
		    	GLES20.glBindAttribLocation (program, i, attributes [i]);          
		      }
		      // link the program
		      GLES20.glLinkProgram (program);
		      // check the link status
		      int[] linkStatus = new int[1];
		      GLES20.glGetProgramiv (program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		      // if the link failed, delete the program
		      if (linkStatus[0] == 0) 
		      {
			    // The program is deleted on link failure; the shaders stay owned by the caller.
			    GLES20.glDeleteProgram (program);
			    Mult.print(con,"Error linking program-: ");
			    return 0;
		      }
		    } 
		    else
		    {
		    	Mult.print(con,"Error linking program--: ");
		    }
		    
		    return program;
	  }
	  
	  public static void close(int program)
	  {
		  GLES20.glDeleteProgram(program);
	  }
}
