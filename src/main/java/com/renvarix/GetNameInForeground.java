package com.renvarix;

import android.app.ProgressDialog;

/** Google sign-in started from Login while it is on screen. */
public class GetNameInForeground extends AbstractGetNameTask {

	private final Login login;

	GetNameInForeground(Login activity, String email, String scope) {
		super(activity, email, scope);
		login = activity;
	}

	@Override
	protected ProgressDialog progressDialog() {
		return login.pdFB;
	}
}
