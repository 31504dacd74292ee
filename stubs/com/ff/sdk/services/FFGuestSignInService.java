/* Stand-in for the FF game platform SDK, a sign-in and billing service that is not rebuilt here. */
package com.ff.sdk.services;

public class FFGuestSignInService {
	public static boolean GUESTISLOGIN = false;
}
