/*
 * Converts between NoteStructure and vNote bytes with VNoteOperator, running the body through
 * NormalizeString.toLinux before composing and toWindows after parsing. compose changes the body
 * of the object passed in.
 */
package oms.ods.syncml.datastore.notes;

import oms.android.vdata.note.NoteStructure;
import oms.android.vdata.note.VNoteOperator;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

public class VNotesOperator implements IVDataOperator {

	@Override
	public byte[] compose(Object obj) {
		NoteStructure structure = (NoteStructure)obj;
		structure.body = NormalizeString.toLinux(structure.body);
		return new VNoteOperator().create(structure);
	}

	@Override
	public Object parse(byte[] array) 
	{
		NoteStructure structure = new VNoteOperator().parse(array);
		if (structure != null)
		{
			structure.body = NormalizeString.toWindows(structure.body);
		}
		return structure;
	}

}
