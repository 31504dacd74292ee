/* Stand-in for the FF game platform SDK, a sign-in and billing service that is not rebuilt here. */
package com.ff.sdk.widget;

public class FFGamePaymentView {
	public static String GOOGLE_KEY;
}
