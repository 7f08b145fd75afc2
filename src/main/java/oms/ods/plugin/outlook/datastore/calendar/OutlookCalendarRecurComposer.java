/*
 * Translates in both directions between an EventStruct's first recurrence rule with its exceptions
 * and the little-endian AppointmentRecur byte layout. compose appends fields to a
 * ByteArrayOutputStream in one set order, with the calc helpers supplying each variable field.
 * parse walks a ByteBuffer through the same order, reading or skipping each field so that every
 * offset lines up, then writes the rebuilt rule and exceptions back into the event it is given.
 * The field outlookExceptions is shared state: the item constructor or compose fills it,
 * getOutlookExceptions hands it out, and parse reads it through getExceptionalBody to find
 * exception bodies. Changing a field's size or position in compose needs the matching skip or read
 * in parse.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.mapi.OutlookCalendarItem;
import oms.mapi.OutlookExceptionItem;
import oms.util.StringUtil;

/**
 * Composes and parses the Outlook AppointmentRecur binary structure.
 */
public class OutlookCalendarRecurComposer {

    public static final long NoEndClipTime = 79860124740000L;

    //region Fixed field values (28 bytes)
    final static byte[] ReaderVersion = {0x04, 0x30,};
    /**
     * The version pair opens every blob. parse skips exactly ReaderVersion.length plus
     * WriterVersion.length bytes before reading the frequency, so resizing either array moves that
     * read.
     */
    final static byte[] WriterVersion = {0x04, 0x30};
    /**
     * Written as four zero bytes right after Period; parse steps over it with a fixed 4-byte skip.
     */
    final static byte[] SlidingFlag = {0x00, 0x00, 0x00, 0x00};
    /**
     * Written after EndDate. parse skips ReaderVersion2.length plus WriterVersion2.length bytes,
     * so these two lengths also fix where the time offsets start.
     */
    final static byte[] ReaderVersion2 = {0x06, 0x30, 0x00, 0x00};
    final static byte[] WriterVersion2 = {0x09, 0x30, 0x00, 0x00};
    /**
     * Both reserved sizes are zero counts. Block 1 sits between the exception block and the
     * extended exceptions, and block 2 ends the blob. parse stops before either, so nothing reads
     * them back.
     */
    final static byte[] ReservedBlock1Size = {0x00, 0x00, 0x00, 0x00};
    final static byte[] ReservedBlock2Size = {0x00, 0x00, 0x00, 0x00};
    /**
     * EndDate written by compose whenever the rule has no UNTIL string, whichever EndType was
     * chosen. parse skips EndDate, so this value is not checked on the way back.
     */
    final static byte[] NoneEndDate = new byte[]{(byte) 0xdf, (byte) 0x80, (byte) 0xe9, 0x5a};
    //endregion

    enum enumEndType {
        EndAfterDate,
        EndAfterNOccurence,
        NeverEnd
    }

    /**
     * Chooses the branch in calcFirstDateTime. compose passes MonthlyOrYearly for both MONTHLY and
     * YEARLY rules, whose period is counted in months.
     */
    enum enumRecurFrequency {
        Daily, Weekly,
        /*
         * Monthly and yearly share the same calculation
         */
        MonthlyOrYearly
    }

    /**
     * Recurrence frequency and pattern type pairs written by compose:
     * <p/>
     * DailyShort      <--> DayShort
     * WeeklyShort     <--> WeekShort
     * MonthlyShort    <--> MonthShort or MonthNthShort
     * YearlyShort     <--> MonthShort
     */
    static class RecurFrequency {
        final static int SIZE = 2;
        /**
         * Each array is the little-endian byte form of the short constant below: {0x0A, 0x20} read
         * by getShort gives 0x200A. compose writes the arrays and parse compares against the
         * shorts, so each pair must stay in step.
         */
        final static byte[] Daily = {0x0A, 0x20};
        final static byte[] Weekly = {0x0B, 0x20};
        final static byte[] Monthly = {0x0C, 0x20};
        final static byte[] Yearly = {0x0D, 0x20};

        /**
         * Matched by parse after a little-endian getShort; any other value makes parse throw
         * before the pattern type is read.
         */
        final static short DailyShort = (short) 0x200A;     //  8202
        final static short WeeklyShort = (short) 0x200B;    //  8203
        final static short MonthlyShort = (short) 0x200C;   //  8204
        final static short YearlyShort = (short) 0x200D;    //  8205
    }

    static class PatternType {
        final static int SIZE = 2;
        /**
         * compose writes Day, Week, Month or MonthNth. The pattern type decides how many
         * PatternTypeSpecific bytes follow, from none for Day to eight for MonthNth.
         */
        final static byte[] Day = new byte[]{0x00, 0x00};
        final static byte[] Week = {0x01, 0x00};
        final static byte[] Month = {0x02, 0x00};
        final static byte[] MonthNth = {0x03, 0x00};
        final static byte[] HjMonthNth = {0x0B, 0x00};
        final static byte[] HjMonthEnd = {0x0C, 0x00};

        /**
         * parse switches on these values. HjMonthNthShort takes the MonthNth path, HjMonthEndShort
         * takes the Month path, and any unlisted value throws.
         */
        final static short DayShort = 0x0000;
        final static short WeekShort = 0x0001;
        final static short MonthShort = 0x0002;
        final static short MonthNthShort = 0x0003;
        final static short HjMonthNthShort = 0x000B;
        final static short HjMonthEndShort = 0x000C;
    }

    static class CalendarType {
        final static int SIZE = 2;
        /**
         * compose writes only Default, and parse skips these two bytes without reading them, so
         * the other codes are neither produced nor interpreted here.
         */
        final static byte[] Default = {0x00, 0x00};
        final static byte[] CAL_GREGORIAN = {0x01, 0x00};
        final static byte[] CAL_GREGORIAN_US = {0x02, 0x00};
        final static byte[] CAL_JAPAN = {0x03, 0x00};
        final static byte[] CAL_TAIWAN = {0x04, 0x00};
        final static byte[] CAL_KOREA = {0x05, 0x00};
        final static byte[] CAL_HIJRI = {0x06, 0x00};
        final static byte[] CAL_THAI = {0x07, 0x00};
        final static byte[] CAL_HEBREW = {0x08, 0x00};
        final static byte[] CAL_GREGORIAN_ME_FRENCH = {0x09, 0x00};
        final static byte[] CAL_GREGORIAN_ARABIC = {0x0A, 0x00};
        final static byte[] CAL_GREGORIAN_XLIT_ENGLISH = {0x0B, 0x00};
        final static byte[] CAL_GREGORIAN_XLIT_FRENCH = {0x0C, 0x00};
        final static byte[] CAL_LUNAR_JAPANESE = {0x0E, 0x00};
        final static byte[] CAL_CHINESE_LUNAR = {0x0F, 0x00};
        final static byte[] CAL_SAKA = {0x10, 0x00};
        final static byte[] CAL_LUNAR_KOREAN = {0x14, 0x00};
    }

    static class EndType {
        /**
         * parse reads SIZE bytes into an array and compares it with Arrays.equals against these
         * arrays, rather than reading an int.
         */
        final static int SIZE = 4;
        /**
         * compose writes NeverEnd, EndAfterNOccurence or EndAfterDate.
         */
        final static byte[] EndAfterDate = {0x21, 0x20, 0x00, 0x00};
        final static byte[] EndAfterNOccurence = {0x22, 0x20, 0x00, 0x00};
        final static byte[] NeverEnd = {0x23, 0x20, 0x00, 0x00};
    }

