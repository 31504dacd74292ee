/* Stand-in for the FF game platform SDK, a sign-in and billing service that is not rebuilt here. */
package com.ff.sdk.services;

public class LoginService {
	/** The signed-in account, null while nobody is signed in. */
	public static FFUser user;

	public static boolean isLogin() {
		return user != null;
	}
}
