/* Stand-in for the FF game platform SDK, a sign-in and billing service that is not rebuilt here. */
package com.ff.sdk.services;

public class FFUser {
	public String uid;
	public String timestamp;
	public String sign;
}
