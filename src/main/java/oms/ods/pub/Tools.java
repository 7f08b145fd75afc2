/*
 * Utility helpers for time-of-day pickers and date/time conversion. The outer static methods
 * validate user-typed "H:M" strings, snapping them to a half-hour grid that matches the list built
 * by initListTime, and compare strings with null and empty treated alike. The nested DateTime
 * class converts between epoch milliseconds and "yyyy-MM-dd", "HH:mm" or combined strings in the
 * default time zone. Every conversion creates its own SimpleDateFormat, so no formatter state is
 * shared between calls.
 */
package oms.ods.pub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import oms.ods.OdsLog;
import oms.util.StringUtil;

/**
 * This class provides utility methods for the implementation of ui
 *
 */
public final class Tools
{
    static final String TAG = "Tools";
    
    /**
     * Validates a time and rounds it down to the half hour, zero-padding the hour. For example,
     * "9:45" gives "09:30" and "14:05" gives "14:00", so the result always matches an entry of
     * initListTime. Returns null for null input, for anything other than exactly one colon, for
     * parts longer than two characters, and for non-numeric or out-of-range parts.
     */
    public static String formatData(String time)
    {
        if(null == time)
        {
            return null;
        }
        
        // split drops trailing empty strings, so "12:" yields one part and is rejected here.
        String[] strTime = time.split(":");
        if(2 != strTime.length)
        {
            return null;
        }
        
        String strHour = strTime[0];
        String strMinute = strTime[1];
        // The length check runs before parsing, so "-1" still gets through and is caught by the
        // range test below.
        if(2 < strHour.length() || 2 < strMinute.length())
        {
            return null;
        }
        
        try
        {
            int iHour = Integer.valueOf(strHour);
            int iMinute = Integer.valueOf(strMinute);
            // Hours must lie in 0..23 and minutes in 0..59.
            if(0 > iHour || 24 <= iHour || 0 > iMinute || 60 <= iMinute)
            {
                return null;
            }
            
            if(0 <= iHour && 10 > iHour)
            {
                strHour = "0" + String.valueOf(iHour);
            }
            else
            {
                strHour = String.valueOf(iHour);
            }
            
            // Minutes 0..29 become "00" and 30..59 become "30".
            if(30 > iMinute)
            {
                strMinute = "00";
            }
            else
            {
                strMinute = "30";
            }
            
            return strHour + ":" + strMinute;
        }
        catch (Exception e)
        {
            // An empty part, as in ":30", makes Integer.valueOf throw. The error is logged and the
            // method falls through to return null.
            OdsLog.d(TAG, e.getMessage());
        }
        
        return null;
    }    
    
    /**
     * Builds the 48 half-hour slots from "00:00" to "23:30" in ascending order, two per hour.
     */
    public static Vector<String> initListTime()
    {
        Vector<String> listTime = new Vector<String>();
                
        for(int i=0; i<10; i++)
        {
            listTime.add("0" + String.valueOf(i) + ":" + "00");
            listTime.add("0" + String.valueOf(i) + ":" + "30");
        }
        
        for(int i=10; i<24; i++)
        {
            listTime.add(String.valueOf(i) + ":" + "00");
            listTime.add(String.valueOf(i) + ":" + "30");
        }
        
        return listTime;
    }
    
    /**
     * Treats null and empty as equal, so null against "" is true. Two non-empty strings are
     * compared with equals, and empty against non-empty is false.
     */
    public static boolean isSame(String first, String second)
    {
    	boolean b = false;
    	
        if(StringUtil.isNullOrEmpty(first))
        {
            if(StringUtil.isNullOrEmpty(second))
            {
            	b = true;
            }
            else
            {
            	b = false;
            }
        }
        else
        {
            if(StringUtil.isNullOrEmpty(second))
            {
            	b = false;
            }
            else
            {
                if(second.equals(first))
                {
                	b = true;
                }
                else
                {
                	b = false;
                }
                
            }
        }
        
    	return b;
    }    
    
    /**
     * Conversions between epoch milliseconds and local date/time strings. The parsers return -1 on
     * failure, and most formatters treat non-positive input as "no value".
     */
    public static class DateTime
    {
        public static long getDateTime(String date, String time)
        {
            // Joins the parts with a single space so the text matches the "yyyy-MM-dd HH:mm"
            // pattern below.
            return getDateTime(date + " " + time);
        }
        
