package com.obdator;

public class MapQuadCreator {
	/**
	 * Sizes the world grid. objectroot is (byte)(112/16*16): integer division first gives 7*16 =
	 * 112, so it stays a multiple of planeroot. planeRootInObjPosition = 112/16 = 7, the
	 * object-space units per plane.
	 */
	public static byte biomeroot = 8,
	planeroot = 16,
	objectroot = (byte)(112/planeroot*planeroot),
	planeRootInObjPosition = (byte)((float)objectroot/planeroot*1f),//para pesquisar um valor de plano corresponde ao seu objectroot
	minipackedroot = 3;//atual quantidade para ser limpo com quadro de biomas opcional e calculo o proximo para ser liberado
	
	public static byte atlasWidth = 16;
	public static float sizeFloatPlanes = 5f;
	
	
	/**
	 * quadLength = 5*16 = 80 float units for one quad edge. biomeLength = 80*8 = 640, and
	 * quadMetad = 40, half a quad, used to centre quads in distance checks.
	 */
	public static float quadLength = sizeFloatPlanes*planeroot,//o tamanho exato de um quadro em float para se mover
	biomeLength = quadLength*biomeroot,//o tamanho cada acesso biomas em float para se mover
	quadMetad = quadLength*0.5f;
	
	public static byte ivsroot = 5;
	
	/**
	 * ombsize is declared as one more than the size it is compared against, so comparisons that
	 * use it are exclusive.
	 */
	public static byte ombsize = 6;//tamanho mais 1 para comparar perda dos o atual objeto para o mais proximo
	
	public static byte pmbsize = 4;//tamanho dos planemapbyte
	
	/**
	 * Object record length in bytes. createObj allocates this many bytes and modPaintQuadObj
	 * advances by it.
	 */
	public static byte sizedefaultdataobj =  9;
	

	public static float distanceViewWInQuad = (float)1.5;
	public static float distanceViewHInQuad = (float)1.5;
	public static float distanceToRunObjAndAnimals_InQuad = (float)5;
	
	public static float multipleLook = 8f;//multiplicador na deviceX
	public static float multiplePitch = .5f;//multiplicador na devicey
	
	public static float distanceView = 1.5f;
	
	public static byte pmbsizeObjlist = 8;//muito importante setado, quantidade de bytes para objeto na lista
	
	
	public static byte minIncLimit = 11;//usado ao pintar locais como desterro
	public static byte maxInc = 99;
	
	public static int minSizeObjectsInQuadToRain = 4;//4 objects para chover neve ao invez de chuva
	
	public static float[] confMultPacked = {64,8,5,4};
	
	public static byte sizeGenerateNumCollumPlayerID = 4,//tamanho seguro em coluna para gerar o numero do objeto no jogador 4bits
	sizeGenerateCollumPlayerID = 4;//$\alias maxNumberGasGeneratedInPlayer$\alias maxNumberPlayerIDInQuad 15x15=225
	
	public static int timeToWipeBiomesNoUsed = 3000,//tempo para saltar outro sulamento de biomas
	timeToNextBiomeWipeCurrent = 600;//tempo para saltar outro sulamento atual de biomas, 60 == 1s , 600 == 10s
	
	public static int texborda = 22;
	
	
	/**
	 * 5*2*16*5 = 800 float units, ten quads of 80.
	 */
	public static float distanceInQuadToWipeBiome = 5*2*planeroot*sizeFloatPlanes;
	
	public static boolean saveBiomesInChkWipe = true;
	
	public static int maxObjectsInQuad = 2000;
	
	public static int timeUpdateBlend = 60*10;
	
	/**
	 * 1.75*80 = 140 float units.
	 */
	public static float distanceToEconomicObj = 1.75f*quadLength;//assim que o jogador estiver a tantos blocos de distancia do objeto o motor gráfico reduzirá o objeto para planos para não consumir tantos recursos
	
	public static int qntPassedToEconomicObj = 1;//quantidade de blocos visto podendo saltos 1 é completo 2 saltará 1 plano
	
