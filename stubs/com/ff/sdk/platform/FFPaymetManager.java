/* Stand-in for the FF game platform SDK, a sign-in and billing service that is not rebuilt here. */
package com.ff.sdk.platform;

public class FFPaymetManager {
	public static boolean isHiddenPruchase = false;
}
