/*
 * Draws a fixed label and colours where the SDK would load a banner.
 */
package net.youmi.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Youmi ad SDK's banner, which no package registry serves: a plain placeholder
 * strip that shows where the ad stands. It fetches and shows no ad.
 */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setPadding(0, 12, 0, 12);
		setBackgroundColor(Color.rgb(0x30, 0x30, 0x60));
		setTextColor(Color.WHITE);
	}
}