	public static float distanceStepUpdateNearQuad = 5f;//o valor multiplicado por dois em cara eixo para saber o total quadro a ser valido no blend
	public static float distanceStepUpdateFarQuad = distanceStepUpdateNearQuad*3;//o valor multiplicado por dois em cara eixo para saber o total quadro a ser valido no blend
	public static float distanceStepBlendToUpdateFar = quadLength*0.5f;//distancia mínima para atribuir a proxima camada far mesh
	
	/**
	 * 16/112 ≈ 0.1429 and its inverse 7.0. These are fixed at class load, so later changes to
	 * planeroot or objectroot do not update them.
	 */
	public static float helpPercentPlaneAndObj = (float)planeroot/objectroot;//tamanho normal para plane comparado a objeto e biomas
	public static float helpPercentObjAndPlane = (float)objectroot/planeroot;//tamanho normal para objectroot comparado a planeroot
	
	public static int maxInGravity = 1024;
	
	public static int maxInGravityView = 180;
	
	public static float distanceToCheckCollInGravity = sizeFloatPlanes * 0.5f;
	
	
	public static float paddingScreenLiquid = .90f;
	
	public static int maxTimePull = 60*4;
	/**
	 * 0.6*5 = 3 float units.
	 */
	public static float minIncToAutoPull = 0.6f*sizeFloatPlanes;//padrão do corpo humano mais esse maxIncover2 dessa forma valor para se destruido a acima desse valor assim que corpo sair do liquido 
	
	//tamanho padrão!!!, aqui modificar tamanho do player
	public static float widthplayer = 0.9f*sizeFloatPlanes,heightplayer = sizeFloatPlanes+0.9f*sizeFloatPlanes;
	public static float percentLentesaExtra = .4f;
	public static float percentLentesaCollLiquid = .2f;
	
	public static int maxTimeToCloseQuadForNoUseGroupAnimal = 16000;
	
	public static byte sizeMovingToApplyModelFast = 10*3;//porcentagem de animais parados
	
	public static int timeMorrendo = 10000;
	
	public static boolean blockAddTreeObjectsInEqualPosition = false;//impedirá que seja adicionado na seleção de criação de objetos de árvores para não ficarem os objetos do mesmo tipo ao seu lado na geração de árvores, true proibido False permitindo
	
	
	public static int timeToRunArtificialMem = 1200;
	
	public static float defaultDistanceInPlanesToAmeacaAnimal = (12f*sizeFloatPlanes);//ameça será desativado assima dessa distância

	public static int timeDescansando = 10000*2;//tempo da consciencia do explorador até decidir se vai para matar ou se vai fugir
	
	public static int timeToCheckExplorer = 5000;
	
	public static float mimPercentResistencyToPutDescanso = 0.3f;
	public static float mimPercentVigorToPutDescanso = 0.3f;
	public static float mimPercentEatToPutExplorer = 0.8f;
	
	public static int distancePlanesWhenPuttingExplorer = 16;//para destino
	
	public static float percentToDownEatIn3s = 1f;
	public static float upResistInQntPercent = 0.5f;
	public static float minPercentEatToUpResistency = 0.1f;//nunca atingirá certeza absoluta não importa a quantidade de carne
	public static float minPercentStressToNoDown = 0.2f;
	public static float percentToUpResistIn3s = 1f;
	public static float percentToUpVigorIn3s = 1f;
	public static float minPercenRandStsAnimal = 0.7f;
	public static float percentToDownResistInTimeDeepWater = 1f;
	
	
	public static int maxResistencyPlayer = 2000;
	public static int maxEatPlayer = 200;
	public static int maxVigorPlayer = 2000;
	public static int maxHidratPlayer = 200;
	public static int maxCalmoStressPlayer = 2000;
	public static int maxBloodPlayer = 2000;
	
	public static int maxOxigenPlayer = 2000;
	
	public static int maxDanoQuedaInTime = 4000;

	
	public static String[] multipleTexturesID = new String[]{"37","38","39","40","41","42","43","44","74" };
	
	public static float distanceW = quadLength*1.5f, distanceH = quadLength*1.5f;//para ser usado ao imprimir quadro agrupado e determinar o tamanho da tela visto e colocar valor maior 1.5f a 2.0f por bloco na visão
	
	public static int staticbauido = 495;
	
