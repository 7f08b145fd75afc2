/*
 * Assembles the messaging screen: a top action panel, then a folder list and a message table side
 * by side with a draggable vertical sash between them, then a horizontal sash, the middle button
 * bar and a details area at the bottom. After all widgets exist, initialize hands them to a
 * MessageViewer, which getViewer exposes. An OdsStatus observer keeps the sync button's enabled
 * state in step with device connection. registerDBListener routes MMS and email change
 * notifications to the viewer after detaching listeners from the other data stores.
 */
package oms.ods.ui.messages;

import oms.ods.res.Res;
import oms.ods.staus.IDeviceConnectionObserver;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.email.EmailOperator;
import oms.ods.syncml.datastore.mms.MmsOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.sms.SmsOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.ui.ODSButton;
import oms.ods.ui.SashSelectionListener;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

public class MessagePanel extends Composite {
	private MessageTableHeader header;
	
	private Sash sash = null;
	private MessageActionPanel actionPanel = null;
	private List folderList = null;
	private Table msgTable = null;
	private MessageMiddlePanel middlePanel = null;
	private MessagingDetailsComposite bottomPanel = null;
	
	private MessageViewer mViewer;
	
	public MessageViewer getViewer() {
		return mViewer;
	}
	public MessagePanel(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		initialize(layout);

		// mDeviceObserver is a field initializer, so it is already set here, and registering after
		// initialize means any callback finds actionPanel created.
		OdsStatus.registerObserver(mDeviceObserver);
		// Unregistered on any dispose, also with the window, so that a later connection change
		// cannot reach the disposed action panel.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				OdsStatus.unregisterObserver(mDeviceObserver);
			}
		});
	}
	private void initialize(MainFrameLayout layout) {
		FormLayout layfo = new FormLayout();
		layfo.marginHeight = 2;
		layfo.marginLeft = 0;
		layfo.marginRight = 0;
		this.setLayout(layfo);
		// Order matters because FormAttachments refer to controls that must already exist: sash
		// and actionPanel come before the vertical sash, which the folder list, header and table
		// attach to; the middle panel precedes the bottom panel, and the header precedes the
		// table.
		initSash();
		initActionPanel();
		initVerticalSash();
		initFolderList();
		initMiddlePanel();
		initBottomPanel();
		createHeader(layout);
		initTable(layout);
		// Created last, once all six widgets it receives exist.
		mViewer = new MessageViewer(folderList, msgTable, bottomPanel, actionPanel,
				middlePanel, header);
	}

	private void initActionPanel() {
		actionPanel = new MessageActionPanel(this, SWT.NONE);
		FormData faData = new FormData();
		// Offset -1 pushes the panel one pixel past the left edge, the same as the folder list,
		// middle and bottom panels.
		faData.left = new FormAttachment(0, -1);
		faData.right = new FormAttachment(100, 0);
		faData.top = new FormAttachment(0, 0);
		faData.height = 40;
		actionPanel.setLayoutData(faData);
	}

	private void initSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// The horizontal sash starts 200 pixels above the bottom; the folder list, vertical sash
		// and table end at it, and the middle panel starts below it.
		fd.bottom = new FormAttachment(100, -200);
		fd.height = 2;
		sash.setLayoutData(fd);

		// initVerticalSash builds the same listener with true; the flag is the only difference
		// between the two.
		SashSelectionListener sashListener = new SashSelectionListener(sash,
				this, false);
		sash.addSelectionListener(sashListener);
	}
	private void initVerticalSash() {
		verticalSash = new Sash(this, SWT.VERTICAL | SWT.SMOOTH);
		FormData fd = new FormData();
		// Starting 110 pixels from the left gives the folder list its initial width; the sash runs
		// from the action panel down to the horizontal sash.
		fd.left = new FormAttachment(0, 110);
		fd.top = new FormAttachment(actionPanel, 0);
		fd.bottom = new FormAttachment(sash, 0);
		verticalSash.setLayoutData(fd);
		verticalSash.setBackground(Res.getColor("messageListBackground"));
		SashSelectionListener sashListener = new SashSelectionListener(verticalSash,
				this, true);
		verticalSash.addSelectionListener(sashListener);
	}
	private void initFolderList() {
		folderList = new List(this, SWT.V_SCROLL | SWT.H_SCROLL);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(verticalSash, 0);
		fd.top = new FormAttachment(actionPanel, 0);
		fd.bottom = new FormAttachment(sash, 0);
		folderList.setLayoutData(fd);
		folderList.setBackground(Res.getColor("messageListBackground"));
	}
	private void initMiddlePanel() {
		middlePanel = new MessageMiddlePanel(this, SWT.NONE);
		FormData fd = new FormData();
		// Fixed 44 pixels below the horizontal sash; the bottom panel then takes everything from
		// here to the bottom edge.
		fd.height = 44;
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(sash, 0);
		middlePanel.setLayoutData(fd);
	}
	private void initBottomPanel() {
		bottomPanel = new MessagingDetailsComposite(this,
				SWT.NONE);
		FormData fd = new FormData();
		fd.height = 220;
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(middlePanel, 0);
		fd.bottom = new FormAttachment(100, 0);
		bottomPanel.setLayoutData(fd);
	}
	private void createHeader(MainFrameLayout layout) {
		header = new MessageTableHeader(this, SWT.NONE,layout);
		FormData fdata = new FormData();
		fdata.left = new FormAttachment(verticalSash, 0);
		fdata.right = new FormAttachment(100, 0);
		// Offset -1 overlaps the action panel by one pixel.
		fdata.top = new FormAttachment(actionPanel, -1);
		header.setLayoutData(fdata);
	}
	
	private void initTable(MainFrameLayout layout) {
		msgTable = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);
		FormData fd = new FormData();
		fd.left = new FormAttachment(verticalSash, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(header, 0);
		fd.bottom = new FormAttachment(sash, 0);
		msgTable.setLayoutData(fd);
		
		// The same MainFrameLayout object supplied the column widths for the header in
		// createHeader.
		layout.setMessageOrEmailTableLayout(msgTable);
		msgTable.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle r = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				// Draws a one-pixel gray line down the table's left edge on every paint; the Color
				// is created per paint and disposed right after, so it never outlives the call.
				Color lineColor = new Color(e.display, 186, 187, 187);
				gc.setForeground(lineColor);
				gc.drawLine(0, 0, 0, r.height);
				lineColor.dispose();
			}
		});
	}

	/**
	 * Called on device connection changes, and only toggles the sync button.
	 */
	private IDeviceConnectionObserver mDeviceObserver = new IDeviceConnectionObserver() {
		@Override
		public void changed() {
			setSyncDeivceStatus();
		}
	};
	// 1 is the sync action id of the action panel
	private void setSyncDeivceStatus() {
		if (OdsStatus.isDeviceConnected()) {
			actionPanel.enable(1);
		} else {
			actionPanel.disable(1);
		}
	}

	private Sash verticalSash = null;
	
	/**
	 * Leaves only the MMS and email operators pointing at the viewer; contacts, tasks, notes,
	 * events and SMS listeners are removed first. mViewer is set during construction, so this may
	 * be called at any time afterwards.
	 */
	public void registerDBListener(){
		ContactsOperator.instance().unRegesterChangeListener();
		TasksOperator.instance().unRegesterChangeListener();
		NotesOperator.instance().unRegesterChangeListener();
		EventOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		
		MmsOperator.instance().regesterChangeListener(mViewer);
		EmailOperator.instance().regesterChangeListener(mViewer);
	}
	
	public ODSButton getSyncButton(){
		return actionPanel.getSyncButton();
	}
}
