/*
 * Drives the main screen from launch under Robolectric. Each test starts the manifest's launcher
 * through Host, which also waits out the first background load. Tests then act through
 * MENU-overlay buttons, keys, dialog buttons and recorded activity results. Installed apps come
 * from the shadow package manager, filled by install, and rows are found by their package-name
 * tag. Offer-wall points are reset after every test, and restart tears the activity down fully, so
 * settings must come back from storage.
 */
package com.ellano.softmanage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.youmi.android.AdView;
import net.youmi.android.appoffers.AppOffersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Registers the package together with its stats so the list can show codeSize. The label is a
	 * plain string, so no resources are needed.
	 */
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

	private Activity activity;

	@Before
	public void installApps() {
		// 1536 bytes and a version of 2.1 beta are chosen to show size formatting (1.50KB) and
		// version trimming (2.1).
		install("com.example.notes", "My Notes", "2.1 beta", 1536);
	}

	@After
	public void resetPoints() {
		// Points are set through a static call, so without this reset one test's points would
		// reach the next.
		AppOffersManager.setPoints(0);
	}

	private String listTexts() {
		return Host.texts(activity.findViewById(android.R.id.list)).toString();
	}

	private View row(String pkg) {
		// Rows carry their package name as their tag.
		return ((ListView) activity.findViewById(android.R.id.list)).findViewWithTag(pkg);
	}

	private static void click(Dialog dialog, int button) throws InterruptedException {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idles so the button's handler has posted its effects before the test checks them.
		Host.idleUntil(() -> true);
	}

	@Test
	public void startsFullScreenWithLoadingDialogBackgroundAndBanner() throws Exception {
		activity = Host.startLauncher();
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// After startLauncher's wait, the latest dialog is the loading dialog, already closed.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加载...", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());
		View layout = activity.findViewById(R.id.layout);
		assertEquals(R.drawable.bg5, shadowOf(layout.getBackground()).getCreatedFromResId());
		ViewGroup ad = activity.findViewById(R.id.ad_layout);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		// A rotation builds the screen again from saved state, and the next pause saves the setting.
		activity = Host.controller.recreate().get();
		Host.awaitLoaded();
		assertTrue(listTexts(), listTexts().contains("MyNotes"));
		Host.controller.pause();
	}

	@Test
	public void listsInstalledAppsByNameVersionAndCodeSize() throws Exception {
		activity = Host.startLauncher();
		assertTrue(activity instanceof FastSoftManagerProActivity);
		// The label's space is gone and the version keeps only digits and dots; 1536 bytes / 1024
		// gives 1.50KB.
		assertTrue(listTexts(), listTexts().contains("MyNotes, 大小: 1.50KB, , 版本: 2.1"));
		View row = row("com.example.notes");
		CheckBox box = row.findViewById(R.id.checked);
		// The check box's tag holds the AppInfo, which keeps the raw byte size.
		assertEquals(1536, ((AppInfo) box.getTag()).size);
	}

	@Test
	public void headerShowsAppCountAndFreeOverTotalMemory() throws Exception {
		// ShadowStatFs uses 4096-byte blocks. Data has 1000 blocks with 256 available: 1,048,576
		// bytes (1.00MB) free of 4,096,000 (3.90MB). The card has 2000 blocks with 1000 available:
		// 3.90MB free of 7.81MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 256);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
		activity = Host.startLauncher();
		// The count of 2 is this app plus My Notes, the same two packages the batch test deletes.
		assertEquals("软件个数:2\n手机内存:1.00MB/3.90MB\n存  储  卡:3.90MB/7.81MB",
				((TextView) activity.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void menuKeyShowsAndHidesOverlayAndBackHidesIt() throws Exception {
		activity = Host.startLauncher();
		View overlay = activity.findViewById(R.id.menulayout);
		Host.key(activity, KeyEvent.KEYCODE_MENU);
		assertTrue(overlay.isShown());
		Host.key(activity, KeyEvent.KEYCODE_MENU);
		assertFalse(overlay.isShown());
		Host.key(activity, KeyEvent.KEYCODE_MENU);
		// With the overlay open, BACK only hides it. No quit dialog appears, so the latest alert
		// is still the loading dialog.
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(overlay.isShown());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		activity = Host.startLauncher();
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(ask).getTitle());
		// Negative keeps the app running; the second BACK asks again, and positive finishes it.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refreshReloadsTheList() throws Exception {
		activity = Host.startLauncher();
		// Installed after launch, so Maps shows up only after the refresh button reloads the list.
		install("com.example.maps", "Maps", "3.0", 2048);
		Host.menu(activity, R.id.btn);
		Host.awaitLoaded();
		assertTrue(listTexts(), listTexts().contains("Maps"));
	}

	@Test
	public void selectAllThenInverseTicksRowsAndApps() throws Exception {
		activity = Host.startLauncher();
		CheckBox box = row("com.example.notes").findViewById(R.id.checked);
		Host.menu(activity, R.id.selectall_btn);
		assertTrue(box.isChecked() && ((AppInfo) box.getTag()).isChecked);
		Host.menu(activity, R.id.selectother_btn);
		// Inverse clears both the view's tick and the AppInfo's flag.
		assertFalse(box.isChecked() || ((AppInfo) box.getTag()).isChecked);
	}

	@Test
	public void batchUninstallSendsOneDeletePerAppAndReloadsWhenAllAreBack() throws Exception {
		activity = Host.startLauncher();
		// Delete with nothing ticked only shows a toast, so no confirmation opens.
		activity.findViewById(R.id.delete_btn).performClick();
		assertEquals("请选择要卸载的软件!", ShadowToast.getTextOfLatestToast());
		Host.menu(activity, R.id.selectall_btn);
		activity.findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Select all ticked this app and My Notes, hence 2.
		assertEquals("确定卸载这 2 个软件吗?", shadowOf(confirm).getTitle());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		IntentForResult first = shadowOf(activity).getNextStartedActivityForResult();
		IntentForResult second = shadowOf(activity).getNextStartedActivityForResult();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Intent.ACTION_DELETE, first.intent.getAction());
		assertEquals(Constants.DELETE_REQUESTCODE, first.requestCode);
		// A sorted set makes the check independent of the order in which the deletes were sent.
		assertEquals("[package:com.ellano.softmanage, package:com.example.notes]",
				new java.util.TreeSet<String>(java.util.Arrays.asList(first.intent.getDataString(),
						second.intent.getDataString())).toString());
		shadowOf(activity.getPackageManager()).deletePackage("com.example.notes");
		// After the first result the list still shows My Notes, although it is deleted: the reload
		// waits until every delete has reported back.
		shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, null);
		Host.awaitLoaded();
		assertTrue(listTexts().contains("MyNotes"));
		// A cancelled result still counts as reported, so this second result triggers the reload
		// that drops My Notes.
		shadowOf(activity).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
		Host.awaitLoaded();
		assertFalse(listTexts().contains("MyNotes"));
	}

	@Test
	public void tappingARowOpensItsAppDetails() throws Exception {
		activity = Host.startLauncher();
		ListView list = activity.findViewById(android.R.id.list);
		View row = row("com.example.notes");
		// The row is found by its tag, so its position is looked up among the list's visible
		// children.
		list.performItemClick(row, list.indexOfChild(row), 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.notes", details.getDataString());
	}

	private Dialog openSettings() throws InterruptedException {
		Host.menu(activity, R.id.setting_btn);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsPickedColourBecomesBackgroundAndStaysAfterRestart() throws Exception {
		activity = Host.startLauncher();
		Dialog settings = openSettings();
		settings.findViewById(R.id.colortv).performClick();
		Host.idleUntil(() -> true);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		// The content frame's first child is the picker's drawing view.
		View band = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// x=0, y=1 lies in the hue band. Hue 360*0/width is 0, which is red (0xFFFF0000), and the
		// UP event picks it and closes the picker.
		band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
		band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 1, 0));
		assertFalse(picker.isShowing());
		// r6 selects the custom colour, and OK applies it and closes the settings dialog.
		settings.findViewById(R.id.r6).performClick();
		settings.findViewById(R.id.ok_btn).performClick();
		assertFalse(settings.isShowing());
		assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(R.id.layout).getBackground()).getColor());
		// After a full teardown and a new launch the colour still applies, so it was stored.
		restart();
		assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(R.id.layout).getBackground()).getColor());
	}

	@Test
	public void settingsPictureChoiceIsAppliedAndCancelLeavesIt() throws Exception {
		activity = Host.startLauncher();
		Dialog settings = openSettings();
		settings.findViewById(R.id.r2).performClick();
		settings.findViewById(R.id.ok_btn).performClick();
		View layout = activity.findViewById(R.id.layout);
		assertEquals(R.drawable.bg2, shadowOf(layout.getBackground()).getCreatedFromResId());
		settings = openSettings();
		settings.findViewById(R.id.r4).performClick();
		// Cancel closes without applying r4, and the restart shows that bg2 was the stored choice.
		settings.findViewById(R.id.cancel_btn).performClick();
		assertFalse(settings.isShowing());
		restart();
		layout = activity.findViewById(R.id.layout);
		assertEquals(R.drawable.bg2, shadowOf(layout.getBackground()).getCreatedFromResId());
	}

	private void restart() throws Exception {
		// Pause, stop and destroy run in order, so saving on pause happens before the next launch
		// reads the setting.
		Host.controller.pause().stop().destroy();
		activity = Host.startLauncher();
	}

	@Test
	public void helpOpensHelpScreenThatBackCloses() throws Exception {
		activity = Host.startLauncher();
		Host.menu(activity, R.id.help_btn);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Robolectric only records started intents, so the help screen is built from the recorded
		// one.
		Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertTrue(helpScreen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		String text = Host.texts(helpScreen.getWindow().getDecorView()).toString();
		assertTrue(text, text.contains("卸载") && text.contains("安装APK") && text.contains("去广告"));
		Host.key(helpScreen, KeyEvent.KEYCODE_BACK);
		assertTrue(helpScreen.isFinishing());
	}

	@Test
	public void removeAdChecksNetworkThenPointsThenSpendsThem() throws Exception {
		activity = Host.startLauncher();
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The network info is kept here and restored after the offline path is tested.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.menu(activity, R.id.removead_btn);
		assertEquals("移除广告需要联网认证!", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		Host.menu(activity, R.id.removead_btn);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Removing ads costs 150 points; with 0 points, the user is offered the offer wall
		// instead.
		assertEquals("您的积分为:0, 需要:150! 马上免费获取积分?", shadowOf(offer).getMessage());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals("积分墙", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// With 200 points, 150 are spent and 50 remain, and a second tap spends nothing.
		AppOffersManager.setPoints(200);
		Host.menu(activity, R.id.removead_btn);
		assertEquals("花掉150积分, 移除广告成功, 重启生效, 感谢您的使用!", ShadowToast.getTextOfLatestToast());
		assertEquals(50, AppOffersManager.getPoints(activity));
		Host.menu(activity, R.id.removead_btn);
		assertEquals("广告已移除, 谢谢!", ShadowToast.getTextOfLatestToast());
		assertEquals(50, AppOffersManager.getPoints(activity));
		activity = Host.startLauncher();
		// A fresh launch after removal adds no banner to ad_layout.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
	}

	@Test
	public void pushOpensOfferWall() throws Exception {
		activity = Host.startLauncher();
		Host.menu(activity, R.id.push_btn);
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wall.isShowing());
		assertEquals("积分墙", shadowOf(wall).getTitle());
	}

	@Test
	public void apkButtonNeedsCardThenOpensBrowserWithBackgroundAndReloadsOnReturn() throws Exception {
		activity = Host.startLauncher();
		// The card is unmounted by default here, so the browser is not started.
		Host.menu(activity, R.id.apk_btn);
		assertEquals("存储卡不可用!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.menu(activity, R.id.apk_btn);
		IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileActivity.class.getName(), browse.intent.getComponent().getClassName());
		assertEquals(Constants.FILE_REQUESTCODE, browse.requestCode);
		// The main screen hands over its background choice: rid r5 with the drawable bg5.
		assertEquals(R.id.r5, browse.intent.getIntExtra("rid", 0));
		assertEquals(R.drawable.bg5, browse.intent.getIntExtra("bgColor", 0));
		install("com.example.maps", "Maps", "3.0", 2048);
		// A result from the browser reloads the list, which picks up Maps installed in the
		// meantime.
		shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, null);
		Host.awaitLoaded();
		assertTrue(listTexts(), listTexts().contains("Maps"));
	}

	@Test
	public void featuresUnlockByPointsOnceAndStayUnlocked() throws Exception {
		activity = Host.startLauncher();
		EllanoAdManager ads = new EllanoAdManager(activity);
		// With too few points, canFunction returns false and shows the points offer with the
		// required amount.
		assertFalse(ads.canFunction("batch", 100));
		assertEquals("您的积分为:0, 需要:100! 马上免费获取积分?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AppOffersManager.setPoints(100);
		// Exactly 100 points unlock the feature, and all of them are spent.
		assertTrue(ads.canFunction("batch", 100));
		assertEquals(0, AppOffersManager.getPoints(activity));
		// A new manager also sees the unlock, so it outlives the instance, and no points are
		// needed again.
		assertTrue(new EllanoAdManager(activity).canFunction("batch", 100));
		ads.setCanFunction("export", true);
		// setCanFunction unlocks a key whatever its cost.
		assertTrue(ads.canFunction("export", 999));
	}
}
