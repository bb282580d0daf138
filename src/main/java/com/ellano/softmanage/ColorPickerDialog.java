/*
 * Builds its one view in onCreate and sends every pick through pick, which reports to the listener
 * and then closes the dialog. The inner view reads the dialog's fields directly and keeps the
 * previewed colour in its own color field. It sizes itself half as tall as it is wide. It maps a
 * touch's x position linearly onto hue 0 to 360, the same range the gradient is drawn over.
 */
package com.ellano.softmanage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user pick a colour by touch. The top half is a hue band: touching it previews the hue
 * under the finger and lifting the finger picks it. Below, the left box shows the current colour
 * (at first initialColor) and picks it when tapped; the right box picks defaultColor. A pick calls
 * colorChanged(key, colour) once and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	/**
	 * Seven evenly spaced stops with red at both ends, so the drawn band runs through hue 0 to 360
	 * and matches the hue that onTouchEvent computes from x.
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	private OnColorChangedListener listener;
	private String key;
	private int initialColor;
	private int defaultColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, String key,
			int initialColor, int defaultColor) {
		super(context);
		this.listener = listener;
		this.key = key;
		this.initialColor = initialColor;
		this.defaultColor = defaultColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择颜色");
		setContentView(new ColorPickerView(getContext()));
	}

	/**
	 * The listener is called before dismiss, so listener must be non-null by the time a pick
	 * happens.
	 */
	private void pick(int color) {
		listener.colorChanged(key, color);
		dismiss();
	}

	private class ColorPickerView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Starts as initialColor. A touch in the band overwrites it even without a pick, so the
		 * left box then shows and picks the previewed hue.
		 */
		private int color = initialColor;

		ColorPickerView(Context context) {
			super(context);
			paint.setTextSize(24);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// For example, a width of 480 gives a height of 240: the band covers y 0 to 119 and
			// the two boxes cover y 120 to 239.
			setMeasuredDimension(width, width / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h / 2, paint);
			paint.setShader(null);
			paint.setColor(color);
			canvas.drawRect(0, h / 2, w / 2, h, paint);
			paint.setColor(defaultColor);
			canvas.drawRect(w / 2, h / 2, w, h, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText("确定", w / 4, h * 3 / 4, paint);
			canvas.drawText("默认", w * 3 / 4, h * 3 / 4, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Clamped to 0..width so the hue stays in 0..360; for example, x=120 on a width of 480
			// gives hue 90.
			float x = Math.max(0, Math.min(event.getX(), getWidth()));
			boolean up = event.getAction() == MotionEvent.ACTION_UP;
			if (event.getY() < getHeight() / 2) {
				color = Color.HSVToColor(new float[] { 360f * x / getWidth(), 1f, 1f });
				invalidate();
				if (up) {
					pick(color);
				}
			} else if (up) {
				pick(x < getWidth() / 2 ? color : defaultColor);
			}
			// Returning true for every event, DOWN included, keeps the MOVE and UP events of the
			// same gesture coming to this view.
			return true;
		}
	}
}
