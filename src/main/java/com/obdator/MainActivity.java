/*
 * Hosts the app's OpenGL ES 2.0 surface and forwards lifecycle, Back and touch events to a
 * GLRenderer, but only once that renderer's loaded flag equals 1. onCreate sets the window flags,
 * checks for GLES 2.0 support, builds the renderer with the screen size in pixels, and wires a
 * Google sign-in button that starts hidden. Public methods can show or hide that button from any
 * thread because they post through runOnUiThread. A sign-in result is checked field by field, and
 * then its token, email and name are handed to the renderer. Dialog, orientation, fullscreen and
 * clipboard helpers round out what other code can call on this activity.
 */
package com.obdator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class MainActivity extends Activity {

    boolean blockexit = false;

    boolean AGORACONECTAR = false;

    /**
     * System UI flags applied by onWindowFocusChanged; confButtondown replaces them, so a change
     * takes effect the next time the window gains focus.
     */
    public int visibility = View.SYSTEM_UI_FLAG_VISIBLE;

    /**
     * Orientation values meant for confScreenorientation, which passes its argument straight to
     * setRequestedOrientation.
     */
    public int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    /**
     * InputType combinations exposed as plain ints; each password variant pairs a class with its
     * matching variation, e.g. TYPE_CLASS_NUMBER with TYPE_NUMBER_VARIATION_PASSWORD.
     */
    public int INPUT_TEXT = InputType.TYPE_CLASS_TEXT;

    public int INPUT_NUMBER = InputType.TYPE_CLASS_NUMBER;

    public int INPUT_TEXT_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    public int INPUT_NUMBER_PASSWORD = InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER;

    public int INPUT_MULT_LINE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    public int INPUT_NO_VIEWING = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;

    /**
     * Set to true by onResume; while it is still false, onPause takes its process-exit branch.
     */
    boolean notclose = false;

    @Override
    public void onCreate(Bundle save) {

        try {

            // When the launcher starts this activity while another activity already roots the
            // task, this new instance closes itself and the existing task keeps running.
            if (!isTaskRoot()
                    && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && getIntent().getAction() != null
                    && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

                Mult.print(this, "Main Activity launch twice. It was closed.");
                // super.onCreate must still run before finish, because Android throws if an
                // activity's onCreate returns without calling through to it.
                super.onCreate(save);
                finish();
                return;
            }


            // Window features must be requested before setContentView or Android throws; the
            // fullscreen flag is set before the content exists for the same reason.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // This only records immersive flags in visibility; they reach the screen in
            // onWindowFocusChanged.
            confButtondown(false);

            confFullscreen(true);

            super.onCreate(save);

            //Use the your layout
            setContentView(R.layout.activity_main);

            mGLSurfaceView = findViewById(R.id.gl_surface_view);

            //Verify if open gl is supported here
            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0; a
            // 3.0 device reports 0x30000 and also passes.
            final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (supportsEs2) {
                //ConfigurationInfo.GL_ES_VERSION_UNDEFINED is also lower than the version we want
                mGLSurfaceView.setEGLContextClientVersion(2);

                mGLRenderer = new GLRenderer(this, this, metrics.widthPixels, metrics.heightPixels);
                mGLSurfaceView.setRenderer(mGLRenderer);
            } else {
                Mult.print(this, "OpenGL ES 2.0 not supported.");
                // Returning here leaves mGLRenderer, keyboard and the sign-in button null; the
                // null checks in the lifecycle, touch and button methods depend on that.
                return;
            }

            keyboard = new Keyboard(this, this);

            frameLayout = findViewById(R.id.videoViewContainer);

            // Login com Google
            mGoogleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                            .requestEmail()
                            .build());

            // Obtenha uma referência ao botão
            btnGoogleLogin = findViewById(R.id.btnGoogleLogin);

            // Signing out first clears the cached account, so each click starts a fresh sign-in.
            // The intent is launched only after sign-out completes, and its result comes back
            // through onActivityResult under RC_SIGN_IN.
            btnGoogleLogin.setOnClickListener(v -> {
                mGoogleSignInClient.signOut().addOnCompleteListener(this, task -> {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                });
            });

        } catch (Exception e) {
            // Any setup failure is only reported; the activity stays open with whatever was built
            // before the exception.
            Mult.print(this, "error in MainActivity: " + e.toString());
        }

        // O botão de login começa escondido
        esconderBotaoLoginGoogle();
    }

    /**
     * Callable from a background thread because the change is posted with runOnUiThread; does
     * nothing before the button exists.
     */
    public void mostrarBotaoLoginGoogle() {

        if (btnGoogleLogin == null) {
            return;
        }

        runOnUiThread(() -> btnGoogleLogin.setVisibility(View.VISIBLE));
    }

    public void esconderBotaoLoginGoogle(){

        if (btnGoogleLogin == null){
            return;
        }

        runOnUiThread(() -> btnGoogleLogin.setVisibility(View.GONE));
    }

    /**
     * Hides the button now and again at 300 ms and 600 ms, so a show that arrives within those 600
     * ms is undone by a later hide. The Handler is created inside the posted block, so its delayed
     * hides also run on the main thread.
     */
    public void esconderBotaoLoginGoogle2() {

        if (btnGoogleLogin == null) {
            return;
        }

        runOnUiThread(() -> {
            btnGoogleLogin.setVisibility(View.GONE);
            final Handler h = new Handler();
            for (int i = 1; i <= 2; i++) {
                h.postDelayed(() -> {
                    if (btnGoogleLogin != null) btnGoogleLogin.setVisibility(View.GONE);
                }, i * 300);
            }
        });
    }

    // =============================================
