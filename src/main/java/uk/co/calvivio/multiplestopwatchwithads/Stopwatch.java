package uk.co.calvivio.multiplestopwatchwithads;

import java.util.ArrayList;

/**
 * A stopwatch with name, label, splits, etc.
 * 
 */
public class Stopwatch {

	// For each of these states, disable the actions that make no sense:
	// - rewind iff not `STOPPED`
	// - split iff not `RUNNING`
	// - start iff `RUNNING`, to avoid losing the current time by press
	// - stop iff `STOPPED` or `ZERO`
	public final static int ZERO = 0;
	public final static int STOPPED = 1;
	public final static int RUNNING = 2;

	private String name = "";
	private long initialTimeMillis = 0;
	private long pausedMillis = 0;
	private ArrayList<Long> splits = new ArrayList<Long>();
	/**
	 * Defaults to 0, which is ZERO.
	 */
	private int status;

	public Stopwatch() {
	}

	public Stopwatch(String name, long initialTimeMillis, long pausedMillis,
			int status, ArrayList<Long> splits) {
		this.name = name;
		this.initialTimeMillis = initialTimeMillis;
		this.pausedMillis = pausedMillis;
		this.status = status;
		// The list is stored as given, so the caller and this stopwatch share it.
		this.splits = splits;
	}

	public void start() {
		switch (status) {
		case ZERO:
			// time = 0L
			initialTimeMillis = System.currentTimeMillis();
			break;
		case STOPPED:
			// time is paused
			initialTimeMillis = System.currentTimeMillis() - pausedMillis;
			break;
		case RUNNING:
			// Play no role.
			break;
		}
		// Starting an already running stopwatch keeps its start time.
		status = RUNNING;
	}

	public void split() {
		if (status == RUNNING) {
			// Store the split time since initial time.
			long time = System.currentTimeMillis() - initialTimeMillis;
			splits.add(time);
		}
	}

	public void stop() {
		if (status == RUNNING) {
			pausedMillis = System.currentTimeMillis() - initialTimeMillis;
			status = STOPPED;
			// Stopping records the final time as the last split.
			splits.add(pausedMillis);
		}
	}

	public void rewind() {
		// Only a stopped stopwatch rewinds. The initial and paused times are kept, but nothing
		// reads them while the status is ZERO.
		if (status == STOPPED) {
			splits.clear();
			status = ZERO;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getInitialTimeMillis() {
		return initialTimeMillis;
	}

	public void setInitialTimeMillis(long initialTimeMillis) {
		this.initialTimeMillis = initialTimeMillis;
	}

	public long getPausedMillis() {
		return pausedMillis;
	}

	public void setPausedMillis(long pausedMillis) {
		this.pausedMillis = pausedMillis;
	}

	public ArrayList<Long> getSplits() {
		return splits;
	}

	public void setSplits(ArrayList<Long> splits) {
		this.splits = splits;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getSplitsString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < splits.size(); i++) {
			// Each entry is the cumulative time followed by the lap in brackets. For example,
			// splits 1500 and 4000 give "1.50 [1.50] 4.00 [2.50] ".
			buf.append(timeToString(splits.get(i), 0, STOPPED));
			buf.append(" [");
			if (i>0){
				buf.append(timeToString(splits.get(i) - splits.get(i - 1), 0,
						STOPPED));
			} else {
				// The first lap is the first split itself.
				buf.append(timeToString(splits.get(i) , 0,
						STOPPED));
			}
			buf.append("] ");
		}
		return buf.toString();
	}

	public String timeToString() {
		return timeToString(pausedMillis, initialTimeMillis, status);
	}

	// TODO - return static "\u2022" when status is ZERO

	public boolean hasZero() {
		return (status == ZERO);
	}

	public boolean hasRunning() {
		return (status == RUNNING);
	}

	public boolean hasStopped() {
		return (status == STOPPED);
	}

	/**
	 * 
	 * @return The elapsed time in milliseconds. If the stopwatch is running,
	 * return the current time from the initial time; if the stopwatch is
	 * stopped, return the paused time; otherwise the clock is reset, so return
	 * zero.
	 */
	public long getElapsedTime() {
		long millis = 0;
		switch (status) {
		case RUNNING:
			millis = System.currentTimeMillis() - initialTimeMillis;
			break;
		case STOPPED:
			millis = pausedMillis;
			break;
		}
		return millis;
	}

	/**
	 * 
	 * @param pausedMillis
	 *            The time elapsed in milliseconds, used when stopped.
	 * @param initialTimeMillis
	 *            The system time in milliseconds at the clock's start, used
	 *            when running.
	 * @param status
	 *            The current clock status (RUNNING, STOPPED, ZERO).
	 * @return A string HH:MM:SS.CC representing the time elapsed on the clock.
	 */
	public static String timeToString(long pausedMillis, long initialTimeMillis,
			int status) {

		long time = 0;

		switch (status) {
		case ZERO:
			// A reset clock shows just "0".
			return "0";
		case STOPPED:
			time = pausedMillis;
			break;
		case RUNNING:
			time = System.currentTimeMillis() - initialTimeMillis;
			break;
		}

		StringBuffer buf = new StringBuffer();
		// For example, 3723450 ms gives hours 1, minutes 2, seconds 3 and hundredths 45, shown as
		// "1:02:03.45" when stopped.
		int hundredths = (int) (time / 10 % 100), seconds = (int) (time / 1000 % 60), minutes = (int) (time / 60000 % 60), hours = (int) (time / 3600000);

		// Zero leading units are dropped, and a unit is padded only after a higher unit. For
		// example, 65000 ms stopped shows as "1:05.00".
		if (hours > 0) {
			buf.append(hours).append(":");
		}
		if (minutes > 0 || hours > 0) {
			doubleDigit(buf, minutes, hours > 0);
			buf.append(":");
		}
		doubleDigit(buf, seconds, hours > 0 || minutes > 0);
		// Hundredths appear only when stopped. A running clock shows whole seconds.
		if (status == STOPPED) {
			buf.append(".");
			doubleDigit(buf, hundredths, true);
		}
		return buf.toString();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Quoted name, a literal 0, then every split, one stopwatch per line.
		buf.append("\"").append(name).append("\", 0");
		for (int i = 0; i < splits.size(); i++) {
			buf.append(", ").append(timeToString(splits.get(i), 0, STOPPED));
		}
		buf.append("\n");
		return buf.toString();
	}

	private static void doubleDigit(StringBuffer buf, int time,
			boolean forceLeadingZero) {
		// Expects 0 to 99. For example, 5 gives "5", or "05" when a leading zero is forced.
		if (forceLeadingZero || time / 10 > 0) {
			buf.append(time / 10);
		}
		buf.append(time % 10);
	}

}
