/*
 * Builds the strip above the contacts header, with a search field on the left and a sync button on
 * the right, and reports both through an ISourceToolBarListener. Every change to the search text
 * sends action 3, and a press of the sync button sends 1. Until setListener is called, both are
 * dropped by their null checks.
 */
package oms.ods.ui.contacts;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ContactsTopPanel extends Composite implements SelectionListener {
	
	private ODSButton btnSyncDevice;

	private StyledText searchText;
	
	public StyledText getSearchText() {
		return searchText;
	}

	protected ODSButton getBtnSyncDevice() {
		return btnSyncDevice;
	}

	public ContactsTopPanel(Composite parent, int style) {
		super(parent, style);

		setBackgroundImage(Res.image("action_panel_bg.png"));

		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);

		btnSyncDevice = oms.ods.ui.ODSButtonFactory.createSyncButton(this,
				SWT.NONE, null, LanguageManager.CONTACT_SYNC_DEVICE);
		FormData btnLayout = new FormData();
		// Right offset -5 and top offset 6 with a 28 px height; in the 40 px tall panel that
		// ContactsPanel makes, this leaves 6 px below the button.
		btnLayout.right = new FormAttachment(100, -5);
		btnLayout.top = new FormAttachment(0, 6);
		btnLayout.height = 28;
		btnLayout.width = 117;
		btnSyncDevice.setLayoutData(btnLayout);
		btnSyncDevice.setToolTipText(LanguageManager.CONTACT_SYNC_DEVICE_TOOLTIP);
		

		searchText = new StyledText(this, SWT.SINGLE);
		FormData searchLayout = new FormData();
		searchLayout.left = new FormAttachment(0, 12);
		searchLayout.top = new FormAttachment(0, 6);
		searchLayout.width = 124;
		searchLayout.height = 19;
		searchText.setLayoutData(searchLayout);
		searchText.setToolTipText(LanguageManager.CONTACT_SEARCH_TOOLTIP);

		searchText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		setTextLookAndFeel();

		// Notify the listener whenever the search text changes
		searchText.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// SWT.Modify fires on every edit, including changes made through setText, so
				// action 3 is sent once per edit and not only when typing ends.
				if (listener != null) {
					listener.action(3);
				}
			}
		});

		btnSyncDevice.addSelectionListener(this);
	}

	private void setTextLookAndFeel() {
		searchText.setBackgroundImage(Res.image("search_bar_bg.png"));
		// The margins keep the text 8 px from the top, 6 px from the left and 30 px from the right
		// of the field's background image.
		searchText.setTopMargin(8);
		searchText.setLeftMargin(6);
		searchText.setRightMargin(30);
	}

	@Override
	protected void checkSubclass() {
	}

	private void selectedButton(SelectionEvent event) {
		// Only btnSyncDevice is wired to this panel, so in practice the result is 1; any other
		// widget would send 0.
		int action = 0;
		if (event.widget == btnSyncDevice) {
			action = 1;
		}
		if (listener != null) {
			listener.action(action);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		selectedButton(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		selectedButton(event);
	}

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	ISourceToolBarListener listener;
}
