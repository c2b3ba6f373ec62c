/*
 * Runs each frame for a list of screen processes and routes touches to them. load must run before
 * run or any touch handler, because it creates the framebuffer, the FPS log, the screen list and
 * the first screen. A frame draws every screen into the framebuffer in 2D and 3D passes, removes
 * screens flagged as closed, and draws overlays. It then prints the framebuffer and runs the extra
 * steps. The last screen in the list is the topmost: it alone receives touches.
 */
package com.obdator;

import java.util.ArrayList;

public class ClientEngineProcess {
    private GLRenderer renderer;

    private RenderFramebuffer framebuffer;

    public ArrayList<ClientScreenProcess> csp;
    public CSPRunning cspRunning;
    private CSPCreator cspCreator;

    public byte tapDownScreen,tapUpScreen;
    public float touchX,touchY;
    public byte blockCspTouchs=0;

    private LogSimple fpsLog;

    Image texback;

    ClientEngineProcess(GLRenderer renderer){
        this.renderer=renderer;
        texback=new Image(this.renderer);
        // Backing strip shown behind the on-screen keyboard, full width, starting at 90% of the
        // height and 10% tall.
        texback.setTexture("29");
        texback.setLimits(this.renderer.percentPosX(0),this.renderer.percentPosY(90),this.renderer.percentSizeW(100),this.renderer.percentSizeH(10));
    }

    public void load(){
        framebuffer=new RenderFramebuffer(renderer);
        framebuffer.view(
                this.renderer.percentPosX(0),this.renderer.percentPosY(0),
                this.renderer.percentSizeW(100),this.renderer.percentSizeH(100)
        );

        fpsLog=new LogSimple(renderer);
        fpsLog.load(
                this.renderer.percentPosX(0),this.renderer.percentPosY(100), 12,
                renderer.backgroundInfoFPSApp, new String[]{"FPS: "}
        );
        fpsLog.time(100);
        fpsLog.set(new String[]{"0"});

        csp=new ArrayList<ClientScreenProcess>();
        cspRunning = new CSPRunning(renderer);
        cspCreator = new CSPCreator(renderer);

        addCSP(renderer.beginCSP);
    }

    public void run(){
        // mainError records the stage in progress and is cleared only when the whole frame
        // completes.
        renderer.mainError="cep0";
        printFunctions();
        renderer.mainError="cep1)";
        renderbufferFunctions();
        renderer.mainError="cep2";
        extraRunning();
        renderer.mainError="";
    }

    private void printFunctions(){
        renderer.enable2D();
        renderer.callMatrix2D();
        framebuffer.bindRBO();

        //Print backgrounds
        for(int i=0;i<csp.size();i++) csp.get(i).printBackgrounds();

        renderer.enable3D();
        //Load back objects with Math
        for(int i=0;i<csp.size();i++) csp.get(i).printModelM();

        //Load objects and particles with Matrix
        for(int i=0;i<csp.size();i++){
            // The 3D matrix is set once before the first screen, so every screen's model pass
            // shares that view.
            if(i == 0) renderer.callMatrix3D();
            csp.get(i).printModelP();
        }

        renderer.enable2D();
        renderer.callMatrix2D();

        //Load front objects
        for(int i=0;i<csp.size();i++){
            // Each screen's front pass is bracketed by beginPP and endPP; when cspRunning.run
            // returns false for a screen, the screens after it get no front pass this frame.
            csp.get(i).beginPP();

            if(cspRunning.run(csp.get(i))){
                csp.get(i).endPP();
            }else{
                csp.get(i).endPP();
                break;
            }
        }

        //Print keyboard background while the keyboard is open
        if(renderer.main.keyboard.openned == 1){
            renderer.enable2D();
            renderer.callMatrix2D();
            texback.print();
        }

        //Not before printing
        closingCSPs();

        firstplaneFunctions();
        framebuffer.unbindRBO();
    }

    private void firstplaneFunctions(){
        renderer.mmp.print();
        renderer.alertline.run();
        renderer.alert.run();

        fpsLog.print();
        // The text is rebuilt only when the log's interval, set by time(100), has elapsed; it
        // shows countFPS and countTPL in ms.
        if(fpsLog.isUpdateDue()){
            fpsLog.set(
                    new String[]{String.valueOf(renderer.countFPS)+" / "+String.valueOf(renderer.countTPL)+"ms"}
            );
        }
    }