	public static float requiredDormindoFromWithoutDormir = .3f;
	
	public static int maxTempToApplyFastQueda = 35*40;//tempos para finalizar queda em subindo descendo sem resistencia
	
	public static int[] idsbrokenvarafish = new int[]{20,405};
	
	/**
	 * True only when the vertical distance from ppy to z+quadMetad is under distanceH (120), and
	 * Mult.calclen of ppx, x and the two y/w centres is under distanceW. Both tests use quad
	 * centres, offset by quadMetad. glrenderer is not read.
	 */
	public static boolean distanceInView(GLRenderer glrenderer,float ppx,float ppy,float x,float y,float z,float w){
			if(Mult.calclen(ppy,z+quadMetad)<distanceH)
				if(Mult.calclen(ppx,x,y+quadMetad,w+quadMetad)<distanceW)
					return true;
		return false;
	}
	
	/**
	 * Builds a sizedefaultdataobj-byte record. Mult.specByte2 writes the packed id, and the other
	 * bytes stay zero.
	 */
	public static byte []createObj(int packedid){
		byte []re = new byte[sizedefaultdataobj];
		Mult.specByte2(re, packedid);
		return re;
	}
	
	/**
	 * Bytes 2-5 hold the random x, y, z offsets and size. They come after the packed id, so
	 * specByte2 is expected to fill only bytes 0-1.
	 */
	public static byte []createObj(int packedid,byte randplanex,byte randplaney,byte randplanez,byte randsize){
		byte []re = new byte[sizedefaultdataobj];
		Mult.specByte2(re, packedid);
		re[2] = randplanex;re[3] = randplaney;re[4] = randplanez;re[5] = randsize;
		return re;
	}
	/**
	 * Cube of 16^3 cells with pmbsize (4) bytes each, 16384 bytes. Only byte 0 of each cell is set
	 * to 127, the value the incline painters treat as an empty cell. The other three bytes stay
	 * zero.
	 */
	public static byte[]createEmpty(){
		byte []re = new byte[planeroot*planeroot*planeroot*pmbsize];
		for(int t = 0;t<re.length;t+=pmbsize){
			re[t] = 127;
		}
		return re;
	}
	/**
	 * Every cell gets id bytes 0, and bytes 2 and 3 set to maxInc (99).
	 */
	public static byte[]createFull(){
		byte []re = new byte[planeroot*planeroot*planeroot*pmbsize];
		for(int t = 0;t<re.length;t+=pmbsize){
			re[t+2] = maxInc;
			re[t+3] = maxInc;
		}
		return re;
	}
	/**
	 * Same layout as createFull(), but each cell carries the two bytes of the packed id.
	 */
	public static byte[]createFull(int id){
		byte []re = new byte[planeroot*planeroot*planeroot*pmbsize];
		byte [] vals = Mult.specByte2(id);
		for(int t = 0;t<re.length;t+=pmbsize){
			re[t] = vals[0];
			re[t+1] = vals[1];
			re[t+2] = maxInc;
			re[t+3] = maxInc;
		}
		return re;
	}
	
	/**
	 * vals must hold at least 4 bytes. Every cell copies them unchanged, so the inc bytes are not
	 * forced to maxInc.
	 */
	public static byte[]createFull(byte[] vals){
		byte []re = new byte[planeroot*planeroot*planeroot*pmbsize];
		for(int t = 0;t<re.length;t+=pmbsize){
			re[t] = vals[0];
			re[t+1] = vals[1];
			re[t+2] = vals[2];
			re[t+3] = vals[3];
		}
		return re;
	}
	
	/**
	 * blocksourceIds holds id pairs. MAX = length/2 - 1 is the last pair index, and the random
	 * index is doubled to reach byte offsets. Example: 6 bytes give MAX 2 and offsets 0, 2 or 4.
	 * Fewer than 2 bytes give MAX -1. The cube must fit in source from position onward.
	 */
	public static void createFullRand(byte []source,byte[] blocksourceIds,int position){
		byte dims = planeroot;
		
		byte MIN = (byte)0;
		int MAX = (int)(blocksourceIds.length*0.5f)-1;
		
		int endpositiondim = position + (dims*dims*dims*pmbsize);
		int id =0;
		while(position<endpositiondim){
			id = Mult.getRandom(MIN, MAX)*2;
			source[position] = blocksourceIds[id];
			source[position+1] = blocksourceIds[id+1];
			source[position+2] = maxInc;
			source[position+3] = maxInc;
			position+=pmbsize;
		}
	}
	
