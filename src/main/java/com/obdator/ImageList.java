/*
 * Keeps a fixed-size array of ArtImage slots shared by use count, plus a manifest that maps a
 * numeric image id to its slot, so repeated adds of one id reuse it. add queues each new slot's
 * files as a Load, and loading, called repeatedly, loads those files a few at a time and marks the
 * slot loaded; remove leaves freeing of unfinished slots to loading. Slots built from existing GL
 * texture ids are loaded at once and kept out of the manifest. Atlas slots are listed in
 * atlasSearch with their member ids for the getAtlasFastSystem searches, and a small bitmap cache
 * serves getFastbitmap.
 */
package com.obdator;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ImageList {
	/**
	 * Slots indexed by idi; a null entry is free.
	 */
	private ArtImage[] image;
	/**
	 * Maps the numeric id parsed from an IDI to its slot, -1 when none; sized by pathlist and
	 * grown by updateMaxFilesObjPath.
	 */
	private int[] manifest;
	/**
	 * Slots still loading, consumed from the front by loading.
	 */
	private ArrayList<Load> load;
	private Time time;
	
	private GLRenderer mGLRenderer;
	
	/**
	 * qntLoad caps the files loaded per loading call and timeLoad caps time.get(); fastDefault
	 * sets 32 and 11.
	 */
	private int qntLoad, timeLoad;
	/**
	 * minlist is where the free-slot search starts, set past each new slot and lowered when a slot
	 * below it is freed; size counts occupied slots.
	 */
	private int minlist, size;

	
	//images with algorithm for atlas
	public ArrayList<Integer> atlasSearch;
	
	/**
	 * Bitmap cache keyed by texid, with each new miss at the front.
	 */
	private ArrayList<FastBitmap> fastbitmap;
		
	ImageList(GLRenderer mGLRenderer, int max, int pathlist) {
		this.mGLRenderer = mGLRenderer;
		
		image = new ArtImage[max];
		manifest = Mult.createint(pathlist, -1);
		
		load = new ArrayList<Load>();
		
		atlasSearch = new ArrayList<Integer>();
		fastbitmap = new ArrayList<FastBitmap>();
		
		minlist=0;
		size=0;
		
		time=new Time();
		time.play();
		
		fastDefault();
	}
	
	/**
	 * Only grows: new entries are -1 and old mappings keep their positions; a smaller newMax is
	 * ignored.
	 */
	public void updateMaxFilesObjPath(int newMax) {
		if (newMax>manifest.length) {
			//make a basic copy
			int[] ids=Mult.createint(newMax, -1);
		
			for (int a=0;a<manifest.length;a++) {
				ids[a]=manifest[a];
			}
			
			manifest=ids;
		}
	}
	
	/**
	 * Linear search by texid; a miss loads with LoadTexture.loadBitmap and inserts at index 0,
	 * while a hit leaves the order unchanged, so getFastbitmap_wipelimits trims the oldest misses
	 * first.
	 */
	public Bitmap getFastbitmap(int texid) {
		for (int b=0;b<fastbitmap.size();b++) {
			if (fastbitmap.get(b).texid==texid) {
				return fastbitmap.get(b).bitmap;
			}
		}
		
		fastbitmap.add(0, new FastBitmap(LoadTexture.loadBitmap(mGLRenderer, texid), texid));
		
		return fastbitmap.get(0).bitmap; //new bitmap is placed first in the list
	}
	
	void getFastbitmap_wipelimits() {
		// Walks from the end down to index sizeImagelistFastBitmaps+1, so entries 0 to
		// sizeImagelistFastBitmaps remain; with 5 entries and a limit of 2, indices 4 and 3 are
		// recycled and removed.
		for (int b=fastbitmap.size()-1;b>mGLRenderer.sizeImagelistFastBitmaps;b--) {
			fastbitmap.get(b).bitmap.recycle();	//release bitmap from memory
			fastbitmap.get(b).bitmap = null;
			
			fastbitmap.remove(b);
		}
	}
	
	/**
	 * Records which texture ids the atlas slot holds and lists it for the getAtlasFastSystem
	 * searches.
	 */
	public void addAtlasFastSystem(int atlasIdi, int[] ids) {
		image[atlasIdi].atlasArray=ids;
		atlasSearch.add(atlasIdi);
	}
	
	public void removeAtlasFastSystem(int atlasIdi) {
		// Removes only the first matching entry.
		for(int b=0;b<atlasSearch.size();b++) {
			if (atlasSearch.get(b)==atlasIdi) {
				atlasSearch.remove(b);
				break;
			}
		}
	}
	
	//position of texid inside the atlas, 0 when not found
	public int getAtlasFastSystemID(int atlasIdi, int texid) {
		for (int a=0;a<image[atlasIdi].atlasArray.length;a++) {
			if (image[atlasIdi].atlasArray[a]==texid) {
				return a;
			}
		}
		
		return 0;
	}
	
	public int getAtlasFastSystem(int[] idsList){
		return getAtlasFastSystem(idsList, false);
	}
	
	/**
	 * With withanim, atlases that have an extraTexList are searched first and the others only when
	 * none matches; without it, only atlases lacking one are searched.
	 */
	public int getAtlasFastSystem(int[] idsList, boolean withanim){
		if (withanim) {
			int search_on_animations;
			
			search_on_animations=getAtlasFastSystem_withanim(idsList);
			
			if (search_on_animations!=-1) return search_on_animations;
			else { //search all group if any non-anim image after anims search
				return getAtlasFastSystem_withoutanim(idsList);
			}
		}else return getAtlasFastSystem_withoutanim(idsList);
	}
	
	/**
	 * Returns the first listed atlas holding every id in idsList, adding one pass per id found and
	 * leaving the inner loop at its first match; for idsList {4,7} and atlas {7,9,4}, 4 and 7 each
	 * add a pass and the second returns the atlas. An empty idsList never reaches the check and
	 * yields -1.
	 */
	public int getAtlasFastSystem_all(int[] idsList){
		for(int a=0;a<atlasSearch.size();a++){
			int passes=0;
			
			//grade_FOR-1: search all ids
			for (int c=0;c<idsList.length;c++) {
				//grade_FOR-2: search in atlas array
				for (int d=0;d<image[atlasSearch.get(a)].atlasArray.length;d++) {
					if (idsList[c]==image[atlasSearch.get(a)].atlasArray[d]) {
						passes+=1;
						
						if (passes==idsList.length) {
							return atlasSearch.get(a);
						}else break;
					}
				}
			}
		}
		
		return -1;
	}
	
	public int getAtlasFastSystem_withanim(int[] idsList){
		for(int a=0;a<atlasSearch.size();a++){
			int passes=0;
			
			//grade_FOR-1: search all ids
			for (int c=0;c<idsList.length;c++) {
				//grade_FOR-2: search in atlas array
				for (int d=0;d<image[atlasSearch.get(a)].atlasArray.length;d++) {
					// Atlases without an extraTexList never match here, whatever their ids.
					if (image[atlasSearch.get(a)].extraTexList!=null) {
						if (idsList[c]==image[atlasSearch.get(a)].atlasArray[d]) {
							passes+=1;
							
							if (passes==idsList.length) {
								return atlasSearch.get(a);
							}else break;
						}
					}
				}
			}
		}
		
		return -1;
	}
	
	public int getAtlasFastSystem_withoutanim(int[] idsList){
		for(int a=0;a<atlasSearch.size();a++){
			int passes=0;
			
			//grade_FOR-1: search all ids
			for (int c=0;c<idsList.length;c++) {
				//grade_FOR-2: search in atlas array
				for (int d=0;d<image[atlasSearch.get(a)].atlasArray.length;d++) {
					// Reverse filter: only atlases with no extraTexList can match.
					if (image[atlasSearch.get(a)].extraTexList==null) {
						if (idsList[c]==image[atlasSearch.get(a)].atlasArray[d]) {
							passes+=1;
							
							if (passes==idsList.length) {
								return atlasSearch.get(a);
							}else break;
						}
					}
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * The numeric part of IDI indexes the manifest: an id already held only gains a use and
	 * returns its slot, otherwise the first free slot from minlist is created and its files
	 * queued. A parse failure or out-of-range id prints the error and returns 0; a full array also
	 * returns 0.
	 */
	public int add(String IDI) {
		int p,idi=0;
		String IDI_separe;

		try{
			IDI_separe=Mult.separeTypeID(IDI,'a');
			p=Integer.parseInt(IDI_separe);
			
			if (manifest[p]!=-1) {
				image[manifest[p]].using+=1;
				idi=manifest[p];
			}else{
				for (int c=minlist;c<image.length;c++) {
					if (image[c]==null) {
						idi=c;
						
						image[idi]=new ArtImage();
						
						int lastSize=load.size(); //get file for load
						load.add(new Load());
						load.get(lastSize).idarray=idi;
						// prepare supplies the file list that loading walks, filling the slot's
						// idimage one entry per file.
						load.get(lastSize).loads=image[idi].prepare(mGLRenderer, IDI.charAt(0), IDI_separe);
						
						manifest[p]=idi;
						image[idi].using+=1;
						
						minlist=idi+1;
						size+=1;
						
						break;
					}
				}
			}
		}catch (Exception e){
			idi=0;
			Mult.print(mGLRenderer, mGLRenderer.context, "Error loading this image in list: "+IDI+"."+e.toString());
		}
		
		return idi;
	}
	
	/**
	 * Always creates a new slot, even for an IDI already held, and queues it with bindTex and
	 * bindPos so loading uses the binding form of LoadTexture.load.
	 */
	public int add(String IDI, String[] bindTex, float[] bindPos) {
		int idi=0;
		String IDI_separe;

		try{
			IDI_separe=Mult.separeTypeID(IDI,'a');
			
			for (int c=minlist;c<image.length;c++) {
				if (image[c]==null) {
					idi=c;
					
					image[idi]=new ArtImage();
					
					int lastSize=load.size(); //get file for load
					load.add(new Load());
					load.get(lastSize).idarray=idi;
					load.get(lastSize).loads=image[idi].prepare(mGLRenderer, IDI.charAt(0), IDI_separe);
					load.get(lastSize).bindTex=bindTex;
					load.get(lastSize).bindPos=bindPos;
					// Not entered in the manifest, so its removal clears no entry.
					image[idi].type=1;
					
					image[idi].using+=1;
					
					minlist=idi+1;
					size+=1;
					
					break;
				}
			}
		}catch (Exception e){
			idi=0;
			Mult.print(mGLRenderer, mGLRenderer.context, "Error loading this image in list: "+IDI+"."+e.toString());
		}
				
		return idi;
	}
	
	
	//direct load to insert a id in list
	public int add_forIDGen_withpackedanimExtra(int[] vetid, int cellSize, int rowsOrColumns, int spaceAtlasTexture, ArrayList<IntArray> atlasDynamicStationary) {
		int idi=0;
		
		// -1 from atlasTexture returns 0 before any slot is taken.
		int atlasTextid=LoadTexture.atlasTexture(mGLRenderer, vetid, cellSize, rowsOrColumns, spaceAtlasTexture);
		
		if (atlasTextid==-1) return idi;

		
		try{			
			for (int c=minlist;c<image.length;c++) {
				if (image[c]==null) {
					idi=c;
					
					image[idi]=new ArtImage();
					
					image[idi].type=1;
					// The slot wraps the built atlas texture and is marked loaded at once, so it
					// never enters the load queue.
					image[idi].prepareDinamic(mGLRenderer, "0", atlasTextid);				
					image[idi].loaded=1;
					
					
					//two-phase, get the element and extra atlas list
					if (atlasDynamicStationary!=null) {
						int[] atlasRes=new int[atlasDynamicStationary.size()];
						
						for (int d=0;d<atlasRes.length;d++) {
							// image[idi] is already non-null, so these nested calls take later
							// slots, and passing null stops further nesting; each nested atlas is
							// registered in atlasSearch with its ids and its slot kept in the
							// outer extraTexList.
							atlasRes[d]=add_forIDGen_withpackedanimExtra(atlasDynamicStationary.get(d).array, cellSize, rowsOrColumns, spaceAtlasTexture, null);
							addAtlasFastSystem(atlasRes[d], atlasDynamicStationary.get(d).array);
						}
						
						image[idi].extraTexList=atlasRes;
					}
					
					
					image[idi].using+=1;
					
					minlist=idi+1;
					size+=1;
					
					break;
				}
			}
		}catch (Exception e){
			idi=0;
			Mult.print(mGLRenderer, mGLRenderer.context, "Error loading this IDTextureInGL in list add_forIDGen_withpackedanimExtra(): "+atlasTextid+"."+e.toString());
		}
				
		return idi;
	}
	
	/**
	 * Wraps an existing GL texture id in a new loaded slot outside the manifest; returns 0 if no
	 * slot is free or an error occurs.
	 */
	public int add_forIDGen(int textid) {
		int idi=0;

		
		try{			
			for (int c=minlist;c<image.length;c++) {
				if (image[c]==null) {
					idi=c;
					
					image[idi]=new ArtImage();
					
					image[idi].type=1;
					image[idi].prepareDinamic(mGLRenderer, "0", textid);
					image[idi].loaded=1;
					
					image[idi].using+=1;
					
					minlist=idi+1;
					size+=1;
					
					break;
				}
			}
		}catch (Exception e){
			idi=0;
			Mult.print(mGLRenderer, mGLRenderer.context, "Error loading this IDTextureInGL in list add_forIDGen(): "+textid+"."+e.toString());
		}
				
		return idi;
	}		
	
	
	//direct load to insert a idi in list
	public int add_direct(String resourceLoad) {
		return add_forIDGen(LoadTexture.load(mGLRenderer, resourceLoad));
	}
	
	/**
	 * The texture is loaded between applyTextureCard1 and applyTextureCard0, so the renderer is
	 * left on card 0 afterward.
	 */
	public int add_direct_card1(String resourceLoad) {
		mGLRenderer.applyTextureCard1();
		int idi=add_forIDGen(LoadTexture.load(mGLRenderer, resourceLoad));
		mGLRenderer.applyTextureCard0();
		return idi;
	}
	
	
	/**
	 * remove(0) returns at once, so the 0 returned by failed adds can be passed back with no
	 * effect.
	 */
	public void remove(int idi) {
		int p;
		
		if (idi==0) return;
		
		//if still loading, only the use is released
		if (image[idi].loaded==0) {
			// The slot stays; loading frees it with removeAbsolute once its files finish and its
			// use count is 0.
			image[idi].using-=1;
		}else{
			if (image[idi].using==1) {
				// Only the last use frees the slot: the manifest entry is cleared unless type is
				// 1, minlist may move back so the slot is reused, a close() result of 1 also drops
				// it from atlasSearch, and the extra atlas list is closed.
				p=Integer.parseInt(image[idi].ai_constant_id);

				if (image[idi].type!=1) {
					manifest[p]=-1;
				}
												
				if (idi<minlist) minlist=idi;
				
				if (image[idi].close()==1) {
					removeAtlasFastSystem(idi);
				}
				
				size-=1;
				
				image[idi].closeExtraList(mGLRenderer);
				
				image[idi]=null;
			}else{
				image[idi].using-=1;
			}
		}
	}
	
	public void print(int idi) {
		image[idi].print();
	}
	
	public void print(int idi, Time time) {
		image[idi].print(time);
	}
	
	public ArtImage get(int idi) {
		return image[idi];
	}
	
	public void fast(int max, int milz) {
		this.qntLoad=max;
		this.timeLoad=milz;
	}
	
	public void fast(int max) {
		this.qntLoad=max;
	}
	
	public void fastDefault() {
		qntLoad=32;
		timeLoad=11;
	}
	
	public int size() {
		return size;
	}
	
	/**
	 * Loads one file per iteration from the front Load, at most qntLoad per call, stopping early
	 * when the queue empties or time.get() exceeds timeLoad. When a Load's count reaches its file
	 * count the slot is marked loaded and dequeued, and if its uses already fell to 0 it is freed
	 * at once.
	 */
	public void loading() {
		int idarray,count;
		
		if (load.size()==0) return;
		
		time.play();
		
		for (int a=0;a<qntLoad;a++) {
			idarray=load.get(0).idarray;
			count=load.get(0).count;
			
			if (load.get(0).bindTex==null) {
				image[idarray].idimage[count]=LoadTexture.load(mGLRenderer, load.get(0).loads[count]);
			}else {
				image[idarray].idimage[count]=LoadTexture.load(mGLRenderer, load.get(0).loads[count], load.get(0).bindTex, load.get(0).bindPos);
			}
			
			load.get(0).count+=1;
			
			if (load.get(0).count==load.get(0).loads.length) {
				image[idarray].loaded=1;
				
				load.remove(0);
				
				if (image[idarray].using==0) {
					removeAbsolute(idarray);
				}
				
				if (load.size()==0) break;
			}
			
			// Checked after each file, so at least one file loads per call even when timeLoad is
			// already exceeded.
			if (time.get()>timeLoad) break; //limit max for time load
		}
	}
	
	/**
	 * Frees a slot whose last use was released while it loaded; unlike remove, it always clears
	 * the manifest entry and skips closeExtraList.
	 */
	private void removeAbsolute(int idi) {
		int p;
		
		p=Integer.parseInt(image[idi].ai_constant_id);
							
		manifest[p]=-1;
		
		if (idi<minlist) minlist=idi;
		
		if (image[idi].close()==1) {
			removeAtlasFastSystem(idi);
		}
		
		image[idi]=null;
		
		size-=1;
	}
	
	/**
	 * Closes occupied slots in index order and stops once size of them are closed, then recycles
	 * the cached bitmaps and drops every array and list; the list cannot be used afterward, since
	 * image and manifest are null.
	 */
	public void close() {
		int c,m;
		
		c=0;
		m=0;
		
		for (;;) {
			if (c>=image.length) {
				break;
			}
			
			if (image[c]!=null) {
				image[c].close();
				
				image[c]=null;
				
				m++;
			}
			
			// With size 0 the loop ends after checking slot 0.
			if (m==size) break;
			c++;
		}
		
		image=null;
		
		for (int a=0;a<load.size();a++) load.get(a).loads=null;
		
		for (int a=0;a<fastbitmap.size();a++) {
			fastbitmap.get(a).bitmap.recycle();
			fastbitmap.get(a).bitmap=null;
		}
		
		fastbitmap.clear();
		fastbitmap=null;
		
		load.clear();
		load=null;
		
		atlasSearch.clear();
		atlasSearch=null;
		
		manifest=null;
	}
	
	
	/**
	 * One queued slot: its file names, optional binding arguments, target slot, and count of files
	 * already loaded.
	 */
	class Load {
		String[] loads;
		String[] bindTex;	//to binder = null, not bind
		float[] bindPos;
		int idarray=0, count=0;
	}	
	
	
	/**
	 * Cache entry pairing a loaded bitmap with the texid it came from.
	 */
	class FastBitmap {
		Bitmap bitmap;
		int texid;
		
		FastBitmap(Bitmap bitmap, int texid) {
			this.bitmap=bitmap;
			this.texid=texid;
		}
	}
	
}
