/*
 * Wraps one sound or one video file, chosen by typeFile, behind a single set of playback controls.
 * The file is fetched through the renderer's multpath into a temporary path, either piece by piece
 * with loading or in one call with loadingDirect. Both paths end in loadClass, which builds the
 * Sound or Video player and sets loadedHere to 1. Each playback method returns early, or returns a
 * neutral value, while loadedHere is 0. close releases the player unless it is marked as in use,
 * ends any unfinished piece-wise write, and then removes the list entry or deletes the file.
 */
package com.obdator;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Objects;

public class Media {
    public String m_constant_id;
    public String m_id;
    // 0 = sound, 1 = video
    public byte typeFile;
    /**
     * 1 marks an entry whose close removes idm_copy from the renderer's medialist instead of
     * deleting its file.
     */
    public byte typeClass;
    public int idm_copy;
    public boolean beginPlaying;
    public Video video;
    public Sound sound;
    public VideoConf vc;
    /**
     * Set to 1 by the first play through playOneTime and never reset in this class.
     */
    public byte isPlayed = 0;
    private GLRenderer render;
    /**
     * Full path built from the temp directory, the media id and .mp4 or .wav.
     */
    public String file;
    private RandomAccessFile raf;
    /**
     * 1 once loadClass has built a player; close sets it back to 0.
     */
    public byte loadedHere;
    public String saved_idm;
    /**
     * When nonzero, close leaves the player object open.
     */
    public int using;

    Media(GLRenderer render){
        this.render = render;
        loadedHere = 0;
    }

    /**
     * Called repeatedly. The first call opens the target file, and each later call appends the
     * next piece, starting at the file's current length. It returns true once the length reaches
     * expectedSize. For example, 400-byte pieces finish a 1000-byte media on the third
     * append.
     */
    public boolean loading(String file, int expectedSize){
        if(raf != null){
            try {
                // Requests the next piece at an offset equal to the bytes already written, at most
                // render.maxSizePeaceLoading long, and appends it.
                render.multpath.load((byte) 0, file , (int)raf.length(), render.maxSizePeaceLoading);

                raf.write(render.multpath.bm.data);

                render.multpath.bm.wipe();

                if(raf.length() >= expectedSize){
                    // The file is closed and raf cleared before the player is built, so a later
                    // call would start the setup path again.
                    raf.close();
                    raf = null;
                    loadClass();
                    return true;
                }
            } catch(Exception e){
                // After a failed piece the file stays open at its current length, so the next call
                // requests the same offset again.
                Mult.print(render.context, "Error loading this Media for peaces code2: " + file);
            }
        } else {
            Objects.requireNonNull(render);
            this.file = render.fm.getFilesDirTEMP("") + file + (typeFile == 1 ? ".mp4" : ".wav");

            File f = new File(this.file);
            // An existing file of exactly the expected size is reused with no fetch; a file of any
            // other size is deleted so writing starts at offset 0.
            if (f.exists()) {
                if (f.length() == expectedSize) {
                    loadClass();
                    return true;
                } else {
                    render.fm.deleteDirect(this.file);
                }
            }

            // The first call only opens the file and returns false, so the first piece is written
            // on the second call; if opening fails, raf stays null and the next call repeats this
            // setup.
            try {
                raf = new RandomAccessFile(f, "rw");
            } catch (Exception e) {
                Mult.print(render.context, "Error loading this Media for peaces code 1: " + file);
            }
        }

        return false;
    }

    /**
     * Loads the whole media in one call. The file is fetched only when it is missing or its size
     * differs from expectedSize.
     */
    public void loadingDirect(String file, int expectedSize){
        Objects.requireNonNull(render);
        this.file = render.fm.getFilesDirTEMP("") + file + (typeFile == 1 ? ".mp4" : ".wav");

        File f = new File(this.file);
        // A missing file is created and filled, a file of the wrong size is refetched whole and
        // overwritten, and a matching one is used as it is; loadClass runs in all three cases.
        if(!f.exists()){
            try { f.createNewFile(); } catch(Exception e){
                Mult.print(render.context, "Error creating new file to Media ID: " + m_constant_id + ". " + e.toString());
            }

            render.multpath.load((byte)0, file);

            render.fm.writeDirect(this.file, render.multpath.bm.data);

            render.multpath.bm.wipe();

        } else if(f.length() != expectedSize){
            render.multpath.load((byte)0, file);

            render.fm.writeDirectmk(this.file, render.multpath.bm.data);

            render.multpath.bm.wipe();
		}

        loadClass();
    }

    public void loadClass(){

        // Any typeFile other than 0 builds a Video, and without a stored VideoConf the video gets
        // new VideoConf(true).
        if(typeFile == 0){
            sound = new Sound(render);
            sound.load(file, beginPlaying);
        } else {
            video = new Video(render);
            if(vc != null){
                video.load(file, vc, beginPlaying);
            } else {
                video.load(file, new VideoConf(true), beginPlaying);
            }
        }

        loadedHere = 1;
    }

