/*
 * Timer task that, on each run, parses the expiry with the shared format and gets days, hours,
 * minutes and seconds left from Utils.calculateDuration. It then posts the text to the row's
 * TextView on the UI thread. The flag is volatile because the UI thread writes it through setFlag
 * while the timer thread reads it.
 */
package vn.fennetra.utils;

import android.app.Activity;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import vn.fennetra.R;

/**
 * Countdown of one deal row, run every second on a Timer: writes the time left until expired
 * ("Còn 2 ngày 05:07':30''" style, like CategoryAdapter.setLeftTimes) while the flag is set, and
 * the times-up text once the deal has expired.
 */
public class MyTimeTask extends TimerTask {
	private Activity activity;
	private TextView tvLeftTime;
	private String expired;
	private SimpleDateFormat format;
	private volatile boolean flag;

	public MyTimeTask(Activity activity, TextView tvLeftTime, String expired,
			SimpleDateFormat format, boolean flag) {
		this.activity = activity;
		this.tvLeftTime = tvLeftTime;
		this.expired = expired;
		this.format = format;
		this.flag = flag;
	}

	/**
	 * false pauses the updates while the row is off screen, true resumes them.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void run() {
		if (!flag) {
			return;
		}
		final int[] left;
		try {
			Date end;
			// SimpleDateFormat is not thread-safe; locking on the instance lets several tasks
			// share one format.
			synchronized (format) {
				end = format.parse(expired);
			}
			// The count runs to one second before expiry, so the last second already shows times
			// up: with 1.5 s left the span is 0.5 s, which truncates to 0 and gives null.
			left = Utils.calculateDuration(new Date(), new Date(end.getTime() - 1000));
		} catch (ParseException e) {
			// An expiry that can't be parsed stops the task for good and leaves the text as it
			// was.
			cancel();
			return;
		}
		// The task cancels itself but still posts once, so the times-up text gets written.
		if (left == null) {
			cancel();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (left == null) {
					tvLeftTime.setText(activity.getString(R.string.msgTimesUp));
					return;
				}
				StringBuilder sb = new StringBuilder(activity.getString(R.string.lblRemain) + " ");
				if (left[0] > 0) {
					sb.append(left[0] + " " + activity.getString(R.string.lblDay) + " ");
				}
				sb.append(twoDigits(left[1]) + ":" + twoDigits(left[2]) + "':"
						+ twoDigits(left[3]) + "''");
				tvLeftTime.setText(sb.toString());
			}
		});
	}

	private static String twoDigits(int value) {
		return value > 9 ? String.valueOf(value) : "0" + value;
	}
}
