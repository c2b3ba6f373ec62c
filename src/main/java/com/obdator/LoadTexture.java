/*
 * Builds OpenGL ES 2.0 textures and Android bitmaps from image data read through the renderer's
 * shared imagepath loader, and paints text and button images with Canvas and Paint. Each decode
 * follows the same steps: imagepath.load fills imagepath.bm, BitmapFactory decodes bm.data with
 * renderer.imageOptions, then bm is wiped, so a load must be decoded before the next load starts.
 * The texture makers generate a handle, bind it to GL_TEXTURE_2D, set filters, upload with
 * GLUtils.texImage2D and recycle the bitmap; they need a current GL context and leave the new
 * texture bound. The atlas code tiles square cells into one bitmap and can pad each cell with
 * copies of its edge pixels. The text and button painters convert between pixels and GL units
 * using renderer width/height and GLESScreenW/H, and write the resulting heights back into the
 * objects passed in.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Static helpers only; no state is kept here, it all lives in the renderer or in the objects
 * passed in.
 */
public class LoadTexture {

	/**
	 * Copies the top-left 32x32 region of /sdcard/Dd.png over the top-left 32x32 of each numbered
	 * image 138 to 161, then writes each result back under its original path.
	 */
	public static void test(GLRenderer renderer) {
		// Canvas only accepts a mutable bitmap, so decoding must be mutable before bitmap2 is
		// wrapped below.
		renderer.imageOptions.inMutable=true;
	    byte[] data = renderer.fm.readDirect("/sdcard/Dd.png");
	    Bitmap bitmap1 = BitmapFactory.decodeByteArray(data, 0, data.length, renderer.imageOptions);
	    for(int i=138;i<162;i++){
	    	String imageadress = "/sdcard/.data/image/"+i+".png";
	        data = renderer.fm.readDirect(imageadress);
	        Bitmap bitmap2 = BitmapFactory.decodeByteArray(data, 0, data.length, renderer.imageOptions);
	        // The pixels are already decoded in memory, so the file can be removed before
	        // saveBitmap writes the stamped version under the same name.
	        renderer.fm.deleteDirect(imageadress);
	        Rect src1 = new Rect(0, 0 , 32 , 32);
	        Rect src2 = new Rect(0, 0 , 32 , 32);
	        Canvas cv = new Canvas(bitmap2);
	    	cv.drawBitmap(bitmap1, src1, src2, null);
	    	MultApp.saveBitmap(bitmap2, imageadress);
	    }
	    // Restored so later decodes through the shared options are immutable again.
	    renderer.imageOptions.inMutable=false;
	}
	
	/**
	 * Decodes one file into a texture with linear min and mag filters and no mipmaps; wrap modes
	 * keep their GL defaults. Returns the handle, which stays bound.
	 */
	public static int load(GLRenderer renderer, String filepath) {

		int[] textureHandle = new int[1];

		// Writes one new texture name into textureHandle[0].
		GLES20.glGenTextures(1, textureHandle, 0);
		
		renderer.imagepath.load((byte)0,filepath);
		Bitmap bitmap = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		// The decoded bitmap holds its own pixels, so the shared buffer can be cleared now.
		renderer.imagepath.bm.wipe();
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
	
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		
		// Uploads level 0 with the format taken from the bitmap; GL keeps its own copy, which is
		// why the bitmap can be recycled right after.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	
		bitmap.recycle();

		return textureHandle[0];
	}
	
