/*
 * Reads text-formatted data from a byte array through one cursor, current, that each get and pull
 * method advances. It yields lines, whitespace- or delimiter-separated tokens, fixed-length and
 * length-prefixed blocks, and numbers parsed from tokens. Calls must follow the layout of the
 * data, since each one starts where the last stopped; seek moves the cursor and end reports when
 * it has reached the array length.
 */
package com.obdator;

import java.util.ArrayList;

public class ByteManipulator {
	public byte[] data;
	public int current = 0;
	
	ByteManipulator(){
		
	}
	
	ByteManipulator(byte[] str){
		data = str;
	}
	
	ByteManipulator(String str){
		data = str.getBytes();
	}
	
	public byte getbyte() {
		return data[current++];
	}
	
	/**
	 * Returns the bytes up to, not including, the next '\n' and steps past it: on "ab\ncd" from 0
	 * it yields "ab" with current at 3. A last line without '\n' leaves current at data.length.
	 */
	public byte[] getline() {
		int save = current;
		
		while(true) {
			if(current < data.length && data[current] != '\n')
				current++;
			else
				break;
		}
		
		int size = current - save;
		
		byte buff[] = new byte[size];
		
		int cur_buff = current - buff.length;
		
		for(int i = 0; i < size; i++) {
			buff[i] = data[cur_buff + i];
		}
		
		if(current != data.length)
			current += 1;
		
		return buff;
	}
	
	public String sgetline() {
		return new String(getline());
	}
	
	/**
	 * Skips leading tab, newline and space, then takes bytes until the next one; the cursor stays
	 * on that separator. On "  12 34" from 0 it returns "12" and current is 4. At the end of the
	 * data it returns an empty array.
	 */
	public byte[] getnext(){
		int length = 0;
		while(true){
			if(current < data.length){
				if(data[current] == 9 || data[current] == 10 || data[current] == 32){
					if(length != 0){
						break;
					}
				}else{	
					length++;
				}
				current++;
			}else{
				break;
			}
		}

		byte[] tmp = new byte[length];
		for(int i = 0;i < length;i++){
			tmp[i] = data[current - length + i];
		}
		
		return tmp;
	}
	
	/**
	 * Works like getnext but with one given delimiter; repeated delimiters before a token are
	 * skipped, so empty fields vanish.
	 */
	public byte[] getnext(byte delimiter) {
		int length = 0;
		while(true){
			if(current < data.length){
				if(data[current] == delimiter){
					if(length != 0){
						break;
					}
				}else{	
					length++;
				}
				current++;
			}else{
				break;
			}
		}

		byte[] tmp = new byte[length];
		for(int i = 0;i < length;i++){
			tmp[i] = data[current - length + i];
		}
		
		return tmp;
	}
	
	public String sgetnext() {
		return new String(getnext());
	}
	
	public byte[] getrect(int length) {

		// A request past the end is cut to what remains, so the result may be shorter than length.
		if(current + length > data.length) {
			length = data.length - current;
		}
		
		byte rect[] = new byte[length];
		
		for(int i = 0; i < length; i++)
			rect[i] = data[current + i];
		
		current += length;
		
		return rect;
	}
	
	public byte[] getrect_readsize() {
		int buffLength = getint(); //lê o número em string
		
		// Steps over the one byte after the length token, leaving the cursor on the block: "3 abc"
		// gives "abc".
		current += 1;
		
		if(current + buffLength > data.length) {
			buffLength = data.length - current;
		}
		
		byte rect[] = new byte[buffLength];
		
		for(int i = 0; i < buffLength; i++)
			rect[i] = data[current + i];
		
		current += buffLength;
		
		return rect;
	}
	
	public int getint(){
		return Integer.parseInt(new String(getnext()));
	}
	
	public float getfloat(){
		return Float.parseFloat(new String(getnext()));
	}
	

	public long getlong(){
		return Long.parseLong(new String(getnext()));
	}
	
	public boolean getboolean() {
		// Only the exact token "true" gives true; anything else, including an empty token at the
		// end, is false.
		if(sgetnext().equals("true"))
			return true;
		return false;
	}
	
	public void pullline() {
		while(true) {
			if(current < data.length && data[current] != '\n')
				current++;
			else 
				break;
		}
		
		if(current < data.length)
			current += 1; 
	}
	
	public void pullnext(){
		int size = 0;
		
		while(true){
			if(current < data.length){
				if(data[current] == 9 || data[current] == 10 || data[current] == 32){
					if(size != 0){
						break;
					}
				}else{	
					size++;
				}
				current++;
			}else{
				break;
			}
		}
	}
	
	public void pullnext(byte delimiter) {

		while(true){
			if(current < data.length && data[current] != delimiter){	
				current++;
			}else{
				break;
			}
		}
		
		// Also steps over the delimiter itself, but never past the end of data, so end() holds.
		if(current < data.length) current += 1;
		
	}
	
	public byte[] getOrganizedKeyListByte(String stopAt) {
		String str = sgetnext();
		ArrayList<Byte> buff = new ArrayList<>();
		// Collects tokens until one equals stopAt, which is consumed but not returned; each token
		// must parse as an int, which is then cast to byte.
		while(!str.equals(stopAt)){
			buff.add((byte)Integer.parseInt(str));
			str = sgetnext();
		}
		
		byte[] buff2 = new byte[buff.size()];
		
		for(int i = 0; i < buff.size(); i++) {
			buff2[i] = buff.get(i);
		}
		
		buff.clear();
		
		return buff2;
	}
	
	public int[] getOrganizedKeyListInt(String stopAt) {
		String str = sgetnext();
		ArrayList<Integer> buff = new ArrayList<>();
		while(!str.equals(stopAt)){
			buff.add(Integer.parseInt(str));
			str = sgetnext();
		}
		
		int[] buff2 = new int[buff.size()];
		
		for(int i = 0; i < buff.size(); i++) {
			buff2[i] = buff.get(i);
		}
		
		buff.clear();
		
		return buff2;
	}
	
	public String[] getOrganizedKeyListString(String stopAt) {
		String str = sgetnext();
		ArrayList<String> buff = new ArrayList<>();
		while(!str.equals(stopAt)){
			buff.add(str);
			str = sgetnext();
		}
		
		String[] buff2 = new String[buff.size()];
		
		for(int i = 0; i < buff.size(); i++) {
			buff2[i] = buff.get(i);
		}
		
		buff.clear();
		
		return buff2;
	}
	
	public String[] sgetnextarray(int size) {
		String tmp[] = new String[size];
		for(int i = 0; i < size; i++)
			tmp[i] = sgetnext();
		
		return tmp;
	}
	
	public void seek(int position) {
		current = position;
	}
	
	public int size() {
		return data.length;
	}
	
	public boolean begin() {
		return current == 0;
	}
	
	public boolean end() {
		return current == data.length;
	}
	
	public void wipe() {
		current = 0;
		data = null;
	}
}
