package com.fendenia.xiyou223;

import android.content.Intent;

import com.easyndk.classes.AndroidNDKHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part: launches the game from the manifest's launcher intent, hands each JS call
 * of the file named by -Dcalls (one JSON text a line) to the NDK bridge, and runs the main looper
 * on; the log, with JS's answers, goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(xiyou223.class), launch).setup();
		String calls = System.getProperty("calls");
		if (calls != null)
			for (String call : Files.readAllLines(Paths.get(calls)))
				if (!call.isBlank())
					AndroidNDKHelper.CallFromJS(call);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}
}
