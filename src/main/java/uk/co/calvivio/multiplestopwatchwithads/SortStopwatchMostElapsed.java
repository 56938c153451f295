package uk.co.calvivio.multiplestopwatchwithads;

import java.util.Comparator;

/**
 * Compare stopwatches with equal status, using the elapsed time for stopwatches
 * that are stopped; default to alphanumeric order.
 */
public class SortStopwatchMostElapsed implements Comparator<Stopwatch> {

	@Override
	public int compare(Stopwatch lhs, Stopwatch rhs) {
		// Two stopped stopwatches compare by elapsed time, longest first, and equal times tie with
		// no name comparison. Other pairs go stopped, then running, then reset, with names
		// breaking ties.
		if (lhs.getStatus() == Stopwatch.STOPPED
				&& rhs.getStatus() == Stopwatch.STOPPED) {
			if (lhs.getElapsedTime() == rhs.getElapsedTime()) {
				return 0;
			} else if (lhs.getElapsedTime() > rhs.getElapsedTime()) {
				return -1;
			} else if (lhs.getElapsedTime() < rhs.getElapsedTime()) {
				return 1;
			}
		}
		if (lhs.getStatus() == rhs.getStatus()) {
			return lhs.getName().compareTo(rhs.getName());
		} else if (lhs.getStatus() == Stopwatch.STOPPED) {
			return -1;
		} else if (rhs.getStatus() == Stopwatch.STOPPED) {
			return 1;
		} else {
			// Reached only when neither is stopped and the statuses differ, so one is running and
			// the other is at zero.
			return lhs.getStatus() == Stopwatch.RUNNING ? -1 : 1;
		}
	}

}
