/*
 * Push plugin that starts and stops Baidu cloud push with an API key taken from app metadata. It
 * also schedules local messages as wall-clock alarms that AlarmReceiver turns into notifications.
 * The context, AlarmManager and the table of scheduled keys are static, so the constructor must
 * run before any scheduling or cancelling call. Each local message is named by a numeric string
 * key, which is used as the PendingIntent request code, so scheduling the same key again replaces
 * the earlier alarm.
 */
package org.cocos2dx.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

public class BDPush implements InterfacePush {
	public static String api_key = "";
	/**
	 * Records every key passed to pushLocalMessage so that removeAllMessage can cancel each of
	 * them.
	 */
	public static Hashtable<String, String> messages = new Hashtable<String, String>();
	private static Context mContext = null; 
	protected static String TAG = "BDPush";
	public static InterfacePush mAdapter = null;
	private static AlarmManager alarmManager = null;
	private static boolean isDebug = false;
	protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }
	protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
	/**
	 * Publishes this instance and the system AlarmManager into the static fields that every other
	 * method reads.
	 */
	public BDPush(Context context) {
        mContext = context;
        mAdapter = this;
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// The API key comes from metadata, not from cpInfo. Each cpInfo entry is only saved as a
		// preference string.
		api_key =PluginWrapper.getMetaString("BDPush_api_key");
		 LogD("BDPush_api_key  "  + api_key);
		Iterator<String> itr = cpInfo.keySet().iterator();  
		while(itr.hasNext()){  
		    String key=itr.next();  
		    String value=cpInfo.get(key);  
		    PluginWrapper.setPreferencesString(key, value);
		}  
	}

	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}

	@Override
	public String getSDKVersion() {
		return "4.2.0.63";
	}

	@Override
	public void pushLocalMessage(String key, String message, int delay,
			int flag) {
		LogD("pushLocalMessage " + key + message + delay + flag);
		try {
            // Parsing first means a non-numeric key throws before anything is recorded or
            // scheduled.
            int keyInt = Integer.parseInt(key);

            Intent intent = new Intent(mContext, AlarmReceiver.class);
            Calendar cal = Calendar.getInstance();

            // The flag picks the unit: 0 counts days, 1 hours, 2 minutes and 3 seconds. For
            // example, delay 2 with flag 0 adds 48 hours. Any other flag leaves the time at now,
            // so the alarm fires at once.
            if (flag == 0) {
            	LogD("pushLocalMessage PushWrapper.REPEAT_DAY");
                cal.add(Calendar.HOUR, (delay * 24));
            } else if (flag == 1) {
            	LogD("pushLocalMessage PushWrapper.REPEAT_HOUR");
                cal.add(Calendar.HOUR, delay);
            } else if (flag == 2) {
            	LogD("pushLocalMessage PushWrapper.REPEAT_MINUTE");
                cal.add(Calendar.MINUTE, delay);
            } else if (flag == 3) {
            	LogD("pushLocalMessage PushWrapper.REPEAT_SECOND");
                cal.add(Calendar.SECOND, delay);
            }
            
            messages.put(key, message);

			// AlarmReceiver expects this layout: "key" names the extra that holds the text.
			intent.putExtra("key", key);
			intent.putExtra(key, message);
			// RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(),
					PendingIntent.getBroadcast(mContext, keyInt,
							intent, PendingIntent.FLAG_UPDATE_CURRENT));
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void removeAllMessage() {
		LogD("removeAllMessage ");
		Iterator<String> itr = messages.keySet().iterator();  
		while(itr.hasNext()){  
		    String key=itr.next();  
		    removeLocalMessage(key);
		}
		
		
	}

	@Override
	public void removeLocalMessage(String key) {
		LogD("removeLocalMessage " + key);
		try {
			// Alarms are matched by request code and intent equality, and equality ignores extras.
			// A fresh intent without the message therefore still cancels the alarm for this key.
			alarmManager.cancel(PendingIntent.getBroadcast(
					mContext,
					Integer.parseInt(key),
					new Intent(mContext, AlarmReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	@Override
	public void setPushSound(String soundName) {
		LogD("removeLocalMessage " + soundName);
	}

	@Override
	public void startPush() {
		LogD("startPush " );
		try {
			// startWork is run on the main thread with bind type 0 and the key read in
			// configDeveloperInfo, so that method must run first.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
		
		        PushManager.startWork(mContext,
		                0,
		                api_key);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void stopPush() {
		LogD("stopPush " );
		try {
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
		
					PushManager.stopWork(mContext);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
