package oms.syncml.ds.imp.tag;

/** The same body as Source under its own name. */
public class TagTarget extends TagSource {

	public TagTarget() {
	}

	public TagTarget(String locUri, String locName) {
		super(locUri, locName);
	}

	public String name() {
		return "Target";
	}
}
