/*
 * Holds one note that VNoteOperator fills when parsing and reads when composing; the times are
 * boxed Longs so null can mean absent, in which case the composer writes no DCREATED or
 * LAST-MODIFIED line.
 */
package oms.android.vdata.note;

/**
 * One note: summary (title), body and the created and modified times in milliseconds.
 */
public class NoteStructure {
	/**
	 * Not part of the vNote text: create and parse never touch it, and setContent leaves the
	 * target's id as it was.
	 */
	private int id;
	private String summary;
	public String body;
	private Long created;
	private Long modified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Long getCreated() {
		return created;
	}

	public void setCreated(Long created) {
		this.created = created;
	}

	public Long getModified() {
		return modified;
	}

	public void setModified(Long modified) {
		this.modified = modified;
	}

	/**
	 * Copies every field except id.
	 */
	public void setContent(NoteStructure obj) {
		summary = obj.summary;
		body = obj.body;
		created = obj.created;
		modified = obj.modified;
	}
}