	/**
	 * Cubic form: endx is also used as endy and endz.
	 */
	public static void modPaintQuadz(byte[] source,byte []blockpack,byte startx,byte starty,byte startz,byte endx,int position){
    	modPaintQuadz(source,blockpack,startx,starty,startz,endx,endx,endx,position);
    }
	
	/**
	 * Fills the box [start, end) per axis, with ends clamped to 16. Cell offset = position + (x +
	 * y*16 + z*256)*4. x and y are reset after each row and layer so every row starts again at
	 * startx. Starts are not checked against zero.
	 */
	public static void modPaintQuadz(byte[] source,byte []blockpack,final byte startx,byte starty,byte startz,byte endx,byte endy,byte endz,int position){
    	byte dims = planeroot;
    	
        int x = startx;
		int y = starty;
		int z = startz;
		int layer = dims*dims;
		if(endx>dims)endx = dims;
        if(endy>dims)endy = dims;
        if(endz>dims)endz = dims;
		while(z<endz){
			while(y<endy){
				while(x<endx){
					// Example: x=1, y=2, z=0 gives position + (1 + 32)*4 = position + 132.
					int _id = position+(x + y*dims + z*layer)*pmbsize;
					source[_id] = blockpack[0];
					source[_id+1] = blockpack[1];
					source[_id+2] = blockpack[2];
					source[_id+3] = blockpack[3];
					x++;
				}
				x = startx;
				y++;
			}
			x = startx;
			y = starty;
			z++;
		}
    }
	
	/**
	 * Cubic form: endx is also used as endy and endz.
	 */
	public static int modPaintQuadObj(byte[] source,byte []newobjinfo,byte startx,byte starty,byte startz,byte endx,int position){
    	return modPaintQuadObj(source,newobjinfo,startx,starty,startz,endx,endx,endx,position);
    }
	
	/**
	 * Appends one 9-byte record per cell, written one after another from position rather than at a
	 * grid slot. The return value is the count, so the caller can advance by places*9. Positions
	 * are scaled by 112/16 = 7 into object space; the loop counters already begin at the start.
	 * Example: startx=1 gives 1*7 = 7 for the first cell. Bytes 6-8 are cleared.
	 */
	public static int modPaintQuadObj(byte[] source,byte []newobjinfo,final byte startx,byte starty,byte startz,byte endx,byte endy,byte endz,int position){
    	byte dims = planeroot;
    	
        int x = startx;
		int y = starty;
		int z = startz;
		if(endx>dims)endx = dims;
        if(endy>dims)endy = dims;
        if(endz>dims)endz = dims;
        int places = 0;
        float sizeOfRoot = (float)objectroot/dims;
		while(z<endz){
			while(y<endy){
				while(x<endx){
					source[position] = newobjinfo[0];
					source[position+1] = newobjinfo[1];
					source[position+2] = (byte)(x*sizeOfRoot);
					source[position+3] = (byte)(y*sizeOfRoot);
					source[position+4] = (byte)(z*sizeOfRoot);
					source[position+5] = newobjinfo[5];
					source[position+6] = 0;
					source[position+7] = 0;
					source[position+8] = 0;
					position+=sizedefaultdataobj;
					places++;
					x++;
				}
				x = startx;
				y++;
			}
			x = startx;
			y = starty;
			z++;
		}
		return places;
    }
	
