/*
 * Stand-in for cocos2d-x plugin-x (the engine's plugin bridge): the push plugin interface that the
 * game calls.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfacePush {
	void configDeveloperInfo(Hashtable<String, String> message);

	String getPluginVersion();

	String getSDKVersion();

	void pushLocalMessage(String key, String message, int delay, int flag);

	void removeAllMessage();

	void removeLocalMessage(String key);

	void setDebugMode(boolean debug);

	void setPushSound(String soundName);

	void startPush();

	void stopPush();
}
