/*
 * Keeps a growing array of Media slots shared by reference count, and loads them a little at a
 * time. add turns the media string into a number, looks it up in manifest, and either adds a user
 * to the existing slot or fills a free slot and queues a Load entry. loading runs each frame and
 * works through that queue. remove and the auto-remove pass free a slot once its count reaches
 * zero.
 */
package com.obdator;

import java.util.Vector;

// lista dotada de toda tratativa de manipulamento de Midias, removendo, carregando e adicionando
// objetos, classes  externo.

public class MediaList  {

	/**
	 * Slots indexed by the ids add returns; null means free. Every slot below minlist is filled,
	 * so add scans only from minlist.
	 */
	private Media[] media;
	/**
	 * Maps a parsed media number to its slot, or to -1 when it has none; a number at or past its
	 * length makes add throw and return 0.
	 */
	private int[] manifest;
	private GLRenderer mGLRenderer;
	/**
	 * FIFO of pending loads; the head is removed only when it finishes, so media load in the order
	 * they were queued.
	 */
	private Vector<Load> load;
	Vector<Integer> idsp;

	Vector<Integer> auto_remove;
	private Time time;
	private int timeLoad;
	private int qntLoad;
    private int minlist;
	private int size;
	private int countFrame;

	MediaList(GLRenderer mGLRenderer, int qntLoad, int increment)
	{
		this.mGLRenderer = mGLRenderer;
		media = new Media[qntLoad];
		manifest = Mult.createint(increment, -1);
		load = new Vector<Load>();
        minlist = 0;
        size    = 0;
        idsp    = new Vector<Integer>();
		auto_remove = new Vector<Integer>();
		time = new Time();
		time.play();
		fastDefault();
	}

	public void updateMaxFilesObjPath(int count) {
		if (count > manifest.length) {
			int[] help = Mult.createint(count, -1);
			for (int i = 0; i < manifest.length; i++) {
				help[i] = manifest[i];
			}
			manifest = help;
		}
	}

	/**
	 * Adds a slot that borrows an existing media's file instead of loading its own. add runs
	 * first, so the original exists and gains a user, and any queue entry it has sits ahead of the
	 * copy's.
	 */
	public int add_copy(String saved_idm) {
		try{
            int idm_help = add(saved_idm);
            if (size == media.length) media = java.util.Arrays.copyOf(media, media.length * 2);
		for(int i= minlist; i < media.length; i++)
		   if (media[i] == null)
            {
                media[i] = new Media(mGLRenderer);
                int j = load.size();
                load.add(new Load());
                load.get(j).idarray = i;
                media[i].idm_copy = idm_help;
                media[i].saved_idm = saved_idm;
                media[i].typeClass = 1;
                media[i].m_constant_id = media[idm_help].m_constant_id;
                media[i].m_id      = saved_idm;
                media[i].typeFile  = media[idm_help].typeFile;
                media[i].using++;
                minlist = i + 1;
                size ++;
                return i;
            }
		} catch(Exception e) { Mult.print(mGLRenderer.context, "Error loading this media_copy in list: " + saved_idm + "." + e.toString());}
		return 0;
	}

	/**
	 * Returns the slot for saved_idm, or 0 on any exception. Example: if manifest maps the number
	 * to slot 4, slot 4's using goes from 1 to 2 and 4 is returned.
	 */
	public int add(String saved_idm) {
		try{
			String load_help = Mult.separeTypeID(saved_idm, 's', 'v');
			int num_id  = Integer.parseInt(load_help);
            int local   = manifest[num_id];
            if (local != -1) { media[local].using++; return manifest[num_id]; }
            // A full list doubles, so a new media never gets a slot in use.
            if (size == media.length) media = java.util.Arrays.copyOf(media, media.length * 2);
			for(int i= minlist; i < media.length; i++) {
			   if (media[i] == null)
               {

				media[i] = new Media(mGLRenderer);
                int j = load.size();
				load.add(new Load());
                load.get(j).idarray = i;
				load.get(j).load = load_help;
                media[i].saved_idm = saved_idm;
				load.get(j).size = mGLRenderer.multdata.getsize(num_id);
				media[i].typeClass      = 0;
				media[i].m_constant_id  = load_help;
				media[i].m_id           = saved_idm;
				media[i].typeFile       = 0;
				if (saved_idm.charAt(0) == 'v') media[i].typeFile = 1;
                manifest[num_id] = i;
				media[i].using++; // +1 usuario
				minlist = i + 1;
				size ++;
				return i;
               }
			}
		} catch(Exception e) { Mult.print(mGLRenderer.context, "Error loading this media_add in list: " + saved_idm + "." + e.toString());}
		return 0;
	}

