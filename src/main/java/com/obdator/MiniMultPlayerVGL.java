/*
 * Shows a floating preview of camera frames drawn by GLCamPerFrame, with a loading image until the
 * object at objEndLoading reports loaded. create builds the menu, plus a frame-rate menu and label
 * used only in fullscreen. print runs every frame to draw and handle button results, while the
 * onTouch methods update drag state. moving (0 idle, 1 dragging, 2 released) and mode (0 windowed,
 * 1 fullscreen) are shared between the touch callbacks and print, and imBackground moves the
 * camera view, image and tap area together. With justFullscreen it opens fullscreen at once and
 * offers only close.
 */
package com.obdator;

public class MiniMultPlayerVGL{
	public byte close;//0 no, 1 desde el mismo, 2 desde fuera
	private float movingx;
	private float movingy;
	private byte moving;
	private byte mode;
	private Text textFPS;
	private MenuButton mbFPS;
	public GLCamPerFrame glcpf;
	/**
	 * Index into render.objlist; print shows the loading image until that object's isLoaded
	 * returns 1.
	 */
	private int objEndLoading;
	private byte imLoaded;
	public byte justFullscreen;
	private float lastx;
	private float lasty;
	private byte downing;
	private Time timeUpdate;
	private Time timePP;
	private boolean hide;
	private Image im;
	private EmptyButton eb;
	private GLRenderer render;
	private MenuButton mbConf;
	private float bw;
	private float bh;
	MiniMultPlayerVGL(GLRenderer render){
		this.render=render;
		bw=render.percentSizeW(8f);
		bh=render.percentSizeH(8f);
		hide=false;
		timePP=new Time(true);
	}
	public void create(int objEndLoading, byte justFullscreen, float x, float y){
		this.justFullscreen=justFullscreen;
		this.objEndLoading=objEndLoading;
		//creamos el glcpf
		glcpf=new GLCamPerFrame(render);
		//creamos botones
		mbConf=new MenuButton();
		// The menu sits at the anchor y itself, so prepareFullscreen stores mbConf.y unchanged.
		mbConf.create(render,new String[]{render.mmpMoveText,render.mmpCloseText},render.mmpColorText,x,y,bw,bh,render.BUTTON_MOVE_UP);
		mbFPS=new MenuButton();
		mbFPS.create(render,new String[]{render.mmpVGLIncrementText,render.mmpVGLDecrementText},render.mmpColorText,render.percentPosX(2f),render.percentPosY(98f)-bh,bw,bh,render.BUTTON_MOVE_DOWN);
		textFPS=new Text(render);
		textFPS.size(24f);
		textFPS.color(0xFF000064);
		// The label sits right of the frame-rate menu, with a gap of a fifth of a button width.
		textFPS.position(mbFPS.x+bw+(bw*.2f),mbFPS.y,0);
		updateTextFPS();
		//creamos imagen neutra
		im=new Image(render);
		im.setTexture(render.backgroundMMPLoading);//neutra
		//creamos el time
		timeUpdate=new Time(true);
		//controlador de entradas
		eb=new EmptyButton();
		//ajustamos background
		imBackground();
		if(this.justFullscreen==1){
			prepareFullscreen();
		}
	}
	public void print(){
		if(hide){return;}
		if(render.beginPP(timePP,close)){
			close=2;
		}
		// Saved so it can be restored after drawing; once frames show, it is read again after
		// glcpf.print and forced to 0 for the controls.
		byte rtd=(byte)render.off_textures_2d;
		if(imLoaded==0){
			im.print();
			if(render.objlist.get(objEndLoading).isLoaded()==1){
				imLoaded=1;
			}
		}
		else{
			//imprime video
			glcpf.print(render.cep.rbo());
			rtd=(byte)render.off_textures_2d;
			render.off_textures_2d=0;
			//segun modo, print
			if(mode==1){
				//imprimimos el boton fps en pantalla completa
				glcpf.frame=2;
				if(justFullscreen==0){
					mbFPS.print();
					textFPS.print();
				}
				// Entry 0 lowers mframevideo to no less than 1 and entry 1 raises it to no more
				// than 20; the label shows 21 minus it, so 1 shows 20x and 20 shows 1x.
				if(mbFPS.chkUp(0) && justFullscreen==0 && render.mmp.mframevideo>1){
					render.mmp.mframevideo--;
					updateTextFPS();
				}
				if(mbFPS.chkUp(1) && justFullscreen==0 && render.mmp.mframevideo<20){
					render.mmp.mframevideo++;
					updateTextFPS();
				}
			}
		}
		//elegimos que imprimir
		if(moving==0){
			mbConf.print();
		}
		else{
			moving();
		}
		// Restores the 2D texture setting taken above.
		render.off_textures_2d=rtd;
		//interaccion
		if(mbConf.chkDown(0) && moving==0 && mode==0){
			moving=1;
		}
		else{
			// In fullscreen, entry 0 is minimize, or close when the justFullscreen menu has no
			// minimize entry.
			if(mbConf.chkUp(0) && moving==0 && mode==1){
				if(justFullscreen==0){
					exitFullscreen();
				}
				else{
					close=1;
					timePP.play();//evitamos el backreturn
				}
			}
			else{
				if(moving==2){
					moved();
				}
				else if(justFullscreen==0 && mbConf.chkUp(1)){
					close=1;
					timePP.play();//evitamos el backreturn
				}
				else if(eb.chkUp()){
					prepareFullscreen();
				}
			}
		}
		render.endPP();
	}
	public void defUpdate(){
		glcpf.frame=2;
	}
	private void updateTextFPS(){
		// For example, mframevideo 5 gives the prefix text followed by 16x.
		textFPS.text(render.updateMiniaturaVGLText+String.valueOf(21-render.mmp.mframevideo)+"x");
		textFPS.update();
	}
	private void prepareFullscreen(){
		mode=1;
		lastx=mbConf.x;
		lasty=mbConf.y;
		updatePosButtonsFullscreen();
		imBackgroundFullscreen();
		render.hidemmps(true);
	}
	private void exitFullscreen(){
		mode=0;
		movingx=lastx;
		movingy=lasty;
		moved();
		render.hidemmps(false);
	}
	private void imBackground(){
		// The camera view, loading image and tap area share the area two button widths left of the
		// menu and two heights tall.
		glcpf.view(mbConf.x-(bw*2f),mbConf.y,bw*2,bh*2);
		im.setLimits(mbConf.x-(bw*2f),mbConf.y,bw*2,bh*2);
		eb.limit(mbConf.x-(bw*2f),mbConf.y,bw*2,bh*2);
	}
	private void imBackgroundFullscreen(){
		glcpf.view(render.percentPosX(0),render.percentPosY(0),render.percentSizeW(100)-bw,render.percentSizeH(100));
		im.setLimits(render.percentPosX(0),render.percentPosY(0),render.percentSizeW(100)-bw,render.percentSizeH(100));
		eb.limit(0,0,0,0);
	}
	private void moving(){
		// While dragging, the loading image or the camera view follows movingx/movingy at most
		// once per 80 timer units; the menu is not drawn meanwhile.
		if(timeUpdate.get()>80){
			if(imLoaded==0){
				im.setLimits(movingx-(bw*2f),movingy,bw*2,bh*2);
			}
			else{
				glcpf.view(movingx-(bw*2f),movingy,bw*2,bh*2);
			}
			timeUpdate.play();
		}
	}
	private void moved(){
		moving=0;
		updatePosButtons(movingx,movingy);
		imBackground();
	}
	private void updatePosButtons(float x, float y){
		mbConf.close();
		mbConf.create(render,new String[]{render.mmpMoveText,render.mmpCloseText},render.mmpColorText,x,y,bw,bh,render.BUTTON_MOVE_UP);
	}
	private void updatePosButtonsFullscreen(){
		mbConf.close();
		if(justFullscreen==0){
			// y is -bh for both fullscreen menus, whatever their entry count.
			mbConf.create(render,new String[]{render.mmpMinimizeText,render.mmpCloseText},render.mmpColorText,render.percentPosX(100)-bw,-bh,bw,bh,render.BUTTON_MOVE_UP);
		}
		else{
			mbConf.create(render,new String[]{render.mmpCloseText},render.mmpColorText,render.percentPosX(100)-bw,-bh,bw,bh,render.BUTTON_MOVE_UP);
		}
	}
	public boolean onTouchDown(byte id, float x, float y){
		if(hide || close!=0){return false;}
		if(moving==0){
			if(mbConf.onTouchDown(id, x, y)){
				downing=1;
			}
			// The frame-rate menu takes touches only in fullscreen, where print draws it.
			if(mode==1 && mbFPS.onTouchDown(id, x, y)){
				downing=1;
			}
			if(eb.onTouchDown(id, x, y)){
				downing=1;
			}
		}
		// The touch point is kept as a drag start only strictly inside the same margins used while
		// moving.
		if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw){
			movingx=x;
		}
		if(y>render.GLESScreenY+bh && y<render.GLESScreenH-(bh*2f)){
			movingy=y;
		}
		return blockNextsTouch();
	}
	public void onTouchMotion(byte id, float x, float y){
		// Only an active drag tracks motion; there is no seek bar to feed.
		if(moving==1){
			if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw){
				movingx=x;
			}
			if(y>render.GLESScreenY+bh && y<render.GLESScreenH-(bh*2f)){
				movingy=y;
			}
		}
	}
	public void onTouchUp(byte id, float x, float y){
		if(moving==1){
			moving=2;
		}
		mbConf.onTouchUp(id, x, y);
		mbFPS.onTouchUp(id, x, y);
		eb.onTouchUp(id, x, y);
		downing=0;
	}
	public boolean blockNextsTouch(){
		return mode==1 || downing==1;
	}
	public void hidemmp(boolean hide){
		if(mode==0){
			this.hide=hide;
			timePP.play();//evitamos el backreturn
			// Hiding also calls disableFrame on glcpf; in fullscreen the whole call is ignored.
			glcpf.disableFrame();
		}
	}
	public void close(){
		// im, mbConf and mbFPS are checked for null before closing; glcpf is closed without a
		// check.
		if(im!=null){
			im.close();
		}
		im=null;
		glcpf.close();
		glcpf=null;
		if(mbConf!=null){
			mbConf.close();
		}
		mbConf=null;
		timeUpdate=null;
		if(mbFPS!=null){
			mbFPS.close();
			// textFPS is closed only together with mbFPS.
			textFPS.close();
		}
		mbFPS=null;
		textFPS=null;
		hide=false;
		// Shows the other players again if fullscreen had hidden them.
		if(mode==1){
			render.hidemmps(false);
		}
		mode=0;
		timePP=null;
	}
}
