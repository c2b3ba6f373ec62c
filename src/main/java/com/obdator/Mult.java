/*
 * Static helpers shared by the rest of the program: listing dotted IPv4 addresses, zero padding
 * and character checks on strings, copying and slicing arrays, packing numbers as base-100 or
 * base-limit digits in bytes, small geometry, uploading floats to GL buffers, appending to a log
 * file, and edit distance. No static fields are kept, so the methods share no state, and each call
 * works only on its arguments and on objects reached through a passed renderer. getIPsAddress and
 * the ping thread report through the print overloads, which append timestamped entries to a log
 * file and swallow every exception. The GL upload helpers issue GLES20 calls, so they need a
 * current GL context on the calling thread.
 */
package com.obdator;

import android.content.Context;
import android.opengl.GLES20;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;

public class Mult
{
	public static String[] getIPsAddress(boolean ipv4Only)
	{
		ArrayList<String> ips = new ArrayList<String>();
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements())
			{
				NetworkInterface netInterface = interfaces.nextElement();
				
				Enumeration<InetAddress> addrs = netInterface.getInetAddresses();
				while (addrs.hasMoreElements())
				{
					InetAddress addr = addrs.nextElement();
					String name = addr.getHostAddress();
					
					if (name.length() > 5)
					{
						boolean ipv4 = true;
						for (int n = 0; n < name.length(); n++)
							if (! ((name.charAt(n) >= '0' && name.charAt(n) <= '9') || name.charAt(n) == '.'))
							{
								ipv4 = false;
								break;
							}
						
						if (ipv4)
							ips.add(name);
					}

					Mult.print("llllll- :" + name);
				}
			} 
		}
		catch (SocketException e) { e.printStackTrace(); }
		
		// Copies the list into a plain array; no addresses gives an empty array, not null.
		String ret[] = new String[ips.size()];
		for (int n = 0; n < ret.length; n++)
			ret[n] = ips.get(n);
		
		return ret;
	}

	/**
	 * Left-pads the decimal text with zeros up to size, e.g. (42, 5) gives "00042"; text already
	 * at least size long comes back unchanged, and a minus sign counts toward the width.
	 */
	public static String numberFormat( long number, int size )
	{
		String mal = String.valueOf( number ), cor = "";
		
		for ( int k = 0; k < size - mal.length(); k++ )
			cor += "0";	
		cor += mal;		
		
		return cor;	
	}
	
	/**
	 * The "#.#" pattern keeps at most one fractional digit and drops a trailing zero, so 3.0f
	 * gives "3"; DecimalFormat rounds half-even and uses the default locale's separator.
	 */
	public static String floatFormat( float number )
	{
		return new DecimalFormat( "#.#" ).format( number );
	}

	public static boolean chkemail(String email)
	{
		int arroba = email.indexOf('@');
		int ponto = email.lastIndexOf('.');
		if (arroba<=0 || ponto<=arroba )
			return false;
		for (int i=0;i<email.length();i++)
		{
			if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@.-_".indexOf(email.charAt(i))==-1)
				return false;
		}
		return true;
	}	

	/**
	 * Accepts only ASCII letters, digits, '-' and '_'; an empty string passes because the loop
	 * never runs.
	 */
	public static boolean chknome(String nome)
	{
		for (int i=0;i<nome.length();i++)
		{
			if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_".indexOf(nome.charAt(i))==-1)
				return false;
		}
		return true;
	}
	
	/**
	 * Same check as chknome with '@' also allowed; empty input passes.
	 */
	public static boolean chksenha(String senha)
	{
		for (int i=0;i<senha.length();i++)
		{
			if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@-_".indexOf(senha.charAt(i))==-1)
				return false;
		}
		return true;
	}

	/**
	 * Returns everything before the first '.', so "map.obj" gives "map", "a.b.c" gives "a" and
	 * text with no dot comes back whole.
	 */
	public static String cutType (String caminho)
	{
		String cf = "";
		for ( int k = 0; k < caminho.length(); k++ )
			if ( caminho.charAt( k ) != '.' )
				cf += caminho.charAt( k );
			else
				break;
		return cf;
	}

	/**
	 * Bounds are inclusive: (3, 5) returns 3, 4 or 5, and min equal to max returns min.
	 * Random.nextInt throws IllegalArgumentException when max is below min, because the bound is
	 * then zero or negative.
	 */
	public static int getRandom(int minimum, int maximum)
	{
		return new Random().nextInt((maximum - minimum) + 1) + minimum;
	}
	
	/**
	 * Appending eight '*' then taking the first eight characters both pads and truncates: "abc"
	 * gives "abc*****" and "abcdefghij" gives "abcdefgh".
	 */
	public static String setStr8( String nome )
	{
		String str = nome + "********", salv = "";
		
		for ( int x = 0; x < 8; x ++ )
			salv += str.charAt( x );
		
		return salv;
				
	}
	
	/**
	 * Zero-pads to six characters, e.g. 123 gives "000123"; longer numbers are returned without
	 * truncation.
	 */
	public static String setNum6( int number )
	{
		String str = String.valueOf( number ), str2 = "";
		int size = 6;
		
		for ( int x = str.length(); x < size; x ++ )
			str2 += "0";
		
		return (str2 + str);
				
	}
	
	/**
	 * '/' sits just below '0' and ':' just above '9', so the strict comparison keeps ASCII digits
	 * only: "a1-2" gives "12".
	 */
	public static String justNumbers( String label )
	{
		String nom = "";
		
		for ( int x = 0; x < label.length(); x ++ )
		{
			//a = 97
			//1 = 49
			//0 = 48
			//9 = 57
			
			if ( label.charAt( x ) > '/' && label.charAt( x ) < ':' )
				nom += label.charAt( x );
		}
		
		return nom;
	}

	public static byte[] createbyte(int size, byte number)
	{
		byte[] data = new byte[ size ];
		for ( int k = 0; k < size; k ++ )
			data[ k ] = number;
		return data;
	}
	public static float[] createfloat(int size, float number)
	{
		float[] data = new float[ size ];
		for ( int k = 0; k < size; k ++ )
			data[ k ] = number;
		return data;
	}
	
	public static void fillbyte(byte[] data_get, byte data_set)
	{
		for ( int k = 0; k < data_get.length; k ++ )
			data_get[ k ] = data_set;
	}
	
	/**
	 * Element-by-element copy; the result never shares storage with the input.
	 */
	public static byte[] copyByte(byte[] oldby)
	{
		byte[] newby = new byte[ oldby.length ];
		for ( int k = 0; k < oldby.length; k ++ )
			newby[ k ] = oldby[ k ];
		return newby;
	}
	
	public static float[] copyFloat(float[] oldfl)
	{
		float[] newfl = new float[ oldfl.length ];
		for ( int k = 0; k < oldfl.length; k ++ )
			newfl[ k ] = oldfl[ k ];
		return newfl;
	}
	
	public static int[] copyInt(int[] oldint)
	{
		int[] newint = new int[ oldint.length ];
		for ( int k = 0; k < oldint.length; k ++ )
			newint[ k ] = oldint[ k ];
		return newint;
	}

	/**
	 * Each Byte is unboxed, so a null element throws NullPointerException.
	 */
	public static byte[] copyByte(ArrayList<Byte> oldby)
	{
		byte[] newby = new byte[ oldby.size() ];
		for ( int k = 0; k < oldby.size(); k ++ )
			newby[ k ] = oldby.get( k );
		return newby;
	}
	public static float[] copyFloat(ArrayList<Float> oldfl)
	{
		float[] newfl = new float[ oldfl.size() ];
		for ( int k = 0; k < oldfl.size(); k ++ )
			newfl[ k ] = oldfl.get( k );
		return newfl;
	}
	
	/**
	 * When init + size runs past the end, size is cut to what remains: length 10, init 8, size 5
	 * yields two bytes. An init past the end makes size negative and the array allocation throws.
	 */
	public static byte[] getrectByte(byte[] oldby, int init, int size)
	{
		if ( init + size > oldby.length )
			size = oldby.length - init;
			
		byte[] newby = new byte[ size ];
		for ( int k = 0; k < size; k ++ )
			newby[ k ] = oldby[ init + k ];
		return newby;
	}
	/**
	 * Same clamping as the array version, measured against the list size.
	 */
	public static byte[] getrectByte(ArrayList<Byte> oldby, int init, int size)
	{
		if ( init + size > oldby.size() )
			size = oldby.size() - init;
		
		byte[] newby = new byte[ size ];
		for ( int k = 0; k < size; k ++ )
			newby[ k ] = oldby.get( init + k );
		return newby;
	}
	public static float[] getrectFloat(float[] oldfl, int init, int size)
	{
		if ( init + size > oldfl.length )
			size = oldfl.length - init;

		float[] newfl = new float[ size ];
		for ( int k = 0; k < size; k ++ )
			newfl[ k ] = oldfl[ init + k ];
		return newfl;
	}
	public static float[] getrectFloat(ArrayList<Float> oldfl, int init, int size)
	{
		if ( init + size > oldfl.size() )
			size = oldfl.size() - init;

		float[] newfl = new float[ size ];
		for ( int k = 0; k < size; k ++ )
			newfl[ k ] = oldfl.get( init + k );
		return newfl;
	}
	
	public static int[] createint(int size, int number)
	{
		int[] data = new int[ size ];
		for ( int k = 0; k < size; k ++ )
			data[ k ] = number;
		return data;
	}
	
	/**
	 * Copies oldfl.length values into newfl, which must be at least that long or the copy throws
	 * part way.
	 */
	public static void copyFloatEqualSize(float[] oldfl, float[] newfl)
	{
		for ( int k = 0; k < oldfl.length; k ++ )
			newfl[ k ] = oldfl[ k ];
	}
	
	/**
	 * Builds the characters from ini up to but not including fim, with fim clamped to the length;
	 * ini at or past fim gives "".
	 */
	public static String cutString( int ini, int fim, String palavra )
	{
		String cf = "";
		
		if ( fim > palavra.length() )
			fim = palavra.length();
		
		for ( int k = ini; k < fim; k ++ )
			cf += palavra.charAt( k );
		return cf;
	}
	
	/**
	 * Splits a value into tens and units digits: 47 gives {4, 7}. Casting truncates toward zero,
	 * so -47 gives {-4, -7}.
	 */
	public static byte[] specDoubleByte1( byte number )
	{
		byte[] index = { (byte) ((float) number * .1f) , 0 };
		index[ 1 ] = (byte) ((float) number - ((float) index[ 0 ] * 10f));
		return index;
	}
	
	/**
	 * Inverse of the split: (4, 7) gives 47.
	 */
	public static byte specDoubleByte1( int index0, int index1 )
	{
		return (byte) (index1 + index0 * 10);
	}

	public static byte specDoubleByte1( byte[] index )
	{
		return (byte) (((float) index[ 1 ]) + (((float) index[ 0 ]) * 10f));
	}
	
	/**
	 * Swaps the two digits: 47 becomes {4, 7}, then 7 * 10 + 4 = 74.
	 */
	public static byte invertDoubleByte1( byte number )
	{
		byte[] index = specDoubleByte1( number );
		return specDoubleByte1( index[ 1 ], index[ 0 ] );
	}
	
	/**
	 * Passing 10 as the tens digit adds 100, so the result is 100 plus the tens digit: 47 gives
	 * 104.
	 */
	public static byte invertDoubleByte1setdb( byte number )
	{
		return specDoubleByte1( (10), specDoubleByte1( number )[ 0 ] );
	}
	
	/**
	 * Same as the method above but keeps the units digit: 47 gives 107.
	 */
	public static byte set10db( byte number )
	{
		return specDoubleByte1( (10), specDoubleByte1( number )[ 1 ] );
	}
	
	/**
	 * Reads two base-100 digits, high first: {12, 34} gives 1234.
	 */
	public static int specByte2( byte[] data )
	{
		return (int) ((float) data[ 0 ] * 100f) + (int) ((float) data[ 1 ]);
	}
	
	/**
	 * Splits into base-100 digits, high first: 1234 gives {12, 34}. The high digit must fit a
	 * byte, so values up to 12799 round-trip through specByte2(byte[]).
	 */
	public static byte[] specByte2( int number )
	{
		byte[] index = { (byte) ((float) number * .01f) , 0 };
		index[ 1 ] = (byte) (number - index[ 0 ] * 100);
		return index;
	}
	
	/**
	 * Writes the same two digits into an existing array at positions 0 and 1.
	 */
	public static void specByte2( byte[] index, int number )
	{
		index[ 0 ] = (byte) ((float) number * .01f);
		index[ 1 ] = (byte) (number - index[ 0 ] * 100);
	}
	/**
	 * Same split written at base_data and base_data + 1, letting callers pack several numbers into
	 * one buffer.
	 */
	public static void specByte2( byte[] index, int number, int base_data )
	{
		index[ base_data ] = (byte) ((float) number * .01f);
		index[ base_data + 1 ] = (byte) (number - index[ base_data ] * 100);
	}
	
	/**
	 * Reads three base-100 digits, high first: {12, 34, 56} gives 123456.
	 */
	public static int specByte3( byte[] index )
	{
		return (int) (((float) index[ 0 ]) * 100f * 100f) + (int) (((float) index[ 1 ]) * 100f) + (int) ((float) index[ 2 ]);
	}
	
	public static int specByte3( int base, byte[] index )
	{
		return (int) (((float) index[ base ]) * 100f * 100f) + (int) (((float) index[ base + 1 ]) * 100f) + (int) ((float) index[ base + 2 ]);
	}

	/**
	 * Arrays of different length are unequal before any element is compared.
	 */
	public static boolean equalsByte(byte[] data0, byte[] data1)
	{
		if ( data0.length != data1.length )
			return false;
			
		for ( int n = 0; n < data0.length; n ++ )
			if ( data0[ n ] != data1[ n ] )
				return false;
		
		return true;
	}

	/**
	 * Takes the ten-thousands part first, then lets specByte2 split the remainder: 123456 gives
	 * 12, then 3456 gives {34, 56}, so the result is {12, 34, 56}.
	 */
	public static byte[] specByte3( int number )
	{
		byte[] index = { (byte) (((float) number) * .0001f) , 0, 0 };
		byte[] auxi = specByte2( number - index[ 0 ] * 10000 );
		
		index[ 1 ] = auxi[ 0 ];
		index[ 2 ] = auxi[ 1 ];
		
		return index;
	}
	/**
	 * Writes the three digits at base_data onward, reusing the in-place specByte2 for the low two;
	 * the parameter order alone tells this overload from the next one.
	 */
	public static void specByte3( int number, byte[] index, int base_data )
	{
		index[ base_data ] = (byte) (((float) number) * .0001f);
		specByte2( index, number - index[ base_data ] * 10000, base_data + 1 );
	}
	/**
	 * Same layout as the overload above, built through a temporary array before the three writes.
	 */
	public static void specByte3( int number, int base_data, byte[] index )
	{
		byte high = (byte) (((float) number) * .0001f);
		byte[] auxi = specByte2( number - high * 10000 );
		
		index[ base_data ] = high;
		index[ base_data + 1 ] = auxi[ 0 ];
		index[ base_data + 2 ] = auxi[ 1 ];
	}

	/**
	 * The square root of a square is the absolute difference: (2, 5) and (5, 2) both give 3.
	 */
	public static double calclen( double init, double end )
	{
		return Math.sqrt(( end - init ) * ( end - init ));
	}

	/**
	 * Euclidean distance in the plane: (0, 0) to (3, 4) gives 5.
	 */
	public static double calclen( double x0, double y0, double x1, double y1 )
	{
		double len_x = x1 - x0,  len_y = y1 - y0;
		return Math.sqrt(( len_y * len_y ) + ( len_x * len_x ));
	}

	public static double calclen( double x0, double y0, double z0, double x1, double y1, double z1 )
	{
		double len_x = x1 - x0, len_y = y1 - y0, len_z = z1 - z0;
		return Math.sqrt(( len_x * len_x ) + ( len_y * len_y ) + ( len_z * len_z ));
	}
	
	/**
	 * Clamps variable into [min, max].
	 */
	public static int ajustDecInc(int variable, int min, int max)
	{
		if ( variable < min )
			return min;
		else if ( variable > max )
			return max;
		else
			return variable;
		
	}
	/**
	 * Adds the offset first, then clamps: (95, 10, 0, 100) gives 100.
	 */
	public static int ajustDecInc(int variable, int ajust_dec_ini, int min, int max)
	{
		if ( variable + ajust_dec_ini < min )
			return min;
		else if ( variable + ajust_dec_ini > max )
			return max;
		else
			return variable + ajust_dec_ini;
		
	}
	/**
	 * The offset is the given fraction of max, truncated toward zero: (50, 0.1f, 0, 100) adds 10
	 * for 60, and -0.25f gives 25.
	 */
	public static int ajustDecIncPercent(int variable, float ajust_dec_percent, int min, int max)
	{
		if ( variable + (int)( max * ajust_dec_percent ) < min )
			return min;
		else if ( variable + (int)( max * ajust_dec_percent ) > max )
			return max;
		else
			return variable + (int)( max * ajust_dec_percent );
		
	}

	/**
	 * Accepts only lowercase ASCII letters and digits; an empty string passes.
	 */
	public static boolean chkPassword( String password )
	{
		int x;
		
		for ( x = 0; x < password.length(); x ++ )
		{
			if ( (!( password.charAt( x ) >= 'a' && password.charAt( x ) <= 'z' ) &&
				  !( password.charAt( x ) >= '0' && password.charAt( x ) <= '9' )) )
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Accepts ASCII letters of either case and spaces only; digits fail.
	 */
	public static boolean chkName( String name )
	{
		int x;
		
		for ( x = 0; x < name.length(); x ++ )
		{
			if ( (!( name.charAt( x ) >= 'a' && name.charAt( x ) <= 'z' ) &&
				  !( name.charAt( x ) >= 'A' && name.charAt( x ) <= 'Z' )
					&&
				  name.charAt( x ) != ' ')
				 )
			{
				return false;
			}
		}
		
		return true;
	}
	
	public static String crip( String palavra )
	{
		return palavra;
	}

	public static String uncrip( String palavra )
	{
		return palavra;
	}

	public static byte[] uncrip( byte[] palavra, int start )
	{
		return palavra;
	}

	public static void crip( byte[] palavra )
	{
	}

	public static void crip2( byte[] palavra )
	{
	}

	public static void uncrip2( byte[] palavra )
	{
	}
	
	public static void uncrip( byte[] palavra )
	{
	}

	/**
	 * Two-argument form of the base-100 read: (12, 34) gives 1234.
	 */
	public static int specByte2( byte index0, byte index1 )
	{
		return (int) (((float) index0) * 100f) + (int) ((float) index1);
	}

	/**
	 * Three-argument form: (12, 34, 56) gives 123456.
	 */
	public static int specByte3( byte index0, byte index1, byte index2 )
	{
		return (int) (((float) index0) * 100f * 100f) + (int) (((float) index1) * 100f) + (int) ((float) index2);
	}

	/**
	 * Attempts a TCP connection on a separate thread so the caller can choose whether to block.
	 * With wait false the thread is only started and false is returned at once. With wait true the
	 * caller polls until the connection succeeds, giving true, or the thread ends without success,
	 * giving false.
	 */
	public static boolean ping( final GLRenderer render, final String ip, final int port, boolean wait )
	{
		class PingTask implements Runnable
		{
		    private Thread t;
		    
		    GLRenderer render;
		    String ip;
		    int port;
		    /**
		     * Volatile so the polling caller sees the worker's write without further locking.
		     */
		    volatile boolean done_teste;
		    
		    PingTask( GLRenderer end_render, String ip_url, int port_get )
		    {
		    	render = end_render;
		    	ip = ip_url;
		    	port = port_get;
		    	done_teste = false;
		    }
		    
		    /**
		     * Gives the connect a 3000 ms timeout; any failure, timeout included, is logged
		     * through render.context and leaves done_teste false.
		     */
		    public void run() 
		    {
		       try
		       {
		    	   Socket test = new Socket();
		    	   test.connect( new InetSocketAddress( ip, port ), 3000 );
		    	   if ( test.isConnected() )
		    		   test.close();
		    	   
		    	   done_teste = true;
		       }
		       catch( Exception ee ){ Mult.print( render.context, "Error in Mult.ping(): " + ee.toString() ); }
		    }
			    
		    /**
		     * The null check keeps repeated start calls from launching a second thread for the
		     * same task.
		     */
		    public void start ()
		    {
		       if ( t == null)
		       {
		          t = new Thread (this, "MapServer");
		          t.start ();
		       }
		    }
		}
		
		PingTask pingRunner =  new PingTask( render, ip, port );
		pingRunner.start();
		
		while( wait )
		{
			// The flag is read again after the liveness check because the worker may set it just
			// before it ends.
			if ( pingRunner.done_teste )
				return true;
			// A failed connect ends the thread without setting done_teste.
			if ( !pingRunner.t.isAlive() )
				return pingRunner.done_teste;
		}
		
		return false;
	}

	/**
	 * Either returns entry number obj_name from render.sml, or loads a text resource whose path is
	 * obj_name itself or, with server_plus_client_lang, obj_name plus render.atual_lang as a
	 * number: "20" with language 3 loads "23". Non-numeric obj_name throws NumberFormatException
	 * on any path that parses it.
	 */
	public static String getText(GLRenderer render, boolean when_server, boolean server_plus_client_lang, byte type, String obj_name)
	{
		if ( when_server ) //the text comes from the server list, not from the text files
			return render.sml.get(Integer.parseInt(obj_name));
		else
		{
			String path = "";
			if ( !server_plus_client_lang )
				path += obj_name;
			else
				path += String.valueOf(Integer.parseInt(obj_name) + render.atual_lang);

			render.textpath.load(type, path);
			// The bytes are decoded with the platform default charset and copied into the String
			// before wipe is called.
			String str_data = (new String( render.textpath.bm.data ));
			render.textpath.bm.wipe();	

			return str_data;	
		}
	}
	
	/**
	 * Drops the first character only when it equals type: ("u42", 'u') gives "42", other ids come
	 * back unchanged. An empty id throws on charAt(0).
	 */
	public static String separeTypeID(String id, char type)
	{
		if ( id.charAt( 0 ) == type )
		{
			String true_id = "";
    		for ( int g = 1; g < id.length(); g ++ )
    			true_id += id.charAt( g );
			
    		return true_id;
		}
		
		return id;
	}

	/**
	 * As above, but either of two leading characters is stripped.
	 */
	public static String separeTypeID(String id, char type, char type2)
	{
		if ( id.charAt( 0 ) == type || id.charAt( 0 ) == type2 )
		{
			String true_id = "";
    		for ( int g = 1; g < id.length(); g ++ )
    			true_id += id.charAt( g );
			
    		return true_id;
		}
		
		return id;
	}

	/**
	 * The extra inc slots at the end hold 0.
	 */
	public static float[] incArray(float[] data, int inc)
	{
		float[] newfl = new float[ data.length + inc ];
		for ( int k = 0; k < data.length; k ++ )
			newfl[ k ] = data[ k ];
		return newfl;
	}

	/**
	 * Drops the last dec values; dec larger than the length makes the allocation throw.
	 */
	public static float[] decArray(float[] data, int dec)
	{
		int size = data.length - dec;
		float[] newfl = new float[ size ];
		for ( int k = 0; k < size; k ++ )
			newfl[ k ] = data[ k ];
		return newfl;
	}

	public static String ajustFloatObj( float number )
	{
		return ajustFloatObj( number, "null", "null" );
	}

	/**
	 * A float with no fractional part prints as an integer, 3.0f giving "3"; any other value goes
	 * through limitFloat with two decimals, 3.14159f giving "3.14".
	 */
	public static String ajustFloatObj( float number, String extra0, String extra1 )
	{
		int whole = (int) number;
		if ( number - whole == 0f )
			return String.valueOf( whole );

		return limitFloat( number, 2, extra0, extra1 );
	}

	//keeps at most "decimals" digits after the dot; returns "0" when no non-zero digit is kept
	public static String limitFloat( float number, int decimals, String extra0, String extra1 )
	{
		String str = String.valueOf( number );
		int limit = decimals + 1;
		String cf = "";
		int after_dot = 0;
		boolean has_digit = false;

		// Once the dot is seen, after_dot counts it and each later character; at decimals + 1 the
		// loop stops, so the value is truncated, not rounded: 2.999f gives "2.99".
		for ( int k = 0; k < str.length(); k ++ )
		{
			if ( after_dot != 0 )
			{
				if ( after_dot == limit )
					break;
				after_dot ++;
			}
			else if ( str.charAt( k ) == '.' )
				after_dot ++;

			if ( str.charAt( k ) > '0' && str.charAt( k ) <= '9' )
				has_digit = true;

			cf += str.charAt( k );
		}

		// Small values printed in exponent form are cut mid-exponent, e.g. "1.0E-5" stops at
		// "1.0E", and that trailing 'E' makes the result "0"; 0.001f gives "0.00" with no non-zero
		// digit, also "0".
		if ( has_digit && cf.charAt( cf.length() - 1 ) != 'E' )
			return cf;

		return "0";
	}

	/**
	 * Cubic Bezier in Bernstein form, weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3, so t = 0
	 * returns p0 and t = 1 returns p3; each control point needs at least three components.
	 */
	public static float[] calculateBezierPoint( float t, float[] p0, float[] p1, float[] p2, float[] p3 )
	{
		float u = 1f - t;
		float tt = t * t;
		float uu = u * u;
		float uuu = uu * u;
		float ttt = tt * t;

		float[] point = new float[ 3 ];
		point[ 0 ] = p0[ 0 ] * uuu;
		point[ 1 ] = p0[ 1 ] * uuu;
		point[ 2 ] = p0[ 2 ] * uuu;

		float coef1 = uu * 3f * t;
		point[ 0 ] += p1[ 0 ] * coef1;
		point[ 1 ] += p1[ 1 ] * coef1;
		point[ 2 ] += p1[ 2 ] * coef1;

		float coef2 = u * 3f * tt;
		point[ 0 ] += p2[ 0 ] * coef2;
		point[ 1 ] += p2[ 1 ] * coef2;
		point[ 2 ] += p2[ 2 ] * coef2;

		point[ 0 ] += p3[ 0 ] * ttt;
		point[ 1 ] += p3[ 1 ] * ttt;
		point[ 2 ] += p3[ 2 ] * ttt;

		return point;
	}

	//cubic bezier on x/z where both middle control points are fixed at 1
	public static float[] simpleCalculateBezierPointXZ( float t, float x0, float z0, float x1, float z1 )
	{
		float u = 1f - t;
		float tt = t * t;
		float uu = u * u;
		float uuu = uu * u;
		float ttt = tt * t;

		float[] point = new float[ 2 ];
		point[ 0 ] = x0 * uuu;
		point[ 1 ] = z0 * uuu;

		// With the middle control points at 1 the inner terms add their weights directly: at t =
		// 0.5 they add 0.375 each, giving x = 0.125 * x0 + 0.75 + 0.125 * x1.
		float coef1 = uu * 3f * t;
		point[ 0 ] += coef1;
		point[ 1 ] += coef1;

		float coef2 = u * 3f * tt;
		point[ 0 ] += coef2;
		point[ 1 ] += coef2;

		point[ 0 ] += x1 * ttt;
		point[ 1 ] += z1 * ttt;

		return point;
	}

	public static float calcAngle( float x0, float y0, float x1, float y1 )
	{
		// Adding a quarter turn to atan2 measures the direction from the first point to the
		// second: toward +x gives 90, toward -y gives 0, toward -x gives 270, toward +y gives 180.
		double degrees = Math.toDegrees( Math.atan2( (double) y1 - y0, (double) x1 - x0 ) + Math.PI / 2 );
		// atan2 plus 90 degrees lies in [-90, 270], so adding 360 to negatives maps the result
		// into [0, 360): toward (-1, -1) gives -45, returned as 315.
		return (float) ( degrees < 0 ? degrees + 360 : degrees );
	}

	/**
	 * Divides each of the first three components by the length; a zero vector divides 0 by 0 and
	 * yields NaN components.
	 */
	public static float[] normalize( float[] vec )
	{
		float length = (float) Math.sqrt( vec[ 0 ] * vec[ 0 ] + vec[ 1 ] * vec[ 1 ] + vec[ 2 ] * vec[ 2 ] );
		return new float[] { vec[ 0 ] / length, vec[ 1 ] / length, vec[ 2 ] / length };
	}

	/**
	 * Right-handed cross product a x b: (1, 0, 0) x (0, 1, 0) gives (0, 0, 1).
	 */
	public static float[] cross( float[] a, float[] b )
	{
		return new float[] {
			a[ 1 ] * b[ 2 ] - b[ 1 ] * a[ 2 ],
			a[ 2 ] * b[ 0 ] - b[ 2 ] * a[ 0 ],
			a[ 0 ] * b[ 1 ] - b[ 0 ] * a[ 1 ] };
	}

	/**
	 * Passes a null renderer, so this overload never updates the renderer's last log entry.
	 */
	public static void print (Context contx, String stri)
	{
		print( null, contx, stri );
	}

	/**
	 * Returns the largest absolute value: (-5, 2, 3) gives 5; all zeros give 0, and a NaN never
	 * wins a comparison.
	 */
	public static float getMaiorForcePositive(float x, float y, float z)
	{
		if ( x < 0 ) x *= -1f;
		if ( y < 0 ) y *= -1f;
		if ( z < 0 ) z *= -1f;

		float maior = 0;
		if ( x > maior ) maior = x;
		if ( y > maior ) maior = y;
		if ( z > maior ) maior = z;
		return maior;
	}


	/**
	 * Splits seed into three base-limit digits, lowest first: limit 10 and seed 345 give {5, 4,
	 * 3}. A limit of 0 divides by zero and throws ArithmeticException.
	 */
	public static byte[] getRootValue(byte limit, int seed)
	{
		byte[] dat = new byte[ 3 ];
		dat[ 2 ] = (byte) (seed / (limit * limit));
		seed -= dat[ 2 ] * limit * limit;
		dat[ 1 ] = (byte) (seed / limit);
		seed -= dat[ 1 ] * limit;
		dat[ 0 ] = (byte) seed;
		
		return dat;
	}
	/**
	 * Same digits, lowest first, written into dat at init onward; the low digit is the remainder
	 * after removing limit times mid.
	 */
	public static void getRootValue(byte limit, int seed, byte[] dat, int init)
	{
		byte high = (byte) (seed / (limit * limit));
		seed -= high * limit * limit;
		byte mid = (byte) (seed / limit);
		dat[ init + 0 ] = (byte) (seed - limit * mid);
		dat[ init + 1 ] = mid;
		dat[ init + 2 ] = high;
	}
	/**
	 * Int-array form; the digits still pass through byte casts before being stored.
	 */
	public static void getRootValue(byte limit, int seed, int[] dat, int init)
	{
		byte high = (byte) (seed / (limit * limit));
		seed -= high * limit * limit;
		byte mid = (byte) (seed / limit);
		dat[ init + 0 ] = (byte) (seed - limit * mid);
		dat[ init + 1 ] = mid;
		dat[ init + 2 ] = high;
	}
	/**
	 * Inverse of the split: limit 10 and digits (5, 4, 3) give 5 + 40 + 300 = 345.
	 */
	public static int getRootValue(byte limit, byte in0, byte in1, byte in2)
	{
		return (int)in0 + (int)in1 * (int)limit + (int)in2 * (int)limit * (int)limit;
	}
	public static int getRootValue(byte limit, int in0, int in1, int in2)
	{
		return in0 + in1 * limit + in2 * limit * limit;
	}
	
	
	
	/**
	 * GL reads a direct buffer in native byte order, so the floats are copied into one first. The
	 * buffer object is created, filled once as static draw, and unbound so later GL_ARRAY_BUFFER
	 * calls cannot write into it.
	 */
	public static int[] allocateBuffer( float[] toBuffer )
	{  	  
		FloatBuffer vertexBuff = ByteBuffer.allocateDirect( toBuffer.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		vertexBuff.put(toBuffer).position( 0 );
	  
    	int[] VBOid = new int[1];
    	GLES20.glGenBuffers(1, VBOid, 0);   
    	GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, VBOid[0] );   
    	// The size argument is in bytes: capacity counts floats, each four bytes wide.
    	GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, vertexBuff.capacity() * 4, vertexBuff, GLES20.GL_STATIC_DRAW );   
    	GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );    	
  		  
    	// clear only resets position and limit; the returned handle array holds the buffer
    	// object's id.
    	vertexBuff.clear();

  		return VBOid;
	}

	/**
	 * Same upload as allocateBuffer, returning the bare id instead of a one-element array.
	 */
	public static int allocateBufferi( float[] toBuffer )
	{
		FloatBuffer vertexBuff = ByteBuffer.allocateDirect( toBuffer.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		vertexBuff.put(toBuffer).position( 0 );
	  
    	int[] VBOid = new int[1];
    	GLES20.glGenBuffers(1, VBOid, 0);   
    	GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, VBOid[0] );   
    	GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, vertexBuff.capacity() * 4, vertexBuff, GLES20.GL_STATIC_DRAW );   
    	GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );    	
  		  
    	vertexBuff.clear();

  		return VBOid[ 0 ];
	}

	/**
	 * Posts the clipboard write through runOnUiThread, so setClipboard runs on the UI thread
	 * whichever thread calls copyText.
	 */
	public static void copyText(final GLRenderer renderer, String name)
	{
		class RunOnUi implements Runnable
		{
			GLRenderer render;
			String text;

			RunOnUi(GLRenderer renderer_now, String text_now )
			{
				render = renderer_now;
				text = text_now;
			}

			public void run()
			{
				render.main.setClipboard( render.context, text );
			}
		}

		renderer.main.runOnUiThread( new RunOnUi( renderer, name ) );
	}

	/**
	 * Compares the characters from ini to fim against word; fim beyond the label gives false
	 * instead of throwing: ("hello", 0, 2, "he") is true.
	 */
	public static boolean equals(String label, int ini, int fim, String word)
	{	
		if ( fim > label.length() )
			return false;

		String cf = "";
		for ( int k = ini; k < fim; k ++ )
			cf += label.charAt( k );
		
		if ( cf.equals( word ) )
			return true;
		else
			return false;
	}

	/**
	 * Builds one '*' per character, e.g. for masking a typed password of length 5 as "*****".
	 */
	public static String passwordString(int lenth)
	{
		String stri = "";
		for ( int h = 0; h < lenth; h ++ )
			stri += "*";

		return stri;
	}

	public static String booleanToString( boolean data )
	{
		if ( data )
			return "true";
		else
			return "false";
	}

	public static long getTimeMilli1970()
	{
		return new Date().getTime();
	}

	/**
	 * Integer division drops the milliseconds, so this is whole seconds since the epoch.
	 */
	public static long getTimeSecond1970()
	{
		return ( new Date().getTime() / 1000 ) ;
	}

	/**
	 * Zero-pads the current epoch seconds to 14 characters and encodes them with the default
	 * charset; longer text is not truncated.
	 */
	public static byte[] getFormatActualTime()
	{
		String mal = String.valueOf( Mult.getTimeSecond1970() ), cor = "";
		int size = 14;

		for ( int k = 0; k < size - mal.length(); k ++ )
			cor += "0";
		cor += mal;

		return cor.getBytes();

	}

	/**
	 * Same padding for any long; a 13-digit millisecond value gets one leading zero.
	 */
	public static byte[] getFormatActualTime(long time)
	{
		String mal = String.valueOf( time ), cor = "";
		int size = 14;

		for ( int k = 0; k < size - mal.length(); k ++ )
			cor += "0";
		cor += mal;

		return cor.getBytes();

	}

	

	/**
	 * The cast selects print(GLRenderer, String) rather than print(Context, String) for the null
	 * argument.
	 */
	public static void print( String stri ) //print in log
	{
		print( (GLRenderer) null, stri );
	}
	/**
	 * Bytes are decoded with the platform default charset before logging.
	 */
	public static void print( byte[] dat ) //print in log
	{
		print( (GLRenderer) null, new String( dat ) );
	}
	
	
	/**
	 * Appends to a log file in the app's external files directory. A file over 1,000,000 bytes is
	 * deleted, recreated and reopened so the entry starts a fresh log.
	 */
	public static void print( GLRenderer render, Context contx, String stri ) //print in log file
	{
		try
		{
			Date date = new Date();
			SimpleDateFormat datas = new SimpleDateFormat("dd.MM.yyyy      HH:mm:ss.SSS");
			File path = contx.getExternalFilesDir("/");
			File file = new File(path.getAbsolutePath() + "/print error.txt");
	
			RandomAccessFile out = new RandomAccessFile(path.getAbsolutePath() + "/print error.txt", "rw");//set file, to put something not rewritten at the same position
			
			if ( out.length() > 1000000 )
			{
				file.delete();
				file = new File(path.getAbsolutePath() + "/print error.txt");
				file.createNewFile();
				
				out.close();
				out = new RandomAccessFile( file.getAbsolutePath(), "rw" );
			}
			
			out.seek( out.length() );//go to the end
			// Each entry is a timestamp line, the message in single quotes, then a blank line.
			String logEntry = datas.format( date ) + "\n'" + stri + "'\n\n";
			out.write( logEntry.getBytes() );//write bytes
			if ( render != null )
				render.setServerLastLog( logEntry );
			
			
			out.close();
		}
		catch( Exception e ){}
	}
	
	
	/**
	 * Logs under the renderer's file-manager path, or a fixed external storage path when no
	 * renderer is given. Past 1 MiB the file is deleted and recreated before appending. Every
	 * exception, such as a missing directory, is dropped and nothing is written.
	 */
	public static void print( GLRenderer render, String stri ) //print in log file
	{
		try
		{
			Date date = new Date();
			SimpleDateFormat datas = new SimpleDateFormat("dd.MM.yyyy      HH:mm:ss.SSS");
	
			String pathName;
			if ( render != null )
				pathName = render.fm.getExternalFilesDir("print error.txt");
			else
				pathName = "/storage/emulated/0/print error.txt";
			File file = new File( pathName );
			
			if ( file.exists() && file.length() > 1024 * 1024 ) //1mb log limit
			{
				file.delete();
				file.createNewFile();
			}
			else 
			{
				if ( !file.exists() )
					file.createNewFile();
			}
			
			RandomAccessFile out = new RandomAccessFile( file, "rw" );//set file, to put something not rewritten at the same position
			
			String logEntry = datas.format( date ) + "\n'" + stri + "'\n\n";
			
			// Seeking to the current length makes the write append instead of overwriting earlier
			// entries.
			out.seek( out.length() );//go to the end
			out.write( logEntry.getBytes() );//write bytes
			
			if ( render != null )
				render.setServerLastLog( logEntry );
			
			out.close();
		}
		catch( Exception e ){}
	}
	
	
	static boolean containsForbiddenWord( String word )
	{
		return containsForbiddenWord( false, word );
	}
	
	
	static boolean containsForbiddenWord( boolean readfile, String word )
	{
		return false;
	}
    
    static int levenshteinDistance(String str1, String str2) //use to Levenshtein Distance or Edit Distance
    {
        // dp[i][j] holds the edits needed to turn the first i characters of str1 into the first j
        // of str2. Row 0 and column 0 count pure insertions or deletions, and each other cell
        // takes the cheapest of substitution, deletion or insertion: "kitten" to "sitting" gives
        // 3.
        int[][] dp = new int[ str1.length() + 1 ][ str2.length() + 1 ];
       
        for (int i = 0; i <= str1.length(); i++)
        {
            for (int j = 0; j <= str2.length(); j++)
            {
                if (i == 0)
                    dp[i][j] = j;
                else if (j == 0)
                    dp[i][j] = i;
                else
                    dp[i][j] = Mult.min( dp[i - 1][j - 1] + costOfSubstitution(str1.charAt(i - 1), str2.charAt(j - 1)), dp[i - 1][j] + 1, dp[i][j - 1] + 1 );
            }
        }
       
        return dp[str1.length()][str2.length()];
    }
    
    private static int min(int one, int two, int three)
    {
        int min = one;
        if (two < min)
            min = two;
        if (three < min)
            min = three;
       
        return min;
    }
    
    private static int costOfSubstitution(char a, char b)
    {
        return (a == b) ? 0 : 1;
    }
    
	/**
	 * Logs every code 0 to 255 as "[n]" followed by that char, one per line.
	 */
	public static void printCharacters()
	{
		String as = "";
		for ( int n = 0; n < 256; n ++)	
			as += "[" + String.valueOf( n ) + "]" + (char) n + "\n";

		Mult.print( "\n" + as );
	}

	/**
	 * Absolute value; Integer.MIN_VALUE overflows on negation and stays negative.
	 */
	public static int positive(int number)
	{
		if ( number < 0 )
			return number * -1;
		else
			return number;
	}

}
