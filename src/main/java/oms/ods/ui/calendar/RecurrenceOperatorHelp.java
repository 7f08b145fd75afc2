/*
 * Writes an edited recurring event back to storage using the action code given at construction.
 * Code 1 adds a standalone occurrence linked to the original by its id and the instance start.
 * Code 2 either updates the series in place or adds a new series and then passes the original to
 * updateRecurrenceUntil. Code 3, and any other code, overwrites the original. The constructor only
 * stores its arguments; updateEvent does the write.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;

public class RecurrenceOperatorHelp {

	private int mEventId;
	private CalendarStruct.EventStruct mOriginalEvent;
	private CalendarStruct.EventStruct mEventToUpdate;
	private int mEventAction;
	private long mInstanceStart;

	public RecurrenceOperatorHelp(CalendarStruct.EventStruct originalEvent,
			CalendarStruct.EventStruct proposedEvent, int inAction, long instanceStart) {

		// originalEvent must be non-null because its id is read here.
		mEventId = (int) originalEvent.getEventId();
		mOriginalEvent = originalEvent;
		mEventToUpdate = proposedEvent;
		mInstanceStart = instanceStart;
		mEventAction = inAction;

	}

	public void updateEvent() throws SQLException {
		try {
			switch (mEventAction) {
			// edit only this occurrence
			case 1: {
				// The recurrence fields are cleared so the added row is one occurrence, not a copy
				// of the series.
				mEventToUpdate.setRrules(null);
				mEventToUpdate.setExdates(null);
				mEventToUpdate.setRdates(null);
				mEventToUpdate.setExrules(null);
				mEventToUpdate.setExceptions(null);
				mEventToUpdate.setOriginalEventId(mEventId);
				mEventToUpdate.setExceptionStartTime(mInstanceStart);
				EventOperator.instance().add(mEventToUpdate);
				break;
			}
			// edit this and future occurrences
			case 2: {
				if (null != mOriginalEvent) {
					// When the edited instance is the first one in the series, there is nothing
					// before it to keep, so the whole series is updated in place.
					if (mOriginalEvent.getDtStart().longValue() == mInstanceStart) {
						EventOperator.instance().update(mEventId, mEventToUpdate);
					}else{
						// The new series keeps the original's rules and starts from the edited
						// instance's data.
						mEventToUpdate.setRrules(mOriginalEvent
								.getRrules());
						mEventToUpdate.setExdates(null);
						mEventToUpdate.setRdates(null);
						mEventToUpdate.setExrules(null);
						mEventToUpdate.setExceptions(null);
						EventOperator.instance().add(mEventToUpdate);
						// This runs after the add, so if the add throws, the original series is
						// left unchanged.
						EventRecurrencOperator.updateRecurrenceUntil(
							mInstanceStart, mOriginalEvent, false);
					}
				}
				break;
			}
			// edit all occurrences
			case 3: {
				EventOperator.instance().update(mEventId, mEventToUpdate);
				break;
			}
			// Codes other than 1–3 behave the same as code 3.
			default: {
				EventOperator.instance().update(mEventId, mEventToUpdate);
			}
			}
		} catch (SQLException e) {
			// Failures are printed and passed on to the caller.
			e.printStackTrace();
			throw e;
		}
	}

}
