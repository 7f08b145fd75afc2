/*
 * Places timed EventShow controls side by side when their times overlap, using a tree of
 * EventLayoutMapItem nodes under header, with tailer always at the bottom. putEvent turns an
 * event's start and end into minutes of the UTC day, finds an item whose free range holds the
 * start, attaches the new item there, then re-hangs a deeper covering item (or tailer) beneath it.
 * setEventsBounds then splits the width into tailer.level - 1 columns.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayDeque;
import java.util.TimeZone;

import oms.ods.ui.calendar.CalendarUtils;

class EventLayoutMap {

	public static final int ONE_DAY_MINUTES = 1440;
	public static final int ONE_MINUTES_MINI_SECOND = 60000; 
	EventLayoutMapItem header;
	EventLayoutMapItem tailer;
	private static int computeYpos(long timeInMillis) {
		// Minutes since UTC midnight: 09:30 UTC gives 570.
		int m = (int)(timeInMillis / ONE_MINUTES_MINI_SECOND % ONE_DAY_MINUTES);
		return m;
	}
	
	EventLayoutMap() {
		header = new EventLayoutMapItem("Header");
		header.setVertical(0, Integer.MAX_VALUE);
		tailer = new EventLayoutMapItem("Tailer");
		tailer.setVertical(0, 0);
		header.addChild(tailer);
	}
	
	
	public void setEventsBounds(int start,int width) {
		// Tailer stays at level 1 until an event is added, so an empty map positions nothing.
		if(tailer.level <= 1) {
			return;
		}
		int w = width/(tailer.level -1);
		header.setEventsBounds(start,w,width);
	}
	
	public void putEvent(EventShow event) {
		EventLayoutMapItem child = new EventLayoutMapItem(event.getSubject());
		child.event = event;
		int start = computeYpos(event.getStartTime());
		int end = computeYpos(event.getEndtime());
		// An end at exactly midnight is read as the day's bottom (1440) when the event lies within
		// one UTC day. If the start is also at midnight and equal to the end, the item is given 30
		// minutes.
		if(end == 0 && event.getStartTime() != event.getEndtime()) {
			if(CalendarUtils.isInOneDay(event.getStartTime(), event.getEndtime(), TimeZone.getTimeZone("UTC"))) {
				end = 60*24;
			}
		} else if(end == 0 && event.getStartTime() == event.getEndtime()) {
			end = 30;
		}
		child.setVertical(start, end);
		EventLayoutMapItem parent = findParent(child);
		parent.addChild(child);
		EventLayoutMapItem c = findChild(child);
		parent.out.remove(c);
		child.addChild(c);
	}
	
	EventLayoutMapItem findParent(EventLayoutMapItem child) {
		// Header's free range starts at the bottom of its lowest direct child. If those children
		// end at 600, an event starting at 630 goes straight under header.
		if(child.y1 >= header.freeDown && child.y1 <= header.y2) {
			return header;
		}
		ArrayDeque<EventLayoutMapItem> deque = new ArrayDeque<EventLayoutMapItem>();
		deque.push(header);
		EventLayoutMapItem result = doFindParent(deque,child);
		if(result == null) {
			result = header;
		}
		return result;
	}
	
	// Searches the tree level by level for an item whose free range contains the child's start.
	EventLayoutMapItem doFindParent(ArrayDeque<EventLayoutMapItem> deque,EventLayoutMapItem child) {
		if(deque.isEmpty()) {
			return null;
		}
		EventLayoutMapItem parent = null;
		ArrayDeque<EventLayoutMapItem> next = new ArrayDeque<EventLayoutMapItem>();
		while(!deque.isEmpty()) {
			EventLayoutMapItem item = deque.poll();
			if(item == null) {
				continue;
			}
			if(child.y1 >= item.freeDown && child.y1 <= item.y2) {
				parent = item;
				break;
			}
			for(EventLayoutMapItem i:item.out) {
				next.push(i);
			}
		}
		if(parent == null) {
			return doFindParent(next,child);
		}
		return parent;
	}
	
	
	EventLayoutMapItem findChild(EventLayoutMapItem child) {
		EventLayoutMapItem parent = tailer;
		for(EventLayoutMapItem c : header.out) {
			EventLayoutMapItem item = c.findChild(child);
			if(item != null) {
				parent = item;
				break;
			}
		}
		// Falls back to tailer when no deeper item covers the start.
		return parent;
	}
	
	void dump() {
	}

}
