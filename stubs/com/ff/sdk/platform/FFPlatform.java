/*
 * Stand-in for the FF game platform SDK, a sign-in and billing service that is not rebuilt here.
 * A sign-in succeeds only for the account that a test has put in "account"; a payment is kept in
 * "payment" and "channels", and its view closes with nothing bought.
 */
package com.ff.sdk.platform;

import android.app.Activity;

import com.ff.sdk.listener.FFPlatformListener;
import com.ff.sdk.services.FFUser;
import com.ff.sdk.services.LoginService;

public class FFPlatform {
	private static final FFPlatform INSTANCE = new FFPlatform();
	public static boolean debug;
	public static String gameId, soapUser, soapPwd;
	public FFUser account;
	public String[] payment;
	public int[] channels;

	public static FFPlatform getInstance() {
		return INSTANCE;
	}

	public static void setDebug(boolean debug) {
		FFPlatform.debug = debug;
	}

	public static void initFFPlatform(Activity activity, String gameId, String soapUser, String soapPwd) {
		FFPlatform.gameId = gameId;
		FFPlatform.soapUser = soapUser;
		FFPlatform.soapPwd = soapPwd;
	}

	public boolean isLogin() {
		return LoginService.isLogin();
	}

	public void ffLogin(Activity activity, FFPlatformListener listener) {
		if (account != null) {
			LoginService.user = account;
			listener.loginResult(1, account);
		} else {
			listener.loginResult(0, null);
		}
		listener.leavePlatform();
	}

	public void ffChangeAccount(Activity activity, FFPlatformListener listener) {
		ffLogin(activity, listener);
	}

	public void ffPayment(Activity activity, String gameName, String userId, String serverId, String name,
			int[] channels, String money, String gpid, FFPlatformListener listener) {
		this.payment = new String[] {gameName, userId, serverId, name, money, gpid};
		this.channels = channels;
		listener.leavePlatform();
	}
}
