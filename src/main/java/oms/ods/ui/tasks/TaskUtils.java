/*
 * Helpers for task rows that produce a minute-precision date string and a display title with a
 * localized fallback.
 */
package oms.ods.ui.tasks;

import java.text.SimpleDateFormat;
import java.util.Date;

import oms.ods.language.LanguageManager;
import oms.util.StringUtil;

public class TaskUtils {
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the default time zone; null gives the
	 * current time, while 0L gives the epoch.
	 */
	public static String getDateString(Long dateLong) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (dateLong == null) {
			return df.format(new Date());
		} else {
			return df.format(new Date(dateLong));
		}
	}

	public static String getTaskTitle(String fullName) {
		String showName = fullName;
		if (StringUtil.isNullOrEmpty(showName)) {
			showName = LanguageManager.TASK_UNTITLED;
		}
		return showName;
	}
}