// LOGIN GOOGLE
// =============================================

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to recognize the sign-in result.
     */
    private static final int RC_SIGN_IN = 1000;

    private SignInButton btnGoogleLogin;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled, which lands in
            // the first catch and reports its status code.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // Verificar se account não é nulo
                if (account == null) {
                    Mult.print(this, "Erro: conta retornada é nula");
                    return;
                }

                // Obter dados com verificação de nulidade
                String idToken = account.getIdToken();
                String email = account.getEmail();
                String name = account.getDisplayName();

                // Verificar se todos os dados da conta existem
                if (idToken == null || email == null || name == null) {
                    Mult.print(this, "Erro: dados da conta nulos. " +
                            "idToken=" + idToken + ", email=" + email + ", nome=" + name);
                    return;
                }

                fezLogin(idToken, email, name);

            } catch (ApiException e) {
                Mult.print(this, "Erro no login Google: " + e.getStatusCode());
                android.util.Log.e("Login", "Erro no login Google", e);
            } catch (Exception e) {
                Mult.print(this, "Erro inesperado: " + e.getMessage());
                android.util.Log.e("Login", "Erro inesperado", e);
            }
        } else {
            Mult.print(this, "Código de requisição inesperado: " + requestCode);
        }
    }

    void fezLogin(String token, String email, String nome){

        // Hides the button before passing the credentials to the renderer's sep object;
        // mGLRenderer is non-null here only when OpenGL ES 2.0 was available.
        esconderBotaoLoginGoogle2();

        mGLRenderer.sep.fezLogin(token, email, nome);
    }

    protected void onResume(){
        super.onResume();

        notclose = true;

        // Without OpenGL ES 2.0 no renderer was set, so the view has no GL thread to resume.
        if(mGLRenderer != null) mGLSurfaceView.onResume();

        // The renderer hears about resume and pause only after its loaded flag reaches 1;
        // lifecycle changes before that are not replayed to it.
        if(mGLRenderer != null && mGLRenderer.loaded == 1){
            mGLRenderer.appResume();
        }
    }

    protected void onPause(){
        super.onPause();
        if(!notclose) {
            if(!blockexit) {
                System.exit(1);
            }
            blockexit = true;
        }

        if(mGLRenderer != null && mGLRenderer.loaded == 1){
            mGLRenderer.appPause();
        }
    }

    public void onWindowFocusChanged(boolean focus){
        super.onWindowFocusChanged(focus);

        // Re-applies the flags chosen by confButtondown each time the window regains focus,
        // because the system can bring its bars back while focus is elsewhere.
        if (focus) getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public void confButtondown(boolean on){
        // false selects sticky immersive mode with the status and navigation bars hidden; true
        // shows the bars.
        if(!on){
            visibility = (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            visibility = (View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void confFullscreen(boolean on){
        if(on){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
            getWindow().setFlags(0, 0);

        }
    }

    public void confScreenorientation(int confOr){
        setRequestedOrientation(confOr);
    }

    public void onConfigurationChanged(Configuration cnf){
        super.onConfigurationChanged(cnf);

        if (cnf.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (cnf.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Not cancelable, so OK is the only way out, and it ends the whole process with status 1.
     */
    public void openExitBox(String text){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage(text);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(1);
                    }
                });

        alertDialog.show();
    }

    /**
     * Not cancelable; OK only dismisses the dialog.
     */
    public void openBox(String text){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage(text);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.show();
    }

    /**
     * Cancelable, so Back or a tap outside the dialog also dismisses it.
     */
    public void openMessageBox(String text){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage(text);
        alertDialog.setCancelable(true);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.show();
    }

    /**
     * super is never called, so Back never finishes the activity; it is forwarded to the renderer
     * only after loading.
     */
    public void onBackPressed(){
        if(mGLRenderer != null && mGLRenderer.loaded == 1){
            mGLRenderer.onBackPressed();
        }
    }

    public boolean onTouchEvent(final MotionEvent event) {

        if(mGLRenderer != null && mGLRenderer.loaded == 1){
            // Pointer ids are cast to byte before they reach the renderer.
            switch(event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                // DOWN and POINTER_DOWN describe one pointer, found at getActionIndex, and its id
                // is how the renderer follows that finger through later events.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int pointerIndex = event.getActionIndex();
                    final byte id = (byte) event.getPointerId(pointerIndex);
                    mGLRenderer.onTouchDown(id, event.getX(pointerIndex), event.getY(pointerIndex));
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // MOVE carries every active pointer, so each one is considered. Only ids below
                    // the current pointer count are forwarded: with two fingers down holding ids 0
                    // and 2, id 2 is skipped.
                    final int pointerCount = event.getPointerCount();
                    for(int i = 0; i<pointerCount; i++ ){
                        final byte id = (byte)event.getPointerId(i);
                        if(id < pointerCount) {
                            mGLRenderer.onTouchMotion(id, event.getX(i), event.getY(i));
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                // The lifted pointer is located with getActionIndex, the same way as for a press.
                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = event.getActionIndex();
                    final byte id = (byte)event.getPointerId(pointerIndex);
                    mGLRenderer.onTouchUp(id, event.getX(pointerIndex), event.getY(pointerIndex));
                    break;
                }
            }

            //returning false will cause the motion events for multiple touches to be treated as a single pointer.
            return true;
        } else return false;
    }

    /**
     * Replaces the primary clip with plain text under the label "Copied Text"; the context
     * argument supplies the clipboard service.
     */
    public void setClipboard( Context context, String text ) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService( Activity.CLIPBOARD_SERVICE );
        ClipData clip = ClipData.newPlainText( "Copied Text", text );
        clipboard.setPrimaryClip( clip );
    }


    private final Handler handler = new Handler();

    //The OpenGL ES Surface
    private GLSurfaceView mGLSurfaceView;

    /**
     * Stays null when OpenGL ES 2.0 is unsupported; most callers here check it before use.
     */
    private GLRenderer mGLRenderer;

    public Keyboard keyboard;

    /**
     * Container looked up from the layout by the id videoViewContainer and kept public so other
     * classes can reach it.
     */
    public FrameLayout frameLayout;
}
