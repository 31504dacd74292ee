/* Stand-in for the FF game platform SDK, a sign-in and billing service that is not rebuilt here. */
package com.ff.sdk.listener;

import com.ff.sdk.services.FFUser;

public class FFPlatformListener {
	/** The platform's view has closed. */
	public void leavePlatform() {
	}

	/** 1: signed in as ffuser; 0: the sign-in failed. */
	public void loginResult(int resultCode, FFUser ffuser) {
	}
}