    static class FirstDOW {
        final static int SIZE = 4;
        /**
         * Four-byte little-endian values 0 to 6, Sunday first. calcFirstDayOfWeek picks one from
         * the Calendar's first day of week, and parse skips the field.
         */
        final static byte[] Sunday = {0x00, 0x00, 0x00, 0x00};
        final static byte[] Monday = {0x01, 0x00, 0x00, 0x00};
        final static byte[] Tuesday = {0x02, 0x00, 0x00, 0x00};
        final static byte[] Wednesday = {0x03, 0x00, 0x00, 0x00};
        final static byte[] Thursday = {0x04, 0x00, 0x00, 0x00};
        final static byte[] Friday = {0x05, 0x00, 0x00, 0x00};
        final static byte[] Saturday = {0x06, 0x00, 0x00, 0x00};
    }

    static class PatternTypeSpecificWeek {
        final static int SIZE = 4;
        /**
         * One bit per weekday, ORed together into the week mask: Monday plus Wednesday gives 0x02
         * | 0x08 = 0x0A. parse tests each bit back into a BYDAY list in Sunday-to-Saturday order.
         */
        final static long Sunday = 0x01;
        final static long Monday = 0x02;
        final static long Tuesday = 0x04;
        final static long Wednesday = 0x08;
        final static long Thursday = 0x10;
        final static long Friday = 0x20;
        final static long Saturday = 0x40;
    }

    /**
     * Created with the default time zone and locale at construction; only its first day of week is
     * read, by calcFirstDayOfWeek.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Outlook-side exception items. The item constructor fills this list, and compose replaces it
     * when the event has exceptions. getOutlookExceptions returns it, and getExceptionalBody
     * searches it during parse.
     */
    private List<OutlookExceptionItem> outlookExceptions;

    /**
     * Returns a new array of the list's items, or null when the list is null or empty, so callers
     * see no difference between those two cases.
     */
    public OutlookExceptionItem[] getOutlookExceptions() {
        if (outlookExceptions != null) {
            int count = outlookExceptions.size();
            if (count > 0) {
                return outlookExceptions.toArray(new OutlookExceptionItem[count]);
            }
        }
        return null;
    }

    /**
     * Leaves outlookExceptions null, so parse on this instance finds no exception bodies.
     */
    public OutlookCalendarRecurComposer() {
    }

    /**
     * Copies the item's ExceptionList into a new list; a null item or a null or empty
     * ExceptionList leaves outlookExceptions null.
     */
    public OutlookCalendarRecurComposer(OutlookCalendarItem outlookCalendarItem) {
        if (outlookCalendarItem != null) {
            if (outlookCalendarItem.ExceptionList != null && outlookCalendarItem.ExceptionList.length > 0) {
                outlookExceptions = new ArrayList<OutlookExceptionItem>();
                for (int i = 0; i < outlookCalendarItem.ExceptionList.length; i++) {
                    outlookExceptions.add(outlookCalendarItem.ExceptionList[i]);
                }
            }
        }
    }

    /**
     * Calculates the First DateTime field (4 bytes)
     *
     * @param firstDateTime      start time of the first instance of the recurrence pattern.
     * @param recurFrequency
     * @param period             In minutes for Daily recurrence; in weeks for Weekly recurrence; in months for Monthly and Yearly recurrence.
     */
    private byte[] calcFirstDateTime(long firstDateTime, enumRecurFrequency recurFrequency, long period) {
        long firstDate = 0;
        switch (recurFrequency) {
            case Daily:
                // Daily counts the minutes from the file time origin to the start's midnight,
                // reduced modulo period. With period 1440, a midnight at minute 1440 × N + 60
                // gives 60; with period 2880, a midnight at minute 2880 × N + 1440 gives 1440.
                firstDate = NativeHelper.goToMidnight(firstDateTime);
                long firstDay = new WindowsFileTime(firstDate).getQuadTime();

                // 600000000 file time ticks per minute, period in minutes
                firstDate = (firstDay / 600000000L) % period;
                break;
            case Weekly:
                // Weekly moves the start to UTC and then to the start of its week through
                // calcFirstDayOfWeekUtc. The minute count is reduced modulo one week times period,
                // so an every-other-week rule (period 2) reduces modulo 20160.
                firstDate = NativeHelper.calcFirstDayOfWeekUtc(NativeHelper.localTimetoUTC(firstDateTime));
                firstDate = new WindowsFileTime(firstDate).getQuadTime();

                // 600000000 file time ticks per minute, 10080 minutes per week
                firstDate = (firstDate / 600000000L) % (10080L * period);
                break;

            // Subtracting (day of month − 1) whole days from the start lands on the 1st at the
            // same clock time: a start on the 17th goes back 16 × 86400000 ms.
            case MonthlyOrYearly:
                // first day of the month of firstDateTime
                long firstOfDayMillis = firstDateTime - (86400000L * (new Date(firstDateTime).getDate() - 1));
                // The file time origin, 1601-01-01, is the reference, so the result depends only
                // on the event.
                WindowsFileTime utcNow = new WindowsFileTime();
                // Months between the origin and the first of the start month, reduced by period. With
                // period 1 (monthly) this is always 0, and with 12 (yearly) it is 0 to 11.
                firstDate = NativeHelper.MonthsBetween(utcNow.toUnixTime(), firstOfDayMillis) % (int) period;
                // TimeAfterMonths turns the remainder, a month count, into a file time, and its
                // ticks are divided into minutes. A yearly remainder of 8 passes 8, and a monthly
                // rule passes 0.
                firstDate = NativeHelper.TimeAfterMonths((int) firstDate).getQuadTime() / 600000000L;
                break;
            default:
                break;
        }

        return NativeHelper.LongToFourBytes(firstDate);
    }

    /**
     * <p/>
     * Calculates the Period field (4 bytes)
     * <p/>
     * The value of the field depends on the type of recurrence:
     * For daily recurrence, the value of this field is the number of minutes between recurring occurrences.<br>
     * For weekly recurrence, the value of this field is the number of weeks between recurring occurrences.<br>
     * For monthly recurrence, the value of this field is the number of months between recurring occurrences.<br>
     * For yearly recurrence, the value of this field is the number of months between recurring occurrences.
     */
    private long calcPeriod(EventRecurrence rrule) {
        // Starts from the unit for the frequency (1440 minutes, 1 week, 1 month or 12 months) and
        // scales by INTERVAL. Any other frequency throws, and compose calls this before writing
        // anything.
        long period = 0;
        switch (rrule.freq) {
            case EventRecurrence.DAILY:
                period = 1440;   //one day in minutes
                break;
            case EventRecurrence.WEEKLY:
                period = 1;   //in weeks for weekly
                break;
            case EventRecurrence.MONTHLY:
                period = 1;   //in months for monthly
                break;
            case EventRecurrence.YEARLY:
                period = 1 * 12L;       //in months for yearly
                break;
            default:
                throw new RuntimeException("Unacceptted Recurrence type for Outlook when calculating Period");
        }
        // An interval of 0 or 1 keeps the base. Daily with interval 2 gives 2880, weekly with 3
        // gives 3, and yearly with 2 gives 24; parse divides by 1440 or 12 to recover the
        // interval.
        if (rrule.interval > 1) period *= rrule.interval;

        return period;
    }

