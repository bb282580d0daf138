package net.youmi.android.appoffers;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the Youmi offer-wall SDK, which no package registry serves. It answers unpaid:
 * points start at 0 and nothing in the app can raise them; only a test's own call to setPoints
 * may. The offer wall is a plain dialog that tells the points.
 */
public class AppOffersManager {

	private static int points = 0;

	/**
	 * Every argument is ignored here, whereas the Youmi SDK registers the app with them.
	 */
	public static void init(Context context, String appId, String appSecret, boolean testMode) {
	}

	public static void showAppOffers(Context context) {
		new AlertDialog.Builder(context).setTitle("积分墙")
				.setMessage("当前积分: " + points + "\n(积分墙服务不可用)")
				.setPositiveButton("关闭", null).show();
	}

	public static int getPoints(Context context) {
		return points;
	}

	/** Takes the points only when enough remain, and tells whether it did. */
	public static boolean spendPoints(Context context, int amount) {
		if (amount < 0 || amount > points) {
			return false;
		}
		points -= amount;
		return true;
	}

	/** For tests only. */
	public static void setPoints(int value) {
		points = value;
	}
}
