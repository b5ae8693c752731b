/*
 * Wraps a single sign-in flag that stays false until setSignIn is called.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class SignIn implements Serializable {
    private boolean isSignIn;

    public boolean isSignIn() {
        return isSignIn;
    }

    public void setSignIn(final boolean signIn) {
        isSignIn = signIn;
    }
}
