/*
 * Converts Outlook note items to and from vNote bytes through one VNotesOperator, and
 * GlobalSettings.isNoteSupportTitle decides whether the first line of the note body travels as a
 * separate summary field. When titles are supported, compose splits the body into summary and
 * remainder. In the other direction, parse joins summary and body back together with a CRLF and
 * chooses the subject.
 */
package oms.ods.plugin.outlook.datastore.notes;

import oms.android.vdata.note.NoteStructure;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookNoteItem;
import oms.ods.GlobalSettings;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.syncml.datastore.notes.VNotesOperator;
import oms.util.StringUtil;

public class OutlookNotesComposer implements IOutlookDataComposer
{
    private VNotesOperator vOperator = new VNotesOperator();

    @Override
    public byte[] compose(BaseOutlookItemData data)
    {
        byte[] buffer = null;
        if(data != null)
        {
            OutlookNoteItem noteItem = (OutlookNoteItem)data;
            NoteStructure vNote = new NoteStructure();
            // Only the last modification time is read from the Outlook item, so the created stamp
            // is copied from it.
            vNote.setModified(noteItem.lastModificationTime);
            vNote.setCreated(vNote.getModified());
            String body = noteItem.body;
            if(!GlobalSettings.isNoteSupportTitle())
            {
                vNote.setBody(body);
            } else
            {
                // first line becomes the summary, the rest the body
                int index = body.indexOf("\r\n");
                // The +2 skips the two-character CRLF: the body "Shop\r\nmilk\r\neggs" gives
                // summary "Shop" and body "milk\r\neggs".
                if(index != -1)
                {
                    vNote.setSummary(body.substring(0, index));
                    vNote.setBody(body.substring(index+2));
                } else
                {
                    // A body with no CRLF becomes the summary alone, and no vNote body is set.
                    vNote.setSummary(body);
                }
            }
            buffer = vOperator.compose(vNote);
        }
        return buffer;
    }

    @Override
    public BaseOutlookItemData parse(byte[] buffer)
    {
        BaseOutlookItemData data = null;
        // When parsing yields no structure, data stays null and the method returns null.
        NoteStructure vNote = (NoteStructure)vOperator.parse(buffer);
        if(vNote != null)
        {
            OutlookNoteItem noteItem = new OutlookNoteItem();
            String title = vNote.getSummary();
            String body = vNote.getBody();
            StringBuffer sb = new StringBuffer();
            
            // Without title support, a non-empty summary is put in front of the body as its first
            // line and also becomes the subject.
            if(!GlobalSettings.isNoteSupportTitle()) 
            {
                if(!StringUtil.isNullOrEmpty(title))
                {
                    sb.append(title);
                    if(!StringUtil.isNullOrEmpty(body))
                    {
                        sb.append("\r\n"+body);
                    }
                    noteItem.subject = title;
                }else 
                {
                    if(!StringUtil.isNullOrEmpty(body)) {
                        sb.append(body);
                    }
                    // subject is the first line of the body
                    int index = body == null ? -1 : body.indexOf("\r\n");
                    if(index != -1) 
                    {
                        noteItem.subject = body.substring(0, index);
                    } else 
                    {
                    	noteItem.subject = sb.toString();
                    }
                }
            }else 
            {
                // With title support the subject is the summary itself, and the body is rebuilt as
                // summary plus CRLF plus body. For example, "Shop" and "milk" give "Shop\r\nmilk",
                // mirroring how compose split it.
                if(!StringUtil.isNullOrEmpty(title))
                {
                    sb.append(title);
                }
                if(!StringUtil.isNullOrEmpty(body))
                {
                    sb.append("\r\n"+body);
                }
                noteItem.subject = title;
            }
            noteItem.body = sb.toString();
            data = noteItem;
        }
        return data;
    }
}
