package com.ellano.softmanage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static void install(String pkg, String label, String version, long codeSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		info.applicationInfo.nonLocalizedLabel = label;
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = codeSize;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
	}

	@Before
	public void installApps() {
		install("com.example.notes", "My Notes", "2.1 beta", 1536);
	}

	@Test
	public void listsInstalledAppsByNameAndVersion() throws Exception {
		Activity activity = Host.startLauncher();
		assertTrue(activity instanceof FastSoftManagerProActivity);
		String texts = Host.texts(activity.findViewById(android.R.id.list)).toString();
		assertTrue(texts, texts.contains("MyNotes, 大小: 1.50KB, , 版本: 2.1"));
	}
}
