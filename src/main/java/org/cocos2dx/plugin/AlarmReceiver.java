/*
 * Shows a local notification when an alarm broadcast arrives, but only while this app's process is
 * not in the foreground. The incoming intent carries an extra named "key". Its value is the name
 * of a second extra that holds the message text, and the same value, parsed as an int, becomes the
 * notification id. Tapping the notification opens the app's launch activity and dismisses the
 * notification.
 */
package org.cocos2dx.plugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// 判断游戏是否在前台
			ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
			// getMyMemoryState fills in the importance of this process, so the check below skips
			// the notification while the game is on screen.
			ActivityManager.getMyMemoryState(state);
			if (state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				

				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 创建通知构建器
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context);

				// 获取消息保存的唯一标识符
				String key = intent.getStringExtra("key");
				// 获取消息文本内容
				String message = intent.getStringExtra(key);
				Log.d("AlarmReceiver", key + message);
				String app_name = context.getApplicationContext()
						.getApplicationInfo()
						.loadLabel(context.getPackageManager()).toString();

				// 构建通知
				builder.setContentTitle(app_name);
				builder.setContentText(message);
				builder.setSmallIcon(context.getApplicationContext()
						.getApplicationInfo().icon);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				builder.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE);
               // The package's launch intent opens the app's launcher activity.
               Intent mainIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());

				// Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all
				// share one PendingIntent, and each use updates it.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context.getApplicationContext(), 0, mainIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
				// A key of "7" gives notification id 7, so a later alarm with the same key
				// replaces the shown notification. A missing or non-numeric key makes the parse
				// throw, and then nothing is shown.
				Notification notification = builder.build();
				// 发送已编辑好的通知（点击通知后此通知将自动删除）
				mNotificationManager.notify(Integer.parseInt(key), notification);
			}
		} catch (Exception e) {
			// Any failure is only printed, so the receiver always returns normally.
			e.printStackTrace();
			
		}
	}

}
