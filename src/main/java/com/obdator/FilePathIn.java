/*
 * Reads one object out of the data file described by a FilePathData. The object's size and byte
 * offset come from the manifest that FilePathData loaded; the bytes at that offset are read,
 * decoded by Mult.uncrip and stored as the data of the ByteManipulator bm. The file is read from
 * the external files folder when a copy is already there; otherwise the asset is first copied
 * there with baixarDeAssets, and read straight from assets if that copy fails. In development mode
 * the file comes from a fixed external-storage folder. Each load opens its own stream, so loads
 * may come in any order until close sets bm to null.
 */
package com.obdator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FilePathIn {
	public FilePathData fpd;
	public ByteManipulator bm;
	/**
	 * Selector for load: S_ID makes idORname be parsed as a numeric id, and any other value treats
	 * it as an object name looked up in the manifest.
	 */
	public final byte S_ID = 0;
	public final byte S_NAME = 1;

	public FilePathIn(FilePathData fpd) {
		this.fpd = fpd;//the FilePathData never closes
		bm = new ByteManipulator();
	}

	/**
	 * load an object
	 */
	public boolean load(byte source, String idORname){
		// searchName returns 0 for a name it cannot find, so an unknown name loads the first
		// object. The method returns true even when reading fails, because the error is only
		// reported through Mult.print.
		int id = 0;
		if(source == S_ID){//id
			id = Integer.parseInt(idORname);
		}else{//ojbject name
			id = fpd.searchName(idORname);
		}
		try{
			InputStream input;
			if(!fpd.fm.IN_DEVELOPMENT){
				String p = fpd.fm.getFilesDirEXTRA(fpd.address);
				if(new File(p).exists()){
					input = new FileInputStream(p);
				}else{
					if(!fpd.fm.baixarDeAssets(fpd.address, p)){
						input = fpd.fm.context.getAssets().open(fpd.address);
					}else{
						input = new FileInputStream(p);
					}
				}
			}else{
				input = new FileInputStream("/sdcard/.data/"+fpd.address);
			}
			// skip moves to the object's offset from the start of the file; readFully then fills
			// the whole buffer or throws EOFException if the file ends first.
			byte[] b = new byte[fpd.getsize(id)];
			input.skip(fpd.getposition(id));
			new java.io.DataInputStream(input).readFully(b);
			Mult.uncrip(b);
			bm.wipe();
			bm.data = b;
			input.close();
		}catch(Exception e){
			Mult.print(fpd.fm.context, "FilePathIn/load(): (" + fpd.address + "/obj=" + idORname + e.toString());
		}
		return true;
	}

	public boolean load_inlast(){
		// The last listed object has id sizeObj - 1; with no objects there is nothing to load, so
		// false is returned.
		if(fpd.sizeObj == 0){
			return false;
		}else{
			return load(fpd.sizeObj-1);
		}
	}

	/**
	 * Carrega um objeto pela ID direto
	 */
	public boolean load(int id){
		// Same steps as the name-or-id overload, but the id is given directly.
		try{
			InputStream input;
			if(!fpd.fm.IN_DEVELOPMENT){
				String p = fpd.fm.getFilesDirEXTRA(fpd.address);
				if(new File(p).exists()){
					input = new FileInputStream(p);
				}else{
					if(!fpd.fm.baixarDeAssets(fpd.address, p)){
						input = fpd.fm.context.getAssets().open(fpd.address);
					}else{
						input = new FileInputStream(p);
					}
				}
			}else{
				input = new FileInputStream("/sdcard/.data/"+fpd.address);
			}
			byte[] b = new byte[fpd.getsize(id)];
			input.skip(fpd.getposition(id));
			new java.io.DataInputStream(input).readFully(b);
			Mult.uncrip(b);
			bm.wipe();
			bm.data = b;
			input.close();
		}catch(Exception e){
			Mult.print(fpd.fm.context, "FilePathIn/load(): (" + fpd.address + "/obj=" + String.valueOf(id)+e.toString());
		}
		return true;
	}

	public boolean load(byte source, String idORname, int index, int length){
		int id = 0;
		if(source == S_ID){//id
			id = Integer.parseInt(idORname);
		}else{//ojbject name
			id = fpd.searchName(idORname);
		}

		try{
			InputStream input;
			if(!fpd.fm.IN_DEVELOPMENT){
				String p = fpd.fm.getFilesDirEXTRA(fpd.address);
				if(new File(p).exists()){
					input = new FileInputStream(p);
				}else{
					if(!fpd.fm.baixarDeAssets(fpd.address, p)){
						input = fpd.fm.context.getAssets().open(fpd.address);
					}else{
						input = new FileInputStream(p);
					}
				}
			}else{
				input = new FileInputStream("/sdcard/.data/"+fpd.address);
			}
			int size = fpd.getsize(id);
			// The buffer is clipped to what remains of the object: with size 100, index 90 and
			// length 20 it holds 100 - 90 = 10 bytes; otherwise it holds exactly length bytes.
			byte[] b = new byte[(index+length) > size ? size-index : length];
			// Skips to the object's offset plus index, so only the requested slice is read.
			input.skip(fpd.getposition(id) + index);
			new java.io.DataInputStream(input).readFully(b);
			bm.wipe();
			// Unlike the whole-object loads, decoding is also given index, and the array it
			// returns becomes bm.data.
			bm.data = Mult.uncrip(b, index);
			input.close();
		}catch(Exception e){
			Mult.print(fpd.fm.context, "FilePathIn/load(): (" + fpd.address + "/obj=" + idORname + e.toString());
		}
		return true;
	}

	public void close() {
		// After close bm is null, so a later load throws a NullPointerException inside its try,
		// and that exception is only reported.
		bm.wipe();
		bm = null;
	}

}
