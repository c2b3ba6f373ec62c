/*
 * Builds, draws and routes touches for a grid of Button objects laid out from an origin in cells
 * of w by h. A create method makes the array and each button's GL resources through Button.update,
 * so it must run before any print, touch or chk call, and calling it again closes the old set
 * first. Drawing and touch handling meet in the block flag: print and printNormal set it for each
 * button, and a blocked button ignores touch down.
 */
package com.obdator;

public class BoxButton {
	public Button[] button;
	public byte loaded;
	int[] duid;
	public float x,y,w,h;
	
	public void create(GLRenderer graphics,String[] nome,float x,float y,float w,float h,int buttonsPerRow){
		if(button != null)close();
		
		button = new Button[nome.length];
		byte a = 0,b = 0;
		
		for(int i = 0;i < nome.length;i++){
			button[i] = new Button(graphics);
			button[i].background(nome[i]);
			
			// Fills rows left to right, buttonsPerRow buttons per row; with 3 per row, index 4
			// lands at column 1, row 1 (x + w, y + h).
			button[i].limit((a*w)+x,(b*h)+y, w, h);
			button[i].update();
			
			a++;
			if(a == buttonsPerRow){
				a = 0;
				b++;
			}
		}
		loaded = 1;
	}
	
	/**
	 * Like create, but the background comes from ID and nome supplies a label drawn below the
	 * image; a nome entry of "0" leaves that button without text. When nome is given, it needs at
	 * least ID.length entries.
	 */
	public void create(GLRenderer graphics,String[] ID,String[] nome,float x,float y,float w,float h,int buttonsPerRow){
		if(button != null)close();
		
		button = new Button[ID.length];
		byte a = 0,b = 0;
		
		for(int i = 0;i < ID.length;i++){
			button[i] = new Button(graphics);
			button[i].background(ID[i]);
			if(nome != null && !nome[i].equals("0")) button[i].text(nome[i], -1, 16f);
			button[i].textInDown = true;
			button[i].limit((a*w)+x,(b*h)+y, w, h);
			button[i].update();
			
			a++;
			if(a == buttonsPerRow){
				a = 0;
				b++;
			}
		}
		loaded = 1;
	}

	public void create_i(GLRenderer graphics,String[] nome,float x,float y,float w,float h,int buttonsPerRow){
		if(button != null)close();
		
		button = new Button[nome.length];
		byte a = 0,b = 0;
		
		for(int i = 0;i < nome.length;i++){
			button[i] = new Button(graphics);
			button[i].background(nome[i]);
			
			// Rows grow downward from y: with 3 per row, index 4 sits at (x + w, y - h).
			button[i].limit((a*w)+x,y-(b*h), w, h);
			button[i].update();
			
			a++;
			if(a == buttonsPerRow){
				a = 0;
				b++;
			}
		}
		loaded = 1;
	}
	
	public void print(int[] block){
		boolean blocked = false;
		
		for(int i = 0;i < button.length;i++){
			blocked = false;
			if(block != null){
				for(int a = 0;a < block.length;a++){
					if(i == block[a]){
						blocked = true;
						break;
					}
				}
			}
			
			// Buttons whose background is "103" or "104" are always treated as blocked here,
			// unlike in printNormal.
			if(button[i].IDI.equals("103") || button[i].IDI.equals("104"))blocked = true;
			
			if(blocked == false){
				button[i].block = 0;
				button[i].print();
			}else{
				button[i].block = 1;
			}
		}
	}
	
	public void printNormal(int[] block){
		boolean print = false;
		for(int i = 0;i < button.length;i++){
			print = true;
			if(block != null){
				for(int a = 0;a < block.length;a++){
					if(i == block[a]){
						print = false;
						break;
					}
				}
			}
			if(print){
				button[i].block = 0;
				button[i].print();
			}else{
				button[i].block = 1;
			}
		}
	}
	
	public boolean chkDown(int i){
		if(button[i] != null){
			return button[i].chkDown();
		}else{
			return false;
		}
	}
	
	public boolean chkUp(int i){
		if(button[i] != null){
			return button[i].chkUp();
		}else{
			return false;
		}
	}
	
	public void block(int b){
		for(int i = 0;i < button.length; i++){
			button[i].block = (byte)b;
		}
	}
	
	public boolean onTouchDown(byte id, float _x, float _y) {
		for(int i = 0;i < button.length; i++){
			// Stops at the first button that takes the press, so overlapping buttons never both
			// start a press.
			if(button[i].onTouchDown(id, _x, _y) == true){
				return true;
			}
		}
		return false;
	}
	
	public void onTouchUp(byte id,float _x,float _y){
		for(int i = 0;i < button.length; i++){
			button[i].onTouchUp(id, _x , _y);
		}
	}
	
	
	public void close(){
		if(button != null){
			for(int i = 0;i < button.length;i++){
				button[i].close();
				button[i] = null;
			}
		}
		button = null;
		loaded = 0;
		duid = null;
	}
}