        public static long getDateTime(String dateTime)
        {
            long l = -1;
            // The formatter is lenient by default and parses from the start of the text.
            // Out-of-range fields roll over and trailing text is ignored rather than rejected.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");    
            Date d = null;
            try
            {
                d = f.parse(dateTime);
                if(null == d)
                {
                    return -1;
                }
                
                l = d.getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            
            // Stays -1 when parsing throws.
            return l;
        }
        
        /**
         * Applying the date pattern and then the time pattern gives the same text as "yyyy-MM-dd
         * HH:mm", so getDateTime(String) can read the output back. Zero and negative values give
         * "".
         */
        public static String getDateTime(long time)
        {
            Date d = new Date();
            SimpleDateFormat f = new SimpleDateFormat();    
            if(0 < time)
            {
                d.setTime(time);
                f.applyPattern("yyyy-MM-dd");
                String date = f.format(d);
                f.applyPattern("HH:mm");
                String hour = f.format(d);
                return date + " " + hour;
            }
            else
            {
                return "";
            }
        }
        
        /**
         * Unlike getDateTime(long), only exactly 0 gives "". Negative times are still formatted.
         */
        public static String getDateTimeByTimeZone(long time)
        {
            Date d = new Date(time);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
            f.setTimeZone(TimeZone.getDefault()); 
            if(0 != time)
            {
                return f.format(d);
            }
            else
            {
                return "";
            }
        }
        
        /**
         * Truncates a timestamp to local midnight of its day by formatting it to "yyyy-MM-dd" and
         * parsing that back with getDate. Non-positive input returns 0.
         */
        public static long getDatebyDateTime(long time)
        {
            Date d = new Date();
            SimpleDateFormat f = new SimpleDateFormat();    
            if(0 < time)
            {
                d.setTime(time);
                f.applyPattern("yyyy-MM-dd");
                String date = f.format(d);

                return getDate(date);
            }
            else
            {
                return 0;
            }
        }
        
        /**
         * Returns local midnight of the given day in milliseconds, or -1 for null or unparseable
         * text.
         */
        public static long getDate(String date)
        {
            if(null == date)
            {
                return -1;
            }
            
            long l = -1;
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");    
            Date d = null;
            try
            {
                d = f.parse(date);
                if(null == d)
                {
                    return -1;
                }
                
                l = d.getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            
            return l;
        }
        
        /**
         * A bare "HH:mm" parses onto the first day of the epoch in the local zone. In UTC, for
         * example, "01:30" gives 5400000; in other zones the result shifts by the zone offset.
         * Returns -1 for null or unparseable text.
         */
        public static long getTime(String time)
        {
            if(null == time)
            {
                return -1;
            }
            
            long l = -1;
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");    
            Date d = null;
            try
            {
                d = f.parse(time);
                if(null == d)
                {
                    return -1;
                }
                
                l = d.getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            
            return l;
        }        
        
        /**
         * Returns the "yyyy-MM-dd" string, or null for non-positive input.
         */
        public static String getDate(long date)
        {
            Date d = new Date();
            SimpleDateFormat f = new SimpleDateFormat();    
            if(0 < date)
            {
                d.setTime(date);
                f.applyPattern("yyyy-MM-dd");
                return f.format(d);
            }
            else
            {
                return null;
            }
        }
        
        /**
         * Returns the "HH:mm" string, or null for non-positive input.
         */
        public static String getTime(long time)
        {
            Date d = new Date();
            SimpleDateFormat f = new SimpleDateFormat();    
            if(0 < time)
            {
                d.setTime(time);
                f.applyPattern("HH:mm");
                return f.format(d);
            }
            else
            {
                return null;
            }
        }        
        
        /**
         * Uses the same validation as formatData but keeps the exact minute and pads both parts,
         * so "9:5" gives "09:05". Invalid input gives null.
         */
        public static String formatTime(String time)
        {
            if(null == time)
            {
                return null;
            }
            
            String[] strTime = time.split(":");
            if(2 != strTime.length)
            {
                return null;
            }
            
            String strHour = strTime[0];
            String strMinute = strTime[1];
            if(2 < strHour.length() || 2 < strMinute.length())
            {
                return null;
            }
            
            try
            {
                int iHour = Integer.valueOf(strHour);
                int iMinute = Integer.valueOf(strMinute);
                if(0 > iHour || 24 <= iHour || 0 > iMinute || 60 <= iMinute)
                {
                    return null;
                }
                
                if(0 <= iHour && 10 > iHour)
                {
                    strHour = "0" + String.valueOf(iHour);
                }
                else
                {
                    strHour = String.valueOf(iHour);
                }
                
                if(10 > iMinute)
                {
                    strMinute = "0" + String.valueOf(iMinute);
                }
                else
                {
                    strMinute = String.valueOf(iMinute);
                }
                
                return strHour + ":" + strMinute;
            }
            catch (Exception e)
            {
                OdsLog.d(TAG, e.getMessage());
            }
            
            return null;
        }
        
    	/**
    	 * Compares local day starts, so an earlier time on the current day does not count as timed
    	 * out. A non-positive startTime maps to 0, which is below today's start, so it reports
    	 * true.
    	 */
    	public static boolean isTimeout(long startTime)
    	{
    		boolean b = false;
    		
    		//判断修改的开始时间是否小于当前时间（默认精确到天）不包含当天
            if(getDatebyDateTime(startTime) < getDatebyDateTime(new Date().getTime()))
            {
            	b = true;
            }
            
            return  b;
    	}        
    }
}
