/*
 * Lists the user-installed apps and requests each one's size asynchronously. It also opens system
 * screens to uninstall, install, view settings or view details for a package. getCustomerInstalled
 * builds a list and a map keyed by package name, and it fires one size request per user app
 * through a hidden PackageManager method. The package manager answers each request through
 * onGetStatsCompleted. That callback posts the stats to the handler and writes the code size into
 * the AppInfo held in the map. The activity-starting methods pass request codes so the caller can
 * tell the results apart.
 */
package com.ellano.softmanage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.ellano.util.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the size observer for its own requests, so this instance must outlive them.
 */
public class PkgHelper extends IPackageStatsObserver.Stub {

	private Handler mHandler;
	private Activity activity;

	private PackageManager pm;
	private ActivityManager am;

	public PkgHelper(Handler h, Activity a) {
		mHandler = h;
		activity = a;
		pm = activity.getPackageManager();
		am = (ActivityManager) a.getSystemService(Service.ACTIVITY_SERVICE);
	}

	/**
	 * Called once per doGetPkgSize request. The map lookup relies on getCustomerInstalled having
	 * filled mapCustomerInstalled first.
	 */
	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// WHAT_PACKAGE_STATS carries the stats to the handler, and is sent even when succeeded is
		// false or pStats is null.
		Message msg = mHandler.obtainMessage(Constants.WHAT_PACKAGE_STATS);
		Bundle data = new Bundle();
		data.putParcelable(Constants.ATTR_PACKAGE_STATS, pStats);
		msg.setData(data);
		mHandler.sendMessage(msg);
		if (pStats != null) {
			AppInfo tempInfo = mapCustomerInstalled.get(pStats.packageName);
			// Only codeSize is kept; data and cache sizes are not included.
			tempInfo.size = pStats.codeSize;
		}
	}

	public void doGetPkgSize(String pkg) {
		Utils.i("getPackageSizeInfo:" + pkg);
		try {
			// getPackageSizeInfo is a hidden API, so it is called via reflection
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo",
					new Class[] { String.class, IPackageStatsObserver.class });
			getPackageSizeInfo.invoke(pm, pkg, this);
		} catch (Exception e) {
			// Any reflection failure is rethrown unchecked. Inside getCustomerInstalled it stops
			// the loop, so that call returns no list.
			throw new RuntimeException(e);
		}
	}


	public void delete(String pkg) {
		Utils.i("doDeletePkg:" + pkg);
		Uri uri = Uri.parse("package:" + pkg);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		// The system only shows an uninstall prompt, which the user may decline. The outcome comes
		// back with DELETE_REQUESTCODE.
		activity.startActivityForResult(intent, Constants.DELETE_REQUESTCODE);
	}

	public boolean canInstallNonMarketApp() {
		int result = Settings.Secure.getInt(activity.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		if (result == 0) {
			return false;
		}
		return true;
	}

	public void showAppSetting() {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_SETTINGS");
		activity.startActivityForResult(intent, Constants.SETTING_REQUESTCODE);
	}

	public void install(String apkFile) {
		// When installs from unknown sources are off, this does nothing and shows no prompt.
		if (canInstallNonMarketApp()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apkFile)),
					"application/vnd.android.package-archive");
			activity.startActivityForResult(intent, Constants.INSTALL_REQUESTCODE);
		}
	}

	final static String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	final static String APP_PKG_NAME_22 = "pkg";
	final static String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	final static String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	public void showDetail(String pkg) {
		int SDK = Utils.sdkLevel();
		Utils.i("showDetail: SDK=" + SDK + ", packageName=" + pkg);
		Intent intent = new Intent();
		String pkgName = APP_PKG_NAME_21;
		// Example: at SDK 9 and above it uses the public details action with a package: URI. At
		// SDK 8 it starts InstalledAppDetails directly with the package in extra "pkg". Below 8
		// the extra key is APP_PKG_NAME_21.
		if (SDK >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.parse("package:" + pkg);
			intent.setData(uri);
		} else {
			if (SDK == 8) {
				pkgName = APP_PKG_NAME_22;
			}
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(pkgName, pkg);
		}
		activity.startActivity(intent);
	}

	private List<AppInfo> listCustomerInstalled;
	private Map<String, AppInfo> mapCustomerInstalled;

	public List<AppInfo> getCustomerInstalled() {
		// Both collections are replaced on every call, so size callbacks that are still pending
		// update entries in the new map.
		listCustomerInstalled = new ArrayList<AppInfo>();
		mapCustomerInstalled = new HashMap<String, AppInfo>();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			AppInfo tempInfo = new AppInfo();
			tempInfo.packageInfo = packageInfo;
			tempInfo.name = packageInfo.applicationInfo.loadLabel(pm)
					.toString();
			tempInfo.packageName = packageInfo.packageName;
			tempInfo.versionName = dealVersionName(packageInfo.versionName);
			tempInfo.versionCode = packageInfo.versionCode;
			tempInfo.icon = packageInfo.applicationInfo.loadIcon(pm);
			// Apps flagged as system are skipped. Their labels and icons are still loaded above,
			// before this test.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

				mapCustomerInstalled.put(tempInfo.packageName, tempInfo);
				listCustomerInstalled.add(tempInfo);
				// The size arrives later through the callback, so a returned entry may not have
				// its size set yet.
				doGetPkgSize(tempInfo.packageName);
			}
		}
		Utils.i("getCustomerInstalled size:" + listCustomerInstalled.size());
		return listCustomerInstalled;
	}

	public static String dealVersionName(String versionName) {
		if (!Utils.isEmpty(versionName)) {

			// Keeps digits, dots and '|' characters (the '|' is literal inside brackets). For
			// example, "1.2.3-beta" becomes "1.2.3". Null or empty input is returned unchanged.
			versionName = versionName.replaceAll("[^0-9|\\.]", "");


		}
		return versionName;
	}
}