    /**
     * Builds the variable PatternTypeSpecific bytes: 4 bytes for weekly, monthly by day and
     * yearly, 8 for monthly by weekday, and null for daily.
     */
    private byte[] calcPatternTypeSpecific(EventRecurrence rrule, long orgDate) {

        byte[] patternTypeSpecific = null;

        switch (rrule.freq) {
            case EventRecurrence.DAILY:
                //nothing
                break;
            case EventRecurrence.WEEKLY:
                // All BYDAY entries are ORed into one mask, so a repeated day counts once and an
                // empty BYDAY gives 0. The week numbers in bydayNum are not used for weekly rules.
                long weekDays = 0;
                for (int i = 0; i < rrule.bydayCount; i++) {
                    int bit = rrule.byday[i];
                    switch (bit) {
                        case EventRecurrence.SU:
                            weekDays |= PatternTypeSpecificWeek.Sunday;
                            break;
                        case EventRecurrence.MO:
                            weekDays |= PatternTypeSpecificWeek.Monday;
                            break;
                        case EventRecurrence.TU:
                            weekDays |= PatternTypeSpecificWeek.Tuesday;
                            break;
                        case EventRecurrence.WE:
                            weekDays |= PatternTypeSpecificWeek.Wednesday;
                            break;
                        case EventRecurrence.TH:
                            weekDays |= PatternTypeSpecificWeek.Thursday;
                            break;
                        case EventRecurrence.FR:
                            weekDays |= PatternTypeSpecificWeek.Friday;
                            break;
                        case EventRecurrence.SA:
                            weekDays |= PatternTypeSpecificWeek.Saturday;
                            break;
                        default:
                            throw new RuntimeException("Unacceptted byday when calculating PatternTypeSpecific");
                    }
                }
                patternTypeSpecific = NativeHelper.LongToFourBytes(weekDays);

                break;
            case EventRecurrence.MONTHLY:
                // These shapes are encoded, and a rule with neither BYDAY nor BYMONTHDAY takes the
                // start's day of month. Any other mix of BYDAY and BYMONTHDAY leaves the result null.
                if (rrule.bydayCount == 0 && rrule.bymonthdayCount == 1) {
                    //repeat on a date, such as every month on the 5th.
                    patternTypeSpecific = NativeHelper.LongToFourBytes(rrule.bymonthday[0]); //repeat on day-of-month number
                } else if (rrule.bydayCount == 0 && rrule.bymonthdayCount == 0) {
                    // getDate reads the day of month in the default time zone, so a start on the
                    // 5th writes 5.
                    patternTypeSpecific = NativeHelper.LongToFourBytes(new Date(orgDate).getDate());
                } else if (rrule.bydayCount > 0 && rrule.bymonthdayCount == 0) {
                    //repeat on a week and a day, such as the 5th Fri, 2nd Fri, the last Fri of every month.
                    long weekDays2 = 0;
                    // Every BYDAY day goes into one mask, but only bydayNum[0] supplies the week.
                    // BYDAY=2MO,3WE is therefore written as Monday and Wednesday of week 2.
                    long weekDaysMask = 0;
                    for (int i = 0; i < rrule.bydayCount; i++) {
                    switch (rrule.byday[i]) {
                        case EventRecurrence.SU:
                            weekDays2 = PatternTypeSpecificWeek.Sunday;
                            break;
                        case EventRecurrence.MO:
                            weekDays2 = PatternTypeSpecificWeek.Monday;
                            break;
                        case EventRecurrence.TU:
                            weekDays2 = PatternTypeSpecificWeek.Tuesday;
                            break;
                        case EventRecurrence.WE:
                            weekDays2 = PatternTypeSpecificWeek.Wednesday;
                            break;
                        case EventRecurrence.TH:
                            weekDays2 = PatternTypeSpecificWeek.Thursday;
                            break;
                        case EventRecurrence.FR:
                            weekDays2 = PatternTypeSpecificWeek.Friday;
                            break;
                        case EventRecurrence.SA:
                            weekDays2 = PatternTypeSpecificWeek.Saturday;
                            break;
                        default:
                            throw new RuntimeException("Unacceptted byday when calculating PatternTypeSpecific");
                    }
                    weekDaysMask |= weekDays2;
                    }
                    byte[] daysOfWeek = NativeHelper.LongToFourBytes(weekDaysMask);

                    //a week and a day, such as byday=5TU (5th tuesday); the last week is written as 5, no week (every tuesday) as 0
                    long weekNum = (rrule.bydayNum[0] == -1) ? 5 : rrule.bydayNum[0];
                    // Only -1 is mapped to 5; any other week number goes through as it is, and
                    // parse maps 5 back to -1.
                    byte[] weeksOfMonth = NativeHelper.LongToFourBytes(weekNum);
                    // Eight bytes: the weekday mask, then the week number. BYDAY=2TU gives mask
                    // 0x04 followed by 2, which matches the two getInt reads in parse's MonthNth
                    // branch.
                    patternTypeSpecific = new byte[8];
                    System.arraycopy(daysOfWeek, 0, patternTypeSpecific, 0, daysOfWeek.length);
                    System.arraycopy(weeksOfMonth, 0, patternTypeSpecific, daysOfWeek.length, weeksOfMonth.length);
                }
                break;
            case EventRecurrence.YEARLY:
                //day of month of the original date
                Date orgDay = new Date(orgDate);
                // Only the day of month is written, held in the variable named month. The month
                // itself is not in this field, and parse drops the field for YEARLY rules.
                int month = orgDay.getDate();
                patternTypeSpecific = NativeHelper.LongToFourBytes(month);

                break;
            default:
                throw new RuntimeException("Unacceptted Recurrence type for Outlook when calculating PatternTypeSpecific");
        }

        // Null for DAILY, and for a MONTHLY rule that has both BYDAY and BYMONTHDAY or more than
        // one BYMONTHDAY value. compose then writes no bytes for this field.
        return patternTypeSpecific;
    }

    private byte[] calcFirstDayOfWeek() {
        byte[] firstDOW = null;
        // getFirstDayOfWeek returns 1 (SUNDAY) to 7 (SATURDAY) according to the locale mCalendar
        // was built with, so a Monday-first locale writes 1.
        switch (mCalendar.getFirstDayOfWeek()) {
            case Calendar.SUNDAY:
                firstDOW = FirstDOW.Sunday;
                break;
            case Calendar.MONDAY:
                firstDOW = FirstDOW.Monday;
                break;
            case Calendar.TUESDAY:
                firstDOW = FirstDOW.Tuesday;
                break;
            case Calendar.WEDNESDAY:
                firstDOW = FirstDOW.Wednesday;
                break;
            case Calendar.THURSDAY:
                firstDOW = FirstDOW.Thursday;
                break;
            case Calendar.FRIDAY:
                firstDOW = FirstDOW.Friday;
                break;
            case Calendar.SATURDAY:
                firstDOW = FirstDOW.Saturday;
                break;
            default:
                firstDOW = FirstDOW.Saturday;
                break;
        }
        return firstDOW;
    }

    /**
     * compose uses this only when the rule has no positive COUNT.
     */
    private byte[] calcOccurenceCount() {
        //fixed occurrence count
        return NativeHelper.LongToFourBytes(10);
    }

