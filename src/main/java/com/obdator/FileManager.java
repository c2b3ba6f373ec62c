/*
 * Wraps an Android Context to give path helpers and whole-file read, write, delete and existence
 * helpers over internal storage, the external files folder and bundled assets. Most read and write
 * helpers load or store a whole file in one byte array. They report failure by returning null or
 * false, or by passing the exception text to Mult.print, rather than throwing. getFilesDirEXTRA
 * resolves relative paths under the external files folder and is reused by the FilesDir helpers.
 * getAddressType splits a path into folder and name for the helpers that create the folder before
 * writing, and baixarDeAssets copies a bundled asset to a file path so later reads can use a plain
 * file stream.
 */
package com.obdator;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager{

	/**
	 * When true, FilePathData and FilePathIn read their data file from a fixed external-storage
	 * folder instead of assets; it stays false unless a caller sets it.
	 */
	public boolean IN_DEVELOPMENT = false;
	public Context context;
	
	FileManager(Context context){
		this.context = context;
	}

	public void close() {

	}

	/**
	 * Resolves path under the app's external files folder, e.g. "a/b.pth" gives that folder plus
	 * "/a/b.pth"; returns null when external storage is not available.
	 */
	public String getFilesDirEXTRA(String path){
		File dir = context.getExternalFilesDir(null);
		if(dir == null){
			return null;
		}
		return new File(dir, path).getAbsolutePath();
	}

	/**
	 * Joins path onto the internal files folder with a slash, so an empty path yields the folder
	 * followed by a trailing slash.
	 */
	public String getFilesDirDOWNLOAD(String path){
		return (context.getFilesDir().getAbsolutePath()+"/"+path);
	}

	/**
	 * Resolves to the same internal files folder as getFilesDirDOWNLOAD; wipeTempFolder passes an
	 * empty path here to list that folder itself.
	 */
	public String getFilesDirTEMP(String path){
		return (context.getFilesDir().getAbsolutePath()+"/"+path);
	}

	/**
	 * if not exists return null
	 */
	public String getExternalFilesDir(String path){
		File file = context.getExternalFilesDir(null);
		String dir = null;
		if(file != null){
			dir = file.getAbsolutePath() + "/" + path;
		}
		return dir;
	}

	/**
	 * Baixa "Address" de assets para o sistem
	 */
	public boolean baixarDeAssets(String address, String toPath){
		InputStream input = null;
		OutputStream output = null;
		// Copies the asset in 4096-byte chunks, so a large asset is never held whole in memory;
		// returns true only after every chunk is written, and false on any IOException, including
		// a missing asset.
		try {
			input = context.getAssets().open(address);
			// Create a File object for the destination file
			File destinationFile = new File(toPath);
			// Create the necessary directories
			File parentDir = destinationFile.getParentFile();
			// Parent folders are made first because FileOutputStream does not create missing
			// directories and would throw.
			if (parentDir != null && !parentDir.exists()) {
				parentDir.mkdirs();
			}
			// Opening the stream truncates any existing file at toPath, so a repeat call
			// overwrites it rather than appending.
			output = new FileOutputStream(destinationFile);

			byte[] buffer = new byte[4096]; // Buffer size
			int bytesRead;

			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
			// The finally block still runs before this value is returned, closing both streams.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Streams are closed on both the success and the failure path; an error while closing
			// is only logged and does not change the result.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Read all reading
	 * Primary Reading method
	 */
	public byte[] readDirect(String address) {
		// Sizes the buffer from available() and fills it with a single read call; any exception is
		// reported through Mult.print and yields null.
		try{
			InputStream input = new FileInputStream(address);
			byte[] b = new byte[input.available()];
			input.read(b);
			input.close();
			return b;
		}catch(Exception e){Mult.print(context, "FileManager/readDirect(): "+e.toString());}
		return null;
	}
	
	/**
	 * Same steps as readDirect, but with no Context to report to it returns null on any failure
	 * without logging.
	 */
	public static byte[] static_readDirect(String address) {
		try{
			InputStream input = new FileInputStream(address);
			byte[] b = new byte[input.available()];
			input.read(b);
			input.close();
			return b;
		}catch(Exception e){}
		return null;
	}
	
	/**
	 * write all content
	 * create
	 */
	public boolean writeDirect(String folderAndName, byte[] b) {
		// Creates or truncates the file and writes all of b; unlike writeDirectmk it makes no
		// folders, so a missing parent folder makes it return false.
		try{
			OutputStream output = new FileOutputStream(folderAndName);
			output.write(b);
			output.close();
			return true;
		}catch(Exception e){Mult.print(context, "FileManager/writeDirect(): "+e.toString());}
		return false;
	}
	
	/**
	 * write all content
	 * create
	 */
	public boolean writeDirectmk(String folderAndName, byte[] b) {
		try{
			// getAddressType gives the folder part with its trailing slash, e.g. "/a/b/c.bin"
			// gives "/a/b/", which is created before the file is opened.
			String add[] = getAddressType(folderAndName);
			File file = new File(add[0]);
			if(!file.exists()){
				file.mkdirs();
			}
			
			OutputStream output = new FileOutputStream(folderAndName);
			output.write(b);
			output.close();
			return true;
		}catch(Exception e){Mult.print(context, "FileManager/writeDirectmk(): "+e.toString());}
		return false;
	}
	
	/**
	 * The file path is folder+name with no separator added, so folder must end with a slash, e.g.
	 * "/a/" and "b.bin" give "/a/b.bin".
	 */
	public boolean writeDirectmk(String folder, String name, byte[] b) {
		try{
			File file = new File(folder);
			if(!file.exists()){
				file.mkdirs();
			}
			
			OutputStream output = new FileOutputStream(folder+name);
			output.write(b);
			output.close();
			return true;
		}catch(Exception e){Mult.print(context, "FileManager/writeDirectmk2(): "+e.toString());}
		return false;
	}
	
	/**
	 * Does nothing when the file is absent; the result of delete is not checked.
	 */
	public void deleteDirect(String folderAndName) {
		try{
			File file = new File(folderAndName);
			if(file.exists()){
				file.delete();
			}
		}catch(Exception e){Mult.print(context, "FileManager/deleteDirect(): "+e.toString());}
	}

	/**
	 * When the source exists, any existing target is removed first, because renameTo may fail when
	 * the destination already exists.
	 */
	public void renameToDirect(String from, String toFile) {
		// When from does not exist nothing happens and the target is left as it was; the result of
		// renameTo is not checked.
		try{
			File file = new File(from);
			if(file.exists()){
				deleteDirect(toFile);
				file.renameTo(new File(toFile));
			}
		}catch(Exception e){Mult.print(context, "FileManager/renameToDirect(): "+e.toString());}
	}

	/**
	 * returns if the file exists
	 */
	public boolean existsDirect(String address) {
		// File.exists is true for folders as well as files.
		File file = new File(address);
		if(file.exists()){
			return true;
		}
		return false;
	}

	/**
	 * create the folder, erase file an create then
	 */
	public void prepareFolderFileDirect(String pathFromFolder, boolean createFile) {
		try{
			// add[0]+add[1] rebuilds the original path after the folder part is created; any file
			// there is deleted and, when createFile is set, replaced by an empty one.
			String add[] = getAddressType(pathFromFolder);
			File file = new File(add[0]);
			if(!file.exists()){
				file.mkdirs();
			}
			file = new File(add[0]+add[1]);
			if(file.exists()){
				file.delete();
			}
			if(createFile){
				file.createNewFile();
			}
		}catch(Exception e){Mult.print(context, "FileManager/prepareFolderFileDirect1(): "+e.toString());}
		}

	/**
	 * create the folder, erase file an create then
	 */
	public void prepareFolderFileDirect(String folder, String name, boolean createFile) {
		// As with the two-argument writeDirectmk, folder must end with a slash because folder+name
		// is joined directly.
		try{
			File file = new File(folder);
			if(!file.exists()){
				file.mkdirs();
			}
			file = new File(folder+name);
			if(file.exists()){
				file.delete();
			}
			if(createFile){
				file.createNewFile();
			}
		}catch(Exception e){Mult.print(context, "FileManager/prepareFolderFileDirect2(): "+e.toString());}
		}

	/**
	 * create the folder if not exists
	 */
	public void prepareFolderDirect(String pathFromFolder) {
		try{
			File file = new File(pathFromFolder);
			if(!file.exists()){
				file.mkdirs();
			}
		}catch(Exception e){Mult.print(context, "FileManager/prepareFolderDirect(): "+e.toString());}
		}

	/**
	 * erase the file if it exists and create it again if asked
	 */
	public void prepareFileDirect(String folder, String name, boolean createFile) {
		// Makes no folders, so when the parent folder is missing createNewFile throws and the
		// exception is only reported.
		try{
			File file = new File(folder+name);
			if(file.exists()){
				file.delete();
			}
			if(createFile){
				file.createNewFile();
			}
		}catch(Exception e){Mult.print(context, "FileManager/prepareFileDirect1(): "+e.toString());}
	}

	/**
	 * erase the file if it exists and create it again if asked
	 */
	public void prepareFileDirect(String folderAndName, boolean createFile) {
		try{
			File file = new File(folderAndName);
			if(file.exists()){
				file.delete();
			}
			if(createFile){
				file.createNewFile();
			}
		}catch(Exception e){Mult.print(context, "FileManager/prepareFileDirect2(): "+e.toString());}
	}
	
	
	
	public byte[] readDirectAssets(String address) {
		// Reads a bundled asset wholly into memory with its buffer sized by available() on the
		// asset stream; returns null when the asset cannot be opened.
		try{
			InputStream input = context.getAssets().open(address);
			byte[] b = new byte[input.available()];
			input.read(b);
			input.close();
			return b;
		}catch(Exception e){Mult.print(context, "FileManager/readDirectAssets(): "+e.toString());}
		return null;
	}

	/**
	 * Lê um arquivo direto do diretório / data / data / mypackage / directory /
	 */
	public byte[] readDirectDir(String dirName){
		try{
			InputStream input = new FileInputStream(context.getDir(dirName, 0));
			byte[] b = new byte[input.available()];
			input.read(b);
			input.close();
			return b;
		}catch(Exception e){Mult.print(context, "FileManager/readDirectAssets(): "+e.toString());}
		return null;

	}

	public byte[] readDirectFilesDir(String pathFromFiles){
		// When external storage is unavailable getFilesDirEXTRA returns null, the File constructor
		// throws a NullPointerException, and the catch turns that into a null result.
		try{
			InputStream input = new FileInputStream(new File(getFilesDirEXTRA(pathFromFiles)));
			byte[] b = new byte[input.available()];
			input.read(b);
			input.close();
			return b;
		}catch(Exception e){Mult.print(context, "FileManager/readDirectAssets(): "+e.toString());}
		return null;

	}


	/**
	 * Salva um arquivo direto do diretório / data / data / mypackage / directory /
	 */
	public void writeDirectDir(String dirName, byte[] b){
		File file = context.getDir(dirName, 0);
		if(file.exists()){
			file.delete();
		}
		try {
			
			file.createNewFile();
			OutputStream output = new FileOutputStream(file);
			output.write(b);
			output.close();
			
		} catch (Exception e) {
			Mult.print(context, "FileManager/writeDirectDir(): "+e.toString());
		}
	}

	public void writeDirectFilesDir(String pathFromFolder, byte[] b) {
		// Creates missing parent folders, then deletes and recreates the file before writing;
		// try-with-resources closes the stream even when the write throws.
		File file = new File(getFilesDirEXTRA(pathFromFolder));
		File parentDir = file.getParentFile();

		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}

		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();

			try (OutputStream output = new FileOutputStream(file)) {
				output.write(b);
			}
		} catch (Exception e) {
			Mult.print(context, "FileManager/writeDirectDir(): " + e.toString());
		}
	}


	public void deleteDirectFilesDir(String name){
		File file = new File(getFilesDirEXTRA(name));
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * Verifica se existe um arquivo na pasta "dirName" que não estaja vazio, se estiver vazio ele deleta
	 */
	public boolean existsDirectDir_del(String dirName) {
		File file = context.getDir(dirName, 0);
		boolean fileExists = false;
		if(file.exists() && file.length() == 0 || file.isDirectory()){//verifica se existe apenas o nome do arquivo porem sem um arquivo fisico, ou se é uma pasta
			fileExists = false;
			file.delete();
		}else if(file.exists()){
			fileExists = true;
		}else{
			fileExists = false;
		}
		return fileExists;
	}

	/**
	 * Verifica se existe um arquivo (e não uma pasta) em "pathFromFolderEx"
	 */
	public boolean existsDirectDir(String pathFromFolderEx) {

		// True only for an existing entry that is not a folder under the external files folder; an
		// existing folder gives false.
		File file = new File(getFilesDirEXTRA(pathFromFolderEx));
		boolean fileExists = false;
		if(file.exists() && file.isDirectory()) {//verifica se é uma pasta
			fileExists = false;
		}else if(file.exists()){
			fileExists = true;
		}else{
			fileExists = false;
		}
		return fileExists;
	}

	/**
	 * Verifica se o arquivo existe
	 */
	public boolean exists(String addres){
		File file = new File(addres);
		boolean out = false;
		if(file.exists()){
			out = true;
		}
		return out;
	}

	/**
	 * Returns {number of plain files, sum of their lengths} for the folder's direct children only;
	 * subfolders are neither counted nor entered, and a missing folder gives {0, 0}. Each long
	 * length is added into an int, so a total above Integer.MAX_VALUE wraps.
	 */
	public int[] lengthFolderDirect(String folder){
		File file = new File(folder);
		int output[] = new int[2];
		if(file.exists()){
			int length = 0;
			File nFiles[] = file.listFiles();
			int numFiles = 0;
			for(int i = 0; i < nFiles.length; i++){
				if(nFiles[i].isFile()){
					numFiles += 1;
					length += nFiles[i].length();
				}
			}
			output[0] = numFiles;
			output[1] = length;
		}else{
			output[0] = 0;
			output[1] = 0;
		}
		return output;
	}

	/**
	 * return:
	 * [0] - folders
	 * [1] - name
	 */
	public String[] getAddressType(String adress){
		// Characters collect in p and move into the folder part at each slash, so the folder is
		// everything up to and including the last slash and the name is the rest: "a/b/c.txt"
		// gives {"a/b/", "c.txt"}, "c.txt" gives {"", "c.txt"}, and "a/b/" gives {"a/b/", ""}.
		String[] address = new String[2];
		address[0] = "";
		address[1] = "";
		char c;
		String p = "";
		for(int i = 0; i < adress.length(); i++){
			c = adress.charAt(i);
			p += c;
			if(c == '/'){
				address[0] += p;
				p = "";
			} 
		}
		address[1] += p;
		return address;
	}

	/**
	 * Apaga os arquivos da pasta temp
	 */
	public void wipeTempFolder(){
		try{
			// Lists the internal files folder itself through the empty path and deletes its plain
			// files except print.txt; subfolders and their contents are kept.
			File file = new File(getFilesDirTEMP(""));
			File[] files = file.listFiles();
			for(int i = 0; i < files.length; i++){
				if(files[i].isFile() && !files[i].getName().equals("print.txt")){
					files[i].delete();
				}
			}
		}catch(Exception e){Mult.print(context, "FileManager/wipeTempFolder(): "+e.toString());}
	}
}
