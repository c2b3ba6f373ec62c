// Stand-in for Google Sign-In's client (see GoogleSignIn). Not Google's code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    /** Action of the Intent that asks the sign-in activity for an account. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** Nothing is kept signed in here, so signing out always succeeds. */
    public Task<Void> signOut() {
        return Task.done(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.idTokenClientId)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("callingPackage", activity.getPackageName());
    }
}
