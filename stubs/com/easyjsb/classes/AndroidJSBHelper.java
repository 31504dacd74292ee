/*
 * Stand-in for the EasyJSB bridge's Java side (the JS engine is not rebuilt here): an answer for
 * JS is written to the Android log under the tag "AndroidJSBHelper" as "CALLBACK JSON".
 */
package com.easyjsb.classes;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class AndroidJSBHelper {
	public static void SendMessageToJS(Activity activity, String callback, JSONObject prms) {
		Log.i("AndroidJSBHelper", callback + " " + prms);
	}
}
