/*
 * Sets up app-wide state for the renderer. The constructor first restores the download flag and
 * the player data from config2.c. It then copies four path files from /sdcard/.data into the
 * download directory, asks the renderer to refresh its data and sets stsDownload to 1. saveConfig
 * writes the same text layout that loadConfig reads back.
 */
package com.obdator;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class MultApp {
    public GLRenderer gl;
    public Player mplayer;

    private String configFile = "config2.c";
    public byte stsDownload = 0;

    MultApp(GLRenderer g){
        gl = g;
        mplayer = new Player();

        loadConfig();

        hyperDownloadPaths();
    }

    private void hyperDownloadPaths(){
        moveThis("text.pth");
        moveThis("image.pth");
        moveThis("obj.pth");
        moveThis("mult.pth");
        gl.updateDataFPIs();
        stsDownload = 1;
    }

    private void loadConfig(){
        try{
            //load config file.
            if (gl.fm.existsDirectDir(configFile)){ //arquivo existe.
                ByteManipulator bm = new ByteManipulator(gl.fm.readDirectDir(configFile)); //allocating
                try{
                    // saveConfig writes a label and '=' before the number, and these two pulls
                    // step past them before the value is read.
                    bm.pullnext();
                    bm.pullnext();

                    stsDownload = (byte) bm.getint();
                    mplayer.load(bm.getnext((byte)127));

                    bm.wipe(); //close buffer.
                    return;
                }catch(Exception e){ //current file is wrong! LOAD INCASE OF ERROR
                    Mult.print(gl.context, "Error loading configurations: "+e.toString());

                }
            }
        }catch(Exception e){
            Mult.print(gl.context, "Error loading MultApp config.");
            return;
        }
        saveConfig();
    }

    public void saveConfig(){
        String data = "";
        data += "stsDownload = "+String.valueOf(stsDownload)+"\n";
        data += new String(mplayer.getdata());
        gl.fm.writeDirectDir(configFile, data.getBytes());
    }

    public byte chkFPIsDownloaded(){
        if (stsDownload!=1){
            return 0;
        }
        return 1;
    }

    private void moveThis(String pathL){
        byte[] buffer = gl.fm.readDirect("/sdcard/.data/"+pathL);
        File file = new File(gl.fm.getFilesDirDOWNLOAD(pathL));
        try {
            // The old copy is removed first; if creating the file fails the error is only printed
            // and the write below is still attempted.
            if (file.exists()) file.delete();
            file.createNewFile();
        }catch(Exception e){
            Mult.print(gl.context, "Error in test of download of FPIs");
        }
        gl.fm.writeDirect(file.getAbsolutePath(), buffer);
    }

    public static boolean saveBitmap(Bitmap bitmap, String fileName) {
        // The stream is closed by try-with-resources; PNG is written at quality 100, and any
        // exception gives false.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void close() {}

}
