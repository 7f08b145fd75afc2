/*
 * Converts between TaskStruct objects and UTF-8 vCalendar 1.0 bytes. compose wraps one task in a
 * CalendarStruct and renders it with VCalendarOperator, using the encoding flag given at
 * construction; parse reads bytes with VCalParser_V10 into a VDataBuilder and copies the first
 * task back out. Notes pass through NormalizeString in opposite directions on the two paths. Both
 * methods return null instead of throwing when conversion fails.
 */
package oms.ods.syncml.datastore.tasks;

import android.syncml.pim.VDataBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.MyVCalendar;
import oms.android.vdata.calendar.VCalException;
import oms.android.vdata.calendar.VCalParser_V10;
import oms.android.vdata.calendar.VCalendarOperator;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

public class VTaskOperator implements IVDataOperator {
	private boolean isEncoding;

	public VTaskOperator(boolean isEncoding) {
		this.isEncoding = isEncoding;
	}
	
	@Override
	public byte[] compose(Object obj) {
		CalendarStruct calendarStruct = new CalendarStruct();
		TaskStruct taskStruct = (TaskStruct)obj;
		// The input task's notes are overwritten with the toLinux form, so the caller sees the
		// changed value afterwards.
		taskStruct.notes = NormalizeString.toLinux(taskStruct.notes);
		calendarStruct.addTaskList(taskStruct);
		String context = null;
		try {
			context = (new VCalendarOperator("UTF-8", isEncoding))
			.create(calendarStruct, CalendarStruct.VERSION.VER_10);
			// Null comes back when the text cannot be built or encoded; exceptions are only
			// printed.
			if (context == null)
				return null;
			return context.getBytes("UTF-8");
		} catch (VCalException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object parse(byte[] data) {
		VCalParser_V10 parser;
		VDataBuilder builder;
		try {
			parser = new VCalParser_V10();
			builder = new VDataBuilder("UTF-8", false);
			parser.parse(new ByteArrayInputStream(data), "UTF-8", builder);
			CalendarStruct calendarStruct = new CalendarStruct();
			MyVCalendar.setData(builder, calendarStruct);
			
			// Data with no task yields null; only the first task of a multi-task calendar is
			// returned.
			if (calendarStruct.getTaskList() == null || calendarStruct.getTaskList().size() <= 0)
				return null;
			TaskStruct taskStruct = (TaskStruct) calendarStruct.getTaskList().get(0);
			if (taskStruct != null)
				taskStruct.notes = NormalizeString.toWindows(taskStruct.notes);
			return taskStruct;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
