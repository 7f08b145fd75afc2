/*
 * A TagItemCommand that passes "Replace" to its superclass constructor.
 */
package oms.syncml.ds.imp.tag;

public class TagReplace extends TagItemCommand {

	public TagReplace() {
		super("Replace");
	}
}
