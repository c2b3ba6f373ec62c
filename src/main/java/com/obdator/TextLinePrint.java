/*
 * Draws a block of text as one textured quad with OpenGL ES 2.0. The setters fill public fields.
 * update() builds the string manager with TSM.compileTSM, and updateAndGen() turns the text into a
 * bitmap through LoadTexture, uploads it as a texture and allocates a six-vertex position buffer.
 * When line breaking is off, only a horizontal window of the texture is shown: touch handlers set
 * updateView, and printStructure applies the drag to the texture coordinates just before drawing.
 * A touch release records a point that marking() tests against markrect; a region with id 1 opens
 * the shared two-item menu, whose fade is timed by timePP.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Vector;

/*

   A classe de impressão TextLinePrint concentra as funcionalidades
 necessárias para plotar texto com as suas opções.

   As opções são: tamanho, cor, cor de marcação, ação de marcação, mover,
 quebra de linha, número máximo de linhas a ser mostrado, velocidade,
 travar o toque e background.

   A imagem é feita através de um bitmap, a partir do qual os dados são
 alocados na textura. As opções podem ser definidas pelos métodos de
 configuração ou diretamente nas variáveis, e depois é feito o update.
 Modificando o texto com updateText a mesma instância pode ser reutilizada.
 A classe também gerencia o TSM do texto.

*/
public class TextLinePrint
{
   /**
    * enableButton is 0 with no menu, 1 while the menu is open and 2 while it fades out. updateView
    * is 1 to remap the window during a drag and 2 to commit the drag on release. idt is 99 when
    * idle, 98 after a release inside the bounds, and otherwise holds the pressed pointer id.
    */
   public byte   move,breakline,markcolor,
                 maxlinesconstant,markaction,ismarkaction,
                 enableButton,updateView,idt,withbackground,
                 no_mark_files;
   public String text,IDI;
   public int    color,maxlines,readingFrom;
   public float  sizet,x,y,w,h,texCoordPosX,
                 coordDownX,coordMotionX,
                 upx,upy,sizeBitmapWithoutBreakline;
   /**
    * viewW is the fraction of the texture width that is visible. incmarky is a vertical offset
    * added to the mark rectangles. velocity is derived from vel in updateAndGen and divides every
    * drag offset.
    */
   private float      incmarky,viewW,vel,velocity;
   private int[]      idi,idm,texCoordID;
   /**
    * Holds six (u,v) pairs in the same vertex order as idm. Indices 0, 8 and 10 are the left u and
    * 2, 4 and 6 the right u. Indices 1, 3 and 11 are the v at the bottom edge y, and 5, 7 and 9
    * the v at the top edge.
    */
   private float[]    texCoordData;
   private Time       timePP;
   private byte       upaction;
   private String     textMarked;
   public TLPStringManager tsm;
   public GLRenderer render;
   public Vector<MarkRect> markrect;
   boolean block;

   /**
    * Starts idle (idt 99) with line breaking on, no background and the scroll window at the left
    * edge.
    */
   TextLinePrint(GLRenderer gr)
   {
      render = gr;
      withbackground = 0;
      idt = 99;
      move = 0;
      breakline = 1;
      texCoordPosX = 0f;
      updateView=0;
      block = false;
   }

   public void background(String a)
   {
      IDI           = a;
      withbackground= 1;
   }

   public void text(String m,float sm,int cm,byte mc)
   {
      text = m;
      sizet = sm;
      color = cm;
      markcolor = mc;
   }

   public void limit(float mx,float my,float mw)
   {
      x = mx;
      y = my;
      w = mw;
   }

   public void move(byte mv)
   {
      move = mv;
   }

   public void breakline(boolean enable,int lines,boolean force,int startFrom)
   {
      if(enable)breakline = 1;
      else breakline = 0;
      readingFrom = startFrom;
      maxlines = lines;
      if(force)maxlinesconstant = 1;
      else maxlinesconstant = 0;
   }

   public void velocity(float value)
   {
      vel = value;
   }

   public void block(boolean mr)
   {
      block = mr;
   }

