/*
 * Orders stopwatches running first, then stopped, then any other status, breaking ties between
 * equal statuses by name.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import java.util.Comparator;

/**
 * Compare stopwatches of unequal status; default to alphanumeric order.
 */
public class SortStopwatchStatus implements Comparator<Stopwatch> {

	@Override
	public int compare(Stopwatch lhs, Stopwatch rhs) {
		if (lhs.getStatus() == rhs.getStatus()) {
			return lhs.getName().compareTo(rhs.getName());
		} else if (lhs.getStatus() == Stopwatch.RUNNING) {
			return -1;
		} else if (rhs.getStatus() == Stopwatch.RUNNING) {
			return 1;
		} else if (lhs.getStatus() == Stopwatch.STOPPED) {
			return -1;
		} else if (rhs.getStatus() == Stopwatch.STOPPED) {
			return 1;
		} else {
			// Reached only when the statuses differ and neither is RUNNING nor STOPPED, such as
			// ZERO against another value.
			return 0;
		}
	}

}
