package com.renvarix;

/** Google sign-in started from LoginPopup. */
public abstract class AbstractGetNameTaskPop extends AbstractGetNameTask {

	AbstractGetNameTaskPop(LoginPopup activity, String email, String scope) {
		super(activity, email, scope);
	}
}