	/**
	 * Walks all 4096 cells in x, y, z order and paints only those inside [s, e) on each axis. Cost
	 * is constant no matter how small the box is.
	 */
	public static void modPaintQuadFullScan(byte []source,byte []blockpack,byte sx,byte sy,byte sz,byte ex,byte ey,byte ez,int position){
		byte dims = planeroot;
		int MAXALL = dims * dims * dims * pmbsize;//total de bytes para encher todo o cubo
		int x = 0;
		int y = 0;
		int z = 0;
		int t = 0;
		while(t<MAXALL){
			if(x>=sx&&x<ex&&y>=sy&&y<ey&&z>=sz&&z<ez){
				int po = position+t;
				source[po] =blockpack[0];source[po+1] =blockpack[1];source[po+2] =blockpack[2];source[po+3] =blockpack[3];
			}
			x++;x= (byte)x;
			if(x==planeroot){//se pegar o maximo do eixo X então somar 1 em Y*0 e somar 1 em z e refazer novo plano se z for tambem máximo, ou seja final do cubo leia códigos de saída onde o dados são editados.
				y++;y=(byte)y;
				if(y==planeroot){
					z++;z=(byte)z;
					x = 0;
					y = 0;
				}else{
					x=0;
				}
			}
			t+=pmbsize;
		}
	}
	
	
	static float helppercent_sfp = 1f/sizeFloatPlanes;
	/**
	 * @param fore eixo superior ou inferior do eixo X
	 */
	public static byte[] modSubfillQuadX(byte [] source,byte [] blockpack,byte lentoprint,boolean fore){//PAINTAR QUADZ FLAT direito
		int x = 0;
		int t = 0;
		while(t<source.length){
			if((fore&&x<=lentoprint)||(!fore&&x>=lentoprint)){
				source[t] =blockpack[0];source[t+1] =blockpack[1];
			}
			x++;x= (byte)x;
			if(x==planeroot){
				x = 0;
			}
			t+=pmbsize;
		}
		return source;
	}
	public static byte[] modSubfillPlaneQuadX(byte [] source,int blockpack,byte lentoprint,boolean fore){
		return modSubfillQuadX(source,Mult.specByte2(blockpack),lentoprint,fore);
	}
	
	/**
	 * Same rule on y inside one 16^3 cube at position. y wraps back to 0 after each z layer, so
	 * every layer is treated the same way.
	 */
	public static void modSubfillQuadY(byte [] source,byte [] blockpack,byte lentoprint,boolean fore,int position){//PAINTAR QUADZ FLAT direito
		byte dims = planeroot;
		int x = 0;
		int y = 0;
		int source_size = position+dims*dims*dims*pmbsize;
		while(position<source_size){
			if((fore&&y<=lentoprint)||(!fore&&y>=lentoprint)){
				source[position] =blockpack[0];source[position+1] =blockpack[1];
			}
			x++;x= (byte)x;
			if(x==planeroot){
				y++;y= (byte)y;
				if(y==dims){
					x = 0;
					y = 0;
					
				}else{
					x=0;
				}
				
			}
			position+=pmbsize;
		}
	}
	public static void modSubfillPlaneQuadY(byte [] source,int blockpack,byte lentoprint,boolean fore,int position){
		modSubfillQuadY(source,Mult.specByte2(blockpack),lentoprint,fore,position);
	}
	
