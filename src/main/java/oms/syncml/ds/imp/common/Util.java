/*
 * Converts between epoch milliseconds and UTC timestamps in the compact form yyyyMMddTHHmmssZ. For
 * example, 0 becomes "19700101T000000Z", and that string parses back to 0.
 */
package oms.syncml.ds.imp.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 工具类
 */

public class Util {

	/**
	 * 把时间转换为格式化字符串，和把格式化时间反解析
	 */
	static public String formatDate(long d){
		Date date = new Date(d); 
		// A new SimpleDateFormat is made per call, since instances are not thread-safe and can't
		// be shared between callers.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sf.format(date);
	}
	
	static public long parseDate(String date){
		long d = 0;		//最终返回时间
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			d = df.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return d;
	}
}
