/*
 * Turns a scheduled broadcast into a status-bar notification, using the string extras "id",
 * "showIfOnTop", "title" and "content" that xiyou223.setNotify puts on the intent. When
 * showIfOnTop is "0" and this package owns the top running task, nothing is posted. Otherwise
 * shownotification builds a notification that reopens the launcher activity when tapped. It posts
 * that notification under the parsed id. The id also serves as the PendingIntent request code, so
 * a later broadcast with the same id replaces the earlier notification.
 */
package com.fendenia.xiyou223;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
	static int NOTIFICATION_ID = 0;
	@Override
    public void onReceive(Context context, Intent intent) {
		Log.d("NotificationReceiver", "onReceive");
		String showIfOnTop = intent.getStringExtra("showIfOnTop");
		// The id extra is parsed as a decimal int, so an id like "abc" throws
		// NumberFormatException before anything is shown; the static field keeps the last id
		// received.
		NOTIFICATION_ID = Integer.parseInt(intent.getStringExtra("id"));
		
		// Only the exact string "0" suppresses the notification while the app is in front; any
		// other value shows it always.
		if(showIfOnTop.equals("0") && isTopActivity(context)){
			//not show notification
		}else{
			shownotification(context, intent.getStringExtra("title"), 
					      intent.getStringExtra("content"), NOTIFICATION_ID);
		}
    }
	
	
	protected static boolean isTopActivity(Context context){
		
		String packageName = context.getPackageName();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		// Only the most recent task is asked for; an empty list falls through to false, so the
		// notification is shown.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo.size() > 0){
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	public void shownotification(Context context, String title, String msg, int NOTIFICATION_ID) {
 		ApplicationInfo appInfo = context.getApplicationInfo();  

 		NotificationManager barmanager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);


 		Notification notice = new Notification();

 		// FLAG_AUTO_CANCEL makes the notification go away once the user taps it.
 		notice.flags = notice.FLAG_AUTO_CANCEL;
 		notice.icon = appInfo.icon;


 		notice.when = System.currentTimeMillis();


 		notice.defaults = Notification.DEFAULT_SOUND;
 		notice.defaults = Notification.DEFAULT_ALL;

 		Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setComponent(new ComponentName(context.getPackageName(), "com.fendenia.xiyou223.xiyou223"));
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
 		// Using the notification id as request code gives each id its own PendingIntent, and
 		// FLAG_UPDATE_CURRENT refreshes it when that id is reused.
 		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // An empty title falls back to the application label from the manifest.
        if(title.equals(""))
        	title = context.getPackageManager().getApplicationLabel(appInfo).toString();
        
 		// recoverBuilder carries the icon, time, flags and defaults set above into a builder,
 		// which then adds title, text and tap action.
 		notice = Notification.Builder.recoverBuilder(context, notice).setContentTitle(title).setContentText(msg).setContentIntent(contentIntent).build();

 		// Posting under an id that is already showing replaces that notification instead of adding
 		// a second one.
 		barmanager.notify(NOTIFICATION_ID, notice);

 	}
}
