/*
 * Drives the APK browser, FileActivity, under Robolectric on a mounted card that is built fresh
 * for each test. browse starts the browser with the rid and bgColor extras the main screen passes.
 * Each step that may reload the list waits through Host.awaitLoaded for the loading dialog to
 * close before any rows are read. rows flattens the list's visible texts for pattern checks, and
 * tapRow clicks a row by position, with folders sorted before APK files.
 */
package com.ellano.softmanage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileScreenTest {

	/**
	 * The shadow environment's card directory; the files created here are what the browser lists.
	 */
	private File root;
	/**
	 * Set by browse and reused by the rotation test to recreate the same activity.
	 */
	private ActivityController<FileActivity> controller;
	private Activity activity;

	/** The card holds an APK the package manager reads, a folder with an unreadable APK, and files and a folder to leave out. */
	@Before
	public void fillCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		new File(root, "Zip").mkdirs();
		new File(root, "empty").mkdirs();
		// resources.ap_ from the build is a real package archive, so the package manager can read
		// its label and version, unlike the empty x.APK.
		Files.copy(new File("target/resources.ap_").toPath(), new File(root, "app.apk").toPath());
		// Has an upper-case extension and can't be read as a package, yet its presence alone keeps
		// the Zip folder listed.
		new File(root, "Zip/x.APK").createNewFile();
		new File(root, "notes.txt").createNewFile();
		new File(root, ".apk").createNewFile();
	}

	private void browse(int rid, int bgColor) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class);
		// With rid r5, bgColor carries a drawable id; with r6, it carries an ARGB colour, as
		// appliesTheBackgroundHandedOver checks.
		intent.putExtra("rid", rid).putExtra("bgColor", bgColor);
		controller = Robolectric.buildActivity(FileActivity.class, intent).setup();
		activity = controller.get();
		Host.awaitLoaded();
	}

	private String rows() {
		return Host.texts(activity.findViewById(R.id.file_list)).toString();
	}

	private void tapRow(int position) throws InterruptedException {
		ListView list = activity.findViewById(R.id.file_list);
		// The position also serves as the row id. The wait covers folder taps, which reload the
		// list.
		list.performItemClick(list.getChildAt(position), position, position);
		Host.awaitLoaded();
	}

	@Test
	public void listsApksAndFoldersHoldingThemFoldersFirst() throws Exception {
		browse(R.id.r5, R.drawable.bg5);
		ListView list = activity.findViewById(R.id.file_list);
		// Only Zip and app.apk are listed: the empty folder, notes.txt and the bare .apk are left
		// out.
		assertEquals(2, list.getAdapter().getCount());
		// Buttons and check boxes are text views too, so blank labels appear between the folder's
		// name and time and the APK's label, size and version.
		assertTrue(rows(), rows().matches("\\[Zip, , , 时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, 快速软件管理, 大小: \\S+KB, , 版本:1.0\\]"));
		ImageView folderIcon = list.getChildAt(0).findViewById(R.id.icon);
		assertEquals(R.drawable.folder, shadowOf(folderIcon.getDrawable()).getCreatedFromResId());
		new File(root, "app.apk").delete();
		new File(root, "Zip/x.APK").delete();
		// Once both APKs are gone, a refresh drops Zip as well, since it no longer holds an APK.
		Host.menu(activity, R.id.btn);
		Host.awaitLoaded();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("没有找到APK文件!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foldersOpenAndBackGoesUpThenFinishesAtTheRoot() throws Exception {
		browse(R.id.r5, R.drawable.bg5);
		// A rotation builds the screen again from saved state, at the storage root.
		activity = controller.recreate().get();
		Host.awaitLoaded();
		// Row 0 is Zip because folders come first; opening it lists x.APK.
		tapRow(0);
		assertTrue(rows(), rows().startsWith("[x.APK"));
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		Host.awaitLoaded();
		assertTrue(rows(), rows().startsWith("[Zip"));
		assertFalse(activity.isFinishing());
		// At the storage root, BACK finishes the activity instead of going up.
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
		browse(R.id.r5, R.drawable.bg5);
		Host.menu(activity, R.id.back_btn);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void selectAllThenInverseTicksEveryRow() throws Exception {
		browse(R.id.r5, R.drawable.bg5);
		ListView list = activity.findViewById(R.id.file_list);
		Host.menu(activity, R.id.selectall_btn);
		// Checks the row views; the inverse step below checks the items behind them.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.checked)).isChecked());
		}
		Host.menu(activity, R.id.selectother_btn);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(((FileInfo) list.getAdapter().getItem(i)).isChecked);
		}
	}

	@Test
	public void installsTappedOrTickedApksWhenUnknownSourcesAreAllowed() throws Exception {
		ShadowSettings.setInstallNonMarketApps(true);
		browse(R.id.r5, R.drawable.bg5);
		// Row 1 is app.apk, and a tap installs it at once without ticking.
		tapRow(1);
		IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals(new File(root, "app.apk").getAbsolutePath(), install.intent.getData().getPath());
		assertEquals(Constants.INSTALL_REQUESTCODE, install.requestCode);
		activity.findViewById(R.id.install_btn).performClick();
		assertEquals("请选择APK文件进行安装!", ShadowToast.getTextOfLatestToast());
		// Select all also ticks the Zip row, yet only one install starts, so folder rows are
		// skipped.
		Host.menu(activity, R.id.selectall_btn);
		activity.findViewById(R.id.install_btn).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getData().getPath().endsWith("app.apk"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void installsAreRefusedWhileUnknownSourcesAreOff() throws Exception {
		ShadowSettings.setInstallNonMarketApps(false);
		browse(R.id.r5, R.drawable.bg5);
		// Each install attempt opens the application settings instead, and nothing else is
		// started.
		tapRow(1);
		assertEquals("请设置允许安装非Market软件!", ShadowToast.getTextOfLatestToast());
		assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		Host.menu(activity, R.id.selectall_btn);
		activity.findViewById(R.id.install_btn).performClick();
		assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void appliesTheBackgroundHandedOver() throws Exception {
		// 0xFF0000FF is applied as a plain colour because rid is r6.
		browse(R.id.r6, 0xFF0000FF);
		assertEquals(0xFF0000FF, ((ColorDrawable) activity.findViewById(R.id.file_layout).getBackground()).getColor());
		browse(R.id.r3, R.drawable.bg3);
		assertEquals(R.drawable.bg3, shadowOf(activity.findViewById(R.id.file_layout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void menuKeyShowsOverlayWithOfferWall() throws Exception {
		browse(R.id.r5, R.drawable.bg5);
		View overlay = activity.findViewById(R.id.menulayout);
		Host.key(activity, KeyEvent.KEYCODE_MENU);
		assertTrue(overlay.isShown() && activity.findViewById(R.id.back_btn).isShown());
		// The offer-wall button hides the overlay before showing its dialog.
		activity.findViewById(R.id.push_btn).performClick();
		assertFalse(overlay.isShown());
		assertEquals("积分墙", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
