/*
 * Draws every frame through one GLES 2.0 shader program and builds the rest of the app on the GL
 * thread. onSurfaceCreated compiles the program and the shared 2D quad buffers. onSurfaceChanged
 * sets the viewport and a 2D orthographic projection in GL units. onDrawFrame waits for
 * MainActivity's keyboard, runs load() once, then each frame advances the loaders, sets the 3D
 * projection from sep's tile size and zoom, and runs cep. Drawing code shares the matrices,
 * handles and state switches here, and touches reach cep as GL units.
 */
package com.obdator;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    //Manifest codes of ClientScreenProcess (layer and class), exact values
    public static final byte TYPE_OBJECT_VARIATION=0, TYPE_OBJECT_TOUCH=1;
    public static final byte TYPE_CLASS_BUTTON=1, TYPE_CLASS_EBUTTON=5, TYPE_CLASS_MBUTTON=6, TYPE_CLASS_TLE=9,
            TYPE_CLASS_TEXT=11, TYPE_CLASS_IMAGE=12, TYPE_CLASS_RCONTROL=16;
    public static final byte BUTTON_MOVE_DOWN=0, BUTTON_MOVE_UP=1;
    public static final byte TEXT_MOVE_DOWN=0, TEXT_MOVE_UP=1, TEXT_CENTER=2;
    public static final byte FRONT=0, BACK=1, LEFT=2, RIGHT=3;
    public static final int MAX_LANG=1;
    private static final String SML_FILE_ID="0";

    public MainActivity main;
    public Context context;
    public int width,height;
    /**
     * 0 until load() has built every subsystem, then 1; volatile so a thread other than the GL
     * thread that polls it sees the write.
     */
    public volatile byte loaded;
    public byte atual_lang=0;
    public byte beginCSP=0;
    public String mainError="";
    private String serverLastLog="";

    //Geometry in GL units: origin at the centre, y up, visible [-W,W]x[-H,H]
    public float GLESScreenX,GLESScreenY,GLESScreenW,GLESScreenH,GLESScreenSW,GLESScreenSH;

    /**
     * Created in the constructor, before load(), because updateDataFPIs reads the .pth files
     * through it.
     */
    public FileManager fm;
    /**
     * Null until updateDataFPIs runs; load() sizes imagelist, objlist and medialist from them, so
     * MultApp must be built first.
     */
    public FilePathIn textpath,imagepath,objpath,multpath;
    public FilePathData multdata;
    public SimpleMultLang sml;
    public GenText genText;
    public ImageList imagelist;
    public ObjList objlist;
    public MediaList medialist;
    public LightList lightlist;
    public Camera camera;
    public MiniMultPlayer mmp;
    public MenuButton mbGlobal;
    public AlertTextLine alertline;
    public AlertText alert;
    public Image background;
    private Image pbImage;
    public Button buttonCloseKeyboard;
    public ServerEngineProcess sep;
    public ClientEngineProcess cep;
    private MultApp multApp;

    //Shader handles (attributes bound to 0..3) and shared 2D buffers
    public int mPositionHandle,mColorHandle,mNormalHandle,mTextureCoordinateHandle;
    public int mAmbientHandle,mPaddingHandle;
    private int mMVPMatrixHandle,program;
    public int m2DTexCoordinateID,m2DTexCoordinateID2,m2DNormalID,m2DColorID;

    public float[] mModelMatrix=new float[16];
    public float[] mViewMatrix3D=new float[16];
    private float[] mProjectionMatrix2D=new float[16];
    private float[] mProjectionMatrix3D=new float[16];
    private float[] mMVPMatrix=new float[16];
    /**
     * Scratch for callMatrix3: Matrix.multiplyMM leaves the result undefined when it overlaps an
     * input, so view*model lands here first.
     */
    private float[] mTempMatrix=new float[16];

    /**
     * When 1, enable2D zeroes the ambient light and enable3D restores it to white.
     */
    public int off_textures_2d=0;
    public int timePP=300;
    public int timeUpdateLightModels=200;
    public int countFPS,countTPL;
    /**
     * Frames since the current FPS window began; copied to countFPS and reset once timeFPS reaches
     * 1000 ms.
     */
    private int countFrames;
    private Time timeFPS;
    public int countFrameToLoadingObj=1,countFrameToLoadingMedia=1;
    public int sizeImagelistFastBitmaps=8;
    public int maxSizePeaceLoading=256*1024,maxSizePeaceToLoading=256*1024;
    public boolean deleteMediaAfterRemove=false;
    public byte[] buffercompress=new byte[64*1024];
    public BitmapFactory.Options imageOptions;

    //Styles: plain numeric image.pth ids and ARGB colours
    public String defaultButtonStyle="3",fillButtonBack="4",backgroundAlertTextLine="5",backgroundButtonAlertTextLine="6",
            backgroundInfoFPSApp="8",backgroundAlertText="9",fillButtonFill="10",fillButtonMover="11",
            backgroundMMPLoading="12",backgroundMMPSound="13",backgroundMMPVideo="14",ratioControlID="15",ratioControlMoverID="16";
    public String pointlight="0";
    public int defaultColorTextStyle=0xFFFFFFFF,mmpColorText=0xFFFFFFFF,colorTextAlertText=0xFFFFFFFF,colorTextAlertTextLine=0xFFFFFFFF;
    public int colorNamesInfoFPSApp=0xFFFFFF00,colorValuesInfoFPSApp=0xFFFFFFFF;
    public int[] colors={0xFFFFFFFF,0xFFFF4040,0xFF40FF40,0xFFFFFF40,0xFF40C0FF,0xFFFF40FF,0xFF40FFFF,0xFFFF9900,0xFFC0C0C0,0xFF000000};
    public float[] colorButtonDown={0.6f,0.6f,0.6f};
    public float sizeTextAlertText=20f,sizeTextAlertTextLine=20f;

    public String textButtonNextAlertTextLine="OK",numberMaxOfLightText="Maximum number of lights reached";
    public String mmpPlayText="Play/Pause",mmpMoveText="Move",mmpCloseText="Close",mmpMinimizeText="Minimize";
    public String mmpVGLIncrementText="Faster",mmpVGLDecrementText="Slower",updateMiniaturaVGLText="Speed: ";
    public String copyText="Copy",openWithText="Open with";
    public String sharerImageText="Share image",sharerSoundText="Share sound",sharerVideoText="Share video",sharerTextText="Share text";

    private static final String VERTEX_SHADER=
            "uniform mat4 u_MVPMatrix;\n"+
            "attribute vec4 a_Position;\n"+
            "attribute vec4 a_Color;\n"+
            "attribute vec3 a_Normal;\n"+
            "attribute vec2 a_TexCoordinate;\n"+
            "varying vec3 v_Color;\n"+
            "varying vec2 v_TexCoordinate;\n"+
            "void main(){\n"+
            "  v_Color=a_Color.rgb;\n"+
            "  v_TexCoordinate=a_TexCoordinate;\n"+
            "  gl_Position=u_MVPMatrix*a_Position;\n"+
            "}\n";
    //Ambient multiplies (alpha included), the per-vertex point light adds, padding fades
    private static final String FRAGMENT_SHADER=
            "precision mediump float;\n"+
            "uniform sampler2D u_Texture;\n"+
            "uniform vec4 u_Ambient;\n"+
            "uniform float u_Padding;\n"+
            "varying vec3 v_Color;\n"+
            "varying vec2 v_TexCoordinate;\n"+
            "void main(){\n"+
            "  vec4 c=texture2D(u_Texture,v_TexCoordinate)*(u_Ambient+vec4(v_Color,0.0));\n"+
            "  c.a*=u_Padding;\n"+
            "  gl_FragColor=c;\n"+
            "}\n";

    /**
     * Makes no GL calls: the program and buffers wait for onSurfaceCreated, the subsystems for the
     * first frame that finds the keyboard.
     */
    GLRenderer(MainActivity main, Context context, int width, int height){
        this.main=main;
        this.context=context;
        this.width=width;
        this.height=height;
        loaded=0;
        // Computed from the initial size so the percent helpers work before onSurfaceChanged,
        // which recomputes it.
        geometry();
        imageOptions=new BitmapFactory.Options();
        // inScaled false makes BitmapFactory decode images at their stored pixel size, without
        // density scaling.
        imageOptions.inScaled=false;
        Matrix.setIdentityM(mModelMatrix,0);
        Matrix.setIdentityM(mViewMatrix3D,0);
        fm=new FileManager(context);
    }

    /**
     * Height always spans 2 GL units and width follows the aspect ratio: at 1280x720, W=1.778,
     * X=-1.778, SW=3.556, Y=-1, SH=2. A height of 0 makes W infinite, or NaN when width is also 0.
     */
    private void geometry(){
        GLESScreenH=1f;
        GLESScreenW=(float)width/(float)height;
        GLESScreenX=-GLESScreenW;
        GLESScreenY=-GLESScreenH;
        GLESScreenSW=GLESScreenW*2f;
        GLESScreenSH=GLESScreenH*2f;
    }

    /**
     * Builds the program and buffers from scratch; GLSurfaceView calls this again when it
     * recreates the EGL context, after which old handles no longer hold.
     */
    public void onSurfaceCreated(GL10 unused, EGLConfig config){
        GLES20.glClearColor(0f,0f,0f,1f);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        int vs=ShaderHelp.compileShader(context,VERTEX_SHADER,GLES20.GL_VERTEX_SHADER);
        int fs=ShaderHelp.compileShader(context,FRAGMENT_SHADER,GLES20.GL_FRAGMENT_SHADER);
        // The array order fixes the locations the handles below assume, a_Position at 0 through
        // a_TexCoordinate at 3; the two must change together.
        program=ShaderHelp.createAndLinkProgram(context,vs,fs,new String[]{"a_Position","a_Color","a_Normal","a_TexCoordinate"});
        GLES20.glUseProgram(program);

        // The handles are the bound locations, so they stay valid even for unused attributes
        mPositionHandle=0;
        mColorHandle=1;
        mNormalHandle=2;
        mTextureCoordinateHandle=3;
        // All four arrays stay enabled, so every draw needs a buffer behind each; enable2D points
        // the colour array at m2DColorID for draws that never set it.
        for(int i=0;i<4;i++) GLES20.glEnableVertexAttribArray(i);

        mMVPMatrixHandle=GLES20.glGetUniformLocation(program,"u_MVPMatrix");
        mAmbientHandle=GLES20.glGetUniformLocation(program,"u_Ambient");
        mPaddingHandle=GLES20.glGetUniformLocation(program,"u_Padding");
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program,"u_Texture"),0);
        // White ambient and padding 1 leave texels unchanged until lightlist sets other values.
        GLES20.glUniform4f(mAmbientHandle,1f,1f,1f,1f);
        GLES20.glUniform1f(mPaddingHandle,1f);

        // Vertex order of every 2D quad: (x,y),(x+w,y),(x+w,y+h),(x+w,y+h),(x,y+h),(x,y)
        m2DTexCoordinateID=Mult.allocateBufferi(new float[]{0,1, 1,1, 1,0, 1,0, 0,0, 0,1});
        m2DTexCoordinateID2=Mult.allocateBufferi(new float[]{0,0, 1,0, 1,1, 1,1, 0,1, 0,0});
        m2DNormalID=Mult.allocateBufferi(new float[]{0,0,1, 0,0,1, 0,0,1, 0,0,1, 0,0,1, 0,0,1});
        m2DColorID=Mult.allocateBufferi(new float[6]);
    }

    /**
     * Only the 2D projection depends on the surface size; the 3D one is rebuilt every frame. At
     * 640x360 it spans x [-1.778,1.778], y [-1,1], z [-10,10].
     */
    public void onSurfaceChanged(GL10 unused, int w, int h){
        GLES20.glViewport(0,0,w,h);
        width=w;
        height=h;
        geometry();
        Matrix.orthoM(mProjectionMatrix2D,0,-GLESScreenW,GLESScreenW,-GLESScreenH,GLESScreenH,-10f,10f);
    }

    public void onDrawFrame(GL10 unused){
        long t0=System.currentTimeMillis();
        GLES20.glClearColor(0f,0f,0f,1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);

        // loaded stays 0 after the early return, so load() is tried again next frame, which still
        // shows the cleared screen.
        if(loaded==0){
            // cep.load() reaches main.keyboard, which MainActivity creates after setRenderer
            if(main.keyboard==null) return;
            load();
        }

        imagelist.loading();
        objlist.loading();
        medialist.loading();

        // Orthographic 3D, depth only orders the layers: the screen spans SEP's tap grid,
        // 10 x 6 tiles, or 20 x 12 zoomed
        float t=sep.tilesize*(sep.zoom?2f:1f);
        Matrix.orthoM(mProjectionMatrix3D,0,-5f*t,5f*t,-3f*t,3f*t,1f,100f);

        // A throw from cep.run is logged and swallowed, so the render loop keeps going and the
        // frame is still counted.
        try{
            cep.run();
        }catch(Exception e){
            Mult.print(this,context,"onDrawFrame("+mainError+"): "+e);
        }

        // Milliseconds of work in this call, from clear to the end of cep.run, without the buffer
        // swap.
        countTPL=(int)(System.currentTimeMillis()-t0);
        countFrames++;
        // countFPS keeps the frame count of the last window of at least one second.
        if(timeFPS.get()>=1000){
            countFPS=countFrames;
            countFrames=0;
            timeFPS.play();
        }
    }

    /**
     * Builds the subsystems once, on the GL thread; each step needs the ones before it.
     */
    private void load(){
        // Must come first: the lists below are sized from imagepath, objpath and multpath, which
        // are null until updateDataFPIs.
        multApp=new MultApp(this);//copies the .pth files, then calls updateDataFPIs()
        sml=new SimpleMultLang(this,SML_FILE_ID);
        genText=new GenText(this);

        imagelist=new ImageList(this,2048,size(imagepath));
        imagelist.add("0");//slot 0 is the error fallback
        objlist=new ObjList(this,4096,size(objpath));
        objlist.set_objects_reserved();
        objlist.add_mover(pointlight);//slot 0 is the error fallback
        medialist=new MediaList(this,64,size(multpath));

        lightlist=new LightList(this,16);
        lightlist.ambient(1,1,1,1);

        camera=new Camera(this);
        // Flat view of the z=0 map plane, the eye above every layer
        camera.eye[1]=0f;
        camera.eye[2]=50f;
        camera.update();

        mmp=new MiniMultPlayer(this);
        mbGlobal=new MenuButton();

        alertline=new AlertTextLine(this);
        // At 50% and 80% the alert sits at GL (0, 0.6): percentPosY(80) = -1 + 2*0.8.
        alert=new AlertText(this,percentPosX(50),percentPosY(80));

        background=new Image(this);
        background.setTexture("17");
        background.setLimits(percentPosX(0),percentPosY(0),percentSizeW(100),percentSizeH(100));
        pbImage=new Image(this);
        pbImage.setTexture("18");
        pbImage.setLimits(percentPosX(0),percentPosY(0),percentSizeW(100),percentSizeH(100));
        // Just below the keyboard strip (top tenth), which is drawn over the screens
        buttonCloseKeyboard=new Button(this);
        // x 88% plus width 12% ends at the right edge; y 80% plus height 10% ends at 90%.
        buttonCloseKeyboard.fast(defaultButtonStyle,"OK",defaultColorTextStyle,16f,percentPosX(88),percentPosY(80),percentSizeW(12),percentSizeH(10));

        sep=new ServerEngineProcess(this);
        cep=new ClientEngineProcess(this);
        cep.load();

        timeFPS=new Time(true);
        // Set last, so loaded reads 1 only once every subsystem above exists.
        loaded=1;
    }

    private static int size(FilePathIn fpi){
        return fpi.fpd.sizeObj+fpi.fpd.sizeEmptyObj;
    }

    /**
     * Rebuilds the four path readers on each call. During load() it runs before the lists exist,
     * hence the null checks; later calls pass the lists their new sizes.
     */
    public void updateDataFPIs(){
        textpath=new FilePathIn(new FilePathData(fm,"text.pth"));
        imagepath=new FilePathIn(new FilePathData(fm,"image.pth"));
        objpath=new FilePathIn(new FilePathData(fm,"obj.pth"));
        multdata=new FilePathData(fm,"mult.pth");
        multpath=new FilePathIn(multdata);

        if(imagelist!=null) imagelist.updateMaxFilesObjPath(size(imagepath));
        if(objlist!=null) objlist.updateMaxFilesObjPath(size(objpath));
        if(medialist!=null) medialist.updateMaxFilesObjPath(size(multpath));
    }

    ////////////////////////////////////////////////////////////////////////////

    public float percentPosX(float p){
        // p is a percentage of the full width from the left edge: 0 gives -W, 50 gives 0, 100
        // gives W.
        return GLESScreenX+GLESScreenSW*p/100f;
    }

    /**
     * Measured from the bottom because y points up: 0 gives -1, 100 gives 1.
     */
    public float percentPosY(float p){
        return GLESScreenY+GLESScreenSH*p/100f;
    }

    public float percentSizeW(float p){
        return GLESScreenSW*p/100f;
    }

    public float percentSizeH(float p){
        return GLESScreenSH*p/100f;
    }

    /**
     * No depth test or culling, so later draws cover earlier ones, with standard alpha blending.
     */
    public void enable2D(){
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Draws that never set the colour attribute get "no point light"
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,m2DColorID);
        // A size-1 attribute from a zero buffer yields a_Color (0,0,0,1), so v_Color is 0 and
        // texels are scaled by u_Ambient alone.
        GLES20.glVertexAttribPointer(mColorHandle,1,GLES20.GL_FLOAT,false,0,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
        if(off_textures_2d==1) lightlist.ambient(0,0,0,0);
    }

    public void enable3D(){
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        if(off_textures_2d==1) lightlist.ambient(1,1,1,1);
    }

    public void enable3DBlending(){
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Projection only: vertices must already be in GL screen units, and mModelMatrix is ignored.
     */
    public void callMatrix2D(){
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle,1,false,mProjectionMatrix2D,0);
    }

    public void callMatrix2(){
        Matrix.multiplyMM(mMVPMatrix,0,mProjectionMatrix2D,0,mModelMatrix,0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle,1,false,mMVPMatrix,0);
    }

    /**
     * Projection * view * model through mTempMatrix; set mModelMatrix for each object before
     * calling.
     */
    public void callMatrix3(){
        Matrix.multiplyMM(mTempMatrix,0,mViewMatrix3D,0,mModelMatrix,0);
        Matrix.multiplyMM(mMVPMatrix,0,mProjectionMatrix3D,0,mTempMatrix,0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle,1,false,mMVPMatrix,0);
    }

    public void callMatrix3D(){
        Matrix.multiplyMM(mMVPMatrix,0,mProjectionMatrix3D,0,mViewMatrix3D,0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle,1,false,mMVPMatrix,0);
    }

    public void applyTextureCard0(){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void applyTextureCard1(){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    }

    /**
     * Fades in (closing 0) or out (closing != 0) over timePP; true once a fade-out has ended.
     * endPP restores the neutral padding.
     */
    public boolean beginPP(Time t, byte closing){
        // With timePP 300: at 150 ms f=0.5 and padding is 0.5 either way; at 450 ms f clamps to 1,
        // a fade-in holds 1, a fade-out reaches 0 and returns true. A fade-in never returns true.
        float f=t.get()/(float)timePP;
        if(f>1f) f=1f;
        lightlist.paddingPP(closing==0?f:1f-f);
        return closing!=0 && t.get()>=timePP;
    }

    public void endPP(){
        lightlist.paddingPP(1f);
    }

    /**
     * Dark translucent backdrop behind a modal alert.
     */
    public void pb(){
        // If u_Ambient becomes (1,1,1,0.6), an opaque texel leaves the fragment shader with alpha
        // 0.6, before padding scales it.
        lightlist.ambientSimpleModifier2D(1,1,1,0.6f);
        pbImage.print();
        lightlist.updateAmbient();
    }

    public void printUpdateView(){
    }

    public void hidemmps(boolean hide){
        if(mmp!=null) mmp.hidemmps(hide);
    }

    /**
     * Menu hanging below the tap point (x,y in GL units), kept inside the screen.
     */
    public void openMenuButtonGlobal(String[] texts, int color, float x, float y){
        // Width 15%, item height 8% (h=0.16): x keeps the right edge on screen; y puts the first
        // item one h below the tap, with room for length-1 more above the bottom. Four texts
        // tapped at y=-0.9: -1.06 is raised to -0.52.
        float w=percentSizeW(15),h=percentSizeH(8);
        x=Math.max(GLESScreenX,Math.min(x,GLESScreenW-w));
        y=Math.max(GLESScreenY+h*(texts.length-1),Math.min(y-h,GLESScreenH-h));
        mbGlobal.create(this,texts,color,x,y,w,h,BUTTON_MOVE_DOWN);
    }

    public void saveConfig(){
        // multApp is null until load() runs, so calling this earlier throws NullPointerException.
        multApp.saveConfig();
    }

    public void setServerLastLog(String entry){
        serverLastLog=entry;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void appPause(){
        medialist.onPause();
        sep.onPause();
        cep.appPause();
    }

    public void appResume(){
        medialist.onResume();
        sep.onResume();
        cep.appResume();
    }

    public void onBackPressed(){
        cep.onBackPressed();
    }

    public void onTouchDown(byte id, float px, float py){
        // Pixels to GL units, with y flipped since pixel y grows downward: at 1280x720, (640,0)
        // becomes (0,1) and (0,720) becomes (-1.778,-1).
        cep.onTouchDown(id,GLESScreenX+px*GLESScreenSW/width,GLESScreenH-py*GLESScreenSH/height);
    }

    public void onTouchMotion(byte id, float px, float py){
        cep.onTouchMotion(id,GLESScreenX+px*GLESScreenSW/width,GLESScreenH-py*GLESScreenSH/height);
    }

    public void onTouchUp(byte id, float px, float py){
        cep.onTouchUp(id,GLESScreenX+px*GLESScreenSW/width,GLESScreenH-py*GLESScreenSH/height);
    }
}
