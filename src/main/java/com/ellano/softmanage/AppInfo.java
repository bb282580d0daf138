/*
 * Holds one listed package's display data (name, package, versions, icon, size) and the isChecked
 * selection flag that the list adapter and the main activity read and change.
 */
package com.ellano.softmanage;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {

	public PackageInfo packageInfo = null;

	public String name = "";

	public String packageName = "";

	public String versionName = "";

	public int versionCode = 0;

	public Drawable icon = null;
	
	public long size = 0;
	
	public boolean isChecked = false;

	public String toString() {
		return "Name:" + this.name + "\n" + "Package:" + this.packageName + "\n"
				+ "versionName:" + this.versionName + "\n" + "versionCode:"
				+ this.versionCode;
	}
}