    public void setvc(VideoConf vc){
        this.vc = vc;
    }

    public void setbp(boolean b){
        beginPlaying = b;
    }

    public void play(){
        if(loadedHere == 0) return;

        if(typeFile == 0){
            sound.play();
        } else {
            video.play();
        }
    }

    public void pause(){
        if(loadedHere == 0) return;

        if(typeFile == 0){
            sound.pause();
        } else {
            video.pause();
        }
    }

    public void stop(){
        if(loadedHere == 0) return;

        if(typeFile == 0){
            sound.stop();
        } else {
            video.stop();
        }
    }

    public boolean isPlaying(){
        if(loadedHere == 0) return false;

        if(typeFile == 0){
           return sound.isPlaying();
        } else {
           return video.isPlaying();
        }
    }

    public boolean isPaused(){
        if(loadedHere == 0) return false;

        if(typeFile == 0){
           return sound.isPaused();
        } else {
           return video.isPaused();
        }
    }

    public void seekTo(int p){
        if(loadedHere == 0) return;

        if(typeFile == 0){
            sound.seekTo(p);
        } else {
            video.seekTo(p);
        }
    }

    public int getCurrentPosition(){
        if(loadedHere == 0) return 0;

        if(typeFile == 0){
            return sound.getCurrentPosition();
        } else {
            return video.getCurrentPosition();
        }
    }

    public int getDuration(){
        if(loadedHere == 0) return 0;

        if(typeFile == 0){
            return sound.getDuration();
        } else {
            return video.getDuration();
        }
    }

    public void setLooping(boolean b){
        if(loadedHere == 0) return;

        if(typeFile == 0){
            sound.setLooping(b);
        } else {
            video.setLooping(b);
        }
    }

    public void setVolume(int percentage){
        if(loadedHere == 0) return;

        if(typeFile == 0){
            // Only sounds take a volume; for a video the call does nothing.
            sound.setVolume(percentage);
        }
    }

    void playIfNotPlaying(){
        if(loadedHere == 0) return;

        try {
            if (!isPlaying()) {
                play();
            }
        } catch(Exception e){}
    }

    /**
     * The first call while idle plays and returns false; once that play has stopped, later calls
     * return true. Exceptions are swallowed and give false.
     */
    boolean playOneTime(){
        if(loadedHere == 0) return false;

        try {
            if (!isPlaying()) {
                if (isPlayed == 0) {
                    play();
                    isPlayed = 1;
                } else {
                    return true;
                }
            }
        } catch(Exception e){}

        return false;
    }

    public boolean end(){
        if(loadedHere == 0) return false;

        if (typeFile == 0){
            return sound.end();
        } else {
            return video.end();
        }
    }

    public void onPause(){
        if(loadedHere == 0) return;

        if (typeFile == 0){
            sound.onPause();
        } else {
            video.onPause();
        }
    }

    public void onResume(){
        if(loadedHere == 0) return;

        if (typeFile == 0){
            sound.onResume();
        } else {
            video.onResume();
        }
    }

    public void onPosition(){
        if(loadedHere == 0) return;

        if (typeFile == 1){
            video.onPosition();
        }
    }

    public void setZOrderOnTop(boolean b){
        if(loadedHere == 0) return;

        if (typeFile == 1){
            video.setZOrderOnTop(b);
        }
    }

    /**
     * A sound counts as ready right after loadClass, a video only once its own loaded flag is 1.
     */
    public boolean internMediaLoaded(){
        if(loadedHere == 0) return false;

        if (typeFile == 0){
            return true;
        } else {
           return video != null && video.loaded == 1;
        }
    }

    public boolean isNull(){
        if(loadedHere == 0) return true;

        if (typeFile == 0){
            return false;
        } else {
            return video == null || video.videoView == null;
        }
    }

    public void close(){
        if(loadedHere == 1){
            // With using nonzero the player stays open, but loadedHere still drops to 0, so
            // further controls on this object do nothing.
            if(using == 0) {
                if (typeFile == 0) {
                    sound.close();
                    sound = null;
                } else {
                    video.close();
                    video = null;
                }
            }
            loadedHere = 0;
        }
        // A piece-wise load still in progress keeps its file open.
        if(raf != null){ try { raf.close(); } catch(Exception e){} raf = null; }

        // typeClass 1 removes entry idm_copy from the renderer's list and keeps the file; other
        // values delete the file only when the renderer's deleteMediaAfterRemove is set.
        if(typeClass == 1){
            render.medialist.remove(idm_copy);
        } else if(render.deleteMediaAfterRemove){
            render.fm.deleteDirect(this.file);
        }
    }
}
