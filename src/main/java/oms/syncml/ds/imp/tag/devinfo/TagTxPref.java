package oms.syncml.ds.imp.tag.devinfo;

/** The same body as Rx-Pref under its own name. */
public class TagTxPref extends TagRxPref {

	public TagTxPref() {
	}

	public TagTxPref(String ctType, String verCT) {
		super(ctType, verCT);
	}

	public String name() {
		return "Tx-Pref";
	}
}
