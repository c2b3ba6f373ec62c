/*
 * Keeps a fixed table of mesh slots and a queue of pending load jobs, and builds the meshes a
 * piece at a time across frames. The add methods claim a free slot from minlist upward. They
 * record each base id in manifest so a base mesh with the same id is shared through a use count,
 * and they queue a Load entry whose type picks the loader. loading() then works on the head of the
 * queue under a step and time budget. Packed jobs fill one direct float buffer in chunks and
 * finish through LoadMesh.endPacked, and multpacked jobs make no progress until
 * set_objects_reserved has run. remove and close release slots, reset manifest entries and lower
 * minlist so freed slots are reused.
 */
package com.obdator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ObjList {
	private GLRenderer mGLRenderer;
	private ArtMesh[] mesh;
	/**
	 * Maps the numeric id taken from a type string to the slot of its base mesh, or to -1 when no
	 * such mesh is held.
	 */
	private int[] manifest;
	public ArrayList<Load> load;
	/**
	 * qntLoad caps the loader steps per loading() call, and timeLoad caps the elapsed value read
	 * from time before that call stops.
	 */
	private int qntLoad, timeLoad;
	/**
	 * Every slot below minlist is occupied, so free-slot searches start there: it moves past each
	 * slot just taken and drops back when a lower slot is freed. size counts occupied slots.
	 */
	private int minlist, size;
	private int countFrame;
	private Time time;
	private String err;
	/**
	 * Number of queued packed (type 2) and multpacked (type 3) jobs; add_position(type,position)
	 * inserts its entry just before that many entries at the end of the queue.
	 */
	private int sizePackedInLoad;
	public ObjData[]objectsReserved;
	public ByteArray[]modesAddBorda;
	/**
	 * pmbsize*16 = 128 instances are copied per loadPacked step; the value is also copied into
	 * each multpacked Load.
	 */
	public final byte pmbsize=8;
	/**
	 * Set to 1 by set_objects_reserved; loadMultpacked does nothing while it is 0.
	 */
	private byte loadedReserved;
	
	/**
	 * Starts with every manifest entry at -1, the timer running and the default budget of 128
	 * steps and 16 time units.
	 */
	ObjList(GLRenderer gLRenderer,int size_mesh,int size_manifest) {
		mGLRenderer=gLRenderer;
		mesh=new ArtMesh[size_mesh];
		manifest=Mult.createint(size_manifest,-1);
		load=new ArrayList<Load>();
		
		minlist=0;
		size=0;
		loadedReserved=0;
		time=new Time();
		time.play();
		fastDefault();
		sizePackedInLoad=0;
	}
	/**
	 * Grows manifest to max entries, copying the old ones and filling the rest with -1; a smaller
	 * max leaves it unchanged.
	 */
	public void updateMaxFilesObjPath(int max) {
		if(max>manifest.length) {
			int[]temp=Mult.createint(max,-1);
			for(int i=0;i<manifest.length;i++) {
				temp[i]=manifest[i];
			}
			manifest=temp;
		}
	}
	/**
	 * Collects the string that follows each '*' byte as a reserved object id, builds
	 * objectsReserved from them, then enables multpacked loading and builds the border table.
	 */
	public void set_objects_reserved() {
		//ARQUIVO COM A LISTA DAS LOCALIZÁÇÕES DOS OBJETOS RESERVADOS. SERAO RESERVADOS COM IDENTIFICADORES UNICOS
		mGLRenderer.textpath.load((byte)0, "4");
		ByteManipulator bm=new ByteManipulator(mGLRenderer.textpath.bm.data);
		ArrayList<String>arr=new ArrayList<String>();
		while(bm.end()==false) {
			if(bm.getbyte()=='*') {
				arr.add(bm.sgetnext());
			}
		}
		mGLRenderer.textpath.bm.wipe();
		set_objects_reserved(arr);
		arr.clear();
		bm.data=null;
		mGLRenderer.textpath.bm.data=null;
		loadedReserved=1;
		loadConfBorda();
	}
	/**
	 * Closes any reserved objects already held before replacing the array. Each object's index in
	 * objectsReserved is its position in idList, and the multpacked records refer to objects by
	 * that index.
	 */
	private void set_objects_reserved(ArrayList<String>idList) {
		if(objectsReserved!=null) {
			for(int i=0;i<objectsReserved.length;i++) {
				objectsReserved[i].close();
			}
		}
		objectsReserved=new ObjData[idList.size()];
		for(int i=0;i<idList.size();i++) {
			objectsReserved[i]=LoadMesh.objData(mGLRenderer,idList.get(i));
		}
	}
	/**
	 * Entry i lists the bit positions set in i, from 0 to 3; for example 13 is binary 1101, which
	 * gives {0,2,3}.
	 */
	private void loadConfBorda() {
		modesAddBorda=new ByteArray[16];
		modesAddBorda[1]=new ByteArray(new byte[] {0});
		modesAddBorda[2]=new ByteArray(new byte[] {1});
		modesAddBorda[3]=new ByteArray(new byte[] {0,1});
		modesAddBorda[4]=new ByteArray(new byte[] {2});
		modesAddBorda[5]=new ByteArray(new byte[] {0,2});
		modesAddBorda[6]=new ByteArray(new byte[] {1,2});
		modesAddBorda[7]=new ByteArray(new byte[] {0,1,2});
		modesAddBorda[8]=new ByteArray(new byte[] {3});
		modesAddBorda[9]=new ByteArray(new byte[] {0,3});
		modesAddBorda[10]=new ByteArray(new byte[] {1,3});
		modesAddBorda[11]=new ByteArray(new byte[] {0,1,3});
		modesAddBorda[12]=new ByteArray(new byte[] {2,3});
		modesAddBorda[13]=new ByteArray(new byte[] {0,2,3});
		modesAddBorda[14]=new ByteArray(new byte[] {1,2,3});
		modesAddBorda[15]=new ByteArray(new byte[] {0,1,2,3});
	}
	public ObjData objectsReserved(int id) {
		return objectsReserved[id];
	}
	public byte[]modesAddBorda(int id) {
		return modesAddBorda[id].array;
	}
	/**
	 * Returns the base mesh slot for the id in type, or -1 if there is none; with onlyLoaded it
	 * also returns -1 while that mesh is still loading.
	 */
	public int chkExistUnicObj(String type, boolean onlyLoaded) {
		int manifestIndex=Integer.parseInt(Mult.separeTypeID(type,'a'));
		int index=manifest[manifestIndex];
		if(index!=-1) {
			if((onlyLoaded==true && mesh[index].loaded==1) || (onlyLoaded==false)) {
				return manifest[manifestIndex];
			}
		}
		return -1;
	}
	/**
	 * Returns the base mesh slot for type. An existing base is shared by raising its use count;
	 * otherwise a new one is created and its job goes to the head of the queue, so copies queued
	 * later find its sub-meshes loaded. Returns 0 if no slot is free or if an exception occurs.
	 */
	public int add_mover(String type) {
		int result=0;
		try {
			int count;
			String cid=Mult.separeTypeID(type,'a');
			count=Integer.parseInt(cid);
			if(manifest[count]!=-1) {
				count=manifest[count];
				mesh[count].using++;
				result=manifest[Integer.parseInt(cid)];
			}else {
				count=minlist;
				result=0;
				while(count<mesh.length) {
					if(mesh[count]==null) {
						mesh[count]=new ArtMesh();
						load.add(0,new Load());
						load.get(0).type=0;
						load.get(0).idarray=count;
						load.get(0).ido_record=type;
						// loadMover walks the array that prepare returns, one entry per step.
						load.get(0).loads=mesh[count].prepare(mGLRenderer,type.charAt(0),cid);
						result=count;
						mesh[count].mainArtMeshID=count;
						manifest[Integer.parseInt(cid)]=result;
						mesh[count].using++;
						minlist=count+1;
						size++;
						break;
					}
					count++;
				}
			}
		}catch(Exception e) {
			Mult.print(mGLRenderer,mGLRenderer.context,"Error loading this object_mover in list: "+type+"."+e.toString());
			return 0;
		}
		return result;
	}
	/**
	 * Queues a copy of the base mesh moved by position. add_mover runs first and may take a slot
	 * itself, which moves minlist on. The entry goes before the trailing sizePackedInLoad entries,
	 * so it loads ahead of packed jobs that were appended.
	 */
	public int add_position(String type,float[] position) {
		int result=0;
		try {
			int armazernator=add_mover(type);
			int count=minlist;
			while(count<mesh.length) {
				if(mesh[count]==null) {
					mesh[count]=new ArtMesh();
					int local=load.size()-sizePackedInLoad;
					load.add(local,new Load());
					load.get(local).type=1;
					load.get(local).idarray=count;
					mesh[count].prepare(mGLRenderer,type.charAt(0),armazernator);
					mesh[count].mainArtMeshID=armazernator;
					load.get(local).position=position;
					load.get(local).ido_record=type;
					load.get(local).armazenator=armazernator;
					result=count;
					mesh[count].using++;
					minlist=count+1;
					size++;
					break;
				}
				count++;
			}
		}catch(Exception e) {
			Mult.print(mGLRenderer,mGLRenderer.context,"Error loading this object_position in list: "+type+"."+e.toString());
			return 0;
		}
		return result;
	}
	/**
	 * Works like the untextured form, but gives the copy its own texture, flagged through
	 * closeTexture, and appends the entry at the very end of the queue.
	 */
	public int add_position(String type,String texture,float[] position) {
		int result=0;
		try {
			int armazernator=add_mover(type);
			int count=minlist;
			while(count<mesh.length) {
				if(mesh[count]==null) {
					mesh[count]=new ArtMesh();
					int local=load.size();
					load.add(local,new Load());
					load.get(local).type=1;
					load.get(local).idarray=count;
					load.get(local).texture=texture;
					mesh[count].closeTexture=1;
					mesh[count].prepare(mGLRenderer,type.charAt(0),armazernator);
					mesh[count].mainArtMeshID=armazernator;
					load.get(local).position=position;
					load.get(local).ido_record=type;
					load.get(local).tex_record=""+texture;
					load.get(local).armazenator=armazernator;
					result=count;
					mesh[count].using++;
					minlist=count+1;
					size++;
					break;
				}
				count++;
			}
		}catch(Exception e) {
			Mult.print(mGLRenderer,mGLRenderer.context,"Error loading this object_position(texture) in list: "+type+"."+e.toString());
			return 0;
		}
		return result;
	}
	/**
	 * Works like the textured form and also stores bindTex and bindPos, which loadPosition passes
	 * to imagelist.add with the texture.
	 */
	public int add_position(String type,String texture,float[] position,String[]bindTex,float[]bindPos) {
		int result=0;
		try {
			int armazernator=add_mover(type);
			int count=minlist;
			while(count<mesh.length) {
				if(mesh[count]==null) {
					mesh[count]=new ArtMesh();
					int local=load.size();
					load.add(local,new Load());
					load.get(local).type=1;
					load.get(local).idarray=count;
					load.get(local).texture=texture;
					mesh[count].closeTexture=1;
					mesh[count].prepare(mGLRenderer,type.charAt(0),armazernator);
					mesh[count].mainArtMeshID=armazernator;
					load.get(local).position=position;
					load.get(local).armazenator=armazernator;
					load.get(local).bindTex=bindTex;
					load.get(local).ido_record=type;
					load.get(local).tex_record=""+texture;
					load.get(local).bindPos=bindPos;
					result=count;
					mesh[count].using++;
					minlist=count+1;
					size++;
					break;
				}
				count++;
			}
		}catch(Exception e) {
			Mult.print(mGLRenderer,mGLRenderer.context,"Error loading this add_position(texture+bind) in list: "+type+"."+e.toString());
			return 0;
		}
		return result;
	}
	/**
	 * Packs many copies of one base mesh into a single buffer. With firstLoad the entry goes at
	 * index 1, right after the base mesh that add_mover may have just placed at index 0, or at
	 * the end of a shorter queue.
	 */
	public int add_packed(boolean firstLoad,String type,float[] position,float[] conf) {
		int result=0;
		try {
			int armazernator=add_mover(type);
			int count=minlist;
			while(count<mesh.length) {
				if(mesh[count]==null) {
					mesh[count]=new ArtMesh();
					int local=load.size();
					if(firstLoad==true && local>1) {
						local=1;
					}
					load.add(local,new Load());
					load.get(local).type=2;
					load.get(local).idarray=count;
					mesh[count].prepare(mGLRenderer,armazernator);
					mesh[count].mainArtMeshID=armazernator;
					if(conf!=null) {
						mesh[count].setConfToLight(conf);
					}
					load.get(local).position=position;
					load.get(local).armazenator=armazernator;
					result=count;
					mesh[count].using++;
					minlist=count+1;
					size++;
					// Counted so that add_position(type,position) inserts ahead of this entry
					// while it waits.
					sizePackedInLoad++;
					break;
				}
				count++;
			}
		}catch(Exception e) {
			Mult.print(mGLRenderer,mGLRenderer.context,"Error loading this object_packed in list: "+type+"."+e.toString());
			return 0;
		}
		return result;
	}
	
	/**
	 * The shorter overloads pass pmb 0, which selects the non-strip layout, and a null
	 * animTexPacked when none is given.
	 */
	public int add_multpacked(boolean firstLoad,byte[]ds,float[] position,int[]allTex,float[] conf,float[] conf2) {
		return add_multpacked(firstLoad,ds,position,allTex,conf,conf2,(byte)0,null);
	}
	public int add_multpacked(boolean firstLoad,byte[]ds,float[] position,int[]allTex,float[] conf,float[] conf2,ArrayList<IntArray>animTexPacked) {
		return add_multpacked(firstLoad,ds,position,allTex,conf,conf2,(byte)0,animTexPacked);
	}
	/**
	 * Queues a job that builds one mesh from ds, a run of 8-byte records that name reserved
	 * objects and textures. An empty ds queues nothing and returns 0. With firstLoad the job goes
	 * to the head of the queue, ahead of base meshes.
	 */
	public int add_multpacked(boolean firstLoad,byte[]ds,float[] position,int[]allTex,float[] conf,float[] conf2,byte pmb,ArrayList<IntArray>animTexPacked) {
		int result=0;
		try {
			if(ds.length!=0) {//sem nada para carregar
				int count=minlist;
				while(count<mesh.length) {
					if(mesh[count]==null) {
						mesh[count]=new ArtMesh();
						int local=load.size();
						if(firstLoad==true) {
							local=0;
						}
						load.add(local,new Load());
						load.get(local).type=3;
						load.get(local).idarray=count;
						load.get(local).tex=allTex;
						load.get(local).conf=conf;
						load.get(local).position=position;
						load.get(local).dataBase=ds;
						
						//help plane map conf
						load.get(local).helpPlaneMap=new float[6];
						// Only slot 0 is set here; loadMultpacked fills slots 1 to 5 once the
						// atlas size is known.
						load.get(local).helpPlaneMap[0]=conf[2]/MapQuadCreator.maxInc;
						load.get(local).pmbsize=pmbsize;
						load.get(local).justPackedStrip=pmb;
						load.get(local).animTexPacked=animTexPacked;
						
						// The base is -1 because these jobs copy from objectsReserved and not from
						// a mesh slot.
						mesh[count].prepare(mGLRenderer,-1);
						mesh[count].mainArtMeshID=-1;
						mesh[count].isPackedMap=1;
						if(conf2!=null) {
							mesh[count].setConfToLight(conf2);
						}
						result=count;
						mesh[count].using++;
						minlist=count+1;
						size++;
						sizePackedInLoad++;
						break;
					}
					count++;
				}
			}
		}catch(Exception e) {
			Mult.print(mGLRenderer,mGLRenderer.context,"Error loading a object_packedplanemap in list: "+e.toString());
			return 0;
		}
		return result;
	}
	
	/**
	 * Drops one use of the mesh in slot count. An unloaded mesh of type 1 or 2 with fewer than two
	 * uses is torn down at once and its queue entry removed. Other unloaded meshes only lose a
	 * use, and loading() frees them when their job ends with no users. A loaded mesh is closed on
	 * its last use, and a type 0 mesh also clears its manifest entry. Slot 0 is never touched.
	 */
	public void remove(int count) {
		if(count==0) {return;}
		if(mesh[count].loaded==0) {
			if(mesh[count].using<2 && (mesh[count].type==1 || mesh[count].type==2)) {
				if(count<minlist) {
					minlist=count;
				}
				removePositionFromLoad(count);
				if(mesh[count].type==2) {
					// Its queue entry was just removed, so the packed count drops with it.
					sizePackedInLoad--;
				}
				mesh[count].fastClosePackedAndPosition();
				mesh[count]=null;
				size--;
			}else {
				mesh[count].using--;
			}
		}else {
			if(mesh[count].using==1) {
				if(mesh[count].type==0) {
					int cid=Integer.parseInt(mesh[count].am_constant_id);
					manifest[cid]=-1;
				}
				if(count<minlist) {
					minlist=count;
				}
				mesh[count].close();
				mesh[count]=null;
				size--;
			}else {
				mesh[count].using--;
			}
		}
	}
	/**
	 * Removes only the first entry for the slot.
	 */
	private void removePositionFromLoad(int count) {
		for(int i=0;i<load.size();i++) {
			if(load.get(i).idarray==count) {
				load.remove(i);
				break;
			}
		}
	}
	/**
	 * Same lookup as chkExistUnicObj, but without the loaded test.
	 */
	public int chk_armazenator(String type) {
		String cid=Mult.separeTypeID(type,'a');
		if(manifest[Integer.parseInt(cid)]!=-1) {
			return manifest[Integer.parseInt(cid)];
		}
		return -1;
	}
	
	public void print(int id) {
		mesh[id].print();
	}
	public void print(int id,byte type) {
		mesh[id].print(type);
	}
	public void print(int id,Time time) {
		mesh[id].print(time);
	}
	public void print(int id,byte type,Time time) {
		mesh[id].print(type,time);
	}
	public ArtMesh get(int count) {
		return mesh[count];
	}

	public void fast(int totalObjLoading,int timeToLoading) {
		qntLoad=totalObjLoading;
		timeLoad=timeToLoading;
	}
	public void fast(int totalObjLoading) {
		qntLoad=totalObjLoading;
	}
	public void fastDefault() {
		qntLoad=128;
		timeLoad=16;
	}
	/**
	 * Slot of the job at the tail of the queue, or 0 when the queue is empty.
	 */
	public int lastobjload() {
		if(load.size()!=0) {
			return load.get(load.size()-1).idarray;
		}else{
			return 0;
		}
	}
	public int size() {
		return size;
	}
	/**
	 * Does work only once every countFrameToLoadingObj calls. Each step advances the head job by
	 * one loader call. A job ends when its count equals idmesh.length; its arrays are then
	 * dropped, and if all users removed it in the meantime the slot is freed. A call stops after
	 * qntLoad steps, when the queue empties, or once time passes timeLoad.
	 */
	public void loading() {
		if(load.size()==0) {return;}
		countFrame++;
		if(countFrame<mGLRenderer.countFrameToLoadingObj) {
			return;
		}
		time.play();
		int count=0;
		err="";
		try {
			while(count<qntLoad) {
				int id=load.get(0).idarray;
				byte type=load.get(0).type;
				if(type==0) {
					err="loadMover";
					loadMover();
				}else if(type==1) {
					err="loadPosition";
					loadPosition();
				}else if(type==2) {
					err="loadPacked";
					loadPacked();
				}else if(type==3) {
					err="loadMultpacked";
					loadMultpacked();
				}else {
					// Entries of an unknown type are marked complete so they cannot block the
					// queue.
					load.get(0).count=mesh[id].idmesh.length;
				}
				if(load.get(0).count==mesh[id].idmesh.length) {
					mesh[id].loaded=1;
					load.get(0).loads=null;
					load.get(0).position=null;
					load.get(0).tex=null;
					load.get(0).dataBase=null;
					load.get(0).conf=null;
					load.get(0).bindTex=null;
					load.get(0).bindPos=null;
					load.remove(0);
					// A remove during loading only lowered using, so a job that finishes with no
					// users is freed here.
					if(mesh[id].using==0) {
						removeAbsolute(id);
					}
					if(load.size()==0){
						break;
					}
				}
				if(time.get()>timeLoad) {
					break;
				}
				count++;
			}
		}catch(Exception e) {
			String msg="Error in objlist("+err+") :"+e.toString();
			msg+="|idarray: "+String.valueOf(load.get(0).idarray);
			msg+="|armazenator: "+String.valueOf(load.get(0).armazenator);
			msg+="|ido base: "+load.get(0).ido_record;
			msg+="|tex base: "+load.get(0).tex_record;
			if(load.get(0).texture.length()!=0) {
				msg+="|texture: "+load.get(0).texture;
			}
			if(load.get(0).position!=null) {
				msg+="|pos: "+String.valueOf(load.get(0).position.length);
			}
			if(load.get(0).dataBase!=null) {
				msg+="|base: "+new String(load.get(0).dataBase);
			}
			Mult.print(mGLRenderer,mGLRenderer.context,msg);
			// The same data fails again, so the entry is dropped and the entries after it still
			// load.
			if(load.get(0).type==2 || load.get(0).type==3) sizePackedInLoad--;
			load.remove(0);
		}
		// Reset on both the normal and the failed path, so the next attempt waits a full frame
		// interval.
		countFrame=0;
	}
	/**
	 * One queued job: type picks the loader (0 base, 1 copy, 2 packed, 3 multpacked), and count
	 * tracks progress and stays negative while packed work remains.
	 */
	class Load{
		int idarray=0;
		int count=0;
		String texture="";
		byte type;
		int[]tex;
		float[]conf;
		float[]helpPlaneMap;
		byte pmbsize;
		byte justPackedStrip;
		String ido_record="";
		String tex_record="";
		/**
		 * Slot of the base mesh; for a multpacked job after setup, the number of textures in the
		 * atlas it uses.
		 */
		int armazenator;
		/**
		 * Instances (type 2) or records (type 3) already written into mb.
		 */
		int countPacked;
		float[]position;
		String[]bindTex;
		float[]bindPos;
		String[]loads;
		/**
		 * Records of 8 bytes each: bytes 0-1 name a reserved object and bytes 2-3 a texture index,
		 * both read with Mult.specByte2.
		 */
		byte[]dataBase;//usando padrão multpacked
		ArrayList<IntArray>animTexPacked;
		MeshBuffer mb;
	}
	
	/**
	 * Loads sub-mesh number count from its source; the first one also sets the texture of the
	 * whole mesh.
	 */
	private void loadMover() {
		int id=load.get(0).idarray;
		int countCurrent=load.get(0).count;
		mesh[id].idmesh[countCurrent]=LoadMesh.mesh(mGLRenderer,load.get(0).loads[countCurrent]);
		
		if(countCurrent==0) {
			mesh[id].texture(mesh[id].idmesh[countCurrent].obj.texture);
		}
		
		load.get(0).count++;
	}
	private void loadPosition() {
		int id=load.get(0).idarray;
		int countCurrent=load.get(0).count;
		
		// Needs the base mesh's sub-mesh at the same index to be loaded already.
		mesh[id].idmesh[countCurrent]=LoadMesh.mesh(mesh[load.get(0).armazenator].idmesh[countCurrent],load.get(0).position);
		
		if(countCurrent==0) {
			if(load.get(0).texture.length()==0) {
				mesh[id].idi=mesh[load.get(0).armazenator].idi;
			}else{
				if(load.get(0).bindTex==null) {
					mesh[id].idi=mGLRenderer.imagelist.add(load.get(0).texture);
				}else{
					mesh[id].idi=mGLRenderer.imagelist.add(load.get(0).texture,load.get(0).bindTex,load.get(0).bindPos);
				}
			}
			// The light center is position plus the center of the base's first sub-mesh; for
			// example (10,0,5) plus (1,2,1) gives (11,2,6).
			float[]conf=new float[3];
			mesh[load.get(0).armazenator].idmesh[countCurrent].obj.mc.getCenter(conf);
			mesh[id].setCenterToLight(load.get(0).position[0]+conf[0],load.get(0).position[1]+conf[1],load.get(0).position[2]+conf[2]);
		}
		
		load.get(0).count++;
	}
	/**
	 * The first call sizes one direct buffer for all n instances (n = position.length/3) and sets
	 * count to -n. Each later call writes up to 128 instances, so n=300 takes steps 0-128, 128-256
	 * and 256-300. endPacked then builds the mesh, and count is set to 1 for the completion check
	 * in loading().
	 */
	private void loadPacked() { 
		int id=load.get(0).idarray;
		if(load.get(0).mb!=null) {
			int cp=load.get(0).countPacked;
			int total=cp+pmbsize*16;
			if(total>load.get(0).count*-1) {
				total=load.get(0).count*-1;
			}
			ObjData data=mesh[load.get(0).armazenator].idmesh[0].obj;
			// 8 floats per vertex, one block per instance in this step.
			float[]temp=new float[data.positions.length/3*8*(total-cp)];
			
			int count=cp;
			int countTemp=0;
			while(count<total) {
				//processo de integração com posição
				LoadMesh.addPacked(load.get(0).mb,data,load.get(0).position,count,temp,countTemp);
				count++;
				countTemp++;
			}
			load.get(0).mb.positions.put(temp);
			load.get(0).countPacked=total;
			// With no users left, the rest of the work is skipped and the mesh is ended with what
			// was written so far.
			if(mesh[id].using==0) {
				total=load.get(0).count*-1;
			}
			if(total==load.get(0).count*-1) {
				mesh[id].idmesh[0]=LoadMesh.endPacked(mGLRenderer,load.get(0));
				sizePackedInLoad--;
				load.get(0).count=1;
			}
		}else {
			int sizePositions=load.get(0).position.length/3;
			MeshBuffer mb=new MeshBuffer();
			int[]size=calcSizesToPacked(mesh[load.get(0).armazenator].idmesh[0].obj,sizePositions);
			mb.positions=ByteBuffer.allocateDirect((size[0]+size[1]+size[2])*4).order(ByteOrder.nativeOrder()).asFloatBuffer();//sizeV*4 bytes
			load.get(0).mb=mb;
			// count goes negative, so it cannot match idmesh.length until the job ends.
			load.get(0).count=load.get(0).count-sizePositions;
			
			mesh[id].idi=mesh[load.get(0).armazenator].idi;
		}
	}
	/**
	 * Vertex count for records cp up to total in the strip layout: an object with p position
	 * floats adds p-p/3+3, so p=18 adds 15, and the sum divided by 3 gives 5.
	 */
	private int getVerticesCountStrip(byte[]file,int cp,int total) {
		int verticesCount=0;int pb=cp*8;int endByte=total*8;
		while(pb<endByte) {
			int positions=objectsReserved(Mult.specByte2(file[pb],file[pb+1])).positions.length;
			//qntPositionsToBtrianglesStrip
			positions=positions-positions/3+3;
			verticesCount+=positions;
			pb+=8;
		}
		return verticesCount/3;
	}
	/**
	 * Sums the position floats of the object named by each record and divides by 3.
	 */
	private int getVerticesCount(byte[]file,int cp,int total) {
		int verticesCount=0;int pb=cp*8;int endByte=total*8;
		while(pb<endByte) {
			verticesCount+=objectsReserved(Mult.specByte2(file[pb],file[pb+1])).positions.length;
			pb+=8;
		}
		return verticesCount/3;
	}
	/**
	 * One record per 8 bytes.
	 */
	private int getPackedObjectSize(byte[]file){
		return file.length/8;
	}
	/**
	 * Does nothing until the reserved objects are loaded. The first call for a job sizes the
	 * buffer from the records, finds or builds the texture atlas, fills helpPlaneMap and returns.
	 * Each later call writes up to 128 records, and the last one ends the mesh. Failures are
	 * logged with the checkpoint reached and rethrown, so loading() drops the job.
	 */
	private void loadMultpacked(){
		int pb=0;int checkpoint=0;
		try {
			if(loadedReserved!=0) {//significa que "objectsReserved" já foi atribuido
					int id=load.get(0).idarray;int tmp=-1;
					if(load.get(0).mb!=null) {
						pb=load.get(0).countPacked;
					}else {
						checkpoint=13;
						int sizePositions=load.get(0).position.length/3;
						MeshBuffer mb=new MeshBuffer();
						int[]size;
						if(load.get(0).justPackedStrip==0) {
							size=calcSizesToPacked(load.get(0).dataBase);
						}else {
							size=calcSizesToPackedStrip(load.get(0).dataBase);
						}
						checkpoint=14;
						mb.positions=ByteBuffer.allocateDirect((size[0]+size[1]+size[2])*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						load.get(0).mb=mb;
						load.get(0).count=load.get(0).count-sizePositions;
						checkpoint=15;
						// An atlas already made for this texture list is reused and gains one use.
						int newTextureIndex=mGLRenderer.imagelist.getAtlasFastSystem(load.get(0).tex,true);
						if(newTextureIndex!=-1) {
							checkpoint=16;
							mesh[id].idi=newTextureIndex;
							mGLRenderer.imagelist.get(newTextureIndex).using++;
							// Rewrites the texture bytes in dataBase as ids in the reused atlas;
							// this must run before tex is cleared below, because it reads tex.
							ajustMultpackedAtlas(0,newTextureIndex);
							load.get(0).armazenator=mGLRenderer.imagelist.get(newTextureIndex).atlasArray.length;
							load.get(0).tex=null;
						}else {
							checkpoint=17;
							mesh[id].idi=mGLRenderer.imagelist.add_forIDGen_withpackedanimExtra(load.get(0).tex,(int)load.get(0).conf[0],(int)load.get(0).conf[1],(int)load.get(0).conf[3],load.get(0).animTexPacked);
							checkpoint=18;
							mGLRenderer.imagelist.addAtlasFastSystem(mesh[id].idi,load.get(0).tex);
							load.get(0).armazenator=load.get(0).tex.length;
						}
						checkpoint=19;
						//dimensões do atlas a partir do tamanho do tile, tiles por linha e borda
						int tileSize=(int)load.get(0).conf[0];
						int tilesPerRow=(int)load.get(0).conf[1];
						float tilesPerRowF=load.get(0).conf[1];
						int totalTex=load.get(0).armazenator;
						int border=(int)load.get(0).conf[3];
						// Example: tiles of 64, 4 per row and 6 textures give a width of 4*64=256
						// and a height of (5/4)*64+64=128; with fewer textures than one row, the
						// width is totalTex tiles.
						int atlasWidth=totalTex>tilesPerRow?tilesPerRow*tileSize:totalTex*tileSize;
						int atlasHeight=(totalTex-1)/tilesPerRow*tileSize+tileSize;
						checkpoint=20;
						// t/(t*t) equals 1/t, which is 0.25 for 4 tiles per row.
						load.get(0).helpPlaneMap[1]=tilesPerRowF/(tilesPerRowF*tilesPerRowF);
						load.get(0).helpPlaneMap[2]=1.0f/atlasWidth;
						load.get(0).helpPlaneMap[3]=1.0f/atlasHeight;
						float innerSize=tileSize-border*2.0f;
						load.get(0).helpPlaneMap[4]=atlasWidth/innerSize;
						load.get(0).helpPlaneMap[5]=atlasHeight/innerSize;
						// x/(x*x) turns slots 4 and 5 into inner tile size over atlas size; with a
						// border of 2 in the example above, that gives 60/256 and 60/128.
						load.get(0).helpPlaneMap[4]=load.get(0).helpPlaneMap[4]/(load.get(0).helpPlaneMap[4]*load.get(0).helpPlaneMap[4]);
						load.get(0).helpPlaneMap[5]=load.get(0).helpPlaneMap[5]/(load.get(0).helpPlaneMap[5]*load.get(0).helpPlaneMap[5]);
						// Setup takes a whole step, and writing starts on the next call.
						return;
					}
					checkpoint=1;
					// Up to 16*8 = 128 records per step, capped at the record count.
					int countPacked=pb+16*8;
					int packedObjectSize=getPackedObjectSize(load.get(0).dataBase);
					if(countPacked>packedObjectSize) {
						countPacked=packedObjectSize;
					}
					checkpoint=3;
					int verticesCount=0;
					if(load.get(0).justPackedStrip==0) {
						verticesCount=getVerticesCount(load.get(0).dataBase,pb,countPacked);
					}else {
						verticesCount=getVerticesCountStrip(load.get(0).dataBase,pb,countPacked);
					}
					checkpoint=4;
					float[]temp=new float[verticesCount*8];
					int[]textureType=new int[1];
					float[]helpTexturePos=null;
					while(pb<countPacked) {
						int t=Mult.specByte2(load.get(0).dataBase[pb*8+2],load.get(0).dataBase[pb*8+3]);
						// Recomputed only when the texture index changes between records; tmp
						// starts each call at -1, so the first record always computes it.
						if(tmp!=t) {
							checkpoint=5;
							helpTexturePos=LoadMesh.getArrayTexturePos(t,load.get(0).helpPlaneMap,(int)load.get(0).conf[0],(int)load.get(0).conf[1],(int)load.get(0).conf[3]);tmp=t;
						}
						checkpoint=7;
						// Bytes 0-1 hold the reserved object id, the same id that was used to size
						// the buffer.
						int type=Mult.specByte2(load.get(0).dataBase[pb*8],load.get(0).dataBase[pb*8+1]);
						if(load.get(0).justPackedStrip!=0) {
							LoadMesh.addMultpackedStrip(mGLRenderer,load.get(0),pb,temp,textureType,helpTexturePos,type);
						}else {
							// Ids up to 16, as well as 28 and 29, go to the plane-map builder; all
							// other ids go to addMultpacked.
							if(type>16 && type!=28 && type!=29) {
								checkpoint=8;
								LoadMesh.addMultpacked(mGLRenderer,load.get(0),pb,temp,textureType,helpTexturePos,type);
							}else {
								checkpoint=9;
								LoadMesh.addMultpackedToPlaneMap(mGLRenderer,load.get(0),pb,temp,textureType,helpTexturePos,type);
							}
						}
						pb++;
					}
					checkpoint=10;
					load.get(0).mb.positions.put(temp);
					load.get(0).countPacked=countPacked;
					// With no users left, the mesh is ended now with the records written so far.
					if(mesh[id].using==0) {
						countPacked=packedObjectSize;
					}
					if(countPacked==packedObjectSize) {
						checkpoint=11;
						mesh[id].idmesh[0]=LoadMesh.endPacked(mGLRenderer,load.get(0));
						checkpoint=12;
						if(load.get(0).justPackedStrip==1) {//ajuste do sizeVertices para strip
							// In the strip layout the final vertex count loses a third; for
							// example 15 becomes 10.
							mesh[id].idmesh[0].sizeVertices=mesh[id].idmesh[0].sizeVertices-mesh[id].idmesh[0].sizeVertices/3;
						}
						sizePackedInLoad--;
						load.get(0).count=1;
						load.get(0).helpPlaneMap=null;	
					}
			}
		}catch(Exception e) {
			String show="";
			if(load.get(0).tex!=null) {
				show="noNull/";for(int i=0;i<load.get(0).tex.length;i++) {show+=String.valueOf(load.get(0).tex[i])+"/";}
			}
			if(load.get(0).conf!=null) {
				show+="noNull#";for(int i=0;i<load.get(0).conf.length;i++) {show+=String.valueOf(load.get(0).conf[i])+"#";}
			}
			if(load.get(0).animTexPacked!=null) {
				show+="noNull$";for(int i=0;i<load.get(0).animTexPacked.size();i++) {show+=String.valueOf(load.get(0).animTexPacked.get(i))+"$";}
			}
			if(load.get(0).dataBase!=null) {
				show+="noNull&";show+=new String(load.get(0).dataBase);
			}
			Mult.print(mGLRenderer.context,"error in help multpacked chk("+String.valueOf(checkpoint)+"): "+show+"*****"+e.toString());
			// Rethrown so that loading() logs the failure too and drops the job.
			throw new RuntimeException(e);
		}
	}
	/**
	 * Float counts for n copies of one object: each array length times n.
	 */
	private int[]calcSizesToPacked(ObjData temp,int positions){
		return new int[] {temp.positions.length*positions,temp.normals.length*positions,temp.texCoordinates.length*positions};
	}
	/**
	 * Sums the positions, normals and texCoordinates lengths of the object named by each record;
	 * on an exception it logs and returns the totals summed so far.
	 */
	private int[]calcSizesToPacked(byte[]fileData){
		int[]temp=new int[3];int pb=0;
		try {
			while(pb<fileData.length) {
				int id=Mult.specByte2(fileData[pb],fileData[pb+1]);
				temp[0]+=objectsReserved(id).positions.length;
				temp[1]+=objectsReserved(id).normals.length;
				temp[2]+=objectsReserved(id).texCoordinates.length;
				pb+=8;
			}
		}catch(Exception e) {
			Mult.print(mGLRenderer.context,"Error here calcSizesToPacked: "+e.toString());
			Mult.print(mGLRenderer.context,new String(fileData));
		}
		return temp;
	}
	/**
	 * Strip sizes: positions and normals each add len-len/3+3 and tex coordinates add t-t/3+2, so
	 * p=18 adds 15 and t=12 adds 10.
	 */
	private int[]calcSizesToPackedStrip(byte[]fileData){
		int[]temp=new int[3];int pb=0;
		while(pb<fileData.length) {
			int id=Mult.specByte2(fileData[pb],fileData[pb+1]);
			int positionsSize=objectsReserved(id).positions.length;int voutVT=3;
			int normalsSize=objectsReserved(id).normals.length; 
			int texCoordinatesSize=objectsReserved(id).texCoordinates.length;
			temp[0]+=positionsSize-positionsSize/3+voutVT;
			temp[1]+=normalsSize-normalsSize/3+voutVT;
			temp[2]+=texCoordinatesSize-texCoordinatesSize/3+2;
			pb+=8;
		}
		return temp;
	}
	/**
	 * For each record, maps tex at the record's texture index to its id inside atlas atlasID and
	 * writes that id back over bytes 2-3.
	 */
	private void ajustMultpackedAtlas(int count,int atlasID) {
		int pb=0;byte[]newValue=new byte[2];
		while(pb<load.get(count).dataBase.length) {
			Mult.specByte2(newValue,mGLRenderer.imagelist.getAtlasFastSystemID(atlasID,load.get(count).tex[Mult.specByte2(load.get(count).dataBase[pb+2],load.get(count).dataBase[pb+3])]));
			load.get(count).dataBase[pb+2]=newValue[0];
			load.get(count).dataBase[pb+3]=newValue[1];
			pb+=8;
		}
	}
	public int getBordaIDInReserved(byte borda) {
		return borda;
	}
	/**
	 * Frees the slot whatever its use count, with the same cleanup as the last remove of a loaded
	 * mesh.
	 */
	private void removeAbsolute(int count) {
		if(mesh[count].type==0) {
			int cid=Integer.parseInt(mesh[count].am_constant_id);
			manifest[cid]=-1;
		}
		if(count<minlist) {
			minlist=count;
		}
		mesh[count].close();
		mesh[count]=null;
		size--;
	}	
	/**
	 * Closes the held meshes and stops scanning once the number closed equals size. It then
	 * empties the queue, the border table and the reserved objects, and leaves the mesh, load and
	 * manifest fields null.
	 */
	public void close() {
		int i=0;
		int ok=0;
		while(i<mesh.length) {
			if(mesh[i]!=null) {
				mesh[i].close();
				mesh[i]=null;
				ok++;
			}
			if(ok==size) {
				break;
			}
			i++;
		}
		mesh=null;
		for(int j=0;j<load.size();j++) {
			load.get(j).loads=null;
			load.get(j).position=null;
			load.get(j).tex=null;
			load.get(j).dataBase=null;
			load.get(j).conf=null;
		}
		load.clear();
		load=null;
		manifest=null;
		//a posição 0 de modesAddBorda nunca é preenchida
		if(modesAddBorda!=null) {
			for(int j=0;j<modesAddBorda.length;j++) {
				if(modesAddBorda[j]!=null) {
					modesAddBorda[j].wipe();
				}
			}
		}
		modesAddBorda=null;
		if(objectsReserved!=null) {
			for(int j=0;j<objectsReserved.length;j++) objectsReserved[j].close();
		}
		objectsReserved=null;
	}

}
