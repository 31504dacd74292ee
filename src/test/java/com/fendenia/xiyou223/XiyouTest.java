package com.fendenia.xiyou223;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.easyndk.classes.AndroidNDKHelper;
import com.fendenia.NoExit;
import com.ff.sdk.platform.FFPaymetManager;
import com.ff.sdk.platform.FFPlatform;
import com.ff.sdk.services.FFGameApi;
import com.ff.sdk.services.FFGuestSignInService;
import com.ff.sdk.services.FFUser;
import com.ff.sdk.services.LoginService;
import com.ff.sdk.widget.FFGamePaymentView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XiyouTest {
	/**
	 * Set anew for every test by launch, so no test sees another test's activity.
	 */
	private ActivityController<xiyou223> controller;
	private xiyou223 game;
	private final FFPlatform platform = FFPlatform.getInstance();

	@Before
	public void launch() {
		LoginService.user = null;
		platform.account = null;
		platform.payment = null;
		FFGuestSignInService.GUESTISLOGIN = false;
		FFPaymetManager.isHiddenPruchase = false;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = pm.getLaunchIntentForPackage("com.fendenia.xiyou223");
		// Checks that the manifest's launcher resolves to this activity, the same launch path
		// Start takes.
		assertEquals(xiyou223.class.getName(), launcher.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so the wake lock is already
		// held when a test begins.
		controller = Robolectric.buildActivity(xiyou223.class, launcher).setup();
		game = controller.get();
	}

	/** A JS call through the NDK bridge, as the game's scripts make it. */
	private void call(String method, String params) throws Throwable {
		try {
			// params is pasted in as raw JSON, so callers pass an object such as {} rather than a
			// quoted string; getChannel gives {"method":"getChannel","params":{}}.
			AndroidNDKHelper.CallFromJS("{\"method\":\"" + method + "\",\"params\":" + params + "}");
		} catch (InvocationTargetException e) {
			// The bridge calls the game's method reflectively, which wraps whatever it throws.
			// Unwrapping lets assertThrows see, for example, the SecurityException from NoExit.
			throw e.getCause();
		}
	}

	/** The answers JS has had once the main looper has run on for ms. */
	private List<String> js(long ms) {
		// Answers that the game posts or delays reach the log only when the main looper runs, so
		// ms sets how far into the future they are collected; js(0) runs only what is already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		List<String> answers = new ArrayList<>();
		// The log keeps every answer since launch, so each call returns all of them, not just the
		// new ones.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidJSBHelper"))
			answers.add(item.msg);
		return answers;
	}

	private static FFUser user(String uid) {
		FFUser user = new FFUser();
		user.uid = uid;
		// Deriving timestamp and sign from the uid lets an answer be matched to its account:
		// user("u1") has time t-u1 and sign s-u1.
		user.timestamp = "t-" + uid;
		user.sign = "s-" + uid;
		return user;
	}

	@Test
	public void launchShowsGlViewAnswersJsAndHoldsWakeLockInForeground() throws Throwable {
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(game.wakeLock.isHeld());
		call("getChannel", "{}");
		assertEquals(List.of("jsbcall_getChannel {\"data\":\"funfungprank\"}"), js(100));
		controller.pause();
		assertFalse(game.wakeLock.isHeld());
		controller.resume();
		assertTrue(game.wakeLock.isHeld());
	}

	@Test
	public void channelIsLeguChannelElseSnowfish() throws Exception {
		assertEquals("funfungprank", game.getChannel());
		Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
		// An empty leguChannel no longer counts as a channel, so the snowfish channel id is
		// returned instead.
		meta.putString("leguChannel", "");
		meta.putString("com.snowfish.channelid", "sf7");
		assertEquals("sf7", game.getChannel());
	}

	@Test
	public void openUrlStartsViewIntent() throws Throwable {
		call("openURL", "{\"url\":\"https://example.org/news\"}");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/news", view.getDataString());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(game.getSystemService(AlarmManager.class));
	}

	private void notify(String id, String showIfOnTop, String title) throws Throwable {
		call("setNotify", "{\"id\":\"" + id + "\",\"delay\":\"60\",\"showIfOnTop\":\"" + showIfOnTop
				+ "\",\"title\":\"" + title + "\",\"content\":\"Energy full\"}");
	}

	@Test
	public void setNotifySchedulesOneWakeupAlarmPerId() throws Throwable {
		// Read before the calls, so a delay of "60" seconds gives a trigger of now + 60000 ms.
		long now = ShadowSystem.currentTimeMillis();
		notify("7", "1", "old");
		notify("7", "0", "Tea");
		notify("8", "1", "");
		// Id 7 is set twice and yields one alarm: the later call replaces the earlier, and its
		// extras (showIfOnTop "0", title "Tea") are the ones kept.
		assertEquals(2, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 60000, alarm.getTriggerAtMs());
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
		assertEquals("7", broadcast.getStringExtra("id"));
		assertEquals("0", broadcast.getStringExtra("showIfOnTop"));
		assertEquals("Tea", broadcast.getStringExtra("title"));
		assertEquals("Energy full", broadcast.getStringExtra("content"));
	}

	@Test
	public void receiverPostsUnderIdUnlessAskedNotToWhileGameIsOnTop() throws Throwable {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(game, xiyou223.class);
		// A fake task list puts the game's activity on top, which is what showIfOnTop is tested
		// against.
		shadowOf(game.getSystemService(ActivityManager.class)).setTasks(List.of(top));
		NotificationManager notifications = game.getSystemService(NotificationManager.class);
		notify("3", "0", "");
		notify("4", "1", "Tea");
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
			alarms().fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		// While the game is on top, id 3 (showIfOnTop "0") is not posted and id 4 (showIfOnTop
		// "1") is.
		assertNull(shadowOf(notifications).getNotification(3));
		assertEquals("Tea", shadowOf(notifications).getNotification(4).extras.getString(Notification.EXTRA_TITLE));

		// With another app on top, the same "0" request is posted; its empty title is shown as
		// "xiyou223", and tapping it opens the game.
		top.topActivity = new ComponentName("org.example.other", "org.example.other.Main");
		notify("3", "0", "");
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		ShadowLooper.idleMainLooper();
		Notification posted = shadowOf(notifications).getNotification(3);
		assertEquals("xiyou223", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(xiyou223.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void restartSchedulesRelaunchThenExitsAndExitExits() throws Throwable {
		long now = ShadowSystem.currentTimeMillis();
		SecurityManager before = System.getSecurityManager();
		// NoExit turns System.exit into an exception so the test JVM survives. The finally block
		// puts the previous manager back so that later tests are unaffected.
		System.setSecurityManager(new NoExit());
		try {
			assertEquals("exit 0", assertThrows(SecurityException.class, () -> call("restart", "{}")).getMessage());
			assertEquals("exit 0", assertThrows(SecurityException.class, () -> call("exit", "{}")).getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting, restart leaves an RTC alarm 500 ms ahead that starts the activity again.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(now + 500, alarm.getTriggerAtMs());
		assertTrue(shadowOf(alarm.operation).isActivity());
		assertEquals(xiyou223.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void playMp4ShowsVideoOverGameUntilItEnds() throws Throwable {
		// Every source is given a 2000 ms clip, so playback completes once the looper has run for
		// two seconds in all.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		int views = decor.getChildCount();
		call("playMp4", "{}");
		call("playMp4", "{\"url\":\"missing\"}");
		// With no url, and with an asset that is missing, no view is added to the window.
		assertEquals(views, decor.getChildCount());
		assertEquals(List.of("cbPlayMp4 {\"status\":\"0\"}"), js(0));
		call("playMp4", "{\"url\":\"placeholder\"}");
		// The video view is put on top of the existing children, at index views.
		VideoView first = (VideoView) decor.getChildAt(views);
		call("playMp4", "{\"url\":\"placeholder\"}");
		assertEquals(views + 1, decor.getChildCount());
		// A second playMp4 replaces the first view rather than stacking a new one.
		assertNull(first.getParent());
		VideoView video = (VideoView) decor.getChildAt(views);
		// Robolectric's fake holder never creates a surface by itself, so the test fires
		// surfaceCreated on each registered callback, which is what starts the player.
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(video.getHolder());
		assertEquals(3, js(1000).size());
		assertEquals("cbPlayMp4 {\"status\":\"1\"}", js(1000).get(3));
		// When the clip ends, the answer is status "1" and the view has been taken out of the
		// window.
		assertNull(video.getParent());
	}

	@Test
	public void initFFplatformHandsOnGameAndSoapAccount() throws Throwable {
		call("initFFplatform", "{\"gameId\":\"g9\",\"soapUser\":\"su\",\"soapPwd\":\"sp\"}");
		assertEquals("g9", FFPlatform.gameId);
		assertEquals("su", FFPlatform.soapUser);
		assertEquals("sp", FFPlatform.soapPwd);
	}

	@Test
	public void loginAnswersStatusAndAccount() throws Throwable {
		call("login", "{}");
		// The first login with no account answers status 0; once an account is set, the answer
		// carries its uid, time and sign.
		platform.account = user("u1");
		call("login", "{}");
		assertEquals(List.of("jsbcall_login {\"status\":\"0\"}",
				"jsbcall_login {\"status\":\"1\",\"uid\":\"u1\",\"time\":\"t-u1\",\"sign\":\"s-u1\"}"), js(100));
	}

	@Test
	public void changeAccountSwitchesWhenSignedInElseSignsIn() throws Throwable {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is captured in UTF-8 so the Chinese text the game prints can be matched.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			platform.account = user("u1");
			call("changeAccount", "{}");
			assertTrue(out.toString("UTF-8").contains("登入界面关闭"));
			platform.account = user("u2");
			call("changeAccount", "{}");
			assertTrue(out.toString("UTF-8").contains("登入界面隱藏回到遊戲"));
			// With no account set, changeAccount ends in a failed sign-in, answered as status 0.
			platform.account = null;
			call("changeAccount", "{}");
		} finally {
			System.setOut(stdout);
		}
		assertEquals(List.of("jsbcall_login {\"status\":\"1\",\"uid\":\"u1\",\"time\":\"t-u1\",\"sign\":\"s-u1\"}",
				"jsbcall_login {\"status\":\"1\",\"uid\":\"u2\",\"time\":\"t-u2\",\"sign\":\"s-u2\"}",
				"jsbcall_login {\"status\":\"0\"}"), js(100));
	}

	@Test
	public void payNeedsSignedInMemberAndAnswersASecondAfterViewCloses() throws Throwable {
		String request = "{\"googleKey\":\"gk\",\"returnUrl\":\"https://example.org/r\",\"orderId\":\"o5\",\"gameName\":\"xy\","
				+ "\"userId\":\"u1\",\"serverId\":\"s2\",\"name\":\"Wukong\",\"money\":\"30\",\"gpid\":\"p6\",\"qudao\":[4,5,6]}";
		// With a hidden purchase, pay returns before any checks, so no toast appears.
		FFPaymetManager.isHiddenPruchase = true;
		call("pay", request);
		assertEquals(0, ShadowToast.shownToastCount());
		FFPaymetManager.isHiddenPruchase = false;
		call("pay", request);
		assertEquals("儲值前請先登錄", ShadowToast.getTextOfLatestToast());
		LoginService.user = user("u1");
		FFGuestSignInService.GUESTISLOGIN = true;
		call("pay", request);
		// A signed-in guest is refused with a toast and no payment reaches the platform.
		assertEquals("遊客儲值前需綁定賬號", ShadowToast.getTextOfLatestToast());
		assertNull(platform.payment);
		FFGuestSignInService.GUESTISLOGIN = false;
		call("pay", request);
		assertArrayEquals(new String[] {"xy", "u1", "s2", "Wukong", "30", "p6"}, platform.payment);
		// The three qudao entries are copied into a seven-slot array, and the remaining slots stay
		// 0.
		assertArrayEquals(new int[] {4, 5, 6, 0, 0, 0, 0}, platform.channels);
		assertEquals("gk", FFGamePaymentView.GOOGLE_KEY);
		assertEquals("https://example.org/r", FFGameApi.RETURN_URL);
		assertEquals("o5", FFGameApi.ORDERID);
		// The answer comes a full second after the payment view closes: nothing by 999 ms, one
		// answer at 1000 ms.
		assertEquals(List.of(), js(999));
		assertEquals(List.of("jsbcall_pay {\"status\":\"1\"}"), js(1));
	}
}
