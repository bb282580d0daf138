/*
 * Shows banner ads and sells ad removal and named features for points from an offers wall, keeping
 * each unlock as a boolean in the app's shared preferences. The constructor reads the ad-removed
 * flag before any add*Ad call can check it. removeAd and canFunction both go through
 * judgeAndShowOffer and then spendPoints, and they persist the unlock only after a successful
 * spend. When points are short, a dialog offers the wall and the call reports failure at once.
 */
package com.ellano.softmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ellano.util.Utils;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.appoffers.AppOffersManager;

public class EllanoAdManager {

	public final static String YOUMI_APPID = "YOUR_YOUMI_APP_ID";
	public final static String YOUMI_APPSEC = "YOUR_YOUMI_APP_SECRET";
	public final static int YOUMI_ADINTERVALSECOND = 30;
	public final static boolean YOUMI_ADTESTMODE = false;

	/**
	 * This key is in the same preferences file as the keys written by setCanFunction, so a feature
	 * named "isRemoved" would share this flag.
	 */
	private static final String IS_REMOVED_NAME = "isRemoved";

	static {
		// Runs once, when the class is first loaded, so the ad SDK is set up before any instance
		// creates an AdView.
		AdManager.init(YOUMI_APPID, YOUMI_APPSEC, YOUMI_ADINTERVALSECOND,
				YOUMI_ADTESTMODE);
	}

	private Activity mainActivity = null;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Read only in the constructor. Setting it true in removeAd stops later add*Ad calls but
	 * leaves ad views already shown, which is why the success toast asks for a restart.
	 */
	private boolean isRemoved = false;

	public EllanoAdManager(Activity a) {
		this.mainActivity = a;
		preferences = a.getSharedPreferences(Utils.SETTING_FILE,
				Activity.MODE_PRIVATE);
		loadAdSetting();

		AppOffersManager.init(mainActivity, YOUMI_APPID, YOUMI_APPSEC, false);

	}

	private void loadAdSetting() {
		isRemoved = preferences.getBoolean(IS_REMOVED_NAME, false);
		Utils.i("isRemoved: " + isRemoved);
	}

	private void saveSetting() {
		editor = preferences.edit();
		editor.putBoolean(IS_REMOVED_NAME, isRemoved);
		editor.commit();
	}

	public void removeAd(int needPoints) {
		// The checks run in this order: already removed, then network, then enough points, then
		// the spend itself.
		if (isRemoved) {
			Utils.toast(mainActivity, "广告已移除, 谢谢!");
		} else if (!isNet()) {
			Utils.toast(mainActivity, "移除广告需要联网认证!");
		} else {
			if (judgeAndShowOffer(needPoints)) {
				if (spendPoints(needPoints)) {
					isRemoved = true;
					saveSetting();
					Utils.toast(mainActivity,
							"花掉" + needPoints + "积分, 移除广告成功, 重启生效, 感谢您的使用!");
				}
			}
		}
	}

	/**
	 * funcName is used directly as the preference key. Once it is stored as true, it returns true
	 * with no point check. If points are short it returns false right away, and the caller must
	 * call again after the user earns points.
	 */
	public boolean canFunction(String funcName, int needPoints) {
		boolean can = preferences.getBoolean(funcName, false);
		Utils.i(funcName + can);
		if (!can) {
			if (judgeAndShowOffer(needPoints)) {
				if (spendPoints(needPoints)) {
					can = true;
					setCanFunction(funcName, can);
					Utils.toast(mainActivity, "花掉" + needPoints + "积分, 功能开通成功!");
				}
			}
		}
		return can;
	}

	/**
	 * Example: with 50 points and 100 needed, it returns false and shows "50 … 100". The dialog is
	 * non-blocking, so the positive button only opens the wall and never retries the spend.
	 */
	private boolean judgeAndShowOffer(int needPoints) {
		int myPoints = getPoints();
		boolean can = true;
		if (myPoints < needPoints) {
			can = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setIcon(R.drawable.icon_small);
			builder.setTitle("温馨提示");
			builder.setMessage("您的积分为:" + myPoints + ", 需要:" + needPoints
					+ "! 马上免费获取积分?");
			builder.setPositiveButton("是的",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							myOffer();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			builder.show();
		}
		return can;
	}

	public void setCanFunction(String funcName, boolean can) {
		editor = preferences.edit();
		editor.putBoolean(funcName, can);
		editor.commit();
	}

	public boolean isNet() {
		ConnectivityManager cManager = (ConnectivityManager) this.mainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, hence the null check.
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each call adds a new AdView that fills the container's width.
	 */
	public void addAd(ViewGroup adContinor) {
		if (!isRemoved) {
			AdView adView = new AdView(mainActivity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			adContinor.addView(adView, params);
		}
	}

	public void addFloatAdTop() {
		if (!isRemoved) {
			AdView adView = new AdView(mainActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			// addContentView places the view over the existing content. Each call stacks another
			// view, and the gravity pins it to the top edge.
			mainActivity.addContentView(adView, params);
		}
	}

	public void addFloatAdBottom() {
		if (!isRemoved) {
			AdView adView = new AdView(mainActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			mainActivity.addContentView(adView, params);
		}
	}

	public void myOffer() {
		AppOffersManager.showAppOffers(mainActivity);
	}

	public int getPoints() {
		return AppOffersManager.getPoints(mainActivity);
	}

	/**
	 * The result decides whether an unlock is saved, so a failed spend leaves the feature locked.
	 */
	public boolean spendPoints(int point) {
		return AppOffersManager.spendPoints(mainActivity, point);
	}
}
