/*
 * Scrolls long text vertically using TextLinePrint pages. basetlp holds the settings and the
 * string manager, and each page is a copy holding maxlines lines from a later readingFrom, placed
 * h lower. loadArrays() must run before the setters, then update(). print() builds the first four
 * pages one at a time across frames and then scrolls. moving() turns vertical drag into an offset,
 * swaps pages at both ends of the four-page window, and crops each page with downup so that
 * print() draws only pages v0 and v1.
 */
package com.obdator;

import java.util.Vector;

public class TextLineRoll
{
   /**
    * update is 1 during a drag and 2 on release. countWindow is the page index to add next.
    * loading counts frames between page builds.
    */
   byte idt,update,enableButton,loaded;
   float y,h,touchDownY,touchMotionY,coordY,velocity;
   boolean block;
   int max_down_screens,countWindow,v0,v1;
   private final int runCountWindow = 4;
   int loading = 0;
   public GLRenderer render;
   private Vector<TextLinePrint>tlp;
   private TextLinePrint basetlp;

   TextLineRoll(GLRenderer gr)
   {
      render = gr;
   }

   public void loadArrays()
   {
      tlp = new Vector<TextLinePrint>();
      basetlp = new TextLinePrint(render);
      tlp.clear();
      idt = 99;
      touchDownY = 0f;
      touchMotionY = 0f;
      coordY = 0f;
      countWindow = 0;
      block = false;
      loaded = 0;
      loading = 0;
   }

   public void background(String a)
   {
      basetlp.background(a);
   }

   public void text(String m,float s,int c,byte b)
   {
      basetlp.text(m,s,c,b);
   }

   public void limit(float x,float y,float w)
   {
      this.y = y;
      basetlp.limit(x,y,w);
   }

   public void move(byte mv)
   {
      basetlp.move(mv);
   }

   public void breakline(boolean b,int m,boolean mc,int rf)
   {
      basetlp.breakline(b,m,mc,rf);
   }

   public void velocity(float v)
   {
      // The vertical scale uses eight times the value, and the pages get the raw value.
      velocity = 8f*v;
      basetlp.velocity(v);
   }

   public void block(boolean b)
   {
      block = b;
   }

   public void fast(String msg)
   {
      loadArrays();
      background("7");
      text(msg,24f,-16777216,(byte)4);
      limit(render.percentPosX(10f),render.percentPosY(70f),render.percentSizeW(80f));
      move(render.TEXT_MOVE_DOWN);
      breakline(true,10,true,0);
      velocity(0.5f);
      block(false);
      update();
   }

   public void update()
   {
      basetlp.update();
      h = basetlp.h;
      v0 = 0;
      v1 = 1;
      // The int cast rounds down. Example: 25 lines at 10 per page give 2.
      max_down_screens = (int)((float)basetlp.tsm.lines.size()/(float)basetlp.maxlines);
   }

   private void addTLP(int pos,int y_index)
   {
      tlp.add(pos,new TextLinePrint(render));
      tlp.get(pos).copy(basetlp);
      tlp.get(pos).y=y-(h*y_index);
      tlp.get(pos).readingFrom = basetlp.readingFrom+(basetlp.maxlines*y_index);
      tlp.get(pos).updateAndGen();
      int a = 0;
      if(tlp.size() > 1)a = 1;
      tlp.get(pos).coordDownX = tlp.get(a).coordDownX;
      tlp.get(pos).coordMotionX = tlp.get(a).coordMotionX;
      tlp.get(pos).texCoordPosX = tlp.get(a).texCoordPosX;
      tlp.get(pos).idt = tlp.get(a).idt;
      tlp.get(pos).updateView = 1;
      update = 1;
   }

   private void removeTLP(int pos)
   {
      tlp.get(pos).closeCopy();
      tlp.remove(pos);
   }

   public void print()
   {
      if(loaded == 1)
      {
         moving();
         tlp.get(v0).print();
         tlp.get(v1).print();
      }
      else
      {
         // The first page is added on the fourth call, then one every third call, until four pages
         // exist.
         if(loading > 2)
         {
            addTLP(tlp.size(),tlp.size());
            countWindow++;
            if(tlp.size() == runCountWindow)loaded = 1;
            loading = 0;
         }
         render.printUpdateView();
         loading++;
      }
   }