   /**
    * Shares the source's tsm reference and copies only settings. The copy has no texture or
    * buffers until updateAndGen() runs, and closeCopy() on it leaves the shared tsm alone.
    */
   public void copy(TextLinePrint cp)
   {
      tsm = cp.tsm;
      IDI =cp.IDI;withbackground = cp.withbackground;
      text = cp.text;
      sizet = cp.sizet;
      color = cp.color;
      markcolor = cp.markcolor;
      x = cp.x;
      y = cp.y;
      w = cp.w;
      h = cp.h;
      move = cp.move;
      breakline = cp.breakline;
      maxlines = cp.maxlines;
      maxlinesconstant = cp.maxlinesconstant;
      readingFrom = cp.readingFrom;
      velocity = cp.velocity;
      vel = cp.vel;
      block = cp.block;
      sizeBitmapWithoutBreakline = cp.sizeBitmapWithoutBreakline;
   }

   /**
    * Read-and-clear, so each mark hit is reported once.
    */
   public byte getMarkAction()
   {
      byte a = markaction;
      markaction = 0;
      return a;
   }

   public void fast(String msg)
   {
      background("7");
      // -16777216 is the ARGB value of Color.BLACK, and the -1 in the other overload is
      // Color.WHITE.
      text(msg,16f,-16777216,(byte)4);
      limit(render.percentPosX(10f),0f,render.percentSizeW(80f));
      move(render.TEXT_CENTER);
      breakline(false,16,true,0);
      velocity(0.5f);
      block(false);
      update();
   }

   public void fast(String msg,float x,float y,float w)
   {
      text(msg,24f,-1,(byte)4);
      limit(x,y,w);
      move(render.TEXT_MOVE_DOWN);
      breakline(true,5,false,0);
      velocity(0.5f);
      block(false);
      update();
   }

   /**
    * Does not release earlier GL objects, so updateText calls close() before calling this again.
    */
   public void update()
   {
      tsm = TSM.compileTSM(render,this);
      updateAndGen();
   }

   public void updateAndGen()
   {
      beginTexCoord();
      Bitmap bitmap = LoadTexture.textLinePrintAsBitmap(render,this);
      if(breakline == 0)
      {
         // Gives the visible fraction of the bitmap width. Example: GLESScreenW 1, render.width
         // 1000, sizeBitmapWithoutBreakline 4000 and w 1 give 1/(2*4000/1000)*1 = 0.125, so one
         // eighth of the bitmap is shown.
         viewW = (1f/(render.GLESScreenW*2f/render.width*sizeBitmapWithoutBreakline))*w;
         viewMap(0f);
      }
      // Example: vel 0.5 and viewW 0.125 give 6*0.5*0.125 = 0.375. sizeLineMove divides by this,
      // so a smaller result scrolls faster.
      velocity = (6f*(1f-vel)*viewW);
      idi = new int[1];
      GLES20.glGenTextures(1,idi,0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,idi[0]);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
      // The texture keeps its own copy of the pixels after texImage2D, so the bitmap can be freed
      // right away.
      bitmap.recycle();
      // Two triangles covering x..x+w by y..y+h, in the vertex order that texCoordData assumes.
      idm  = Mult.allocateBuffer(new float[]
      {
         x,y,
         x+w,y,
         x+w,y+h,
         x+w,y+h,
         x,y+h,
         x,y
      });
   }

   public void updateText(String content)
   {
      text = content;
      // close() also drops tsm and timePP, which update() then rebuilds.
      close();
      if(breakline == 0)beginTexCoord();
      update();
   }

   /**
    * Crops the quad by a fraction dw from its bottom and a fraction up from its top, in both the
    * texture and the positions, and shifts it by coordY. Example: h 0.5 and dw 0.2 raise the
    * bottom edge by 0.1 and set the bottom v to 0.8.
    */
   public void downup(float dw,float up,float coordY)
   {
      if(dw > 1f)dw = 1f;
      else if(dw < 0f)dw = 0f;
      if(up > 1f)up = 1f;
      else if(up < 0f)up = 0f;
      /*---*/
      GLES20.glDeleteBuffers(1,texCoordID,0);
      texCoordData[1] = 1f-dw;
      texCoordData[3] = 1f-dw;
      texCoordData[11]= 1f-dw;
      texCoordData[5] = up;
      texCoordData[7] = up;
      texCoordData[9] = up;
      texCoordID[0] = Mult.allocateBufferi(texCoordData);
      /*---*/
      float h0 = h/1f*dw;
      float h1 = h/1f*up;
      /*---*/
      GLES20.glDeleteBuffers(1,idm,0);
      idm  = Mult.allocateBuffer(new float[]
      {
         x,y+coordY+h0,
         x+w,y+coordY+h0,
         x+w,y+coordY+h-h1,
         x+w,y+coordY+h-h1,
         x,y+coordY+h-h1,
         x,y+coordY+h0
      });
      /*---*/
   }