    /**
     * Builds the DeletedInstance block: a 4-byte count, then one 4-byte original date per exception
     * in ascending minutes since 1601. Every exception is included, canceled or modified, so parse
     * can subtract the modified ones' original dates. Three exceptions give 4 + 3 × 4 = 16 bytes,
     * and none gives 4 zero bytes, a count of 0.
     */
    private byte[] calcDeletedInstance(List<EventStruct> exceptions) {
        if (exceptions == null || exceptions.size() == 0)
        {
            return new byte[4];
        }

        int length = exceptions.size();
        byte[] firstBytes = new byte[4 + 4 * length];
        ByteBuffer byteBuffer = ByteBuffer.wrap(firstBytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // The count goes first and equals the number of exceptions, canceled or not, which matches
        // the buffer size of 4 + 4 × length.
        byteBuffer.putInt(length);
        List<Integer> arrayMinutes = new ArrayList<Integer>();
        for (EventStruct event : exceptions) {
            // The exception's original occurrence time, not its new start, is normalised to UTC
            // midnight. parse can then match it against the original dates in the exception block.
            long startTime = NativeHelper.localTimeToUTCMidnight(event.getExceptionStartTime());
            // File time ticks divided by 600000000 give whole minutes since 1601, narrowed to int
            // for the 4-byte slot.
            int minutes = (int) (new WindowsFileTime(startTime).getQuadTime() / 600000000L);
            arrayMinutes.add(minutes);
        }
        //sort
        Collections.sort(arrayMinutes);
        //add to bytebuffer
        for (Integer minutes : arrayMinutes) {
            byteBuffer.putInt(minutes);
        }

        return firstBytes;
    }

    /**
     * Lists the new start dates of all non-canceled exceptions as sorted UTC-midnight minutes, and
     * a null status counts as non-canceled. The count is taken after filtering: three exceptions
     * with one canceled give 4 + 2 × 4 = 12 bytes, and an all-canceled list gives 4 zero bytes.
     */
    private byte[] calcModifiedInstance(List<EventStruct> exceptions) {
        if (exceptions == null || exceptions.size() == 0)
        {
            return new byte[4];
        }

        List<Integer> arrayMinutes = new ArrayList<Integer>();
        for (EventStruct event : exceptions) {
            Integer status = event.getStatus();
            //not count canceled exceptions (status 2)
            if (status == null || status.intValue() != 2) {
                // Uses getDtStart, the moved date, whereas calcDeletedInstance uses the original
                // date; parse skips this list.
                long startTime = NativeHelper.localTimeToUTCMidnight(event.getDtStart());
                int minutes = (int) (new WindowsFileTime(startTime).getQuadTime() / 600000000L);
                arrayMinutes.add(minutes);
            }
        }

        int length = arrayMinutes.size();
        byte[] firstBytes = new byte[4 + 4 * length];
        ByteBuffer byteBuffer = ByteBuffer.wrap(firstBytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.putInt(length);

        //sort
        Collections.sort(arrayMinutes);
        //add to bytebuffer
        for (int minutes : arrayMinutes) {
            byteBuffer.putInt(minutes);
        }

        return firstBytes;
    }

    /**
     * StartDate: the UTC midnight of the start time of the first occurrence of the
     * recurrence pattern.<br/>
     * <p/>
     * This field is represented in minutes since 1601-01-01.
     *
     * @param startTime
     */
    private byte[] calcStartDate(long startTime) {
        // localTimeToUTCMidnight turns the local start into a UTC midnight, and the file time
        // ticks are then divided by 600000000 into minutes.
        long startTime2 = NativeHelper.localTimeToUTCMidnight(startTime);
        long startDate = (long) (new WindowsFileTime(startTime2).getQuadTime() / 600000000L);
        return NativeHelper.LongToFourBytes(startDate);
    }

    /**
     * The EndDate is derived from the date of the last occurrence of the recurrence.
     * <p/>
     * This field is represented in minutes, since 1601-01-01.
     *
     * @param utcLastDate almost last date in UTC, not last instance date
     * @param all
     */
    private byte[] calcEndDate(String utcLastDate, String timezone, Boolean all) {

        // getLastInstanceDate works from the UNTIL string, the event's time zone and the all-day
        // flag, and yields local time. The default zone's offset at that instant is then added
        // before conversion to minutes, for example +28800000 ms in a UTC+8 zone.
        long lastDate = NativeHelper.getLastInstanceDate(utcLastDate, timezone, all);     //local time
        lastDate = lastDate + TimeZone.getDefault().getOffset(lastDate);
        long endDate = new WindowsFileTime(lastDate).getQuadTime() / 600000000L;
        return NativeHelper.LongToFourBytes(endDate);
    }

    /**
     * Calculates the offset in minutes of startDate from the midnight of the day of firstInstanceDate;
     * negative offsets are written as 0.
     *
     * @param firstInstanceDate
     * @param startDate
     */
    private byte[] calcTimeOffset(long firstInstanceDate, long startDate) {
        // Midnight is taken in the default time zone through the Date setters, and the difference
        // is truncated to whole minutes. A 09:30 start gives 34200000 ms, which is 570; an end at
        // 10:45 the same day gives 645, and an end on a later day gives more than 1440.
        Date StartTime = new Date(firstInstanceDate);
        StartTime.setHours(0);
        StartTime.setMinutes(0);
        StartTime.setSeconds(0);

        long diff = startDate - StartTime.getTime();

        if (diff > 0) {
            diff = (diff / 1000L) / 60L;
        } else {
            diff = 0;
        }

        return NativeHelper.LongToFourBytes(diff);
    }

    /**
     * @param exceptionInfos
     */
    private byte[] calcException(List<ExceptionInfo> exceptionInfos) {

        // No exceptions give two zero bytes, an exception count of 0, which parseExceptionInfos
        // reads back as null.
        if (exceptionInfos == null || exceptionInfos.size() == 0) {
            return new byte[2];
        }

        int length;
        int numOfExceptions = exceptionInfos.size();
        int totolsExceptionSize = 0;
        for (ExceptionInfo info : exceptionInfos) {
            totolsExceptionSize += info.getLength();
        }
        // Each record's getLength must equal the size of its toBytes output. A larger toBytes
        // result overflows the buffer, and a smaller one leaves zero bytes at the end.
        length = totolsExceptionSize + 2;   //+2: number of exceptionInfos
        byte[] firstBytes = new byte[length];
        ByteBuffer byteBuffer = ByteBuffer.wrap(firstBytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // The count is a 2-byte short, read back by parseExceptionInfos with getShort.
        byteBuffer.putShort((short) numOfExceptions);
        for (ExceptionInfo info : exceptionInfos) {
            byte[] exceptionBytes = info.toBytes();
            byteBuffer.put(exceptionBytes);
        }

        return firstBytes;
    }

    /**
     * Concatenates each ExceptionInfo's extended block in the same order as calcException. It
     * returns null when there are no records or their extended lengths total 0, and compose then
     * writes nothing between the two reserved sizes.
     */
    private byte[] calcExtendedException(List<ExceptionInfo> exceptions) {

        if (exceptions == null || exceptions.size() == 0) {
            return null;
        }

        int length = 0;
        for (ExceptionInfo info : exceptions) {
            length += info.getExtendedLength();
        }
        if (length > 0) {
            byte[] firstBytes = new byte[length];
            ByteBuffer byteBuffer = ByteBuffer.wrap(firstBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            for (ExceptionInfo info : exceptions) {
                byte[] exceptionBytes = info.getExtendedException();
                byteBuffer.put(exceptionBytes);
            }

            return firstBytes;
        } else {
            return null;
        }
    }

    /**
     * Builds the recurrence blob from e's first rule, start, end, exceptions, time zone and
     * all-day flag. It returns null for a null event or null rules and throws for a frequency
     * other than DAILY, WEEKLY, MONTHLY or YEARLY. When e has an exception list, it also replaces
     * outlookExceptions.
     */
    public byte[] compose(EventStruct e) {

        if (e == null || e.getRrules() == null)
            return null;

        // Only the first rule is encoded; any further rules are not read.
        EventRecurrence rrule = e.getRrules()[0];

        long orgDateTime = e.getDtStart();
        long endDateTime = e.getDtEnd();
        // Computed before any byte is written, so an unsupported frequency throws here with
        // nothing half-built.
        long period = calcPeriod(rrule);

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        //AppointmentRecur structure
        byteArray.write(ReaderVersion, 0, ReaderVersion.length);
        byteArray.write(WriterVersion, 0, WriterVersion.length);

            // Frequency and pattern type are written as a pair. parse reads the pattern type to
            // decide how many PatternTypeSpecific bytes follow, so this choice must agree with
            // calcPatternTypeSpecific.
            switch (rrule.freq) {
                case EventRecurrence.DAILY:
                    byteArray.write(RecurFrequency.Daily, 0, RecurFrequency.Daily.length);
                    byteArray.write(PatternType.Day, 0, 2);
                    break;

                case EventRecurrence.WEEKLY:
                    byteArray.write(RecurFrequency.Weekly, 0, RecurFrequency.Weekly.length);
                    byteArray.write(PatternType.Week, 0, 2);
                    break;

                case EventRecurrence.MONTHLY:
                    byteArray.write(RecurFrequency.Monthly, 0, RecurFrequency.Monthly.length);
                    // A weekday, such as BYDAY=2TU or BYDAY=TU (week 0), selects MonthNth; a day of
                    // month selects Month.
                    if (rrule.bydayCount > 0){
                        byteArray.write(PatternType.MonthNth, 0, 2);
                    } else {
                        byteArray.write(PatternType.Month, 0, 2);
                    }
                    break;

                case EventRecurrence.YEARLY:
                    byteArray.write(RecurFrequency.Yearly, 0, RecurFrequency.Yearly.length);
                    byteArray.write(PatternType.Month, 0, 2);
                    break;

                default:
                    throw new RuntimeException("Unacceptted Recurrence type for Outlook.");
            }
        byteArray.write(CalendarType.Default, 0, 2);

        // The first date time is derived from the start and the same period that is written next.
        switch (rrule.freq) {
            case EventRecurrence.DAILY:
                //first date time
                byteArray.write(calcFirstDateTime(orgDateTime,
                        enumRecurFrequency.Daily, period), 0, 4);
                break;
            case EventRecurrence.WEEKLY:
                //first date time
                byteArray.write(calcFirstDateTime(orgDateTime,
                        enumRecurFrequency.Weekly, period), 0, 4);
                break;
            case EventRecurrence.MONTHLY:
            case EventRecurrence.YEARLY:
                byteArray.write(calcFirstDateTime(orgDateTime,
                        enumRecurFrequency.MonthlyOrYearly, period), 0, 4);
                break;
            default:
                throw new RuntimeException("Unacceptted Recurrence type for Outlook.");
        }

        // Period comes right after the first date time, and parse reads it at this offset to
        // recover INTERVAL.
        byteArray.write(NativeHelper.LongToFourBytes(period), 0, 4);
        byteArray.write(SlidingFlag, 0, SlidingFlag.length);

        //PatternTypeSpecific
        byte[] patternTypeSpecific = calcPatternTypeSpecific(rrule, orgDateTime);
        // Null means no bytes, as for daily rules, whose pattern type Day makes parse read nothing
        // here.
        if (patternTypeSpecific != null)
            byteArray.write(patternTypeSpecific, 0, patternTypeSpecific.length);

        // count holds the UNTIL string, not a number. null selects NeverEnd, or EndAfterNOccurence
        // when the rule has a count, here and NoneEndDate below, and both checks must agree or
        // EndType and EndDate contradict each other.
        String count = rrule.until;

        if (count == null && rrule.count > 0) {
            byteArray.write(EndType.EndAfterNOccurence, 0, 4);
        } else if (count == null) {
            byteArray.write(EndType.NeverEnd, 0, 4);
        } else {
            byteArray.write(EndType.EndAfterDate, 0, 4);
        }

        // The rule's count when it has one, otherwise 10. parse reads this slot back as rrule.count.
        byteArray.write(rrule.count > 0 ? NativeHelper.LongToFourBytes(rrule.count) : calcOccurenceCount(), 0, 4);
        // Next comes the first day of week from mCalendar, which parse skips.
        byteArray.write(calcFirstDayOfWeek(), 0, 4);
        List<EventStruct> exceptionList = null;
        List<ExceptionInfo> exceptions = null;
        // A non-null exception list, even an empty one, resets outlookExceptions and writes both
        // instance lists. Canceled exceptions (status 2) get no ExceptionInfo but still reach
        // calcDeletedInstance through exceptionList.
        if (e.getExceptions() != null) {
            List<EventStruct> exceptions1 = e.getExceptions();
            exceptionList = exceptions1;
            exceptions = new ArrayList<ExceptionInfo>();
            outlookExceptions = new ArrayList<OutlookExceptionItem>();
            for (EventStruct event : exceptions1) {
                Integer status = event.getStatus();
                //skip canceled exceptions (status 2)
                if (status != null && status.intValue() == 2) {
                    continue;
                }
                // Each ExceptionInfo is built from the master event and the exception. It supplies
                // the exception block record and, when present, the Outlook-side item.
                ExceptionInfo exceptionInfo = new ExceptionInfo(e, event);
                exceptions.add(exceptionInfo);

                OutlookExceptionItem outlookException = exceptionInfo.getOutlookException();
                if (outlookException != null)
                    outlookExceptions.add(outlookException);
            }

            byte[] deletedInstance = calcDeletedInstance(exceptionList);
            byteArray.write(deletedInstance, 0, deletedInstance.length);
            byte[] modifiedInstance = calcModifiedInstance(exceptionList);
            byteArray.write(modifiedInstance, 0, modifiedInstance.length);
        } else {
            // Without exceptions, two zero counts stand for empty deleted and modified lists.
            byte []empty = new byte[4];
            byteArray.write(empty, 0, 4);
            byteArray.write(empty, 0, 4);
        }

        byte[] calcStartDate = calcStartDate(orgDateTime);
        byteArray.write(calcStartDate, 0, 4);
        // Agrees with the EndType choice above: no UNTIL string writes NoneEndDate. Otherwise
        // calcEndDate derives the date from the UNTIL string, the event's time zone and its
        // all-day flag.
        if (count == null) {
            byteArray.write(NoneEndDate, 0, 4);
        } else {
            byteArray.write(calcEndDate(count, e.getTimezone(), e.getAllDay()), 0, 4);
        }

        //fixed, length: 8-bytes
        byteArray.write(ReaderVersion2, 0, ReaderVersion2.length);
        byteArray.write(WriterVersion2, 0, WriterVersion2.length);

        //length: 8-bytes
        byte[] timeOffset;
        // getAllDay is unboxed here, so a null all-day flag throws NullPointerException. Timed
        // events write the start's and the end's minutes after the start day's midnight. The first
        // call passes the start twice, which gives the start's clock time.
        if (!e.getAllDay()) {
            timeOffset = calcTimeOffset(orgDateTime, orgDateTime);
            byteArray.write(timeOffset, 0, 4);
            timeOffset = calcTimeOffset(orgDateTime, endDateTime);
            byteArray.write(timeOffset, 0, 4);
        } else {
            // All-day events cover the whole day: start offset 0 and end offset 1440 minutes.
            timeOffset = NativeHelper.LongToFourBytes(0);
            byteArray.write(timeOffset, 0, 4);
            timeOffset = NativeHelper.LongToFourBytes(1440);
            byteArray.write(timeOffset, 0, 4);
        }

        // exceptions is null when e has no exception list, and calcException then writes a zero
        // count.
        byte[] exceptionsBytes = calcException(exceptions);
        byteArray.write(exceptionsBytes, 0, exceptionsBytes.length);
        byteArray.write(ReservedBlock1Size, 0, ReservedBlock1Size.length);
        // Extended exception data follows reserved block 1 and is left out entirely when
        // calcExtendedException returns null.
        exceptionsBytes = calcExtendedException(exceptions);
        if (exceptionsBytes != null){
            byteArray.write(exceptionsBytes, 0, exceptionsBytes.length);
        }
        byteArray.write(ReservedBlock2Size, 0, ReservedBlock2Size.length);

        return byteArray.toByteArray();
    }

    /**
     * Reads a blob in compose's layout and writes the result into e. Its rules become the single
     * parsed rule, and modified and then canceled occurrences are appended through addException. e
     * must already hold the time zone, start, end and last date. Throws for an unknown frequency
     * or pattern type, and a blob shorter than its fields claim ends in a
     * BufferUnderflowException.
     */
    public void parse(byte[] recurrencePropertyValue, EventStruct e) {
        EventRecurrence rrule = new EventRecurrence();

        ByteBuffer byteBuffer = ByteBuffer.wrap(recurrencePropertyValue);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Skips the two version fields, so the next short is RecurFrequency.
        byteBuffer.position(byteBuffer.position() + ReaderVersion.length + WriterVersion.length);

        // Read little-endian, so the bytes 0x0A 0x20 written by compose arrive as DailyShort.
        short freq = byteBuffer.getShort();
        if (freq == RecurFrequency.DailyShort) {
            rrule.freq = EventRecurrence.DAILY;
        } else if (freq == RecurFrequency.WeeklyShort) {
            rrule.freq = EventRecurrence.WEEKLY;
        } else if (freq == RecurFrequency.MonthlyShort) {
            rrule.freq = EventRecurrence.MONTHLY;
        } else if (freq == RecurFrequency.YearlyShort) {
            rrule.freq = EventRecurrence.YEARLY;
        } else {
            throw new RuntimeException("Unknown RecurFrequency when parsing AppointmentRecur.");
        }

        //find pattern type
        short patternType = byteBuffer.getShort();
        // Skips 2 + 4 bytes, reads Period and skips SlidingFlag.
        byteBuffer.position(byteBuffer.position() +
                2 +  //calendar type
                4);   //firstdatetime
        // Period is the only value read from the fixed fields between the pattern type and
        // PatternTypeSpecific.
        int period = byteBuffer.getInt();
        byteBuffer.position(byteBuffer.position() + 4);   //slidingflag
        // Period is in minutes for DAILY and in months for YEARLY, as calcPeriod writes it.
        int interval = (rrule.freq == EventRecurrence.DAILY) ? period / 1440
                : (rrule.freq == EventRecurrence.YEARLY) ? period / 12 : period;
        // Division inverts calcPeriod: daily 2880 gives 2, yearly 24 gives 2, and weekly 3 stays
        // 3. A result of 0 or 1, such as daily 720 / 1440 = 0, leaves rrule.interval at its
        // default.
        if (interval > 1)
            rrule.interval = interval;

        // Each branch consumes exactly the PatternTypeSpecific bytes compose wrote for that
        // pattern type: none for Day, one int for Week and Month, and two for MonthNth. Reading
        // any other amount shifts every later offset.
        switch (patternType) {
            case PatternType.DayShort:
                break;

            case PatternType.WeekShort: {
                // Every set bit becomes a BYDAY entry in Sunday-to-Saturday order. bydayNum stays
                // all zeros, meaning no week number.
                int dOfWs = byteBuffer.getInt();
                List<Integer> byDays = new ArrayList<Integer>();
                if ((dOfWs & PatternTypeSpecificWeek.Sunday) != 0) {
                    byDays.add(EventRecurrence.SU);
                }
                if ((dOfWs & PatternTypeSpecificWeek.Monday) != 0) {
                    byDays.add(EventRecurrence.MO);
                }
                if ((dOfWs & PatternTypeSpecificWeek.Tuesday) != 0) {
                    byDays.add(EventRecurrence.TU);
                }
                if ((dOfWs & PatternTypeSpecificWeek.Wednesday) != 0) {
                    byDays.add(EventRecurrence.WE);
                }
                if ((dOfWs & PatternTypeSpecificWeek.Thursday) != 0) {
                    byDays.add(EventRecurrence.TH);
                }
                if ((dOfWs & PatternTypeSpecificWeek.Friday) != 0) {
                    byDays.add(EventRecurrence.FR);
                }
                if ((dOfWs & PatternTypeSpecificWeek.Saturday) != 0) {
                    byDays.add(EventRecurrence.SA);
                }

                rrule.bydayCount = byDays.size();
                rrule.bydayNum = new int[rrule.bydayCount];
                rrule.byday = new int[rrule.bydayCount];
                for (int i = 0; i < rrule.bydayCount; i++) {
                    rrule.byday[i] = byDays.get(i);
                }
                break;
            }
            case PatternType.HjMonthNthShort: //ToDo: what is the different between HjMonthNthShort (0x000B) and MonthNthShort(0x0003)
            case PatternType.MonthNthShort: {
                // Despite the names date and days, the first int is the weekday mask and the
                // second is the week of month.
                final int date = byteBuffer.getInt();    //days of week
                final int days = byteBuffer.getInt();    //week of month

                List<Integer> byDays1 = new ArrayList<Integer>();
                if ((date & PatternTypeSpecificWeek.Sunday) != 0) {
                    byDays1.add(EventRecurrence.SU);
                }
                if ((date & PatternTypeSpecificWeek.Monday) != 0) {
                    byDays1.add(EventRecurrence.MO);
                }
                if ((date & PatternTypeSpecificWeek.Tuesday) != 0) {
                    byDays1.add(EventRecurrence.TU);
                }
                if ((date & PatternTypeSpecificWeek.Wednesday) != 0) {
                    byDays1.add(EventRecurrence.WE);
                }
                if ((date & PatternTypeSpecificWeek.Thursday) != 0) {
                    byDays1.add(EventRecurrence.TH);
                }
                if ((date & PatternTypeSpecificWeek.Friday) != 0) {
                    byDays1.add(EventRecurrence.FR);
                }
                if ((date & PatternTypeSpecificWeek.Saturday) != 0) {
                    byDays1.add(EventRecurrence.SA);
                }

                rrule.bydayCount = byDays1.size();
                // 5 maps back to -1, the last week, reversing compose, and the single week value
                // is given to every listed day.
                final int weeks = (days == 5) ? -1 : days;
                rrule.bydayNum = new int[rrule.bydayCount]; //every day takes the one week value
                rrule.byday = new int[rrule.bydayCount];
                for (int i = 0; i < rrule.bydayCount; i++) {
                    rrule.bydayNum[i] = weeks;
                    rrule.byday[i] = byDays1.get(i);
                }
                break;
            }
            case PatternType.HjMonthEndShort: //ToDo: what is the different between HjMonthEndShort (0x000C) and MonthShort(0x0002)
            case PatternType.MonthShort: {
                final int day = byteBuffer.getInt();    //day of month
                // Monthly rules get a single BYMONTHDAY. Yearly rules read and drop the value,
                // because compose took it from the start date.
                if (rrule.freq != EventRecurrence.YEARLY) {
                    rrule.bymonthdayCount = 1;   //each time only supports one value
                    rrule.bymonthday = new int[] {day};
                }

                break;
            }
            default:
                throw new RuntimeException("Unknown PatternType when parsing AppointmentRecur.");
        }

        // EndType, read as compose writes it.
        byte[] endTypeField = new byte[EndType.SIZE];
        // EndType comes right after PatternTypeSpecific.
        byteBuffer.get(endTypeField);
        // Despite its name, endType holds the OccurrenceCount field, because the 4 bytes read
        // just above are the EndType field. It becomes rrule.count only for an end after N
        // occurrences on an event with a nonzero last date. compose writes the rule's count
        // there, or 10 for a rule without one.
        int endType = byteBuffer.getInt();
        // No UNTIL is rebuilt: EndDate is skipped below, so an EndAfterDate blob yields a rule
        // without an end from this method.
        if (Arrays.equals(endTypeField, EndType.EndAfterNOccurence) && (e.getDtLast() != null) && (e.getDtLast() != 0))
            rrule.count = endType;

        // Skips FirstDOW.
        byteBuffer.position(byteBuffer.position() + 4);
        // DeletedInstanceDates is a count followed by that many minute values, kept for matching
        // against the exceptions' original dates.
        int numOfDeletedInstances = byteBuffer.getInt();
        List<Integer> deletedExceptionMins = new ArrayList<Integer>();
        for (int i = 0; i < numOfDeletedInstances; i++) {
            deletedExceptionMins.add(byteBuffer.getInt());
        }

        // Skips ModifiedInstanceDates, the modified occurrences' new dates. The deleted dates are
        // matched against their original dates, read from the exceptions below.
        int numOfModifiedInstances = byteBuffer.getInt();
        byteBuffer.position(byteBuffer.position() + 4 * numOfModifiedInstances);

        byteBuffer.position(byteBuffer.position() + 4 + 4); //StartDate + EndDate

        //skip ReaderVersion2/WriterVersion2 and time offsets
        byteBuffer.position(byteBuffer.position() +
                        ReaderVersion2.length +
                        WriterVersion2.length +
                        4 + //StartTimeOffset
                        4   //EndTimeOffset
        );

        // The exception block follows the time offsets; null means a count of 0.
        List<ExceptionInfo> exceptionInfos = parseExceptionInfos(byteBuffer);
        // The original dates of the modified occurrences, in the DeletedInstance form.
        List<Integer> modifiedOriginalMins = new ArrayList<Integer>();

        // Exception times are turned into local time in the event's zone, or in the default zone
        // when the event has none.
        if (exceptionInfos != null) {
            String timeZone = e.getTimezone();
            TimeZone timzone;
            if (StringUtil.isNullOrEmpty(timeZone)) {
                timzone = TimeZone.getDefault();
            } else {
                timzone = TimeZone.getTimeZone(timeZone);
            }
            for (ExceptionInfo exceptionInfo : exceptionInfos) {
                WindowsFileTime wft = new WindowsFileTime();
                // Stored values are minutes since 1601, so multiplying by 600000000 restores file
                // time ticks before the conversion to Unix milliseconds.
                wft.setQuadTime(600000000L * exceptionInfo.getStartDateTime());
                long exceptionStartTime = wft.toUnixTime();
                exceptionStartTime = NativeHelper.revertToLocalTime(exceptionStartTime, timzone);
                wft = new WindowsFileTime();
                wft.setQuadTime(600000000L * exceptionInfo.getEndDateTime());
                long exceptionEndTime = wft.toUnixTime();
                exceptionEndTime = NativeHelper.revertToLocalTime(exceptionEndTime, timzone);
                wft = new WindowsFileTime();
                wft.setQuadTime(600000000L * exceptionInfo.getOriginalStartDate());
                long originalStartTime = wft.toUnixTime();
                originalStartTime = NativeHelper.revertToLocalTime(originalStartTime, timzone);
                // Goes through the same UTC-midnight and minute steps as calcDeletedInstance. An
                // original date therefore equals its DeletedInstance entry, and
                // parseDeletedExceptions can remove it.
                modifiedOriginalMins.add((int) (new WindowsFileTime(NativeHelper.localTimeToUTCMidnight(originalStartTime)).getQuadTime() / 600000000L));

                // Each modified occurrence starts as a copy of the master. It gets the new start
                // and end, a duration computed from them, status 0, and its original time as the
                // exception start.
                EventStruct exception = NativeHelper.dupSimpleEvent(e);
                exception.setDtStart(exceptionStartTime);
                exception.setDtEnd(exceptionEndTime);
                Dur dur = new Dur(new Date(exceptionStartTime), new Date(exceptionEndTime));
                exception.setDuration(dur.toString());
                exception.setExceptionStartTime(originalStartTime);
                exception.setStatus(0);

                // Field overrides apply only when some flag is set, and each one only when
                // parseExceptionInfos filled it.
                short overrideFlags = exceptionInfo.getOverrideFlags();
                if (overrideFlags != 0){
                    // Subject and location bytes are decoded with the platform default charset.
                    if (exceptionInfo.getSubject() != null)
                        exception.setTitle(new String(exceptionInfo.getSubject()));
                    if (exceptionInfo.getLocation() != null)
                        exception.setLocation(new String(exceptionInfo.getLocation()));
                    if (exceptionInfo.getSubType() != null) {
                        exception.setAllDay(exceptionInfo.getSubType() > 0);
                    }
                    // The copy's alarm flag is the starting value, and a ReminderSet override
                    // replaces it. A ReminderDelta becomes a single reminder only when the
                    // resulting flag is true.
                    boolean hasAlarm = exception.getHasAlarm() != null && exception.getHasAlarm();
                    if (exceptionInfo.getReminderSet() != null) {
                        hasAlarm = exceptionInfo.getReminderSet() > 0;
                        exception.setHasAlarm(hasAlarm);
                    }
                    if (exceptionInfo.getReminderDelta() != null && hasAlarm) {
                        CalendarStruct.Reminder reminder = new CalendarStruct.Reminder();
                        reminder.setMinutes(exceptionInfo.getReminderDelta());
                        List<CalendarStruct.Reminder> reminderList = new ArrayList<CalendarStruct.Reminder>();
                        reminderList.add(reminder);
                        exception.setReminderList(reminderList);
                    }
                    if (exceptionInfo.getExceptionalBody() != null) {
                        // The body is RTF taken from the Outlook-side item and is stored as plain
                        // text.
                        String description = RTFUtils.RtfToTxt(exceptionInfo.getExceptionalBody());
                        exception.setDescription(description);
                    }
                }

                // Modified occurrences are appended before the canceled ones built below.
                e.addException(exception);
            }
        }

        e.setRrules(new EventRecurrence[] {rrule});

        // Deleted dates that match no modified occurrence's original date become canceled
        // exceptions.
        List<EventStruct> deletedExceptions = parseDeletedExceptions(deletedExceptionMins, modifiedOriginalMins, e);
        if (deletedExceptions != null) {
            for (EventStruct deletedException : deletedExceptions) {
                e.addException(deletedException);
            }
        }

    }

    /**
     * Builds canceled exceptions (status 2) for dates that are in the deleted list but not in the
     * list of the modified occurrences' original dates. Returns null when the deleted list is empty.
     */
    private List<EventStruct> parseDeletedExceptions(List<Integer> deletedInstanceDteStarts, List<Integer> modifiedInstanceDteStarts, EventStruct rawEvent) {

        if (deletedInstanceDteStarts == null || deletedInstanceDteStarts.size() == 0) {
            return null;
        }

        List<EventStruct> deletedExceptions = new ArrayList<EventStruct>();
        List<Integer> deletedExceptionMins = new ArrayList<Integer>();
        // Both branches copy the whole deleted list, so the caller's list is left unchanged.
        if (modifiedInstanceDteStarts == null || modifiedInstanceDteStarts.size() == 0) {
            deletedExceptionMins.addAll(deletedInstanceDteStarts);
        } else {
            deletedExceptionMins.addAll(deletedInstanceDteStarts);
            // compose lists every exception's original date under DeletedInstance, modified ones
            // included. Removing the modified occurrences' original dates leaves only the deleted
            // occurrences. removeAll drops every copy of a matching value.
            deletedExceptionMins.removeAll(modifiedInstanceDteStarts);
        }

        for (int deletedExceptionStart : deletedExceptionMins) {
            WindowsFileTime wft = new WindowsFileTime();
            // Minutes go back to ticks and then to Unix ms at UTC midnight. UTCMidnightToLocalTime
            // is given the master's start to turn that into the canceled occurrence's local start.
            wft.setQuadTime(600000000L * deletedExceptionStart);
            long deletedExceptionStartTime = wft.toUnixTime();
            deletedExceptionStartTime = NativeHelper.UTCMidnightToLocalTime(deletedExceptionStartTime, rawEvent.getDtStart());
            // The master's duration is kept: a master running from 09:00 to 10:30 gives an end
            // 5400000 ms after the start.
            long deletedExceptionEndTime = deletedExceptionStartTime + rawEvent.getDtEnd() - rawEvent.getDtStart();
            EventStruct deleteException = new EventStruct();
            deleteException.setTitle(rawEvent.getTitle());
            deleteException.setDtStart(deletedExceptionStartTime);
            deleteException.setDtEnd(deletedExceptionEndTime);
            // The start and the exception start are the same time, because the occurrence was
            // never moved.
            deleteException.setExceptionStartTime(deletedExceptionStartTime);
            deleteException.setStatus(2);   //canceled
            deleteException.setTimezone(rawEvent.getTimezone());
            deletedExceptions.add(deleteException);

        }
        return deletedExceptions;
    }

    /**
     * Reads the exception block: a 2-byte count, then for each record three ints and a 2-byte flag
     * set, followed by the optional fields the flags select. The three ints are the new start, the
     * new end and the original start, each in minutes since 1601.
     */
    private List<ExceptionInfo> parseExceptionInfos(ByteBuffer byteBuffer) {
        short numofExceptions = byteBuffer.getShort();
        // A count of 0 returns null, which parse treats as no modified occurrences.
        if (numofExceptions == 0) {
            return null;
        }
        List<ExceptionInfo> exceptionInfos = new ArrayList<ExceptionInfo>();
        for (int i = 0; i < numofExceptions; i++) {
            ExceptionInfo exceptionInfo = new ExceptionInfo();
            exceptionInfo.setStartDateTime(byteBuffer.getInt());
            exceptionInfo.setEndDateTime(byteBuffer.getInt());
            exceptionInfo.setOriginalStartDate(byteBuffer.getInt());
            exceptionInfo.setOverrideFlags(byteBuffer.getShort());

            short overrideFlags = exceptionInfo.getOverrideFlags();
            // A record without flags carries no optional fields, so the next record starts right
            // after the flags.
            if (overrideFlags == 0){
                exceptionInfos.add(exceptionInfo);
                continue;
            }

            // Optional fields are consecutive in flag-bit order, so these tests must stay in this
            // order: flags 0x0011 mean a subject followed by a location.
            if ((overrideFlags & 0x0001) != 0) {    //subject
                exceptionInfo.setSubjectLength(byteBuffer.getShort());
                exceptionInfo.setSubjectLength2(byteBuffer.getShort());
                // The second length is the number of bytes read for the text; the first is stored
                // but does not drive the read.
                byte[] subjectBytes = new byte[exceptionInfo.getSubjectLength2()];
                byteBuffer.get(subjectBytes);
                exceptionInfo.setSubject(subjectBytes);
            }
            if ((overrideFlags & 0x0002) != 0) {    //meeting type
                // Meeting type, busy status, attachment and color values are read only to move
                // past them, and their values are dropped.
                int meetingType = byteBuffer.getInt();
            }
            if ((overrideFlags & 0x0004) != 0) {    //reminder delta
                int reminderDelta = byteBuffer.getInt();
                exceptionInfo.setReminderDelta(reminderDelta);
            }
            if ((overrideFlags & 0x0008) != 0) {    //reminder set
                int reminder = byteBuffer.getInt();
                exceptionInfo.setReminderSet(reminder);
            }
            if ((overrideFlags & 0x0010) != 0) {    //location
                exceptionInfo.setLocationLength(byteBuffer.getShort());
                exceptionInfo.setLocationLength2(byteBuffer.getShort());
                byte[] locationBytes = new byte[exceptionInfo.getLocationLength2()];
                byteBuffer.get(locationBytes);
                exceptionInfo.setLocation(locationBytes);
            }
            if ((overrideFlags & 0x0020) != 0) {    //busy status
                int freeBusyStatus = byteBuffer.getInt();
            }
            if ((overrideFlags & 0x0040) != 0) {    //attachment
                int attachment = byteBuffer.getInt();
            }
            if ((overrideFlags & 0x0080) != 0) {    //sub type (all day)
                int allDay = byteBuffer.getInt();
                exceptionInfo.setSubType(allDay);
            }
            if ((overrideFlags & 0x0100) != 0) {    //appointment color
                int colorGuid = byteBuffer.getInt();
            }
            if ((overrideFlags & 0x0200) != 0) {    //exceptional body
                // The body is not taken from this buffer, and no bytes are consumed. It is looked
                // up in outlookExceptions by the exception's start time.
                exceptionInfo.setExceptionalBody(getExceptionalBody(exceptionInfo.getStartDateTime()));
            }
            exceptionInfos.add(exceptionInfo);
        }

        return exceptionInfos;
    }

    /**
     * Converts the start minutes to Unix ms and returns the Body of the first Outlook-side item
     * whose StartTimeUtc is equal. Returns null when none matches or the list is null or empty.
     */
    private byte[] getExceptionalBody(int startDateTime) {

        if (outlookExceptions != null && outlookExceptions.size() > 0) {
            for (OutlookExceptionItem item : outlookExceptions) {
                WindowsFileTime wft = new WindowsFileTime();
                wft.setQuadTime(600000000L * startDateTime);
                long exceptionStartTime = wft.toUnixTime();
                if (item.StartTimeUtc != exceptionStartTime)
                    continue;
                else {
                    return item.Body;
                }
            }
        }
        return null;
    }
}