	/**
	 * Starting at row afterY, it steps along y at a fixed x, then moves one layer in z. Every
	 * second cell rolls a number from 0 to 100. Below maxsize/2 it sets inc 16, and below maxsize
	 * it sets inc 84. The value goes into byte 2 of this cell and byte 3 of the next layer, or
	 * byte 3 here and byte 2 of the previous layer. The z checks stop writes from going past the
	 * cube's first and last layers.
	 */
	static void addSaliences(byte[] source, byte afterY, int planepos, byte maxsize){
		byte dims = planeroot;
		
		byte dimsm1 = (byte)(dims-1);
        
		int layersize = dims*dims*pmbsize;
        int source_size = planepos+dims*dims*dims*pmbsize;//16x16x16x4 = TOTAL em Bytes
        
		int rand = 1;
		int position = planepos+afterY*dims*pmbsize;
		byte y = 0;
		byte z = 0;
		// alterna: apenas uma posição a cada duas recebe saliência, começando pela segunda
		boolean b = false;
		int halfmaxsize = (int)(maxsize*0.5f);
		while(position<source_size){
			if(b){
				rand = Mult.getRandom (0, 100);
				if(rand<maxsize){
					if(rand<halfmaxsize){
						if(z<dimsm1){
							source[position+2] = 16;
							source[position+layersize+3] = 16;
						}
						if(z!=0){
							source[position+3] = 16;
							source[position-layersize+2] = 16;
						}
					}else{
						if(z<dimsm1){
							source[position+2] = 84;
							source[position+layersize+3] = 84;
						}
						if(z!=0){
							source[position+3] = 84;
							source[position-layersize+2] = 84;
						}
					}
				}
				b = false;
			}else{
				b = true;
			}
			y++;
			if(y==dims){
					y=0;
					// Moves one layer forward and back to the start row: +layersize - 15*4, and
					// with the -4 below and the +4 after it, a net change of layersize - 15*4.
					position+=layersize-dimsm1*pmbsize;
					z++;
					position-= pmbsize;
			}
			position+=pmbsize;
		}
	}
	
	
	/**
	 * @param lentoprint altura maxima e minima nivel do y a ser desenhado
	 * @param fromy origem em y
	 * @param dirright limite superior das camadas em z a serem desenhadas
	 * @param position base position 0 in left top 512 down in y index
	 */
	public static void modSubfillQuadY_inclinedX_right(byte [] source,byte [] blockpack,byte lentoprint,byte fromy,byte dirright,int position){
		/* top acima y base 0
		 * base abaixo y base 256*/
		byte dims = planeroot;
		int x = 0;
		int y = 0;
		int z = 0;
        int source_size = position+dims*dims*dims*pmbsize;//16x16x16x4 = TOTAL em Bytes
    	
		byte incslidebase = lentoprint;
		while(position<source_size){
			if((x<=lentoprint)&&y>=fromy&&z<dirright){
					if(incslidebase!=0)
						incslidebase--;
					if(x>=incslidebase){
						source[position] =blockpack[0];source[position+1] =blockpack[1];
					}
					// Where an empty (127) cell sits above a filled one, the filled cell's inc
					// bytes are set to 1, marking the slope edge. The y!=0 check keeps
					// position-pmbsize inside the column.
					if(source[position]==(byte)127&&y!=0){
						if(source[position-pmbsize]!=(byte)127){
							if(z<dirright-1){
								source[position-pmbsize+2] =(byte)1;
							}
							if(z!=0){
								source[position-pmbsize+3] =(byte)1;
							}
						}
					}
			}
			y++;y= (byte)y;
			if(y==dims){
				x++;x= (byte)x;
				if(x==dims){
					z++;z= (byte)z;
					x = 0;
					y = 0;
					incslidebase= lentoprint;
				}else{
					y=0;
					incslidebase= lentoprint;
				}
				
			}
			position+=pmbsize;
		}
	}
	/**
	 * Int-id form that covers all layers up to z=14 (dirright = 15).
	 */
	public static void modSubfillQuadY_inclinedX_right(byte [] source,int blockpack,byte lentoprint,byte startzinf,int position){
		modSubfillQuadY_inclinedX_right(source,Mult.specByte2(blockpack),lentoprint,startzinf,(byte)(planeroot-1),position);
	}
	
	/**
	 * @param lentoprint altura maxima e minima nivel do y a ser desenhado
	 * @param startz destacando faixa em z
	 * @param position base position 0 in left top 512 down in y index
	 */
	public static void modSubfillQuadY_inclinedX_left(byte [] source,byte [] blockpack,byte lentoprint,byte startz,int position){
		/* top acima y base 0
		 * base abaixo y base 256*/
		byte dims = planeroot;
		int x = 0;
		int y = 0;
		int source_size = position+dims*dims*dims*pmbsize;
		int incslidebase = 0;
		while(position<source_size){
			if((x<=lentoprint)&&y>=startz){
				if(incslidebase!=lentoprint)
					incslidebase++;incslidebase= (byte)incslidebase;//qnt escada
				if(x>=incslidebase){
					source[position] =blockpack[0];source[position+1] =blockpack[1];
					source[position+2] =(byte)1;source[position+3] =(byte)1;
				}
				if(y!=0&&source[position]==(byte)127){
					if(source[position-pmbsize]!=(byte)127){//line
						source[position-2] =(byte)1;source[position-1] =(byte)1;
					}
				}
			}
			y++;y= (byte)y;
			if(y==planeroot){
				x++;x= (byte)x;
				if(x==dims){
					x = 0;
					y = 0;
				}else{
					y=0;
				}
				incslidebase= 0;
			}
			position+=pmbsize;
		}
	}
	
