package com.renvarix;

import android.app.ProgressDialog;

/** Google sign-in started from LoginPopup while it is on screen. */
public class GetNameInForegroundPop extends AbstractGetNameTaskPop {

	private final LoginPopup popup;

	GetNameInForegroundPop(LoginPopup activity, String email, String scope) {
		super(activity, email, scope);
		popup = activity;
	}

	@Override
	protected ProgressDialog progressDialog() {
		return popup.pdFB;
	}
}