   public void incmarky(float y)
   {
      incmarky = y;
   }

   public void print()
   {
      printStructure();
      printMenuButton();
   }

   /**
    * marking() and moving() run first so that the hit test and the texture coordinates buffer are
    * current before the buffers are bound for this frame's draw.
    */
   public void printStructure()
   {
      if(ismarkaction == 1)
      {
         marking();
      }
      if(breakline == 0)moving();
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,idi[0]);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
      GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false,0, 0);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordID[0]);
      GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle,
                                   2, GLES20.GL_FLOAT, false,0, 0);
      // Normals come from a buffer the renderer owns and shares, not from this instance.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
      GLES20.glVertexAttribPointer(render.mNormalHandle,3,GLES20.GL_FLOAT,false,0,0);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,6);
   }

   /**
    * With enableButton 1 it draws the menu and handles a pick. With 2 it keeps drawing the menu
    * until beginPP reports the closing fade, then closes the menu and resets to 0.
    */
   public void printMenuButton()
   {
      if(enableButton > 0)
      {
         if(enableButton == 1)
         {
            render.beginPP(timePP,(byte)0);
            render.mbGlobal.print();
            // Items 0 and 1 follow the order set in openMenu: copy, then open with.
            if(render.mbGlobal.chkUp(0))
            {
               Mult.copyText(render,textMarked);
               enableButton = 2;
               timePP.play();
            }
            else if(render.mbGlobal.chkUp(1))
            {
               TSM.openWindow(render,textMarked,no_mark_files);
               enableButton = 2;
               timePP.play();
            }
            render.endPP();
            return;
         }
         else if(render.beginPP(timePP,(byte)1))
         {
            render.mbGlobal.close();
            enableButton = 0;
         }
         else
         {
            render.mbGlobal.print();
         }
         render.endPP();
      }
   }

   public boolean chkDown()
   {
      return (idt < 90);
   }

   /**
    * One-shot: it consumes a release inside the bounds (98) and returns to idle.
    */
   public boolean chkUp()
   {
      if(idt == 98)
      {
         idt = 99;
         return true;
      }
      else return false;
   }

   /**
    * Resets the coordinates to the whole texture and replaces any earlier buffer.
    */
   private void beginTexCoord()
   {
      texCoordData = new float[]
      {
         0f,1f,
         1f,1f,
         1f,0f,
         1f,0f,
         0f,0f,
         0f,1f
      };
      if(texCoordID != null)GLES20.glDeleteBuffers(1,texCoordID,0);
      texCoordID = new int[1];
      texCoordID[0] = Mult.allocateBufferi(texCoordData);
   }

   /**
    * dt is a temporary offset from texCoordPosX while dragging. At an edge the offset is
    * committed, clamped, and coordDownX moves to the finger so the drag restarts from there.
    * Example: viewW 0.25, texCoordPosX 0.7 and dt 0.1 give max 1.05, so texCoordPosX becomes 0.75
    * and the window runs from 0.75 to 1.
    */
   private void viewMap(float dt)
   {
      float min,max;
      GLES20.glDeleteBuffers(1,texCoordID,0);
      min = texCoordPosX + dt;
      if(min < 0f)
      {
         coordDownX = coordMotionX;
         texCoordPosX = texCoordPosX + dt;
         if(texCoordPosX < 0f)texCoordPosX = 0f;
         min = 0f;
      }
      max = min + viewW;
      if(max > 1f)
      {
         coordDownX = coordMotionX;
         texCoordPosX = texCoordPosX + dt;
         if(texCoordPosX > 1f-viewW)
         {
            texCoordPosX = 1f-viewW;
         }
         max = 1f;
      }
      if(min > 1f-viewW)min = 1f-viewW;
      texCoordData[2] = max;
      texCoordData[4] = max;
      texCoordData[6] = max;
      texCoordData[0] = min;
      texCoordData[8] = min;
      texCoordData[10]= min;
      texCoordID[0] = Mult.allocateBufferi(texCoordData);
   }

   /**
    * Mode 1 only remaps the window. Mode 2, set on release, adds the drag to texCoordPosX and
    * clamps it to [0, 1-viewW].
    */
   private void moving()
   {
      if(updateView == 1)
      {
         viewMap(sizeLineMove());
         updateView = 0;
      }
      else if(updateView == 2)
      {
         texCoordPosX = texCoordPosX + sizeLineMove();
         if(texCoordPosX > 1f-viewW)
         {
            texCoordPosX = 1f-viewW;
         }
         else if(texCoordPosX < 0f)
         {
            texCoordPosX = 0f;
         }
         updateView = 0;
      }
   }

   /**
    * Jumps to the right end; the change shows on the next printStructure.
    */
   public void maxViewW()
   {
      texCoordPosX = (1f-viewW);
      updateView = 1;
   }

   public float motionMarkX()
   {
      float screenW = render.GLESScreenW*2f;
      // This reduces to w. Example: w 1, viewW 0.25 and texCoordPosX 0.5 shift the marks left by
      // 1/0.25*0.5 = 2 screen units.
      float markW = (screenW-(screenW-w));
      return (markW/viewW)*texCoordPosX;
   }

   /**
    * Runs once per release (upaction) and never while a menu is open. The loop does not stop at a
    * hit, so the last matching rectangle wins.
    */
   private void marking()
   {
      if(upaction == 1 && markaction == 0 && enableButton == 0)
      {
         float mpx;
         if(breakline == 0)mpx = motionMarkX();
         else mpx = 0;
         for(int n=0;n<markrect.size();n++)
         {
            if(upx > markrect.get(n).x-mpx && upy > markrect.get(n).y+incmarky
               && upx < markrect.get(n).x+markrect.get(n).w-mpx &&
               upy < markrect.get(n).y+markrect.get(n).h+incmarky)
             {
               markaction = markrect.get(n).id;
               textMarked = markrect.get(n).text;
               // Id 1 opens the menu and is cleared so getMarkAction does not report it. Other ids
               // stay until they are read. timePP is created on the first menu.
               if(markaction == 1)
               {
                  openMenu(upx,upy);
                  markaction = 0;
                  if(timePP == null)timePP = new Time(true);
                  else timePP.play();
               }
             }
         }
         upaction = 0;
      }
   }

   /**
    * Maps the down and current x from [-GLESScreenW, GLESScreenW] to [0,1] and subtracts, so
    * dragging left gives a positive offset. Example: GLESScreenW 1, down 0.5, motion 0.1 give
    * (0.75-0.55)/0.375 ≈ 0.53.
    */
   private float sizeLineMove()
   {
      float u = ((1f/(render.GLESScreenW * 2f) * (coordDownX + render.GLESScreenW)) -
                (1f/(render.GLESScreenW * 2f) * (coordMotionX + render.GLESScreenW)));
      return u/velocity;
   }

   public void ajustEixoY()
   {
      // Needs h already set. TEXT_MOVE_DOWN treats y as the top edge, and TEXT_CENTER centers the
      // quad on 0.
      if(move == render.TEXT_MOVE_DOWN)y=y-h;
      else if(move == render.TEXT_CENTER)y=-(h/2f);
   }

   public boolean onTouchDown(byte id,float x,float y)
   {
      if(block)return false;
      boolean chkdown = false;
      // A new press is taken only when idle or just released (idt 98 or 99).
      if(idt > 97)
      {
         if(x > this.x && y > this.y &&
            x < this.x+this.w && y < this.y+this.h)
         {
            this.idt = id;
            coordDownX = x;
            coordMotionX = x;
            chkdown = true;
         }
      }
      // While the menu is open, the menu's own result decides whether the touch is consumed.
      if(enableButton == 1)
      {
         return render.mbGlobal.onTouchDown(id,x,y);
      }
      return chkdown;
   }

   public void onTouchMotion(byte id, float x, float y)
   {
      if(idt == id && enableButton == 0)
      {
         coordMotionX = x;
         updateView = 1;
      }
   }

   public void onTouchUp(byte id, float x, float y)
   {
      if(idt == id)
      {
         if(x > this.x && y > this.y &&
           x < this.x+this.w && y < this.y+this.h)
         {
            idt = 98;
         }
         else
         {
            idt = 99;
         }
         // The point is stored only when no menu here or in the shared menu is active, so a
         // release that closes a menu is not a mark.
         if(enableButton == 0 && render.mbGlobal.loaded == 0)
         {
            markaction = 0;
            upaction = 1;
            upx = x;
            upy = y;
         }
         if(breakline == 0)
         {
            updateView = 2;
         }
      }
      if(enableButton == 1)
      {
         render.mbGlobal.onTouchUp(id, x, y);
         // A release outside the open menu starts its closing fade.
         if(x < render.mbGlobal.x || x > render.mbGlobal.x+render.mbGlobal.w
            || y < render.mbGlobal.y || y > render.mbGlobal.y+render.mbGlobal.h)
         {
            enableButton = 2;
            timePP.play();
         }
      }
   }

   /**
    * The roll variants are driven by TextLineRoll, which does its own bounds and pointer checks,
    * so these skip the idt test.
    */
   public void rollOnTouchDown(byte id,float x,float y)
   {
      idt = id;
      coordDownX = x;
      coordMotionX = x;
   }

   public boolean rollOnTouchDownButton(byte id,float x,float y)
   {
      if(enableButton == 1)
      {
         return render.mbGlobal.onTouchDown(id,x,y);
      }
      return false;
   }

   public void rollOnTouchMotion(byte id, float x, float y)
   {
      coordMotionX = x;
      updateView = 1;
   }

   public void rollOnTouchUp(byte id,float x,float y)
   {
      if(x > this.x && y > this.y &&
        x < this.x+this.w && y < this.y+this.h)
      {
         idt = 98;
      }
      else
      {
         idt = 99;
      }
      if(enableButton == 0 && render.mbGlobal.loaded == 0)
      {
         upaction = 1;
         upx = x;
         upy = y;
      }
      if(breakline == 0)
      {
         updateView = 2;
      }
   }

   public void rollOnTouchUpButton(byte id,float x,float y)
   {
      if(enableButton == 1)
      {
         render.mbGlobal.onTouchUp(id, x, y);
         if(x < render.mbGlobal.x || x > render.mbGlobal.x+render.mbGlobal.w
            || y < render.mbGlobal.y || y > render.mbGlobal.y+render.mbGlobal.h)
         {
            enableButton = 2;
            timePP.play();
         }
      }
   }

   public void openMenu(float x,float y)
   {
      // mbGlobal is shared by all instances, so any menu already open is closed first.
      render.mbGlobal.close();
      String[] ms = new String[2];
      ms[0] = render.copyText;
      ms[1] = render.openWithText;
      render.openMenuButtonGlobal(ms,Color.BLUE,x,y);
      enableButton = 1;
   }

   /**
    * Frees the GL objects and the mark state but keeps tsm, so copies that share it can be
    * released one at a time.
    */
   public void closeCopy()
   {
      GLES20.glDeleteBuffers(1,texCoordID,0);
      texCoordData = null;
      texCoordID = null;
      if(ismarkaction == 1)
      {
         ismarkaction = 0;
         markrect.clear();
         markrect = null;
         if(enableButton == 1)
         {
            render.mbGlobal.close();
         }
         enableButton = 0;
      }
      if(idi != null)GLES20.glDeleteTextures(1,idi,0);
      if(idm != null)GLES20.glDeleteBuffers(1,idm,0);
      block = false;
      idi = null;
      idm = null;
   }

   public void close()
   {
      // tsm must exist, so close() is valid only after update().
      tsm.close();
      tsm = null;
      timePP = null;
      closeCopy();
   }

   public void maxViewHLastLine(){}

   public void maxViewWLastLine(){}
}
