/*
 * Edits a contact's phone numbers as a vertical stack of PhoneLine rows, starting with one empty
 * row. Rows are added by addLine, or by addPhoneDataList when stored numbers are loaded. They are
 * removed through remove, which a row calls back through IEditArea when its remove icon is
 * clicked. After every add or remove the area tells its IEditContainer that its size changed and
 * lays out its parent again, so the surrounding editor can resize. checkContent and isNullPhone
 * walk the same list of rows to validate the input or to detect that nothing was entered.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class PhoneArea extends Composite implements IEditArea {
	/**
	 * Rows in display order. The first element is the row created at construction, which
	 * addPhoneDataList fills before it adds any more.
	 */
	private List<PhoneLine> phoneLineList;
	/**
	 * Owner that is told through areaSizeChanged whenever a row is added or removed.
	 */
	private IEditContainer mContainer;

	public PhoneArea(IEditContainer container, Composite parent, int style) {
		super(parent, style);

		mContainer = container;
		// A vertical RowLayout stacks children in creation order, so each row made by addLine
		// appears below the existing ones.
		setLayout(new RowLayout(SWT.VERTICAL));
		initialize();
	}

	/**
	 * Creates the list with one empty row, so the editor opens with a line to type into and get(0)
	 * in addPhoneDataList has a row to fill.
	 */
	private void initialize() {
		phoneLineList = new LinkedList<PhoneLine>();

		PhoneLine phoneLine = new PhoneLine(this, this, SWT.NONE);
		phoneLineList.add(phoneLine);

	}

	/**
	 * Appends a new empty row and returns it so the caller can set its type, number and preferred
	 * flag. The container is notified first, then the parent is laid out again so the new row
	 * becomes visible.
	 */
	public PhoneLine addLine() {
		PhoneLine phoneLine = new PhoneLine(this, this, SWT.NONE);
		phoneLineList.add(phoneLine);
		mContainer.areaSizeChanged();
		this.getParent().layout();

		return phoneLine;
	}

	/**
	 * Returns false at the first live row whose number fails PhoneLine.checkContent, which also
	 * moves focus to that row. Returns true when every row passes or the list is empty. Blank rows
	 * pass.
	 */
	public boolean checkContent() {
		for (PhoneLine pl : phoneLineList) {
			// Rows already disposed are skipped rather than queried.
			if (!pl.isDisposed())
				if (!pl.checkContent()) return false;

		}

		return true;

	}

	/**
	 * True only when every live row is blank or whitespace, so one filled row makes it false. An
	 * empty list gives true.
	 */
	public boolean isNullPhone() {
		for (PhoneLine pl : phoneLineList) {
			if (!pl.isDisposed())
				if (!pl.isNullPhone()) return false;

		}

		return true;

	}

	/**
	 * Returns the live list itself, so changes made through it affect the later checks and
	 * removals in this area.
	 */
	public List<PhoneLine> getPhoneList() {
		return phoneLineList;
	}

	// The first entry fills the initial line, each further entry gets a new line.
	public void addPhoneDataList(List<ContactStruct.PhoneData> phoneList) {
		// The initial row is taken by position, and a number already in it is overwritten by the
		// first handled entry.
		PhoneLine phoneLine = phoneLineList.get(0);
		boolean first = true;
		// A null or empty list leaves the rows as they are.
		if (phoneList != null && phoneList.size() > 0) {

			for (ContactStruct.PhoneData pd : phoneList) {
				// Cases 0 to 21 each do the same thing with their own type value: pass it to
				// setPhoneType, then copy the number and the preferred flag. For example, entries
				// of types 2, 30 and 5 give two rows: type 2 fills the initial row, type 30 falls
				// to default and is skipped, and type 5 gets a new row.
				switch (pd.getType()) {
				case 0:
					// first is cleared only by a handled type. If the first entry's type is
					// unsupported, the next supported entry still fills the initial row.
					if (first) {
						phoneLine.setPhoneType(0);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						// Each extra entry goes through addLine, so the container is notified and
						// the parent laid out once per added row.
						PhoneLine newLine = addLine();
						newLine.setPhoneType(0);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 1:
					if (first) {
						phoneLine.setPhoneType(1);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(1);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 2:
					if (first) {
						phoneLine.setPhoneType(2);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(2);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 3:
					if (first) {
						phoneLine.setPhoneType(3);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(3);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 4:
					if (first) {
						phoneLine.setPhoneType(4);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(4);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 5:
					if (first) {
						phoneLine.setPhoneType(5);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(5);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 6:
					if (first) {
						phoneLine.setPhoneType(6);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(6);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 7:
					if (first) {
						phoneLine.setPhoneType(7);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(7);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 8:
					if (first) {
						phoneLine.setPhoneType(8);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(8);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 9:
					if (first) {
						phoneLine.setPhoneType(9);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(9);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 10:
					if (first) {
						phoneLine.setPhoneType(10);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(10);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 11:
					if (first) {
						phoneLine.setPhoneType(11);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(11);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 12:
					if (first) {
						phoneLine.setPhoneType(12);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(12);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 13:
					if (first) {
						phoneLine.setPhoneType(13);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(13);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 14:
					if (first) {
						phoneLine.setPhoneType(14);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(14);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 15:
					if (first) {
						phoneLine.setPhoneType(15);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(15);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 16:
					if (first) {
						phoneLine.setPhoneType(16);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(16);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 17:
					if (first) {
						phoneLine.setPhoneType(17);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(17);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 18:
					if (first) {
						phoneLine.setPhoneType(18);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(18);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 19:
					if (first) {
						phoneLine.setPhoneType(19);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(19);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 20:
					if (first) {
						phoneLine.setPhoneType(20);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(20);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				case 21:
					if (first) {
						phoneLine.setPhoneType(21);
						phoneLine.setPhoneNumber(pd.getData());
						phoneLine.setPre(pd.isPref());
						first = false;
					} else {
						PhoneLine newLine = addLine();
						newLine.setPhoneType(21);
						newLine.setPhoneNumber(pd.getData());
						newLine.setPre(pd.isPref());
					}
					break;

				// Types outside 0 to 21 are dropped without creating a row and without changing
				// first.
				default:

					break;
				}
			}
		}
	}

	@Override
	public void remove(Composite composite) {
		composite.dispose();
		phoneLineList.remove(composite);
		mContainer.areaSizeChanged();
		this.getParent().layout();
	}

}
