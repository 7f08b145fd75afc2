/*
 * Converts the per-occurrence exceptions of a calendar event between the Calendar:Exceptions XML
 * element and EventStruct objects. parse reads each Calendar:Exception child into a private
 * EventException holding raw strings, and toPhone turns each one into an EventStruct added to the
 * parent event. In the other direction, toServer builds one EventException per exception of the
 * parent, and serialize writes them out. Times travel as UTC text through CalendarDateTime. parse
 * and toServer both append to the same list, and nothing here clears it.
 */
package oms.ods.syncml.datastore.calendar;

import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.Dur;
import oms.syncml.ds.xml.CalendarXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("unused")
public class EventExceptions implements ICalendarComplexItem {
    /**
     * Holds one exception's values as the strings used in the XML, filled either by parse from XML
     * or by toServer from an EventStruct.
     */
    private static class EventException {
        private String ExceptionStartTime;
        private String StartTime;
        private String EndTime;
        private String Subject;
        private String AllDayEvent;
        private String Body;
        /**
         * Holds one entry for each Reminder_MinsBefore tag, in document order. It starts non-null,
         * and toServer replaces it with ReminderType's list.
         */
        private List<String> Reminders = new ArrayList<String>();
        private String Location;
        private String Sensitivity;
        private String BusyStatus;
        private String Categories;
        private String DtStamp;
        private String Deleted;

        /**
         * Expects the parser on the Calendar:Exception start tag. It relies on nextText and
         * bypassTag consuming each child through its end tag, so the first END_TAG reached here is
         * the Exception's own closing tag.
         */
        public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            boolean done = false;

