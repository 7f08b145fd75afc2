/*
 * Converts Outlook task items to and from vCalendar task bytes through VTaskOperator. It copies
 * title, notes, start and due times, and translates priority, status and reminder with the static
 * helpers. parse uses the to-helpers and compose the from-helpers, which invert each other for the
 * values they list.
 */
package oms.ods.plugin.outlook.datastore.tasks;

import oms.android.vdata.calendar.CalendarStruct;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookTaskItem;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.syncml.datastore.tasks.VTaskOperator;

public class OutlookTasksComposer implements IOutlookDataComposer
{
    private VTaskOperator operator;
    
    public OutlookTasksComposer()
    {
        operator = new VTaskOperator(true);
    }
    
    @Override
    public BaseOutlookItemData parse(byte[] buffer)
    {
        // A null structure from parsing leaves taskItem null, which is returned.
        CalendarStruct.TaskStruct ts = (CalendarStruct.TaskStruct)operator.parse(buffer);
        OutlookTaskItem taskItem = null;
        if(ts != null)
        {
            taskItem = new OutlookTaskItem();
            taskItem.Body = ts.getNotes();
            taskItem.Subject = ts.getTitle();
            taskItem.setStartTime(ts.getDueStart());
            taskItem.setDueTime(ts.getDueEnd());
            taskItem.Priority = toOutlookPriority(ts.getPriority());
            taskItem.setStatus(toOutlookStatus(ts.getState()));
            String alarm = ts.getAlarm();
            // The alarm is a decimal string of a long; null or empty leaves the reminder unset,
            // and a non-numeric value makes parseLong throw NumberFormatException.
            if(alarm != null && alarm.length() > 0) {
                taskItem.setReminderTime(Long.parseLong(alarm));
            }
        }
        return taskItem;
    }
    
    /**
     * Maps vCalendar 0, 1, 2 to Outlook -1, 0, 1; null or any other value gives 0. For example, 2
     * gives 1.
     */
    static int toOutlookPriority(Integer vp)
    {
        if(vp != null)
        {
            switch(vp)
            {
            case 0://high
                return -1;
                
            case 1://normal
            default:
                return 0;
            
            case 2: //low
                return 1;
            }
        }
        return 0;
    }
    
    /**
     * Inverse of toOutlookPriority: -1 gives 0, 0 gives 1, 1 gives 2, and any other Outlook value
     * gives 1.
     */
    static int fromOutlookPriority(int priority)
    {        
        switch(priority)
        {
        case -1: //high -> 0
            return 0;
            
        case 0: //normal->1
        default:
            return 1;
        
        case 1: //low->2
            return 2;
        }
    }
    
    /**
     * Only Outlook status 2 becomes state 1; every other status becomes 0.
     */
    static int fromOutlookStatus(int status)
    {        
    	switch(status) {
    	case 2: //completed
    		return 1;
    	default:
    		return 0;
    	}
    }
    
    /**
     * State 1 becomes Outlook status 2; null or any other state gives 0.
     */
    static int toOutlookStatus(Integer state)
    {
        if(state != null) {
            switch (state) {
            case 1: //completed
                return 2;
            default:
                return 0;
            }
        } else
        {
            return 0;
        }
    }

    @Override
    public byte[] compose(BaseOutlookItemData data)
    {
        OutlookTaskItem taskItem = (OutlookTaskItem)data;
        CalendarStruct.TaskStruct ts = new CalendarStruct.TaskStruct();
        ts.setTitle(taskItem.Subject);
        ts.setNotes(taskItem.Body);
        ts.setDueStart(taskItem.getStartTime());
        ts.setDueEnd(taskItem.getDueTime());
        ts.setPriority(fromOutlookPriority(taskItem.Priority));
        ts.setState(fromOutlookStatus(taskItem.getStatus()));
        // A null reminder leaves the alarm unset; otherwise its decimal string is stored, which
        // parse reads back with parseLong.
        Long reminder = taskItem.getReminderTime(); 
        if(reminder != null)
            ts.setAlarm(reminder.toString());
        return operator.compose(ts);
    }

}
