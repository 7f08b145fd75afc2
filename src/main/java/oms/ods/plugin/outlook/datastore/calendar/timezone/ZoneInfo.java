/*
 * Builds a table of offset transitions for a time zone id from java.time ZoneRules, keeping only
 * those that fit in int epoch seconds and fall before LAST. Each transition is stored with a type
 * byte, and getIsDsts maps a type to its DST flag. Offset and display-name queries go to the
 * java.util.TimeZone for the same id.
 */
package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time zone with its table of offset transitions (epoch seconds, ascending, up to 2037) and,
 * per transition, its type: 0 standard time, 1 daylight saving time after it.
 */
public class ZoneInfo extends TimeZone {
	private static final long serialVersionUID = 1L;
	/** 2038-01-01T00:00:00Z, the end of the int second range */
	private static final long LAST = 2145916800L;
	/**
	 * Indexed by type: type 0 maps to flag 0, and type 1 maps to flag 1.
	 */
	private static final byte[] IS_DSTS = { 0, 1 };

	private final TimeZone zone;
	private final int[] transitions;
	private final byte[] types;

	ZoneInfo(ZoneId id) {
		setID(id.getId());
		zone = TimeZone.getTimeZone(id);
		ZoneRules rules = id.getRules();
		// getTransitions lists only the recorded historical transitions; the loop below adds the
		// rule-based ones that follow, one nextTransition call at a time.
		List<ZoneOffsetTransition> all = new ArrayList<ZoneOffsetTransition>(rules.getTransitions());
		// A zone with no recorded transitions starts its search from the lowest int second.
		ZoneOffsetTransition next = all.isEmpty() ? rules.nextTransition(Instant.ofEpochSecond(Integer.MIN_VALUE))
				: rules.nextTransition(all.get(all.size() - 1).getInstant());
		// Stops at null, which is what a zone with no further rules returns, or at the first
		// transition at or past LAST.
		while (next != null && next.toEpochSecond() < LAST) {
			all.add(next);
			next = rules.nextTransition(next.getInstant());
		}
		List<ZoneOffsetTransition> kept = new ArrayList<ZoneOffsetTransition>();
		for (ZoneOffsetTransition t : all) {
			// Drops transitions before the lowest int second, so the int cast below cannot
			// overflow.
			if (t.toEpochSecond() >= Integer.MIN_VALUE && t.toEpochSecond() < LAST) {
				kept.add(t);
			}
		}
		transitions = new int[kept.size()];
		types = new byte[kept.size()];
		for (int i = 0; i < transitions.length; i++) {
			Instant at = kept.get(i).getInstant();
			transitions[i] = (int) at.getEpochSecond();
			// isDaylightSavings at the transition instant reports the offset in force after the
			// transition, which is the type this table records.
			types[i] = (byte) (rules.isDaylightSavings(at) ? 1 : 0);
		}
	}

	public int[] getTransitions() {
		return transitions;
	}

	public byte[] getTypes() {
		return types;
	}

	public byte[] getIsDsts() {
		return IS_DSTS;
	}

	public String getDaylightName() {
		return zone.getDisplayName(true, LONG, Locale.getDefault());
	}

	public String getStandardName() {
		return zone.getDisplayName(false, LONG, Locale.getDefault());
	}

	@Override
	public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
		return zone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
	}

	@Override
	public int getOffset(long date) {
		return zone.getOffset(date);
	}

	@Override
	public void setRawOffset(int offsetMillis) {
		// Changes only the delegate zone; the transition table built in the constructor stays as
		// it was.
		zone.setRawOffset(offsetMillis);
	}

	@Override
	public int getRawOffset() {
		return zone.getRawOffset();
	}

	@Override
	public int getDSTSavings() {
		return zone.getDSTSavings();
	}

	@Override
	public boolean useDaylightTime() {
		return zone.useDaylightTime();
	}

	@Override
	public boolean inDaylightTime(Date date) {
		return zone.inDaylightTime(date);
	}
}