            do {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        if ("Calendar:AllDayEvent".equals(tag)) {
                            AllDayEvent = parser.nextText();
                        } else if ("Calendar:Body".equals(tag)) {
                            Body = parser.nextText();
                        } else if ("Calendar:BusyStatus".equals(tag)) {
                            BusyStatus = parser.nextText();
                        } else if ("Calendar:Categories".equals(tag)) {
                            // Categories are skipped, so that field stays null after parsing.
                            CalendarXml.bypassTag(parser);
                        } else if ("Calendar:DTStamp".equals(tag)) {
                            DtStamp = parser.nextText();
                        } else if ("Calendar:EndTime".equals(tag)) {
                            EndTime = parser.nextText();
                        } else if ("Calendar:Exception_StartTime".equals(tag)) {
                            ExceptionStartTime = parser.nextText();
                        } else if ("Calendar:Location".equals(tag)) {
                            Location = parser.nextText();
                        } else if ("Calendar:Sensitivity".equals(tag)) {
                            Sensitivity = parser.nextText();
                        } else if ("Calendar:StartTime".equals(tag)) {
                            StartTime = parser.nextText();
                        } else if ("Calendar:Reminder_MinsBefore".equals(tag)) {
                            // A repeated reminder tag appends another entry instead of replacing
                            // the last one.
                            Reminders.add(parser.nextText());
                        } else if ("Calendar:Subject".equals(tag)) {
                            Subject = parser.nextText();
                        } else if ("Calendar:Exception_IsDeleted".equals(tag)) {
                            Deleted = parser.nextText();
                        } else {
                            CalendarXml.bypassTag(parser);
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        done = true;
                        break;
                    }
                }
            } while (!done);
        }

        /**
         * Child elements are written in this fixed order, which is the order the server receives.
         */
        public void serialize(XmlSerializer serializer, int version) throws IllegalArgumentException,
                IllegalStateException, IOException {
            serializer.startTag(null, "Calendar:Exception");

            CalendarXml.notPutEmptyValue(serializer, "Calendar:Exception_IsDeleted", Deleted);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:Exception_StartTime", ExceptionStartTime);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:DTStamp", DtStamp);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:StartTime", StartTime);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:EndTime", EndTime);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:Subject", Subject);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:Body", Body);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:Location", Location);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:Sensitivity", Sensitivity);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:BusyStatus", BusyStatus);
            CalendarXml.notPutEmptyValue(serializer, "Calendar:AllDayEvent", AllDayEvent);
            // Each reminder in the list becomes its own Reminder_MinsBefore element.
            if (null != Reminders && Reminders.size() > 0) {
                for (String s : Reminders) {
                    CalendarXml.notPutEmptyValue(serializer, "Calendar:Reminder_MinsBefore", s);
                }
            }

            serializer.endTag(null, "Calendar:Exception");
        }

        /**
         * 从服务器到设备，由于偏移量的关系，在全天事件中需要做特殊处理
         * 
         * @param etpo 所属的主事件
         */
        public void toPhone(EventStruct etpo) {
            EventStruct ets = new EventStruct();

            // Start, end and duration are set only when both time strings are present, and both
            // are read as UTC. The duration is built from the two dates, so 09:00 to 10:30 gives a
            // Dur spanning 90 minutes.
            if (!TextUtils.isEmpty(StartTime) && !TextUtils.isEmpty(EndTime)) {
                Long dtStart = CalendarDateTime.parseDateTime(StartTime);
                Date date = new Date(dtStart);
                Long dtEnd = CalendarDateTime.parseDateTime(EndTime);
                Date dateEnd = new Date(dtEnd);
                Dur dur = new Dur(date,dateEnd);

                ets.setDtStart(dtStart);
                ets.setDtEnd(dtEnd);
                ets.setDuration(dur.toString());
            }
            //设置设备时区
            ets.setTimezone(etpo.getTimezone());
            // When the all-day flag is absent, the new event's all-day value is left unset.
            if (!TextUtils.isEmpty(AllDayEvent)) {
                ets.setAllDay(Convert.stringToBoolean(AllDayEvent));
            }

            if (!TextUtils.isEmpty(Body)) {
                ets.setDescription(Body);
            }
            
            if (!TextUtils.isEmpty(Location)) {
                ets.setLocation(Location);
            }

            if (!TextUtils.isEmpty(Subject)) {
                ets.setTitle(Subject);
            }

            // Only "1" marks the occurrence canceled; any other value, including an absent flag,
            // gives STATUS_TENTATIVE.
            if ("1".equals(Deleted)) {
                ets.setStatus(Events.STATUS_CANCELED);
            } else {
                ets.setStatus(Events.STATUS_TENTATIVE);
            }
            
            //服务端返回时间
            if (!TextUtils.isEmpty(ExceptionStartTime)) {
                // The occurrence's server-side start time is parsed as UTC, and unparsable text
                // leaves it null.
                ets.setExceptionStartTime(CalendarDateTime.parseDateTime(ExceptionStartTime));
            }

            // Reminders are applied before the event is added to the parent. Calling toPhone twice
            // on the same data adds the exception twice.
            ReminderType.toPhone(Reminders, ets);
            etpo.addException(ets);
        }

        public void toServer(EventStruct ext) {
            // The current time is used only as the start when the exception has none.
            long now = new Date().getTime();

            long dtStart;
            if (null != ext.getDtStart()) {
                dtStart = ext.getDtStart();
            } else {
                dtStart = now;
            }

            StartTime = CalendarDateTime.formatDateTime(dtStart);

            if (ext.getExceptionStartTime() != null) {
                ExceptionStartTime = CalendarDateTime.formatDateTime(ext.getExceptionStartTime());
            }

            // The end comes from the explicit end if there is one, then from start plus duration,
            // and finally from the start itself. A one-hour duration gives dtStart + 3600000 ms.
            long dtEnd;
            if (null != ext.getDtEnd()) {
                dtEnd = ext.getDtEnd();
            } else {
                String duration = ext.getDuration();

                if (null != duration) {
                    Dur d = new Dur(duration);
                    dtEnd = d.getTime(new Date(dtStart)).getTime();
                } else {
                    dtEnd = dtStart;
                }
            }

            EndTime = CalendarDateTime.formatDateTime(dtEnd);
            // AllDayEvent is always assigned, even when getAllDay is null; what null becomes is
            // decided by Convert.
            AllDayEvent = Convert.BooleanTostring(ext.getAllDay());

            if (null != ext.getDescription()) {
                Body = ext.getDescription();
            }

            if (null != ext.getLocation()) {
                Location = ext.getLocation();
            }

            if (null != ext.getTitle()) {
                Subject = ext.getTitle();
            }

            // The reminder list is replaced as a whole, not merged with earlier entries.
            Reminders = ReminderType.toServer(ext);

            // The event's transparency value is passed to BusyStatusType as an availability code,
            // and BusyStatus stays unset when it is null.
            if (null != ext.getTransparency()) {
                BusyStatus = BusyStatusType.toServer(ext.getTransparency());
            }

            // Canceled becomes "1" and everything else, including a null status, becomes "0",
            // matching toPhone, which treats only "1" as canceled.
            if (null != ext.getStatus() && Events.STATUS_CANCELED == ext.getStatus().intValue()) {
                Deleted = "1";
            } else {
                Deleted = "0";
            }
        }
    }

    /**
     * Starts empty; parse and toServer append to it, and toPhone and serialize read it in order.
     */
    private List<EventException> mExceptions = new ArrayList<EventException>();

    /**
     * Expects the parser on the Calendar:Exceptions start tag. Each Exception child becomes one
     * entry, and any other child is skipped.
     */
    @Override
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean done = false;

        do {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if ("Calendar:Exception".equals(tag)) {
                        EventException some = new EventException();
                        some.parse(parser);
                        mExceptions.add(some);
                    } else {
                        CalendarXml.bypassTag(parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    done = true;
                    break;
            }
        } while (!done);
    }

    @Override
    public void serialize(XmlSerializer serializer, int version) throws IllegalArgumentException, IllegalStateException,
            IOException {

        // Nothing is written when there are no exceptions, not even an empty wrapper element.
        if (null != mExceptions && mExceptions.size() > 0) {
            serializer.startTag(null, "Calendar:Exceptions");
            for (EventException exception : mExceptions) {
                exception.serialize(serializer, version);
            }
            serializer.endTag(null, "Calendar:Exceptions");
        }
    }

    @Override
    public void toPhone(EventStruct etpo) {
        // Each parsed exception is added to etpo in document order.
        if (mExceptions.size() > 0) {
            for (EventException ex : mExceptions) {
                ex.toPhone(etpo);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void toServer(EventStruct et) {
        // The cast is unchecked, so an element that is not an EventStruct fails with
        // ClassCastException inside the loop.
        List<EventStruct> cs = (List<EventStruct>) et.getExceptions();

        // A null or empty list adds nothing; otherwise one EventException is appended for each
        // event exception.
        if (null != cs && cs.size() > 0) {
            for (EventStruct ext : cs) {
                EventException ee = new EventException();
                ee.toServer(ext);

                mExceptions.add(ee);
            }
        }
    }
}
