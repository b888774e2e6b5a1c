/*
 * Stand-in for cocos2d-x plugin-x (the engine's plugin bridge): the user (login) plugin interface
 * that the game calls.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);

	void login();

	void logout();

	boolean isLogined();

	String getSessionID();

	void setDebugMode(boolean debug);

	String getPluginVersion();

	String getSDKVersion();
}
