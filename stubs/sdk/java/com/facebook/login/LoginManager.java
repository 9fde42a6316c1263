// Stand-in for LoginManager of the Facebook SDK (facebook-login, not served): nobody can sign in to Facebook here; a
// login ends in the registered callback's onError, on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		FacebookCallback<LoginResult> c = callback;
		if (c != null) new Handler(Looper.getMainLooper()).post(() -> c.onError(new FacebookException("Facebook login is not available")));
	}

	// Nobody is signed in.
	public void logOut() {
	}
}
