package uk.co.calvivio.multiplestopwatchwithads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Increase font size if appropriate.
 */
public class TimeTextView extends ScalingTextView {

	/**
	 * System time in milliseconds at the beginning of this clock's operation.
	 */
	private long initialTimeMillis = 0;
	/**
	 * Time elapsed in milliseconds up to the last pause or stop, relative to
	 * initial time.
	 */
	private long pausedMillis = 0;
	/**
	 * Operating state of this clock: ZERO, RUNNING or STOPPED.
	 */
	private int status = Stopwatch.ZERO;

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The displayed text changes only here. The setters just store values, so this must be called
	 * for the display to change.
	 */
	public void updateTime() {
		setText(Stopwatch.timeToString(pausedMillis, initialTimeMillis, status));
	}

	public long getInitialTimeMillis() {
		return initialTimeMillis;
	}

	/**
	 * These values are copies of the stopwatch's fields, not links to them. They must be set again
	 * after each start, stop or rewind.
	 */
	public void setInitialTimeMillis(long initialTimeMillis) {
		this.initialTimeMillis = initialTimeMillis;
	}

	public long getPausedMillis() {
		return pausedMillis;
	}

	public void setPausedMillis(long pausedMillis) {
		this.pausedMillis = pausedMillis;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
