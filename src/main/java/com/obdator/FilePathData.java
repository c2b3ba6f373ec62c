package com.obdator;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Holds a path file's header counts and its manifest; each 26-byte entry is an 8-byte name, 9
 * ASCII digits of size and 9 ASCII digits of position.
 */
public class FilePathData {

	public int sizeObj;
	public int sizeEmptyObj;
	public byte[] manifestObj;//manifest entries, 26 bytes each
	public String address;
	public int sizePath;
	public FileManager fm;

	public int beginManifestObj;

	private byte[] sizeBuffer;//use for conversion the pos of the manifestObj

	public FilePathData(FileManager fileManager, String address) {
		fm = fileManager;
		this.address = address;
		// The manifest starts at byte 58: 46 skipped header bytes plus two 6-digit counts.
		beginManifestObj = 58;
		sizeBuffer = new byte[9];
		load();
	}

	public FilePathData(FileManager fileManager) {
		fm = fileManager;
		beginManifestObj = 58;
		sizeBuffer = new byte[9];
	}

	/**
	 * True only for names of five or more characters ending in ".pth".
	 */
	public static boolean check(String address){

		int size = address.length();

		return size > 4 && address.charAt(size-1) == 'h' && address.charAt(size-2) == 't' && address.charAt(size-3) == 'p' && address.charAt(size-4) == '.';
	}

	/**
	 * reads the header and the manifest of the path file
	 */
	private void load() {
		try{
			InputStream input;
			if(!fm.IN_DEVELOPMENT){
				String p = fm.getFilesDirEXTRA(address);
				if(!fm.baixarDeAssets(address, p)){
					input = fm.context.getAssets().open(address);
				}else{
					input = new FileInputStream(p);
				}
			}else{
				input = new FileInputStream("/sdcard/.data/"+address);
			}
			sizePath = input.available();
			byte[] countDigits = new byte[6];
			// Both counts are 6 ASCII decimal digits, so each is at most 999999.
			input.skip(46L);
			// A stream may return fewer bytes per read, so each field is read until full.
			DataInputStream full = new DataInputStream(input);
			full.readFully(countDigits);
			sizeObj = Integer.parseInt(new String(countDigits));
			full.readFully(countDigits);
			sizeEmptyObj = Integer.parseInt(new String(countDigits));
			// Empty entries are loaded too, but searchName scans only the first sizeObj entries.
			manifestObj = new byte[(sizeObj+sizeEmptyObj)*26];
			full.readFully(manifestObj);
			input.close();
		}catch(Exception e){Mult.print(fm.context, "FilePathData/update(): (" + address + ") "+e.toString());}
	}

	/**
	 * get the size by object id
	 * as a int return;
	 * ej: (ID:5) = 0x0000000000000000 - file's manifest inside of fpd
	 * return 0x0000000000000000 as a number
	 */
	public int getsize(int pos){
		// For pos 5 the size digits are bytes 138 to 146 of the manifest.
		int p_ = pos*26;
		p_ += 8;
		for(int i = 0; i < 9; i++){
			sizeBuffer[i] = manifestObj[p_+i];
		}
		return Integer.parseInt(new String(sizeBuffer));
	}

	/**
	 * get the position by object id
	 * as a long return;
	 * ej: (ID:5) = 0x0000000000000000 - file's manifest inside of fpd
	 * return 0x0000000000000000 as a number
	 */
	public long getposition(int pos){
		// Position digits follow the size, so for pos 5 they are bytes 147 to 155.
		int p_ = pos*26;
		p_ += 8+9;
		for(int i = 0; i < 9; i++){
			sizeBuffer[i] = manifestObj[p_+i];
		}
		return Long.parseLong(new String(sizeBuffer));
	}

	/**
	 * search for an object name (8 letters) the returning its ID
	 */
	public int searchName(String name){
		// Names are compared as exactly 8 bytes after Mult.setStr8.
		byte[] inputName = Mult.setStr8(name).getBytes();
		for(int i = 0; i < sizeObj; i++){
			if(
					manifestObj[i*26+0] == inputName[0] &&
					manifestObj[i*26+1] == inputName[1] &&
					manifestObj[i*26+2] == inputName[2] &&
					manifestObj[i*26+3] == inputName[3] &&
					manifestObj[i*26+4] == inputName[4] &&
					manifestObj[i*26+5] == inputName[5] &&
					manifestObj[i*26+6] == inputName[6] &&
					manifestObj[i*26+7] == inputName[7]
					){
				return i;
			}
		}
		Mult.print(fm.context, "FilePathData/searchName(): the name not was found:  (" + name + ") in path:" + address);
		// Not-found returns 0, which matches the first object, so callers cannot tell a miss from
		// ID 0.
		return 0;
	}

	public boolean chkPathFullLoad() {
		// An object of size zero in the last slot means the path file is not fully loaded.
		return getsize(sizeObj-1) != 0;
	}

	public void close() {
		manifestObj = null;
		sizeBuffer = null;
	}
}