	/**
	 * Like the right incline, but it fills x<incslide, the side the right incline leaves. It only
	 * writes z<bottomset and never changes inc bytes.
	 */
	public static void modSubfillQuadY_inclinedX_leftbottom(byte [] source,byte [] blockpack,byte lentoprint,byte startzinf,byte bottomset,int position){//PAINTAR QUADZ FLAT direito
		//startzinf destaca plano de cima y e lentoprint destaca em z base 0 z maximo 0
		byte dims = planeroot;
		int x = 0;
		int y = 0;
		int z = 0;
		int source_size = position+dims*dims*dims*pmbsize;
		
		int incslide = lentoprint;
		while(position<source_size){
			if((x<=lentoprint)&&y>=startzinf&&z<bottomset){
				if(incslide!=0)
					incslide--;incslide= (byte)incslide;
				if(x<incslide){
					source[position] =blockpack[0];source[position+1] =blockpack[1];
				}
			}
			y++;y= (byte)y;
			if(y==dims){
				x++;x= (byte)x;
				if(x==dims){
					z++;z= (byte)z;
					x = 0;
					y = 0;
					incslide= lentoprint;
				}else{
					y=0;
					incslide= lentoprint;
				}
				
			}
			position+=pmbsize;
		}
	}
	
	/**
	 * Fills row posY in every z layer across all x. For example, posY=3 starts at 3*16*4 = 192
	 * within each 1024-byte layer.
	 */
	public static byte[] modSubQuadY(byte []source,byte blockpack[],byte posY){
		int position = posY*planeroot*pmbsize;
		for(int dims = 0 ;dims<planeroot;dims++){
			for(int x = 0;x<planeroot;x++){
				int _id = (position + x*pmbsize) + (dims*planeroot*planeroot*pmbsize);
				source[_id] = blockpack[0];
				source[_id+1] = blockpack[1];
				source[_id+2] = blockpack[2];
				source[_id+3] = blockpack[3];
			}
		}
		return source;
	}
	
	/**
	 * Fills like modSubQuadY, but after every gap+1 cells x skips forward by state, leaving gaps.
	 * gapin is never reset between rows, so the pattern carries on from row to row.
	 */
	public static byte[] modSubQuadYOnduled(byte []source,byte blockpack[],byte posY,byte gap,byte state){
		int position = posY*planeroot*pmbsize;
		int gapin = 0;
		for(int dims = 0 ;dims<planeroot;dims++){
			for(int x = 0;x<planeroot;x++){
				int _id = (position + x*pmbsize) + (dims*planeroot*planeroot*pmbsize);
				source[_id] = blockpack[0];
				source[_id+1] = blockpack[1];
				source[_id+2] = blockpack[2];
				source[_id+3] = blockpack[3];
				gapin++;gapin=(byte)gapin;
				if(gapin>gap){
					gapin = 0;
					x+=state;
				}
			}
		}
		return source;
	}
	
	
	/**
	 * Paints the id bytes of cells whose z is <=end when follow is set, or >=end when it is not,
	 * across the whole source from offset 0.
	 */
	public static byte[] modSubfillQuadZ(byte [] source,byte []blockpack,byte end,boolean follow){
		byte dims = planeroot;
		byte x = 0;
		byte y = 0;
		int z = 0;
		
		int t = 0;
		while(t<source.length){
			if((follow&&z<=end)||(!follow&&z>=end)){
				source[t] =blockpack[0];source[t+1] =blockpack[1];
			}
			x++;
			if(x==planeroot){
				y++;
				if(y==dims){
					z++;z= (byte)z;
					x = 0;
					y = 0;
				}else{
					x=0;
				}
				
			}
			t+=pmbsize;
		}
		return source;
	}
	public static byte[] modSubfillPlaneQuadZ(byte [] source,int blockpack,byte end,boolean follow){
		return modSubfillQuadZ(source,Mult.specByte2(blockpack),end,follow);
	}
	
}
