package oms.ods.syncml.datastore.calendar;

import java.sql.SQLException;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.InstanceStruct;
import oms.ods.OdsLog;
import oms.ods.syncml.db.DatabaseOperator;

/**
 * Keeps the Instances rows of one event in step after it is written: a single event gets one
 * instance, a recurring one is expanded over the range already expanded (MetaData), and an
 * exception takes the place of its series' instance at the original time.
 */
public class EventOperatorHelper {
	private static final String TAG = "EventOperatorHelper";
	/** eventStatus of a cancelled (deleted) occurrence */
	private static final int STATUS_CANCELED = 2;

	private static EventOperatorHelper mInstance;

	public static synchronized EventOperatorHelper instance() {
		if (mInstance == null) {
			mInstance = new EventOperatorHelper();
		}
		return mInstance;
	}

	public void updateInstance(EventStruct event, int eventId, boolean isNew) {
		if (event == null) {
			return;
		}
		InstanceOperator io = new InstanceOperator();
		try {
			if (!isNew) {
				io.deleteInstanceByEventId(eventId);
			}
			event.setEventId(eventId);
			Long originalTime = event.getExceptionStartTime();
			if (event.getOriginalEventId() != 0 && originalTime != null && originalTime != 0) {
				io.deleteByEventIdAndDtStart((int) event.getOriginalEventId(), originalTime);
			}
			if (event.getRrules() == null || event.getRrules().length == 0) {
				// a cancelled exception is a deleted occurrence and shows nothing
				boolean deleted = event.getOriginalEventId() != 0 && event.getStatus() != null
						&& event.getStatus() == STATUS_CANCELED;
				if (event.getDtStart() != null && !deleted) {
					InstanceStruct instance = new InstanceStruct();
					instance.setEventId(eventId);
					instance.setBegin(event.getDtStart());
					instance.setEnd(event.getDtEnd() != null ? event.getDtEnd() : event.getDtStart());
					io.saveInstance(instance);
				}
				return;
			}
			MetaData.Fields range = new MetaData(DatabaseOperator.instance().getConn()).getFieldsLocked();
			// nothing expanded yet: the first query expands every event
			if (range.maxInstance == 0) {
				return;
			}
			io.expandInstance(event, range.minInstance, range.maxInstance, true);
			List<EventStruct> exceptions = event.getExceptions();
			if (exceptions != null) {
				for (EventStruct ex : exceptions) {
					if (ex.getExceptionStartTime() != null) {
						io.deleteByEventIdAndDtStart(eventId, ex.getExceptionStartTime());
					}
				}
			}
			for (Long canceled : EventOperator.instance().loadCanceledInstances(eventId)) {
				io.deleteByEventIdAndDtStart(eventId, canceled);
			}
		} catch (SQLException e) {
			OdsLog.e(TAG, "instances of event " + eventId + " not updated: " + e);
		}
	}
}
