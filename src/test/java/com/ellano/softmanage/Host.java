/*
 * Plays the launcher's and the input system's part in tests. startLauncher finds the launcher
 * activity through the package manager and keeps its controller in a static field for later pause,
 * recreate or teardown. Every driver step ends by idling the main looper. awaitLoaded polls until
 * the latest dialog is closed, so work done off the main thread has posted its results.
 */
package com.ellano.softmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Does the host's part: starts the launcher activity that the manifest names, as a user does. */
public class Host {

	/** The controller of the activity that startLauncher started last. */
	public static ActivityController<? extends Activity> controller;

	public static Activity startLauncher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Requires the manifest to declare a launcher activity in this package, because
		// resolveActivity returns null when none matches.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, launcher.activityInfo.name);
		// The class is loaded by the name the manifest gives, so tests follow whatever activity
		// the manifest marks as launcher.
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(cls, intent).setup();
		awaitLoaded();
		return controller.get();
	}

	/** Runs the main looper until the loading dialog that a background load shows is closed. */
	public static void awaitLoaded() throws InterruptedException {
		idleUntil(() -> {
			// Only the latest dialog counts, and having no dialog at all also ends the wait.
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 5 ms for up to 10 seconds, idling between checks so tasks posted from
		// background threads can run. The last idle runs whatever the final check left queued.
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void key(Activity activity, int keyCode) throws InterruptedException {
		View decor = activity.getWindow().getDecorView();
		// Down then up, like a real key press, so handlers acting on either event see it.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idleUntil(() -> true);
	}

	/** Opens the overlay menu with the MENU key and taps one of its buttons. */
	public static void menu(Activity activity, int buttonId) throws InterruptedException {
		key(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(buttonId).performClick();
		idleUntil(() -> true);
	}

	/** The texts of the shown text views below root, in screen order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// isShown is false under any hidden ancestor, so hidden overlays add nothing. Buttons and
		// check boxes are TextViews and are included.
		if (root.isShown() && root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
