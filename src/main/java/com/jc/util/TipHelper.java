/*
 * Vibrates the device via the activity's vibrator service, either for a set duration or along a
 * timing pattern.
 */
package com.jc.util;

import android.app.Service;
import android.os.Vibrator;

import com.jc.activity.BaseActivity;

public class TipHelper {
	/**
	 * 震动
	 * 
	 * @param milliseconds
	 *            震动时长(毫秒)
	 */
	public static void Vibrate(BaseActivity activity, long milliseconds) {
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);

	}

	/**
	 * 
	 * @param pattern
	 *            震动频率数组
	 * @param repeat
	 *            是否无限循环
	 */
	public static void Vibrate(BaseActivity activity, long[] pattern,
			boolean repeat) {
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		// Repeat index 1 loops from the second entry, so the leading delay plays only once; -1
		// plays the pattern once.
		vibrator.vibrate(pattern, repeat ? 1 : -1);
	}
}