	/**
	 * Decodes a base image, draws each images[j] into it, then uploads the composite. aw holds
	 * four fractions per image: left, top, width, height, relative to the base size, so it needs
	 * at least 4*images.length entries. Example: base 512x256 with 0.5, 0.25, 0.25, 0.5 gives
	 * destination left 256, top 64, right 384, bottom 192.
	 */
	public static int load(GLRenderer renderer, String filepath, String[] images, float[] aw) {

		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		renderer.imagepath.load((byte)0,filepath);
		
		// The base must be mutable because a Canvas draws into it.
		renderer.imageOptions.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		// Switched back at once so the overlays decoded in the loop come out immutable; they are
		// only read as draw sources.
		renderer.imageOptions.inMutable = false;
		// Wiped before the loop because loadBitmap refills this same buffer.
		renderer.imagepath.bm.wipe();
		Bitmap image = null;
		// Both rects are reused on every iteration instead of allocated per image.
		Rect src1 = new Rect(0, 0 , 0 , 0);
		Rect src2 = new Rect(0, 0 , 0 , 0);
		Canvas cv = new Canvas(bitmap);
		for(int j=0;j<images.length;j++){
			int position=j*4;
			image = loadBitmap(renderer, images[j]);
			// The whole overlay is the source and is scaled to fit the destination rect.
			src1.left = 0; src1.top = 0; src1.right = image.getWidth(); src1.bottom = image.getHeight();
			// Each int cast truncates toward zero, and the truncated width and height are added to
			// the truncated left and top.
			src2.left = (int) (bitmap.getWidth()*aw[position+0]); src2.top = (int) (bitmap.getHeight()*aw[position+1]); src2.right = src2.left+(int) (bitmap.getWidth()*aw[position+2]); src2.bottom = src2.top+(int) (bitmap.getHeight()*aw[position+3]);
			cv.drawBitmap(image, src1, src2, null);
			// Freed straight after drawing; the base bitmap now holds its pixels.
			image.recycle();
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
	
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	
		bitmap.recycle();

		return textureHandle[0];
	}
	
	/**
	 * Decodes the file at filepath through the shared loader and returns it; the caller owns the
	 * bitmap and must recycle it.
	 */
	public static Bitmap loadBitmap(GLRenderer renderer, String filepath) {
		renderer.imagepath.load((byte)0,filepath);
		Bitmap bitmap = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		renderer.imagepath.bm.wipe();
		
		return bitmap;
	}
		
	/**
	 * Same as the path overload, but selects the image by integer id through imagepath.load(int).
	 */
	public static Bitmap loadBitmap(GLRenderer renderer, int image) {
		renderer.imagepath.load(image);
		Bitmap bitmap = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		renderer.imagepath.bm.wipe();
		
		return bitmap;
	}
	
	/**
	 * Uploads a bitmap with a mipmap chain and edge clamping on both axes, then recycles it.
	 */
	public static int genBitmap(GLRenderer renderer, Bitmap bitmap) {
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		// A mipmapped min filter leaves the texture incomplete unless the levels exist, which
		// glGenerateMipmap below supplies from level 0.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		// Clamping stops samples at the edges from wrapping around to the opposite side of the
		// image.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		bitmap.recycle();
		
		return textureHandle[0];
	}
	
	/**
	 * Same as genBitmap but leaves both wrap modes at the GL default of repeat.
	 */
	public static int genBitmap2(GLRenderer renderer, Bitmap bitmap) {
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		bitmap.recycle();
		return textureHandle[0];
	}
	
	/**
	 * Uploads bitmap[i] as mip level i, so the caller supplies the whole chain, each level half
	 * the size of the one before. Only the T wrap is clamped; S keeps its default. With recycle
	 * true the caller's array entries are freed and set to null.
	 */
	public static int genBitmap(GLRenderer renderer, Bitmap[] bitmap, boolean recycle) {
		int[] textureHandle = new int[1];

		GLES20.glGenTextures(1, textureHandle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		
		for(int i=0;i<bitmap.length;i++){
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, i, bitmap[i], 0);
			if(recycle) bitmap[i].recycle();
			if(recycle) bitmap[i] = null;
		}

		// Checked once after all uploads; glGetError returns the oldest recorded error flag, which
		// may come from an earlier call, and a nonzero code is printed through Mult.print.
		int error=GLES20.glGetError();
		if (error != 0) Mult.print(renderer,renderer.context,String.valueOf(error));
		
		return textureHandle[0];
	}
	
	/**
	 * Packs the given images into a grid of aw-by-aw cells, rowsOrColumns per row, with a
	 * spaceAtlasTexture gutter inside each cell, and returns a mipmapped texture. Example: 5
	 * images, aw 64, rowsOrColumns 4 gives w 256 and h ((5-1)/4)*64+64 = 128; 3 images give w 192
	 * and h 64.
	 */
	public static int atlasTexture(GLRenderer renderer, int[] imagepaths, int aw, int rowsOrColumns, int spaceAtlasTexture) {
		
		Bitmap[] bitmap = new Bitmap[imagepaths.length];
		
		for(int i=0;i<imagepaths.length;i++){
			// These bitmaps come from renderer.imagelist, not the shared loader, and are not
			// recycled here; getFastbitmap_wipelimits is called after the atlas is drawn.
			bitmap[i] = renderer.imagelist.getFastbitmap(imagepaths[i]);
		}
		
		int w, h;
		w = imagepaths.length*aw;
		// Past one full row the width is capped at one row of cells.
		if(imagepaths.length>rowsOrColumns)w = rowsOrColumns*aw;
		// Integer division counts the full rows before the last one. An empty array gives w 0,
		// which Bitmap.createBitmap rejects.
		h = ((imagepaths.length-1)/rowsOrColumns)*aw+aw;
		
		Bitmap atlasTexture;
		atlasTexture = createAtlas(bitmap, w, h, aw, rowsOrColumns, spaceAtlasTexture);
		renderer.imagelist.getFastbitmap_wipelimits();
		// genBitmap recycles the atlas bitmap after uploading it.
		return genBitmap(renderer, atlasTexture);
	}
	
	/**
	 * Same grid layout with no gutters. It decodes by id through loadBitmap, so it owns those
	 * bitmaps and recycles them, and uploads through genBitmap2, whose wrap stays at repeat.
	 */
	public static int atlasTexture_notusing(GLRenderer renderer, int[] imagepaths, int aw, int rowsOrColumns) {
		
		Bitmap[] bitmap = new Bitmap[imagepaths.length];
		
		for(int i=0;i<imagepaths.length;i++){
			bitmap[i] = loadBitmap(renderer, imagepaths[i]);
		}

		int w, h;
		w = imagepaths.length*aw;
		if(imagepaths.length>rowsOrColumns)w = rowsOrColumns*aw;
		h = ((imagepaths.length-1)/rowsOrColumns)*aw+aw;
		
		Bitmap atlasTexture;
		atlasTexture = createAtlas(bitmap, w, h, aw, rowsOrColumns);
		for(int i=0;i<bitmap.length;i++){
			bitmap[i].recycle();
			bitmap[i] = null;
		}
		return genBitmap2(renderer, atlasTexture);
	}
	
	/**
	 * Draws each bitmap scaled into its cell, inset by spaceAtlasTexture on every side. A cursor
	 * steps right by aw and returns to column 0 on the next row once it reaches aw*rowsOrColumns.
	 * The four border passes then fill each gutter with the cell's outermost pixels, so filtering
	 * near a cell edge picks up matching colors.
	 */
	private static Bitmap createAtlas(Bitmap[] itensBitmap, int w, int h,
			int aw, int rowsOrColumns, int spaceAtlasTexture) {
		
		Bitmap composedBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		
		Rect src1 = new Rect(0, 0 , 0 , 0);
		Rect src2 = new Rect(0, 0 , 0 , 0);
		Canvas cv = new Canvas(composedBitmap);
		int ax2 = 0;
		int ay2 = 0;
		int bx2 = 0;
		int by2 = 0;
		for(int i=0;i<itensBitmap.length;i++){
			src1.left = 0; src1.top = 0; src1.right = itensBitmap[i].getWidth(); src1.bottom = itensBitmap[i].getHeight();
			// Example with aw 64 and space 2: cell 0 goes to (2,2)-(62,62), cell 1 to
			// (66,2)-(126,62), and bx2/by2 hold the cell's outer edge at 64.
			src2.left = ax2+spaceAtlasTexture; src2.top = ay2+spaceAtlasTexture; bx2 = ax2+aw; src2.right = bx2-spaceAtlasTexture; by2 = ay2+aw; src2.bottom = by2-spaceAtlasTexture;
			cv.drawBitmap(itensBitmap[i], src1, src2, null);
			ax2=bx2;
			// The equality test works because ax2 starts at 0 and grows by exactly aw each time.
			if(ax2==aw*rowsOrColumns){
				ax2 = 0;
				ay2 = by2;
			}
		}
		// Top and bottom run first across the full width, then left and right across the full
		// height; the side passes copy columns that already include the extended rows, so the
		// corner gutters get filled as well.
		applyTopBorda(cv, composedBitmap, src1, src2, spaceAtlasTexture, aw);
		applyBottomBorda(cv, composedBitmap, src1, src2, spaceAtlasTexture, aw);
		applyLeftBorda(cv, composedBitmap, src1, src2, spaceAtlasTexture, aw);
		applyRightBorda(cv, composedBitmap, src1, src2, spaceAtlasTexture, aw);
		return composedBitmap;
	}
	
	/**
	 * Tiles the cells edge to edge with no gutter and no border passes.
	 */
	private static Bitmap createAtlas(Bitmap[] itensBitmap, int w, int h,
			int aw, int rowsOrColumns) {
		
		Bitmap composedBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		
		Rect src1 = new Rect(0, 0 , 0 , 0);
		Rect src2 = new Rect(0, 0 , 0 , 0);
		Canvas cv = new Canvas(composedBitmap);
		int ax2 = 0;
		int ay2 = 0;
		int bx2 = 0;
		int by2 = 0;
		for(int i=0;i<itensBitmap.length;i++){
			src1.left = 0; src1.top = 0; src1.right = itensBitmap[i].getWidth(); src1.bottom = itensBitmap[i].getHeight();
			src2.left = ax2; src2.top = ay2; bx2 = ax2+aw; src2.right = bx2; by2 = ay2+aw; src2.bottom = by2;
			cv.drawBitmap(itensBitmap[i], src1, src2, null);
			ax2=bx2;
			if(ax2==aw*rowsOrColumns){
				ax2 = 0;
				ay2 = by2;
			}
		}
		return composedBitmap;
	}
	
	/**
	 * For each cell row, stretches the first image row at y = space + i*aw over the space rows
	 * above it, across the full width. Example with aw 64 and space 2: row 2 fills rows 0-1 and
	 * row 66 fills rows 64-65. With space 0 the destination has zero height, so nothing is drawn.
	 */
	private static void applyTopBorda(Canvas cv, Bitmap composedBitmap,
			Rect src1, Rect src2, int spaceAtlasTexture, int aw) {
		int ay2 = spaceAtlasTexture;
		for(int i=0;i<composedBitmap.getHeight()/aw;i++){
			src1.left = 0; src1.top = ay2; src1.right = composedBitmap.getWidth(); src1.bottom = ay2+1;
			src2.left = 0; src2.top = ay2-spaceAtlasTexture; src2.right = composedBitmap.getWidth(); src2.bottom = ay2;
			cv.drawBitmap(composedBitmap, src1, src2, null);
			ay2+=aw;
		}
	}
	
	/**
	 * Stretches the last image row of each cell row downward. Example with aw 64 and space 2: row
	 * 61 fills rows 62-63 and row 125 fills rows 126-127.
	 */
	private static void applyBottomBorda(Canvas cv, Bitmap composedBitmap,
			Rect src1, Rect src2, int spaceAtlasTexture, int aw) {
		int by2 = aw-spaceAtlasTexture;
		for(int i=0;i<composedBitmap.getHeight()/aw;i++){
			src1.left = 0; src1.top = by2-1; src1.right = composedBitmap.getWidth(); src1.bottom = by2;
			src2.left = 0; src2.top = by2; src2.right = composedBitmap.getWidth(); src2.bottom = by2+spaceAtlasTexture;
			cv.drawBitmap(composedBitmap, src1, src2, null);
			by2+=aw;
		}
	}
	
	/**
	 * Column counterpart of the top pass: column space + i*aw is stretched leftward over the
	 * gutter for the full height.
	 */
	private static void applyLeftBorda(Canvas cv, Bitmap composedBitmap,
			Rect src1, Rect src2, int spaceAtlasTexture, int aw) {
		int ax2 = spaceAtlasTexture;
		for(int i=0;i<composedBitmap.getWidth()/aw;i++){
			src1.left = ax2; src1.top = 0; src1.right = ax2+1; src1.bottom = composedBitmap.getHeight();
			src2.left = ax2-spaceAtlasTexture; src2.top = 0; src2.right = ax2; src2.bottom = composedBitmap.getHeight();
			cv.drawBitmap(composedBitmap, src1, src2, null);
			ax2+=aw;
		}
	}
	
	/**
	 * Column counterpart of the bottom pass: the last image column of each cell is stretched
	 * rightward into its gutter.
	 */
	private static void applyRightBorda(Canvas cv, Bitmap composedBitmap,
			Rect src1, Rect src2, int spaceAtlasTexture, int aw) {
		int bx2 = aw-spaceAtlasTexture;
		for(int i=0;i<composedBitmap.getWidth()/aw;i++){
			src1.left = bx2-1; src1.top = 0; src1.right = bx2; src1.bottom = composedBitmap.getHeight();
			src2.left = bx2; src2.top = 0; src2.right = bx2+spaceAtlasTexture; src2.bottom = composedBitmap.getHeight();
			cv.drawBitmap(composedBitmap, src1, src2, null);
			bx2+=aw;
		}
	}


	/**
	 * Returns a bitmap that fits one bold line exactly: width is the measured text rounded, height
	 * is ascent plus descent. Empty text measures 0 wide, which createBitmap rejects.
	 */
	public static Bitmap textAsBitmap(String text, float textSizePixels, int textColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextSize(textSizePixels);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    float baseline = -paint.ascent(); // ascent() is negative
	    int width = (int) (paint.measureText(text) + 0.5f); // round
	    int height = (int) (baseline + paint.descent() + 0.5f);
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    canvas.drawText(text, 0, baseline, paint);
	    return image;
	}
	
	/**
	 * Draws text[i] at horizontal offset x[i] on line i. text and x must be non-empty, and x needs
	 * at least text.length entries. Writes the height in GL units to stlp.h and each line's
	 * measured width to stlp.helpxw.
	 */
	public static Bitmap textAsBitmapLine(SimpleTextLinePrint stlp, float[] x, String[] text, float textSizePixels, int textColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextSize(textSizePixels);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    // ax becomes the widest line, so widest line plus largest offset bounds the width.
	    float ax = paint.measureText(text[0]);
	    float xr[] = new float[text.length];
	    xr[0] = paint.measureText(text[0]);
	    float wx = 0;
	    for(int i=1;i<text.length;i++){
	    	wx = paint.measureText(text[i]);
	    	xr[i] = wx;
	    	if(wx>ax) ax= wx;
	    }
	    float maxX = x[0];
	    for(int i=1;i<text.length;i++)
	    if(x[i]>maxX) maxX=x[i];
		float baseline = -paint.ascent();
	    int width = (int) (ax+maxX + 0.5f); // round
	    // One line more than text.length is reserved in the height.
	    int height = (int) ((baseline + paint.descent())*(text.length+1) + 0.5f);
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    for(int i=0;i<text.length;i++)
	    canvas.drawText(text[i], x[i], baseline*(i+1), paint);
	    // Pixels to GL units: GLESScreenH 1, render height 800 and a bitmap 100 high give
	    // 2/800*100 = 0.25.
	    stlp.h = stlp.render.GLESScreenH*2/(float)stlp.render.height*(float)height;
	    stlp.helpxw = xr;
	    return image;
	}
	
	/**
	 * Like textAsBitmapLine, but first stretches the image stlp.IDI across a strip at the left,
	 * ax2 pixels wide, and widens the bitmap by that strip. Height is ascent times line count plus
	 * 3.
	 */
	public static Bitmap textAsBitmapLineB(SimpleTextLinePrint stlp, float[] x, String[] text, float textSizePixels, int textColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextSize(textSizePixels);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    float ax = paint.measureText(text[0]);
	    float wx = 0;
	    float xr[] = new float[text.length];
	    // Taken before ax becomes the maximum, so this is text[0]'s own width.
	    xr[0] = 0+ax;
	    for(int i=1;i<text.length;i++){
	    	wx = paint.measureText(text[i]);
	    	xr[i] = wx;
	    	if(wx>ax) ax= wx;
	    }
	    float maxX = x[0];
	    for(int i=1;i<text.length;i++)
	    if(x[i]>maxX) maxX=x[i];
	    // GL width to pixels: render width 1080, GLESScreenW 1 and stlp.w 0.5 give 1080/2*0.5 =
	    // 270.
	    float ax2 = ((float)stlp.render.width/(stlp.render.GLESScreenW*2) *stlp.w);
		float baseline = -paint.ascent();
	    int height = (int) (baseline*(float)(text.length) + 3);
	    
	    stlp.render.imagepath.load((byte)0,stlp.IDI);
		Bitmap bitm = BitmapFactory.decodeByteArray(stlp.render.imagepath.bm.data, 0, stlp.render.imagepath.bm.size(), stlp.render.imageOptions);
		stlp.render.imagepath.bm.wipe();
	    Rect src1 = new Rect(0, 0 , bitm.getWidth() , bitm.getHeight());
	    // The background fills that strip and the text is drawn over it from x[i], so the two can
	    // overlap.
	    Rect src2 = new Rect(0, 0 , (int)ax2 , height);
	    
	    Bitmap image = Bitmap.createBitmap(
	    		(int)(ax+maxX+ax2 + 0.5f), 
	    		height, 
	    		Bitmap.Config.ARGB_8888
	    	);
	    Canvas canvas = new Canvas(image);
	    
	    canvas.drawBitmap(bitm, src1, src2, null);
	    
	    for(int i=0;i<text.length;i++)
	    canvas.drawText(text[i], x[i], baseline*(i+1), paint);
	    bitm.recycle();
	    stlp.h = stlp.render.GLESScreenH*2/(float)stlp.render.height*(float)height;
	    stlp.helpxw = xr;
	    return image;
	}
	
	public static Bitmap buttonAsBitmap(GLRenderer renderer, Button button, String text, float textSizePixels, int textColor) {
		return buttonAsBitmap(renderer,button,text,textSizePixels,textColor,false);
	}
	
	/**
	 * Stretches button.IDI to the button's pixel size and draws the text centred horizontally.
	 * Normal placement sets the baseline a quarter of the ascent below the middle: bitmh 100 and
	 * ascent -40 give 60. Vertical places it a quarter of the line height above the bottom:
	 * descent 10 gives 100-12.5 = 87.5. A size under one pixel truncates to 0, which createBitmap
	 * rejects.
	 */
	public static Bitmap buttonAsBitmap(GLRenderer renderer, Button button, String text, float textSizePixels, int textColor, boolean vertical) {
		
		renderer.imagepath.load((byte)0,button.IDI);
		Bitmap bitm = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		renderer.imagepath.bm.wipe();
		float bitmw = ((float)renderer.width/(renderer.GLESScreenW*2) *button.w);
	    float bitmh = ((float)renderer.height/(renderer.GLESScreenH*2) *button.h);
	    
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextSize(textSizePixels);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    
	    float posX = ((bitmw/2)-(paint.measureText(text)/2));
		float baseline = ((bitmh/2)-(paint.ascent()/4));
	    
	    Rect src1 = new Rect(0, 0 , bitm.getWidth() , bitm.getHeight());
	    Rect src2 = new Rect(0, 0 , (int)bitmw , (int)bitmh);
	    
	    Bitmap image = Bitmap.createBitmap(
	    		(int)bitmw, 
	    		(int)bitmh, 
	    		Bitmap.Config.ARGB_8888
	    	);
	    Canvas canvas = new Canvas(image);
	    
	    canvas.drawBitmap(bitm, src1, src2, null);
	    
	    if(!vertical)
	    canvas.drawText(text, posX, baseline, paint);
	    else{
	    	baseline = bitmh-((paint.descent()-paint.ascent())/4);
	    	posX = ((bitmw/2)-(paint.measureText(text)/2));
	    	canvas.drawText(text, posX, baseline, paint);
	    }
	    
	    bitm.recycle();
	    return image;
	}
	
	/**
	 * Reserves a top strip of 1.2 times the ascent, truncated, for the text drawn at the left
	 * edge, and stretches renderer.fillButtonBack over the rest. The strip height goes to
	 * fillButton.textBH in GL units.
	 */
	public static Bitmap fillbuttonAsBitmap(GLRenderer renderer, FillButtonW fillButton, String text, float textSizePixels, int textColor) {
		
		renderer.imagepath.load((byte)0,renderer.fillButtonBack);
		Bitmap bitm = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		renderer.imagepath.bm.wipe();
		float bitmw = ((float)renderer.width/(renderer.GLESScreenW*2) *fillButton.w);
	    float bitmh = ((float)renderer.height/(renderer.GLESScreenH*2) *fillButton.h);
	    
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextSize(textSizePixels);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    
	    float posX = 0;
		float textHeight = (int)(-paint.ascent()*1.2f);
	    
	    Rect src1 = new Rect(0, 0 , bitm.getWidth() , bitm.getHeight());
	    Rect src2 = new Rect(0, (int)(textHeight) , (int)bitmw , (int)bitmh);
	    
	    Bitmap image = Bitmap.createBitmap(
	    		(int)bitmw, 
	    		(int)bitmh, 
	    		Bitmap.Config.ARGB_8888
	    	);
	    Canvas canvas = new Canvas(image);
	    
	    canvas.drawBitmap(bitm, src1, src2, null);
	    
	    canvas.drawText(text, posX, -paint.ascent(), paint);
	    
	    fillButton.textBH = renderer.GLESScreenH*2/((float)renderer.height)* (textHeight);
	    
	    bitm.recycle();
	    return image;
	}
	
	/**
	 * Mirror of the previous overload: the background fills from the top down to bitmh -
	 * textHeight, and the text sits at the bottom with its baseline 2 pixels above the edge.
	 */
	public static Bitmap fillbuttonAsBitmap(GLRenderer renderer, FillButtonH fillButton, String text, float textSizePixels, int textColor) {
		
		renderer.imagepath.load((byte)0,renderer.fillButtonBack);
		Bitmap bitm = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		renderer.imagepath.bm.wipe();
		float bitmw = ((float)renderer.width/(renderer.GLESScreenW*2) *fillButton.w);
	    float bitmh = ((float)renderer.height/(renderer.GLESScreenH*2) *fillButton.h);
	    
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextSize(textSizePixels);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    
	    float posX = 0;
		float textHeight = (int)(-paint.ascent()*1.2f);
	    
	    Rect src1 = new Rect(0, 0 , bitm.getWidth() , bitm.getHeight());
	    Rect src2 = new Rect(0, 0 , (int)bitmw , (int)(bitmh-textHeight));
	    
	    Bitmap image = Bitmap.createBitmap(
	    		(int)bitmw, 
	    		(int)bitmh, 
	    		Bitmap.Config.ARGB_8888
	    	);
	    Canvas canvas = new Canvas(image);
	    
	    canvas.drawBitmap(bitm, src1, src2, null);
	    
	    canvas.drawText(text, posX, ((bitmh-2)), paint);
	    
	    fillButton.textBH = renderer.GLESScreenH*2/((float)renderer.height)* (textHeight);
	    
	    bitm.recycle();
	    return image;
	}
	
	/**
	 * Same layout as the non-vertical button overload, using the check button's IDI, w and h.
	 */
	public static Bitmap buttonAsBitmap(GLRenderer renderer, CheckButton button, String text, float textSizePixels, int textColor) {
		
		renderer.imagepath.load((byte)0,button.IDI);
		Bitmap bitm = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
		renderer.imagepath.bm.wipe();
		float bitmw = ((float)renderer.width/(renderer.GLESScreenW*2) *button.w);
	    float bitmh = ((float)renderer.height/(renderer.GLESScreenH*2) *button.h);
	    
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextSize(textSizePixels);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    
	    float posX = ((bitmw/2)-(paint.measureText(text)/2));
		float baseline = ((bitmh/2)-(paint.ascent()/4));
	    
	    Rect src1 = new Rect(0, 0 , bitm.getWidth() , bitm.getHeight());
	    Rect src2 = new Rect(0, 0 , (int)bitmw , (int)bitmh);
	    
	    Bitmap image = Bitmap.createBitmap(
	    		(int)bitmw, 
	    		(int)bitmh, 
	    		Bitmap.Config.ARGB_8888
	    	);
	    Canvas canvas = new Canvas(image);
	    
	    canvas.drawBitmap(bitm, src1, src2, null);
	    
	    canvas.drawText(text, posX, baseline, paint);
	    
	    bitm.recycle();
	    return image;
	}
	
	/**
	 * Renders the lines of textLinePrint.tsm.tplines starting at readingFrom, up to maxlines of
	 * them, with tsm's paint, over an optional stretched background. Example: ascent -20 gives a
	 * 24 pixel pitch; readingFrom 2, maxlines 5 and 10 lines give endLine 7, and with
	 * maxlinesconstant 0 the height is 24*7 = 168.
	 */
	public static Bitmap textLinePrintAsBitmap(GLRenderer renderer, TextLinePrint textLinePrint) {
		renderer.colors[0]=textLinePrint.color;
		
		Paint paint = textLinePrint.tsm.paint;
		
		int textl=textLinePrint.tsm.tplines.size();
		int textlcutted=(textl>textLinePrint.maxlines?textLinePrint.maxlines:textl);
		int endLine = textlcutted+textLinePrint.readingFrom;
		// The end is also capped by tsm.lines, a separate list from tplines.
		if(endLine>textLinePrint.tsm.lines.size())endLine=textLinePrint.tsm.lines.size();
		
		float baseline = -paint.ascent()+4;
	    
	    // With breakline 1 the GL width is converted to pixels; otherwise the stored
	    // sizeBitmapWithoutBreakline is used, plus one pixel either way.
	    float bitmw = ((textLinePrint.breakline==1?(float)renderer.width/(renderer.GLESScreenW*2) *textLinePrint.w:textLinePrint.sizeBitmapWithoutBreakline))+1;
	    float bitmh = baseline*(textLinePrint.maxlinesconstant==0?(float)endLine:textLinePrint.maxlines);
	    // Zero lines would give a zero height, which createBitmap rejects.
	    if(bitmh==0)bitmh+=1;
	    
	    Bitmap image = null;
	    Canvas canvas = null;
	    
	    image = Bitmap.createBitmap(
	    		(int)bitmw, 
	    		(int)bitmh, 
	    		Bitmap.Config.ARGB_8888
	    	);
	    canvas = new Canvas(image);

		if(textLinePrint.withbackground==1){
				
				renderer.imagepath.load((byte)0,textLinePrint.IDI);
				Bitmap bitm = BitmapFactory.decodeByteArray(renderer.imagepath.bm.data, 0, renderer.imagepath.bm.size(), renderer.imageOptions);
				renderer.imagepath.bm.wipe();
			
			    Rect src1 = new Rect(0, 0 , bitm.getWidth() , bitm.getHeight());
			    Rect src2 = new Rect(0, 0 , (int)bitmw , (int)bitmh);
	
			    canvas.drawBitmap(bitm, src1, src2, null);
			    bitm.recycle();
	    }
	    
	    // Pixel height converted to GL units, as in the other text helpers.
	    textLinePrint.h = renderer.GLESScreenH*2/(float)renderer.height*bitmh;
	    textLinePrint.ajustEixoY();
	    // Empty text skips drawing and leaves only the background.
	    if(!textLinePrint.text.equals("")){
	    for(int i=textLinePrint.readingFrom;i<endLine;i++){
	    		// The first visible line sits at baseline-6 and each next one a full pitch lower:
	    		// with pitch 24, lines land at 18, 42, 66.
	    		drawLineTLP(textLinePrint, canvas, paint, textLinePrint.tsm.tplines.get(i), (i-textLinePrint.readingFrom+1)*baseline-6, baseline+1);
	    }
		}
	    
	    return image;
	}
	
	/**
	 * Draws a line word by word from x 0. TSM.getColorAndSetMark picks each word's color from the
	 * word, its parallel entry in codes, its start x, its y, its width and colorChangeY. The color
	 * is set on the shared tsm paint, so the last word's color stays on it.
	 */
	private static void drawLineTLP(TextLinePrint textLinePrint, Canvas cv, Paint paint, TLPPrintLine tplp, float height, float colorChangeY) {

		float x = 0;
		
		for(int i=0;i<tplp.words.size();i++){
			paint.setColor(TSM.getColorAndSetMark(textLinePrint, tplp.words.get(i), tplp.codes.get(i), x, height, paint.measureText(tplp.words.get(i)), colorChangeY));
			cv.drawText(tplp.words.get(i), 0+(x), height, paint);
			// x advances by each word's measured width, so the words sit end to end.
			x=x+paint.measureText(tplp.words.get(i));
		}
		
	}
}