	public void setar(int i) {
		auto_remove.add(i);
	}

	/**
	 * Drops one user of slot i; the last user closes the media and clears its manifest entry, so a
	 * later add loads it again.
	 */
	public void remove(int i)
	{
		// A media not yet loaded only loses a user here; loading frees it after it finishes if no
		// users remain.
		if (media[i].loadedHere == 0) { media[i].using--; return; }
		if (media[i].using == 1) {
			media[i].using = 0;
			if (media[i].typeClass == 0) {
			int num_id = Integer.parseInt(media[i].m_constant_id);
			manifest[num_id] = -1;
			}
            if (i < minlist) minlist = i;
			media[i].close();
			media[i]    = null;
			size --;
		} else media[i].using--;
	}

	public void fast(int p)
	{
		qntLoad = p;
	}

	public void fastDefault() {
		qntLoad = 2; // quantidade de 2 por loop
		timeLoad = 30;
	}

	public int size() {
		return size;
	}

	public Media get(int i) {
		return media[i];
	}

	public void loading() {
		int i, id;
		if (auto_remove.size() != 0) ar();
		// countFrame advances only while the queue is non-empty and is reset after each batch, so
		// a batch runs every countFrameToLoadingMedia frames.
		if (load.size() == 0 || ++countFrame < mGLRenderer.countFrameToLoadingMedia) return;
		time.play();
	// i counts attempts, not items: an unfinished chunked load stays at the head, so the next pass
	// continues it.
	for(i = 0; i < qntLoad; i++)
		{
			id = load.get(0).idarray;
			// falso enquanto o item ainda nao terminou de carregar
			boolean done = true;
			if (media[id].typeClass == 0) {
				if (load.get(0).size > mGLRenderer.maxSizePeaceToLoading) {
				if (!media[id].loading(load.get(0).load, load.get(0).size))
				 done = false;
				} else
			    media[id].loadingDirect(load.get(0).load, load.get(0).size);
			} else if (media[id].typeClass == 1)
			{
				media[id].file  = media[media[id].idm_copy].file;
				media[id].loadClass();
			} else done = false;

			if (done) {
			load.remove(0);
            // Completes a release that remove deferred while this media was loading.
            if (media[id].using == 0) removeAbsolute(id);
			if (load.size() == 0) break;
			}
			if (time.get() > timeLoad) break;
		}
		countFrame = 0;
	}

	private void ar() {
		if (idsp.size() == 0) {
		for(int i = 0; i < auto_remove.size(); i++) {
			// Removing shifts later entries down, so i steps back to avoid skipping one.
			if (media[auto_remove.get(i)] == null) { auto_remove.remove(i); i--; continue; }
			if (!media[auto_remove.get(i)].end()) continue;
			remove(auto_remove.get(i)); auto_remove.remove(i); i--;
		}
		}
	}

	private void removeAbsolute(int id)
	{
			if (media[id].typeClass == 0) {
			int num_id = Integer.parseInt(media[id].m_constant_id);
			manifest[num_id] = -1;
			}
            if (id < minlist) minlist = id;
			media[id].close();
			media[id]  = null;
			size--;
	}

	/**
	 * Remembers the paused slots so onResume resumes the same ones; the auto-remove pass waits
	 * until then.
	 */
	public void onPause() {
		for(int j = 0, h = 0; j < media.length; j++) {
			 if (media[j] != null) { media[j].onPause(); idsp.add(j); }
             if (h == size) break;
		}
	}

	public void onResume() {
		for(int j = 0; j < idsp.size(); j++){
			media[idsp.get(j)].onResume(); }
		idsp.clear();
	}

	public void close() {
		for(int j = 0, h = 0; j < media.length; j++) {
			 if (media[j] != null) { media[j].close(); media[j] = null; h++; }
             if (h == size) break;
		}
		media = null; idsp.clear(); idsp = null; load.clear(); load = null;
		auto_remove.clear(); auto_remove = null; manifest = null;
	}

	/**
	 * Queue entry: the slot, the id string given to Media's loaders, and the size that chooses
	 * chunked or direct loading.
	 */
	class Load
	{
		int idarray;
		String load;
		int size;
		Load()
		{
			idarray = 0;
			load = "";
			size = 0;
		}
	}

}
