/*
 * One editable phone entry: a remove icon, a read-only type combo and a number field, laid out in
 * a three-column grid. The combo position is translated to and from a stored type value through
 * ContactFieldConstants.PHONE_TYPE_INDEXS, so items and that array must stay in the same order.
 * The remove icon hands this row back to its IEditArea. checkContent and isNullPhone give the area
 * its per-row validation.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.res.Res;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PhoneLine extends Composite {
	private Combo typeCombo;
	private Text contentText;
	private CLabel removeLabel;
	private String[] items = null;
	/**
	 * Preferred flag. It is only stored and carried through setPre and isPre, and is not shown in
	 * the widgets.
	 */
	private boolean isPre = false;
	private IEditArea mArea;

	public boolean isPre() {
		return isPre;
	}

	public void setPre(boolean isPre) {
		this.isPre = isPre;
	}

	public PhoneLine(IEditArea area, Composite parent, int style) {
		super(parent, style);
		mArea = area;
		// assignItems must run before initialize, because initialize hands items to the combo.
		assignItems();

		initialize();
	}

	/**
	 * Labels shown in the combo. Position i must describe the type at PHONE_TYPE_INDEXS[i],
	 * because getPhoneType and setPhoneType use the combo index directly as an index into that
	 * array.
	 */
	protected void assignItems() {
		items = new String[] { ContactFieldConstants.PhoneType.MOBILE_PHONE,
				ContactFieldConstants.PhoneType.WORK_PHONE,
				ContactFieldConstants.PhoneType.HOME_PHONE,
				ContactFieldConstants.PhoneType.WORK_FAX,
				ContactFieldConstants.PhoneType.HOME_FAX,
				ContactFieldConstants.PhoneType.PAGER,
				ContactFieldConstants.PhoneType.OTHER_PHONE,
				ContactFieldConstants.PhoneType.CUSTOM_PHONE,
				ContactFieldConstants.PhoneType.FAX_OTHER,
				ContactFieldConstants.PhoneType.WORK_PAGER,
				ContactFieldConstants.PhoneType.CALLBACK,
				ContactFieldConstants.PhoneType.CAR,
				ContactFieldConstants.PhoneType.COMPANY_MAIN,
				ContactFieldConstants.PhoneType.ISDN, ContactFieldConstants.PhoneType.MAIN,
				ContactFieldConstants.PhoneType.RADIO,
				ContactFieldConstants.PhoneType.TELEX,
				ContactFieldConstants.PhoneType.TTY_TDD,
				ContactFieldConstants.PhoneType.ASSISTANT,
				ContactFieldConstants.PhoneType.MMS,
				ContactFieldConstants.PhoneType.WORK_MOBILE,
				ContactFieldConstants.PhoneType.HOME_MOBILE };
	}

	/**
	 * Reads the combo position and maps it through PHONE_TYPE_INDEXS. initialize selects position
	 * 0, so a new row reports the type at index 0.
	 */
	public int getPhoneType() {
		int index = typeCombo.getSelectionIndex();
		return ContactFieldConstants.PHONE_TYPE_INDEXS[index];
	}

	/**
	 * Selects the first combo position whose mapped value equals phoneType. A value with no match
	 * leaves the current selection unchanged.
	 */
	public void setPhoneType(int phoneType) {
		for (int i = 0; i < ContactFieldConstants.PHONE_TYPE_INDEXS.length; i++) {
			if (phoneType == ContactFieldConstants.PHONE_TYPE_INDEXS[i]) {
				typeCombo.select(i);
				break;
			}
		}
	}

	protected void initialize() {
		GridLayout gl = new GridLayout();
		gl.marginLeft = 4;
		gl.horizontalSpacing = 10;
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		setLayout(gl);

		removeLabel = new CLabel(this, SWT.NONE);
		GridData gd = new GridData();
		removeLabel.setLayoutData(gd);
		removeLabel.setImage(Res.image("contact_remove_line.png"));
		removeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point temPoint = new Point(e.x, e.y);
				// A press may start on the icon and end elsewhere, so only a release inside the
				// icon's client area removes the row.
				if (removeLabel.getClientArea().contains(temPoint)) {
					mArea.remove(PhoneLine.this);
				}
			}
		});

		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(items);
		typeCombo.select(0);
		gd = new GridData();
		gd.widthHint = 85;
		typeCombo.setLayoutData(gd);

		contentText = new Text(this, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 190;
		contentText.setLayoutData(gd);
		// Input is capped at 128 characters.
		contentText.setTextLimit(128);
	}

	public String getPhoneNumber() {
		return contentText.getText();
	}

	public void setPhoneNumber(String phoneNumber) {
		contentText.setText(phoneNumber);
	}

	/**
	 * An empty or whitespace-only number passes. Otherwise CheckFieldHelper.isPhoneNumber decides,
	 * and on failure the field gets focus with its text selected so the user can retype it.
	 */
	public boolean checkContent() {
		String content = contentText.getText().trim();
		if (!content.isEmpty() && !CheckFieldHelper.isPhoneNumber(content)) {
			contentText.setFocus();
			contentText.selectAll();
			return false;
		}
		return true;
	}

	public boolean isNullPhone() {
		return StringUtil.isNullOrEmpty(contentText.getText().trim());
	}
}
