/*
 * Formats each java.util.logging record as one line holding a bracketed timestamp and thread ID,
 * then the raw message; OdsLog installs it on the rolling file handler.
 */
package oms.ods;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class CustomFormatter extends Formatter
{

    public CustomFormatter()
    {
    }

    public synchronized String format(LogRecord record)
    {
        Date date = new Date(record.getMillis());
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        String msg = record.getMessage();
        // For thread ID 12 and message "ods/Bye" this yields "[ <timestamp> 12 ] ods/Bye"; the
        // single S in the pattern prints milliseconds without zero padding.
        StringBuffer sb = new StringBuffer(50);
        sb.append("[ ");
        sb.append(dateformat.format(date));
        sb.append(" ");
        sb.append(record.getThreadID());
        sb.append(" ] ");
        sb.append(msg);
        sb.append("\n");
        return sb.toString();
    }
}
