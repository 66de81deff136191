// Stand-in for the social-login button: shows, and a tap reports that sign-in is not available.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button implements View.OnClickListener {
	private FacebookCallback<LoginResult> mCallback;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setOnClickListener(this);
	}

	public void setFragment(Fragment fragment) {
	}

	public void setReadPermissions(List<String> permissions) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		// A tap here only reports an error to the registered callback; the SDK's real button
		// starts the login flow instead.
		if (mCallback != null)
			mCallback.onError(new FacebookException("Facebook sign-in is not available"));
	}
}
