/*
 * Sets SWT FormLayout placement and custom painting for the main window: the shell with its top
 * bar, the sync source button column, a right-hand content panel and the bottom status bar, plus
 * fixed pixel column widths for tables. Most methods receive an owner whose child widgets already
 * exist and attach FormData to those fields. The status bar method instead creates its own
 * controls and stores them back into the MainFrame. Several attachments point at sibling widgets
 * (topPanel, bottomPanel, syncSourceButtons), so those must already be set on the frame and share
 * the parent of the control being placed. Paint listeners draw separator lines and a phone
 * picture, and a shell resize listener rescales the window background.
 */
package oms.ods.ui.layout.dell;

import oms.ods.driverinstall.DriverIns;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.MainFrame;
import oms.ods.ui.ODSButton;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;
import oms.ods.ui.email.EmailPanel;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.messages.MessagePanel;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class DellMainFrameLayout implements MainFrameLayout {

	/**
	 * Places the shell's children: the top panel across the top, a 200x120 picture area 40 px
	 * below it, and the sync source button column under that, running down to the bottom panel.
	 * mf.topPanel, mf.bottomPanel and mf.syncSourceButtons must be non-null children of the shell,
	 * because a FormAttachment to a control only resolves against a sibling.
	 */
	public void setMainFrameLayout(final MainFrame mf) {
		final Shell mShell = mf.mShell;
		mShell.setLayout(new FormLayout());
		mShell.addControlListener(new ControlAdapter() {

			// Background image built on the previous resize, kept only so it can be disposed once
			// its replacement is installed.
			private Image lastImage;

			// Rebuilds the background on every resize by scaling the source image data to the
			// shell's bounds, so an 800x600 shell gets an 800x600 image. The new image is set on
			// the shell before the old one is disposed, so the shell is never left holding a
			// disposed image.
			public void controlResized(ControlEvent e) {
				ImageData bg = Res.image("main_frame_background.png").getImageData();
				Rectangle client = mShell.getBounds();
				ImageData scaledBg = bg.scaledTo(client.width, client.height);
				Image image = new Image(mShell.getDisplay(), scaledBg);
				mShell.setBackgroundImage(image);
				if (lastImage != null) {
					lastImage.dispose();
				}
				lastImage = image;
			}
		});
		mShell.setBackgroundMode(1073741824);

		// setting layout of topPanel
		FormData fdTopPanel = new FormData();
		// Offset -1 lifts the top panel one pixel above the shell's top edge.
		fdTopPanel.top = new FormAttachment(0, -1);
		fdTopPanel.left = new FormAttachment(0, 0);
		fdTopPanel.right = new FormAttachment(100, 0);
		fdTopPanel.height = 45;
		mf.topPanel.setLayoutData(fdTopPanel);

		// Composite-sync source image
		Composite cmpSyncSourceImage = new Composite(mShell, SWT.NONE);
		FormData fdCmpSyncSourceImage = new FormData();
		// The fixed width and height give the phone picture a 200x120 area whose top sits 40 px
		// below the top panel's bottom edge.
		fdCmpSyncSourceImage.top = new FormAttachment(mf.topPanel, 40);
		fdCmpSyncSourceImage.left = new FormAttachment(0, 50);
		fdCmpSyncSourceImage.width = 200;
		fdCmpSyncSourceImage.height = 120;
		cmpSyncSourceImage.setLayoutData(fdCmpSyncSourceImage);
		cmpSyncSourceImage.addPaintListener(new PaintListener() {

			// An SWT Image's bounds always start at (0,0), so the picture is drawn at the
			// composite's top-left corner, and anything larger than 200x120 is clipped.
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Image phone = Res.image("phone.png");
				Rectangle bound = phone.getBounds();
				gc.drawImage(phone, bound.x, bound.y);
			}
		});
		// setting layout of syncSourceButtons
		FormData fdSyncSourceButtons = new FormData();
		// The column starts right under the picture composite and ends at the top edge of the
		// bottom panel. Its left offset of 30 px sits 20 px further left than the picture's 50 px.
		fdSyncSourceButtons.top = new FormAttachment(cmpSyncSourceImage, 0);
		fdSyncSourceButtons.bottom = new FormAttachment(mf.bottomPanel, 0);
		fdSyncSourceButtons.left = new FormAttachment(0, 30);
		fdSyncSourceButtons.width = 200;
		mf.syncSourceButtons.setLayoutData(fdSyncSourceButtons);
	}

	/**
	 * Fits cmp 40 px right of the button column and 30 px in from the shell's right edge, between
	 * the top panel and the bottom panel. Each call adds one more paint listener to cmp.
	 */
	public void setMainFrameRightPanelLayout(final MainFrame mf, final Composite cmp) {
		FormData fdRightPanel = new FormData();
		fdRightPanel.left = new FormAttachment(mf.syncSourceButtons, 40);
		fdRightPanel.right = new FormAttachment(100, -30);
		fdRightPanel.top = new FormAttachment(mf.topPanel, 30);
		// A bottom attachment to a control lines up with that control's top edge, so offset 2 lets
		// this panel reach 2 px past the top of the bottom panel.
		fdRightPanel.bottom = new FormAttachment(mf.bottomPanel, 2);
		cmp.setLayoutData(fdRightPanel);
		cmp.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bound = cmp.getBounds();
				gc.setLineWidth(1);
				// Draws a vertical line along the panel's left edge (x = 0). Message and email
				// panels get one grey line from y=42 to 4 px above the bottom. Other panels get a
				// dark segment from y=4 to 62, then grey down to the bottom; on a 500 px tall
				// panel the grey runs from 62 to 496. Colors are created on each paint and
				// disposed afterwards because they hold system resources.
				if (cmp instanceof MessagePanel || cmp instanceof EmailPanel) {
					Color grey = new Color(e.display, 167, 167, 167);
					gc.setForeground(grey);
					gc.drawLine(0, 42, 0, bound.height - 4);
					grey.dispose();
				} else {
					Color dark = new Color(e.display, 51, 51, 51);
					gc.setForeground(dark);
					gc.drawLine(0, 4, 0, 62);
					Color grey = new Color(e.display, 167, 167, 167);
					gc.setForeground(grey);
					gc.drawLine(0, 62, 0, bound.height - 4);
					dark.dispose();
					grey.dispose();
				}
			}
		});
	}

	/**
	 * Lays out the top bar. The logo is 55 px wide at the left. The 19x19 window buttons chain
	 * leftward from the right edge with 10 px gaps. The menu buttons chain rightward, 10 px above
	 * the bottom. Finally the window buttons get their icons.
	 */
	public void setTopPanelLayout(final TopPanel topPanel) {
		topPanel.setLayout(new FormLayout());
		// setting layout of logoLabel
		FormData fdCompositeLabel = new FormData();
		fdCompositeLabel.left = new FormAttachment(0, 0);
		fdCompositeLabel.top = new FormAttachment(0, 2);
		fdCompositeLabel.bottom = new FormAttachment(100, 0);
		fdCompositeLabel.width = 55;
		topPanel.logoLabel.setLayoutData(fdCompositeLabel);
		topPanel.logoLabel.setImage(Res.image("top_logo.png"));
		// setting layout of close button
		FormData fdCloseButton = new FormData();
		// Close anchors the right-to-left chain, so on a panel of width W it spans W-29 to W-10.
		// Max sits 10 px left of close, and min 10 px left of max.
		fdCloseButton.right = new FormAttachment(100, -10);
		fdCloseButton.top = new FormAttachment(0, 15);
		fdCloseButton.width = 19;
		fdCloseButton.height = 19;
		topPanel.closeButton.setLayoutData(fdCloseButton);
		// settings layout of max button
		FormData fdMaxButton = new FormData();
		fdMaxButton.right = new FormAttachment(topPanel.closeButton, -10);
		fdMaxButton.top = new FormAttachment(0, 15);
		fdMaxButton.width = 19;
		fdMaxButton.height = 19;
		topPanel.maxButton.setLayoutData(fdMaxButton);
		// settings layout of min button
		FormData fdMinButton = new FormData();
		fdMinButton.right = new FormAttachment(topPanel.maxButton, -10);
		fdMinButton.top = new FormAttachment(0, 15);
		fdMinButton.width = 19;
		fdMinButton.height = 19;
		topPanel.minButton.setLayoutData(fdMinButton);
		// setting layout of deviceMenuButton
		FormData fdDeviceMenuButton = new FormData();
		// 55 + 5 starts the first menu button 5 px past the 55 px logo. No width is given, so
		// FormLayout uses each menu button's preferred width. Each following menu button starts at
		// the previous one's right edge.
		fdDeviceMenuButton.left = new FormAttachment(0, 55 + 5);
		fdDeviceMenuButton.bottom = new FormAttachment(100, -10);
		fdDeviceMenuButton.height = 20;
		topPanel.deviceMenuButton.setLayoutData(fdDeviceMenuButton);
		// setting layout of toolsMenuButton
		FormData fdToolsMenuButton = new FormData();
		fdToolsMenuButton.left = new FormAttachment(topPanel.deviceMenuButton, 0);
		fdToolsMenuButton.bottom = new FormAttachment(100, -10);
		fdToolsMenuButton.height = 20;
		topPanel.toolsMenuButton.setLayoutData(fdToolsMenuButton);
		// setting layout of helpMenuButton
		FormData fdHelpMenuButton = new FormData();
		fdHelpMenuButton.left = new FormAttachment(topPanel.toolsMenuButton, 0);
		fdHelpMenuButton.bottom = new FormAttachment(100, -10);
		fdHelpMenuButton.height = 20;
		topPanel.helpMenuButton.setLayoutData(fdHelpMenuButton);
		// setting attribute of closeButton, minButton, maxButton
		setMainFrameButtonAttr(topPanel.closeButton, topPanel);
		setMainFrameButtonAttr(topPanel.minButton, topPanel);
		setMainFrameButtonAttr(topPanel.maxButton, topPanel);
	}

	// TopPanel按钮的图片资源路径
	private void setMainFrameButtonAttr(ODSButton button, TopPanel topPanel) {
		Image defaultImage = null;
		Image hoveredImage = null;
		Image selectedImage = null;
		if (button.equals(topPanel.closeButton)) {
			defaultImage = Res.image("icon_close_default.png");
			hoveredImage = Res.image("icon_close_hovered.png");
			selectedImage = Res.image("icon_close_selected.png");
		} else if (button.equals(topPanel.minButton)) {
			defaultImage = Res.image("icon_min_default.png");
			hoveredImage = Res.image("icon_min_hovered.png");
			selectedImage = Res.image("icon_min_selected.png");
		} else if (button.equals(topPanel.maxButton)) {
			defaultImage = Res.image("icon_max_default.png");
			hoveredImage = Res.image("icon_max_hovered.png");
			selectedImage = Res.image("icon_max_selected.png");
		}
		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false);
		button.setDefaultIcon(defaultImage);
		button.setHoveredIcon(hoveredImage);
		button.setSelectedIcon(selectedImage);

	}

	/**
	 * Stacks seven full-width, 50 px buttons. Contacts has no top attachment, so it sits at the
	 * top. Calendar starts 1 px below contacts. Each later button uses alignment -1 (SWT.DEFAULT),
	 * which for a top edge means the referenced control's bottom. That gives contacts 0–50,
	 * calendar 51–101, tasks 101–151 and bookmark 301–351.
	 */
	public void setSyncSourceButtonsLayout(final SyncSourceButtons sb) {
		sb.setLayout(new FormLayout());
		final ODSButton mContactsButton = sb.mContactsButton;
		final ODSButton mCalendarButton = sb.mCalendarButton;
		final ODSButton mTasksButton = sb.mTasksButton;
		final ODSButton mMsgButton = sb.mMsgButton;
		final ODSButton mNotesButton = sb.mNotesButton;
		FormData fdContactsButton = new FormData();
		fdContactsButton.left = new FormAttachment(0, 0);
		fdContactsButton.right = new FormAttachment(100, 0);
		fdContactsButton.height = 50;
		mContactsButton.setLayoutData(fdContactsButton);
		FormData fdCalendarButton = new FormData();
		fdCalendarButton.left = new FormAttachment(0, 0);
		fdCalendarButton.right = new FormAttachment(100, 0);
		fdCalendarButton.height = 50;
		fdCalendarButton.top = new FormAttachment(sb.mContactsButton, 1);
		mCalendarButton.setLayoutData(fdCalendarButton);
		FormData fdTasksButton = new FormData();
		fdTasksButton.left = new FormAttachment(0, 0);
		fdTasksButton.right = new FormAttachment(100, 0);
		fdTasksButton.height = 50;
		fdTasksButton.top = new FormAttachment(sb.mCalendarButton, 0, -1);
		mTasksButton.setLayoutData(fdTasksButton);
		FormData fdMsgButton = new FormData();
		fdMsgButton.left = new FormAttachment(0, 0);
		fdMsgButton.right = new FormAttachment(100, 0);
		fdMsgButton.height = 50;
		fdMsgButton.top = new FormAttachment(sb.mTasksButton, 0, -1);
		mMsgButton.setLayoutData(fdMsgButton);
		FormData fdNotesButton = new FormData();
		fdNotesButton.left = new FormAttachment(0, 0);
		fdNotesButton.right = new FormAttachment(100, 0);
		fdNotesButton.height = 50;
		fdNotesButton.top = new FormAttachment(mMsgButton, 0, -1);
		mNotesButton.setLayoutData(fdNotesButton);
		FormData fdEmailButton = new FormData();
		fdEmailButton.left = new FormAttachment(0, 0);
		fdEmailButton.right = new FormAttachment(100, 0);
		fdEmailButton.height = 50;
		fdEmailButton.top = new FormAttachment(mNotesButton, 0, -1);
		sb.mEmailButton.setLayoutData(fdEmailButton);
		FormData fdBookmarkButton = new FormData();
		fdBookmarkButton.left = new FormAttachment(0, 0);
		fdBookmarkButton.right = new FormAttachment(100, 0);
		fdBookmarkButton.height = 50;
		fdBookmarkButton.top = new FormAttachment(sb.mEmailButton, 0, -1);
		sb.mBookmarkButton.setLayoutData(fdBookmarkButton);

		// One listener is shared by all the buttons, so it reads the bounds from the event source
		// rather than from a captured button.
		PaintListener paintlistener = new PaintListener() {

			// Draws a divider starting 20 px from the button's left edge: a grey line at y =
			// height-1 and a white line at y = height. Both colors are disposed at the end of each
			// paint.
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				ODSButton source = (ODSButton) e.getSource();
				Rectangle bound = source.getBounds();
				gc.setLineWidth(1);
				Color grey = new Color(e.display, 210, 209, 209);
				gc.setForeground(grey);
				gc.drawLine(20, bound.height - 1, bound.width, bound.height - 1);
				gc.setLineWidth(1);
				Color white = new Color(e.display, 255, 255, 255);
				gc.setForeground(white);
				gc.drawLine(20, bound.height, bound.width, bound.height);
				grey.dispose();
				white.dispose();

			}
		};
		mContactsButton.addPaintListener(paintlistener);
		mCalendarButton.addPaintListener(paintlistener);
		mTasksButton.addPaintListener(paintlistener);
		mMsgButton.addPaintListener(paintlistener);
		mNotesButton.addPaintListener(paintlistener);
		sb.mEmailButton.addPaintListener(paintlistener);
		sb.mBookmarkButton.addPaintListener(paintlistener);
	}

	/**
	 * Builds the status bar, attached full-width to the bottom of its parent. With no top or
	 * height set, its height comes from its contents. Controls are created left to right, each
	 * attached to the previous one's right edge: status label 200 px, driver link at its preferred
	 * width, a 2 px gap, progress label 110 px, progress bar 150 px, then the info label. The new
	 * controls are assigned to mf fields, so those fields are only usable after this call.
	 */
	public void setMainFrameBottomPanelLayout(MainFrame mf, Composite cmp) {
		FormData fdBottomPanel = new FormData();
		cmp.setLayout(new FormLayout());
		fdBottomPanel.left = new FormAttachment(0, 0);
		fdBottomPanel.right = new FormAttachment(100, 0);
		fdBottomPanel.bottom = new FormAttachment(100, 0);
		cmp.setLayoutData(fdBottomPanel);
		mf.mLabelStatus = new CLabel(cmp, SWT.NONE);
		mf.mLabelStatus.setAlignment(SWT.LEFT);
		FormData fdStatusLabel = new FormData();
		fdStatusLabel.left = new FormAttachment(0, 0);
		fdStatusLabel.width = 200;
		fdStatusLabel.top = new FormAttachment(0, 1);
		fdStatusLabel.bottom = new FormAttachment(100);
		mf.mLabelStatus.setLayoutData(fdStatusLabel);
		mf.mLabelStatus.setText(LanguageManager.DISCONNECTED);
		mf.cd.driverLink = new Link(cmp, SWT.NONE);
		FormData fdDriverLink = new FormData();
		fdDriverLink.left = new FormAttachment(mf.mLabelStatus, 0);
		fdDriverLink.top = new FormAttachment(0, 5);
		fdDriverLink.bottom = new FormAttachment(100, 0);
		mf.cd.driverLink.setLayoutData(fdDriverLink);
		final MainFrame mainFrame = mf;
		mf.cd.driverLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The device list is read at click time, so the dialog shown reflects whether any
				// device is listed at that moment.
				if (DriverIns.mDeviceList.isEmpty()) {
					mainFrame.cd.openDialogWithoutPhoneConnected();
				} else {
					mainFrame.cd.openDialogWithPhoneConnected();
				}
			}
		});
		mf.progressLabel = new CLabel(cmp, SWT.NONE);
		FormData fdProgressLabel = new FormData();
		fdProgressLabel.left = new FormAttachment(mf.cd.driverLink, 2);
		fdProgressLabel.width = 110;
		fdProgressLabel.top = new FormAttachment(0, 1);
		fdProgressLabel.bottom = new FormAttachment(100);
		mf.progressLabel.setLayoutData(fdProgressLabel);
		mf.progressLabel.setText("");
		mf.progressBar = new ProgressIndicator(cmp, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData fdProgressBar = new FormData();
		fdProgressBar.left = new FormAttachment(mf.progressLabel, 0);
		fdProgressBar.width = 150;
		fdProgressBar.top = new FormAttachment(0, 1);
		fdProgressBar.bottom = new FormAttachment(100);
		mf.progressBar.setLayoutData(fdProgressBar);
		mf.mLabelInfo = new CLabel(cmp, SWT.NONE);
		mf.mLabelInfo.setAlignment(SWT.RIGHT);
		FormData fdInfolabel = new FormData();
		fdInfolabel.bottom = new FormAttachment(100, 0);
		fdInfolabel.top = new FormAttachment(0, 1);
		fdInfolabel.right = new FormAttachment(100, 0);
		// The info label fills the space from the progress bar's right edge to the panel's right
		// edge.
		fdInfolabel.left = new FormAttachment(mf.progressBar, 0);
		mf.mLabelInfo.setLayoutData(fdInfolabel);
		// Display.getCurrent() only returns a display on the UI thread, so this method must be
		// called from that thread.
		mf.mLabelStatus.setFont(new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL));
		mf.mLabelInfo.setFont(new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL));
	}

	/**
	 * Sets fixed, non-resizable pixel widths: a 40 px first column plus three 190 px columns for
	 * size 4 (610 px in total), or four 142 px columns for size 5 (608 px). Any other size adds no
	 * column data, but the layout and background are still applied.
	 */
	public void setTableLayout(Table table, int size) {
		TableLayout tl = new TableLayout();
		switch (size) {
		case 4:
			tl.addColumnData(new ColumnPixelData(40, false));
			tl.addColumnData(new ColumnPixelData(190, false));
			tl.addColumnData(new ColumnPixelData(190, false));
			tl.addColumnData(new ColumnPixelData(190, false));
			break;
		case 5:
			tl.addColumnData(new ColumnPixelData(40, false));
			tl.addColumnData(new ColumnPixelData(142, false));
			tl.addColumnData(new ColumnPixelData(142, false));
			tl.addColumnData(new ColumnPixelData(142, false));
			tl.addColumnData(new ColumnPixelData(142, false));
		default:
			break;
		}
		table.setLayout(tl);
		Image image = Res.image("table_bg.png");
		table.setBackgroundImage(image);
	}

	/**
	 * Mirrors setTableLayout's data-column widths: 190 (180 + 10) for 4 columns and 142 for 5.
	 * Case 5 falls into default, which only breaks, so 142 is kept; any other count returns 0.
	 */
	public int getColumnWidth(int columnSize) {
		int width = 0;
		switch (columnSize) {
		case 4:
			width = 180 + 10;
			break;
		case 5:
			width = 142;
		default:
			break;
		}
		return width;
	}

	/**
	 * Fixed four-column layout of 40 + 150 + 150 + 148 = 488 px, with the last column 2 px
	 * narrower than the middle two.
	 */
	public void setMessageOrEmailTableLayout(Table table) {
		TableLayout tl = new TableLayout();
		tl.addColumnData(new ColumnPixelData(40, false));
		tl.addColumnData(new ColumnPixelData(150, false));
		tl.addColumnData(new ColumnPixelData(150, false));
		tl.addColumnData(new ColumnPixelData(148, false));
		table.setLayout(tl);
		Image image = Res.image("table_bg.png");
		table.setBackgroundImage(image);
	}

	/**
	 * Matches the 150 px width of the two middle columns in setMessageOrEmailTableLayout.
	 */
	public int getMessageOrEmailColumnWidth() {
		return 150;
	}
}
