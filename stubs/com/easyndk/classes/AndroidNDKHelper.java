/*
 * Stand-in for the EasyNDK bridge's Java side (the JS engine is not rebuilt here). The engine's
 * side hands a JS call to CallFromJS as one JSON text, {"method": NAME, "params": {...}}, and the
 * public method NAME(JSONObject) of the registered receiver runs with the params.
 */
package com.easyndk.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNDKHelper {
	private static Object receiver;

	public static void SetNDKReciever(Object receiver) {
		AndroidNDKHelper.receiver = receiver;
	}

	public static void CallFromJS(String call) throws JSONException, ReflectiveOperationException {
		JSONObject json = new JSONObject(call);
		JSONObject params = json.optJSONObject("params");
		receiver.getClass().getMethod(json.getString("method"), JSONObject.class)
				.invoke(receiver, params == null ? new JSONObject() : params);
	}
}
