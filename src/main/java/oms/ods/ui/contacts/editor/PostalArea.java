/*
 * Edits a contact's postal addresses as a vertical stack: a header with a label and an add button,
 * followed by PostalLine rows that start with one empty row. Rows are added by the button or by
 * addLine, and by addPostalDataList when stored addresses are loaded. They are removed through
 * remove when a row calls back through IEditArea. Each add or remove tells the IEditContainer that
 * the size changed and lays out the parent again.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PostalArea extends Composite implements IEditArea {

	/**
	 * Header row. Its button calls the enclosing area's addLine, so each click appends one empty
	 * address row.
	 */
	class PostalTag extends Composite {

		private Label postalLabel;
		private Button moreButton;

		public PostalTag(Composite parent, int style) {
			super(parent, style);
			initialize();
		}

		private void initialize() {
			GridLayout gl = new GridLayout(2, false);
			setLayout(gl);
			postalLabel = new Label(this, SWT.NONE);
			postalLabel.setText(LanguageManager.CONTACT_EDITOR_POSTAL);

			moreButton = new Button(this, SWT.PUSH);
			moreButton.setImage(Res.image("contact_add_line.png"));
			moreButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addLine();
				}
			});
		}
	}

	/**
	 * Holds only address rows. The header is a child of the area but is not in this list.
	 */
	private List<PostalLine> postalLineList;
	private IEditContainer mContainer;

	public PostalArea(IEditContainer container, Composite parent, int style) {
		super(parent, style);
		mContainer = container;
		setLayout(new RowLayout(SWT.VERTICAL));

		initialize();
	}

	private void initialize() {
		postalLineList = new LinkedList<PostalLine>();

		// Created before the first row so the vertical layout keeps it on top.
		new PostalTag(this, SWT.NONE);

		PostalLine postalLine = new PostalLine(this, this, SWT.NONE);
		postalLineList.add(postalLine);

	}

	public PostalLine addLine() {
		PostalLine postalLine = new PostalLine(this, this, SWT.NONE);
		postalLineList.add(postalLine);
		mContainer.areaSizeChanged();
		this.getParent().layout();

		return postalLine;
	}

	public List<PostalLine> getPostalList() {
		return postalLineList;
	}

	// The first entry fills the initial line, each further entry gets a new line.
	public void addPostalDataList(List<ContactStruct.ContactMethod> postalList) {
		// The first row is taken by position and is overwritten by the first handled entry.
		PostalLine postalLine = postalLineList.get(0);
		boolean first = true;
		if (postalList != null && postalList.size() > 0) {
			for (ContactStruct.ContactMethod pd : postalList) {
				// Cases 0 to 3 differ only in the type passed to setPostalType. Any other type is
				// skipped without a row and without clearing first, so a later handled entry can
				// still fill the initial row. For example, entries of types 1, 7 and 3 give two
				// rows: 1 fills the initial row, 7 is dropped, and 3 gets a new row.
				switch (pd.getType()) {
				case 0:
					if (first) {
						postalLine.setPostalType(0);
						postalLine.setContent(pd.getData());
						first = false;
					} else {
						PostalLine newLine = addLine();
						newLine.setPostalType(0);
						newLine.setContent(pd.getData());
					}
					break;

				case 1:
					if (first) {
						postalLine.setPostalType(1);
						postalLine.setContent(pd.getData());
						first = false;
					} else {
						PostalLine newLine = addLine();
						newLine.setPostalType(1);
						newLine.setContent(pd.getData());
					}
					break;

				case 2:
					if (first) {
						postalLine.setPostalType(2);
						postalLine.setContent(pd.getData());
						first = false;
					} else {
						PostalLine newLine = addLine();
						newLine.setPostalType(2);
						newLine.setContent(pd.getData());
					}
					break;

				case 3:
					if (first) {
						postalLine.setPostalType(3);
						postalLine.setContent(pd.getData());
						first = false;
					} else {
						PostalLine newLine = addLine();
						newLine.setPostalType(3);
						newLine.setContent(pd.getData());
					}
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void remove(Composite composite) {
		composite.dispose();
		postalLineList.remove(composite);
		mContainer.areaSizeChanged();
		this.getParent().layout();
	}

}