    private void renderbufferFunctions(){
        // Full white ambient, so the framebuffer image is printed untinted.
        renderer.lightlist.ambient(1,1,1,1);
        framebuffer.printRBO();
        renderer.mmp.printVGL();
    }

    private void extraRunning(){//After print renderbuffer
        renderer.mmp.extraRunning();
    }

    ////////////////////////////////////////////////////////////////////////////

    public void addCSP(byte screenIDS){
        // A null result from the creator is skipped without error.
        ClientScreenProcess cspNew;
        cspNew=cspCreator.create(screenIDS);
        if(cspNew != null){
            csp.add(cspNew);
        }
    }

    public void addCSP(byte screenIDS, int index){
        ClientScreenProcess cspNew;
        cspNew=cspCreator.create(screenIDS);
        if(cspNew != null){
            csp.add(index, cspNew);
        }
    }

    private void closingCSPs(){
        for(int i=0;i<csp.size();i++){
            // Removal happens only here, after all drawing. i is decremented so the element
            // shifted into slot i is still checked. A replacement named by addAfterClose is
            // appended and also visited by this loop: [A closed with replacement C, B] becomes [B,
            // C].
            if(csp.get(i).closed == 1){
                if(csp.get(i).addAfterClose != -1) addCSP(csp.get(i).addAfterClose);
                csp.get(i).close();
                csp.remove(i);
                i--;
            }
        }
    }

    public void closeCSP(byte screenID){

        for(int i=0;i<csp.size();i++){
            if(csp.get(i).IDS == screenID){
                // Only flags matching screens; they are removed by the next closingCSPs pass in
                // run.
                csp.get(i).putToClose();
            }
        }
    }

    public RenderFramebuffer rbo(){
        return framebuffer;
    }

    public void onTouchDown(byte touchID,float x, float y){
        // Handlers are tried in priority order, and the first to claim the touch stops it; only an
        // unclaimed touch is recorded as a screen tap. The keyboard close button is tried only
        // while the keyboard is open, and a nonzero blockCspTouchs skips the top screen.
        if (renderer.main.keyboard.openned == 1 && renderer.buttonCloseKeyboard.onTouchDown(touchID, x, y)) return;

        if (renderer.alertline.onTouchDown(touchID, x, y)) return;
        if(renderer.mmp.onTouchDown(touchID,x,y)) return;
        if(blockCspTouchs == 0 && csp.size() != 0) if(csp.get(csp.size() - 1).onTouchDown(touchID, x, y)) return;
        if(cspRunning.onTouchDown(touchID, x, y)) return;

        touchX=x;
        touchY=y;
        tapUpScreen=0;
        tapDownScreen=1;
    }

    public void onTouchMotion(byte touchID,float x,float y){
        if (renderer.main.keyboard.openned == 1) return;

        touchX=x;
        touchY=y;

        renderer.mmp.onTouchMotion(touchID,x,y);
        if(csp.size() != 0) csp.get(csp.size() - 1).onTouchMotion(touchID, x, y);
        cspRunning.onTouchMotion(touchID,x,y);
    }

    public void onTouchUp(byte touchID,float x,float y){
        // The release goes to every handler without checking for a claim, so each one can clear
        // its own pressed state.
        renderer.buttonCloseKeyboard.onTouchUp(touchID,x,y);
        renderer.mmp.onTouchUp(touchID, x, y);
        renderer.alertline.onTouchUp(touchID, x, y);
        if(csp.size() != 0) csp.get(csp.size() - 1).onTouchUp(touchID, x, y);
        cspRunning.onTouchUp(touchID,x,y);

        tapDownScreen=0;
        tapUpScreen=1;
    }

    public void hidemmps(boolean hideIt){
        renderer.mmp.hidemmps(hideIt);
    }

    public void save(){
        renderer.saveConfig();
    }

    public void appPause(){

    }

    public void appResume(){

    }

    public void onBackPressed(){

    }

    public void close(){
        for(int i=0;i<csp.size();i++) csp.get(i).close();
        csp.clear();
        csp=null;

        framebuffer.close();
        framebuffer=null;
    }
}
