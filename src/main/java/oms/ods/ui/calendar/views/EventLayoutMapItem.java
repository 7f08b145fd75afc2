/*
 * A node of the overlap tree. y1 to y2 is an event's span in minutes, level is its depth and so
 * its column, and freeDown is the lowest end among its direct children. A new event starting at or
 * below freeDown can attach under this node.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

class EventLayoutMapItem {
	EventShow event;
	int x1;
	int x2;
	int y1;
	int y2;
	List<EventLayoutMapItem> out;
	int level;
	int freeDown;
	private String name;

	EventLayoutMapItem(String name) {
		this.name = name;
		out = new ArrayList<EventLayoutMapItem>();
		level = 0;
	}
	boolean isHeader() {
		return level == 0;
	}
	boolean isTailer() {
		return out.isEmpty();
	}
	void setVertical(int y1, int y2) {
		this.y1 = y1;
		// For example, 600 to 610 becomes 600 to 630. A y2 of 0 is kept, so the tailer stays at
		// zero height.
		if(y2 - y1 < 30  && y2 != 0) {//Event display height must be larger than 30.
			this.y2 = this.y1 + 30;
		} else {
			this.y2 = y2;
		}
		this.freeDown = this.y1;
	}
	
	void addChild(EventLayoutMapItem child) {
		out.add(child);
		child.setLevel(level+1);
		if(freeDown < child.y2 && child.level == level + 1) {
			freeDown = child.y2;
		}
	}
	void setLevel(int level) {
		// Levels only ever increase, and every descendant is pushed at least one deeper than its
		// parent.
		if(level>this.level) {
			this.level = level;
			for(EventLayoutMapItem i : out) {
				i.setLevel(level+1);
			}
		}
	}
	
	EventLayoutMapItem findChild(EventLayoutMapItem item) {
		EventLayoutMapItem result = null;
		if(item.y1 >= y1 && item.y1 <= y2 && item.level < level) {
			result = this;
		} else {
			for(EventLayoutMapItem i:out) {
				EventLayoutMapItem r = i.findChild(item);
				if(r != null) {
					result = r;
					break;
				}
			}
		}
		return result;
	}
	
	public void setEventsBounds(int start,int width,int totalWidth) {
		if(event != null) {
			// Column width times depth gives x. An item whose first child is the tailer stretches
			// to the right edge: with total 300, width 100 and level 2 it gets x 100 and width
			// 200.
			int x0 = start + ((level-1)*width);
			int y0 = y1;
			int w0;
			if(out.get(0).isTailer()) {
				w0 = totalWidth - ((level-1)*width);
			} else {
				w0 = width;
			}
			int h0 = y2 - y1;
			event.setBounds(x0, y0, w0, h0);
		}
		for(EventLayoutMapItem item : out) {
			item.setEventsBounds(start,width,totalWidth);
		}
	}
}
