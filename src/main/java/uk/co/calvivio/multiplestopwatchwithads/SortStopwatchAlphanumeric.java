/*
 * Orders stopwatches by name with String.compareTo, so ordering is case-sensitive, by UTF-16 code
 * unit.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import java.util.Comparator;

/**
 * Compare stopwatches in alphanumeric order.
 */
public class SortStopwatchAlphanumeric implements Comparator<Stopwatch> {

	@Override
	public int compare(Stopwatch lhs, Stopwatch rhs) {
		return lhs.getName().compareTo(rhs.getName());
	}

}