   public void moving()
   {
      if(update == 1)
      {
         // uh is the scroll in pages and ah the same in GL height. Example: GLESScreenH 1,
         // velocity 4 and v 0.5 give uh 1 and ah h, one full page.
         float v = (helpLenMotion()+coordY);
         float uh = (1f/(render.GLESScreenH*2f/velocity))*v;
         float ah = h/(render.GLESScreenH*2f/velocity)*v;
         float tah = h*max_down_screens;
         if(ah > tah)ah=tah;
         else if(ah < 0f)
         {
            coordY = 0f;
            ah=0f;
         }
         /*
         além da coordenada máxima nada é atualizado
         */
         if(v > helpMaxCoordY())
         {
            return;
         }
         // A quarter page of margin keeps pages from being swapped back and forth near the edge.
         float buffer = h/4f;
         if(countWindow-1 != max_down_screens && tlp.get(tlp.size()-1).y+h+ah > y-buffer)
         {
            removeTLP(0);
            addTLP(tlp.size(),countWindow);
            countWindow++;
         }
         else if(countWindow != runCountWindow && tlp.get(0).y+h+ah < y+buffer)
         {
            removeTLP(tlp.size()-1);
            // The pages span countWindow-4 to countWindow-1, so countWindow-5 is the page just
            // before the first one.
            addTLP(0,countWindow-5);
            countWindow--;
         }
         for(int b=0;b<tlp.size();b++)
         {
            // c is the absolute page index of tlp[b]. Example: with uh 1.3, page 1 loses its top
            // 30% and page 2 its bottom 70%, which adds up to one page of visible text.
            int c = countWindow-runCountWindow+b;
            if(tlp.get(b).y+h+ah >= y)
            {
               tlp.get(b).downup(0f,uh-c,ah);
               v0 = b;
            }
            else if(tlp.get(b).y+h+ah >= y-h)
            {
               tlp.get(b).downup((float)c-uh,0f,ah);
               v1 = b;
            }
            else
            {
               tlp.get(b).downup(1f,0f,ah);
            }
         }
      }
      else if(update == 2)
      {
         // On release the drag is committed and clamped, and passed on as incmarky so mark hit
         // tests follow the scroll.
         coordY += helpLenMotion();
         float ah = coordY;
         float tah = helpMaxCoordY();
         if(ah > tah)coordY=tah;
         else if(ah < 0f)coordY=0f;
         for(int b=0;b<tlp.size();b++)
         {
            tlp.get(b).incmarky(coordY);
         }
      }
      update = 0;
   }

   private float helpLenMotion()
   {
      return (touchMotionY + render.GLESScreenH) - (touchDownY + render.GLESScreenH);
   }

   private float helpMaxCoordY()
   {
      // The drag length that scrolls max_down_screens pages, the inverse of the uh formula.
      return render.GLESScreenH*2f/velocity*max_down_screens;
   }

   private byte helpChkButton()
   {
      for(int n=0;n<tlp.size();n++)
      {
         if(tlp.get(n).enableButton == 1)
         {
            return 1;
         }
      }
      return 0;
   }

   public boolean onTouchDown(byte id, float x, float y)
   {
      if(block)return false;
      if(idt == 99 && x > basetlp.x && x < basetlp.x+basetlp.w &&
         y > basetlp.y && y < basetlp.y+h)
      {
         // With a page menu open, the touch is claimed but does not start a scroll.
         enableButton = helpChkButton();
         if(enableButton == 0)
         {
            for(int n=0;n<tlp.size();n++)
            {
               tlp.get(n).rollOnTouchDown(id,x,y);
            }
            touchDownY = y;
            touchMotionY = y;
            update = 1;
            idt = id;
         }
         return true;
      }
      else
      {
         for(int n=0;n<tlp.size();n++)
         {
            if(tlp.get(n).rollOnTouchDownButton(id,x,y))
            {
               return true;
            }
         }
      }
      return false;
   }

   public void onTouchMotion(byte id,float x,float y)
   {
      if(idt == id && enableButton == 0)
      {
         for(int n=0;n<tlp.size();n++)
         {
            tlp.get(n).rollOnTouchMotion(id,x,y);
         }
         touchMotionY = y;
         update = 1;
      }
   }

   public void onTouchUp(byte id, float x, float y)
   {
      if(idt == id)
      {
         for(int n=0;n<tlp.size();n++)
         {
            tlp.get(n).rollOnTouchUp(id,x,y);
         }
         update = 2;
         idt = 99;
      }
      for(int n=0;n<tlp.size();n++)
      {
         tlp.get(n).rollOnTouchUpButton(id,x,y);
      }
   }

   public void close()
   {
      for(int n=0;n<tlp.size();n++)
      {
         tlp.get(n).closeCopy();
      }
      tlp.clear();
      tlp = null;
      basetlp.close();
      basetlp = null;
   }

   public byte getMarkAction()
   {
      return 0;
   }
}
