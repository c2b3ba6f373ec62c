// Stand-in for Google Sign-In's account (see GoogleSignIn). Not Google's code.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken, email, displayName;

    GoogleSignInAccount(String idToken, String email, String displayName) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getIdToken() { return idToken; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }
}
