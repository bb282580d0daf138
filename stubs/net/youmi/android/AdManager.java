package net.youmi.android;

/**
 * Stand-in for the Youmi ad SDK's AdManager, which no package registry serves. No ad server is
 * reached, so there is nothing to set up.
 */
public class AdManager {

	/**
	 * Every argument is ignored here, whereas the Youmi SDK registers the app with them.
	 */
	public static void init(String appId, String appSecret, int intervalSecond, boolean testMode) {
	}
}
