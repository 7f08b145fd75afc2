/*
 * Positions and decorates the main window with FormLayout attachments and fixed pixel sizes: the
 * title bar, the left column of sync-source buttons, the right content panel, the status bar and
 * the data tables. Several methods attach widgets to ones placed by other methods; for example,
 * the sync-button bar and the right panel both attach to the bottom panel, which
 * setMainFrameBottomPanelLayout pins to the window bottom. The bottom-panel method also creates
 * the status bar widgets and stores them in MainFrame fields. The table methods set pixel column
 * widths and paint separators at the matching offsets, and the width getters return the same
 * numbers for headers.
 */
package oms.ods.ui.layout.cmcc;

import oms.ods.GlobalSettings;
import oms.ods.driverinstall.DriverIns;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.MainFrame;
import oms.ods.ui.ODSButton;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;

public class CmccMainFrameLayout implements MainFrameLayout {
	/*
	 * (non-Javadoc)
	 * 
	 * @see oms.ods.ui.layout.MainFrameLayout#setTopPanelLayout(oms.ods.ui.TopPanel)
	 */
	public void setTopPanelLayout(TopPanel mTopPanel) {
		mTopPanel.setLayout(new FormLayout());
		mTopPanel.setBackgroundImage(Res.image("top_panel_bg.png"));
		// Each of the three window-control buttons gets the same set of default, hovered and
		// selected background images.
		setMainFrameButtonAttr(mTopPanel.minButton);
		setMainFrameButtonAttr(mTopPanel.maxButton);
		setMainFrameButtonAttr(mTopPanel.closeButton);

		final FormData fd_mLabelLogo = new FormData();
		fd_mLabelLogo.left = new FormAttachment(0, 0);
		fd_mLabelLogo.top = new FormAttachment(0, 0);
		fd_mLabelLogo.bottom = new FormAttachment(100, 0);
		fd_mLabelLogo.width = 370;
		mTopPanel.logoLabel.setLayoutData(fd_mLabelLogo);
		
		// Picks the logo by language: "ZH", compared case-insensitively, gets the Chinese logo and
		// any other value gets the English one; a null language would throw here.
		if (GlobalSettings.getLanguage().equalsIgnoreCase("ZH")) {
			mTopPanel.logoLabel.setBackgroundImage(Res.image("top_logo_zh.png"));
		} else {
			mTopPanel.logoLabel.setBackgroundImage(Res.image("top_logo_en.png"));
		}

		// Window controls form a row from the right: close sits 5 px from the right edge, then
		// maximize and minimize each sit 2 px left of the previous one, all 19 x 19 and 4 px from
		// the top.
		final FormData fd_mButtonClose = new FormData();
		fd_mButtonClose.right = new FormAttachment(100, -5);
		fd_mButtonClose.top = new FormAttachment(0, 4);
		fd_mButtonClose.width = 19;
		fd_mButtonClose.height = 19;
		mTopPanel.closeButton.setLayoutData(fd_mButtonClose);

		final FormData fd_mButtonMax = new FormData();
		fd_mButtonMax.right = new FormAttachment(mTopPanel.closeButton, -2);
		fd_mButtonMax.top = new FormAttachment(0, 4);
		fd_mButtonMax.width = 19;
		fd_mButtonMax.height = 19;
		mTopPanel.maxButton.setLayoutData(fd_mButtonMax);

		final FormData fd_mButtonMin = new FormData();
		fd_mButtonMin.right = new FormAttachment(mTopPanel.maxButton, -2);
		fd_mButtonMin.top = new FormAttachment(0, 4);
		fd_mButtonMin.width = 19;
		fd_mButtonMin.height = 19;
		mTopPanel.minButton.setLayoutData(fd_mButtonMin);

		// Menu buttons form a second right-aligned row along the bottom: help sits 5 px from the
		// right, then tools and device each sit directly left of the previous one, all 70 x 30 and
		// 4 px above the bottom edge.
		final FormData fd_mButtonHelp = new FormData();
		fd_mButtonHelp.right = new FormAttachment(100, -5);
		fd_mButtonHelp.bottom = new FormAttachment(100, -4);
		fd_mButtonHelp.width = 70;
		fd_mButtonHelp.height = 30;
		mTopPanel.helpMenuButton.setLayoutData(fd_mButtonHelp);

		final FormData fd_mButtonTools = new FormData();
		fd_mButtonTools.right = new FormAttachment(mTopPanel.helpMenuButton, 0);
		fd_mButtonTools.bottom = new FormAttachment(100, -4);
		fd_mButtonTools.width = 70;
		fd_mButtonTools.height = 30;
		mTopPanel.toolsMenuButton.setLayoutData(fd_mButtonTools);

        final FormData compositeRight = new FormData();
        compositeRight.right = new FormAttachment(mTopPanel.toolsMenuButton, 0);
        compositeRight.bottom = new FormAttachment(100, -4);
        compositeRight.width = 70;
        compositeRight.height = 30;
        mTopPanel.deviceMenuButton.setLayoutData(compositeRight);
	}

	/**
	 * Switches the button to image backgrounds and turns off text backgrounds before the state
	 * images are assigned.
	 */
	private void setMainFrameButtonAttr(ODSButton button) {
		Image newImage = Res.image("main_frame_button_background_default.png");
		Image mouseOverImage = Res.image("main_frame_button_background_hovered.png");
		Image selectedImage = Res.image("main_frame_button_background_selected.png");
		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false);
		button.setDefaultBackgroundImage(newImage);
		button.setHoveredBackgroundImage(mouseOverImage);
		button.setSelectedBackgroundImage(selectedImage);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see oms.ods.ui.layout.MainFrameLayout#setMainFrameLayout(oms.ods.ui.MainFrame)
	 */
	public void setMainFrameLayout(MainFrame mainFrame) {
		// The top panel spans the full shell width at a fixed 67 px height.
		mainFrame.mShell.setLayout(new FormLayout());

    	final FormData fd_mPanelTop = new FormData();
    	fd_mPanelTop.top = new FormAttachment(0, 0);
    	fd_mPanelTop.left = new FormAttachment(0, 0);
    	fd_mPanelTop.right = new FormAttachment(100, 0);
    	fd_mPanelTop.height = 67;
    	mainFrame.topPanel.setLayoutData(fd_mPanelTop);
    	
		// The bar fills the height between the top panel and the bottom panel, whose own layout
		// data is set in setMainFrameBottomPanelLayout, at a fixed 172 px width.
		final FormData fd_mButtonBar = new FormData();
    	fd_mButtonBar.top = new FormAttachment(mainFrame.topPanel, 0);
    	fd_mButtonBar.bottom = new FormAttachment(mainFrame.bottomPanel, 0);
    	fd_mButtonBar.left = new FormAttachment(0, 0);
    	fd_mButtonBar.width = 172;
    	mainFrame.syncSourceButtons.setLayoutData(fd_mButtonBar);
	}
	
	/**
	 * Layout of right panel.
	 */
	@Override
    public void setMainFrameRightPanelLayout(final MainFrame mainFrame, final Composite mMainFrameRightPanel) {

        // Fills the space right of the sync bar and extends 1 px past the window's right edge, 2
        // px up into the top panel and 2 px down into the bottom panel, so it overlaps the edges
        // of its neighbours.
        final FormData fd_mainFrameRightPanel = new FormData();
        fd_mainFrameRightPanel.left = new FormAttachment(mainFrame.syncSourceButtons, 0);
        fd_mainFrameRightPanel.right = new FormAttachment(100, 1);
        fd_mainFrameRightPanel.top = new FormAttachment(mainFrame.topPanel, -2);
        fd_mainFrameRightPanel.bottom = new FormAttachment(mainFrame.bottomPanel, 2);
        mMainFrameRightPanel.setLayoutData(fd_mainFrameRightPanel);
        
        mMainFrameRightPanel.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				 GC gc = e.gc;
				 Rectangle rect = mMainFrameRightPanel.getBounds();
				 gc.setLineWidth(1);
				 // A new Color is created and disposed on every paint; the left line starts at
				 // y=2, just below the 2 px overlap with the top panel.
				 Color lineColor = new Color(e.display, 167, 167, 167);
				 gc.setForeground(lineColor);
				 //left
				 gc.drawLine(0, 2, 0, rect.height); 
				 lineColor.dispose();
			}
		});
	}

	@Override
	public void setSyncSourceButtonsLayout(SyncSourceButtons mSyncSourceButtons) {
		mSyncSourceButtons.setBackgroundImage(Res.image("left_panel_bg.png"));
        
		mSyncSourceButtons.setLayout(new FormLayout());

		ODSButton mContactsButton = mSyncSourceButtons.mContactsButton;
		ODSButton mCalendarButton = mSyncSourceButtons.mCalendarButton;
		ODSButton mTasksButton = mSyncSourceButtons.mTasksButton;
		ODSButton mMsgButton = mSyncSourceButtons.mMsgButton;
		ODSButton mNotesButton = mSyncSourceButtons.mNotesButton;
        
    	// Seven buttons are stacked top to bottom, each full width and 79 px high; contacts starts
    	// 1 px above the top edge and each later button's top attaches to the button before it.
    	final FormData formDataContacts = new FormData();
    	formDataContacts.top = new FormAttachment(0, -1);
    	formDataContacts.left = new FormAttachment(0, 0);
    	formDataContacts.right = new FormAttachment(100, 0);
    	formDataContacts.height = 79;
    	mContactsButton.setLayoutData(formDataContacts);
    	
		final FormData fd_mButtonCalendar = new FormData();
    	fd_mButtonCalendar.left = new FormAttachment(0, 0);
    	fd_mButtonCalendar.right = new FormAttachment(100, 0);
    	fd_mButtonCalendar.height = 79;
    	fd_mButtonCalendar.top = new FormAttachment(mContactsButton, 0);
    	mCalendarButton.setLayoutData(fd_mButtonCalendar);

		final FormData fd_mButtonTasks = new FormData();
    	fd_mButtonTasks.left = new FormAttachment(0, 0);
    	fd_mButtonTasks.right = new FormAttachment(100, 0);
    	fd_mButtonTasks.height = 79;
    	// Alignment -1 is SWT.DEFAULT, which attaches to the bottom of the previous button, the
    	// same as the two-argument form used for calendar.
    	fd_mButtonTasks.top = new FormAttachment(mCalendarButton, 0, -1);
    	mTasksButton.setLayoutData(fd_mButtonTasks);
    	
		final FormData fd_mButtonMsg = new FormData();
    	fd_mButtonMsg.left = new FormAttachment(0, 0);
    	fd_mButtonMsg.right = new FormAttachment(100, 0);
    	fd_mButtonMsg.height = 79;
    	fd_mButtonMsg.top = new FormAttachment(mTasksButton, 0, -1);
    	mMsgButton.setLayoutData(fd_mButtonMsg);
    	
		final FormData fd_mButtonNotes = new FormData();
    	fd_mButtonNotes.left = new FormAttachment(0, 0);
    	fd_mButtonNotes.right = new FormAttachment(100, 0);
    	fd_mButtonNotes.height = 79;
    	fd_mButtonNotes.top = new FormAttachment(mMsgButton, 0, -1);
    	mNotesButton.setLayoutData(fd_mButtonNotes);

		final FormData fd_mButtonEmail = new FormData();
    	fd_mButtonEmail.left = new FormAttachment(0, 0);
    	fd_mButtonEmail.right = new FormAttachment(100, 0);
    	fd_mButtonEmail.height = 79;
    	fd_mButtonEmail.top = new FormAttachment(mNotesButton, 0, -1);
    	mSyncSourceButtons.mEmailButton.setLayoutData(fd_mButtonEmail);

		final FormData fd_mButtonBookmark = new FormData();
    	fd_mButtonBookmark.left = new FormAttachment(0, 0);
    	fd_mButtonBookmark.right = new FormAttachment(100, 0);
    	fd_mButtonBookmark.height = 79;
    	fd_mButtonBookmark.top = new FormAttachment(mSyncSourceButtons.mEmailButton, 0, -1);
    	mSyncSourceButtons.mBookmarkButton.setLayoutData(fd_mButtonBookmark);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oms.ods.ui.layout.MainFrameLayout#setMainFrameBottomPanelLayout(oms.ods.ui.MainFrame,
	 * org.eclipse.swt.widgets.Composite)
	 */
	public void setMainFrameBottomPanelLayout(final MainFrame mainFrame, Composite mMainFrameBottomPanel) {
		
		// Only left, right and bottom are attached and no height is given, so the panel's height
		// comes from the preferred size of its children.
		final FormData fd_mPanelBottom = new FormData();
		mMainFrameBottomPanel.setLayout(new FormLayout());
		fd_mPanelBottom.left = new FormAttachment(0, 0);
		fd_mPanelBottom.right = new FormAttachment(100, 0);
		fd_mPanelBottom.bottom = new FormAttachment(100, 0);
		mMainFrameBottomPanel.setLayoutData(fd_mPanelBottom);
		
		// Paints a 1 px grey border along the top across the full width, creating and disposing
		// the colour on each paint.
		mMainFrameBottomPanel.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
			  GC gc = e.gc;
			  Composite canva = (Composite) e.getSource();
			  final Rectangle rect = canva.getBounds();
			  gc.setLineWidth(1);
			  Color lineColor = new Color(e.display, 154, 154, 154);
			  gc.setForeground(lineColor);
			  gc.drawLine(0, 0, rect.width, 0);
			  lineColor.dispose();
			}
		});

		// The status bar children are created here and stored in MainFrame fields, chained left to
		// right with each attached to the right of the previous: status label, driver link,
		// divider, a 110 px progress label, a 150 px progress bar, and an info label stretched to
		// the right edge.
		mainFrame.mLabelStatus = new CLabel(mMainFrameBottomPanel, SWT.NONE);
		mainFrame.mLabelStatus.setAlignment(SWT.LEFT);
		final FormData fd_mLblStatus = new FormData();
		fd_mLblStatus.left = new FormAttachment(0, 0);
		fd_mLblStatus.top = new FormAttachment(0, 1);
		fd_mLblStatus.bottom = new FormAttachment(100);
		mainFrame.mLabelStatus.setLayoutData(fd_mLblStatus);
		mainFrame.mLabelStatus.setText(LanguageManager.DISCONNECTED);
		
		mainFrame.cd.driverLink = new Link(mMainFrameBottomPanel, SWT.NONE);
		final FormData fd_mLinkDriver = new FormData();
		fd_mLinkDriver.left = new FormAttachment(mainFrame.mLabelStatus, 0);
		fd_mLinkDriver.top = new FormAttachment(0, 5);
		fd_mLinkDriver.bottom = new FormAttachment(100, 0);
		mainFrame.cd.driverLink.setLayoutData(fd_mLinkDriver);
		
		mainFrame.cd.driverLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Opens one of two dialogs depending on whether DriverIns.mDeviceList holds any
				// device: the no-phone dialog when it is empty, otherwise the connected-phone
				// dialog.
				if (DriverIns.mDeviceList.isEmpty()) { 
					mainFrame.cd.openDialogWithoutPhoneConnected();
				} else {
					mainFrame.cd.openDialogWithPhoneConnected();
				}
			}
		});

		// A 1 px wide canvas filled with the sliptLine colour acts as a vertical divider 2 px
		// right of the driver link.
		final Canvas canva = new Canvas(mMainFrameBottomPanel, SWT.NONE);
		canva.setBackground(Res.getColor("sliptLine"));
		FormData cfd = new FormData();
		cfd.left = new FormAttachment(mainFrame.cd.driverLink, 2);
		cfd.width = 1;
		cfd.height = mainFrame.mLabelStatus.getSize().y;
		cfd.top = new FormAttachment(0, 1);
		cfd.bottom = new FormAttachment(100);
		canva.setLayoutData(cfd);

        mainFrame.progressLabel = new CLabel(mMainFrameBottomPanel, SWT.NONE); 
        mainFrame.progressLabel.setAlignment(SWT.LEFT);
        FormData pfd = new FormData();
        pfd.left = new FormAttachment(canva, 0);
        pfd.width = 110;
        pfd.top = new FormAttachment(0, 1);
        pfd.bottom = new FormAttachment(100);
        mainFrame.progressLabel.setLayoutData(pfd);
        mainFrame.progressLabel.setText("");
        mainFrame.progressLabel.setBackground(Res.getColor("statusBarBackgroundColor"));

        mainFrame.progressBar = new ProgressIndicator(mMainFrameBottomPanel, SWT.HORIZONTAL | SWT.SMOOTH);
        FormData div = new FormData();
        div.left = new FormAttachment(mainFrame.progressLabel, 0);
        div.width = 150;
        div.top = new FormAttachment(0, 1);
        div.bottom = new FormAttachment(100);
        mainFrame.progressBar.setLayoutData(div);
        mainFrame.progressBar.setBackground(Res.getColor("statusBarBackgroundColor"));

		// Right-aligned and spanning from the progress bar to the right edge, so its text sits at
		// the far right of the status bar.
		mainFrame.mLabelInfo = new CLabel(mMainFrameBottomPanel, SWT.NONE);
        mainFrame.mLabelInfo.setAlignment(SWT.RIGHT);
        final FormData fd_mLblInfo = new FormData();
        fd_mLblInfo.bottom = new FormAttachment(100, 0);
        fd_mLblInfo.top = new FormAttachment(0, 1);
        fd_mLblInfo.right = new FormAttachment(100, 0);
        fd_mLblInfo.left = new FormAttachment(mainFrame.progressBar, 0);
        mainFrame.mLabelInfo.setLayoutData(fd_mLblInfo);

        /* text's color and bg */
        mMainFrameBottomPanel.setBackground(Res.getColor("statusBarBackgroundColor"));
        mainFrame.mLabelInfo.setBackground(Res.getColor("statusBarBackgroundColor"));
        mainFrame.mLabelStatus.setBackground(Res.getColor("statusBarBackgroundColor"));

        mainFrame.cd.driverLink.setBackground(Res.getColor("statusBarBackgroundColor"));

        /* text's font */
        mainFrame.mLabelStatus.setFont(new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL));
        mainFrame.mLabelInfo.setFont(new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL));
        mainFrame.cd.driverLink.setFont(new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL));
	}

	@Override
	public void setMessageOrEmailTableLayout(Table mMessageOrEmailTable) {
		// Four columns of 40 + 202 + 202 + 201 = 645 px; 202 matches getMessageOrEmailColumnWidth,
		// which EmailTableHeader uses so its captions line up with these columns.
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnPixelData(40, false));
		tableLayout.addColumnData(new ColumnPixelData(202, false));
		tableLayout.addColumnData(new ColumnPixelData(202, false));
		tableLayout.addColumnData(new ColumnPixelData(201, false));
		
		mMessageOrEmailTable.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
			    GC gc = e.gc;
			    Composite canva = (Composite) e.getSource();
			    final Rectangle rect = canva.getBounds();
			    gc.setLineWidth(1);
			    Color lineColor = new Color(e.display, 214, 214, 214);
			    gc.setForeground(lineColor);
			    // Separators fall on the running column edges 40, 40+202=242 and 242+202=444, with
			    // no line after the last column.
			    int x = 40;
			    gc.drawLine(x, 0, x, rect.height);
			    x += 202;
			    gc.drawLine(x, 0, x, rect.height);
			    x += 202;
			    gc.drawLine(x, 0, x, rect.height);
			    lineColor.dispose();
			}
		});
		mMessageOrEmailTable.setLayout(tableLayout);
		mMessageOrEmailTable.setBackgroundImage(Res.image("table_bg.png"));
	}

	@Override
	public void setTableLayout(Table table, int sourceId) {
		// Only source ids 4 and 5 get column data and separators; any other id installs an empty
		// TableLayout but still sets the background image.
		TableLayout tableLayout = new TableLayout();
		switch (sourceId) {
		case 4:
			// Four columns of 40 + 242 + 242 + 241 = 765 px, with separators painted at 40, 282
			// and 524.
			tableLayout.addColumnData(new ColumnPixelData(40, false));
			tableLayout.addColumnData(new ColumnPixelData(242, false));
			tableLayout.addColumnData(new ColumnPixelData(242, false));
			tableLayout.addColumnData(new ColumnPixelData(241, false));
			// Each call adds another paint listener, so calling this more than once on one table
			// registers the separator painting once per call.
			table.addPaintListener(new PaintListener() {
				
				@Override
				public void paintControl(PaintEvent e) {
				    GC gc = e.gc;
				    Composite canva = (Composite) e.getSource();
				    final Rectangle rect = canva.getBounds();
				    gc.setLineWidth(1);
				    Color lineColor = new Color(e.display, 214, 214, 214);
				    gc.setForeground(lineColor);
				    int x = 40;
				    gc.drawLine(x, 0, x, rect.height);
				    x += 242;
				    gc.drawLine(x, 0, x, rect.height);
				    x += 242;
				    gc.drawLine(x, 0, x, rect.height);
				    lineColor.dispose();
				}
			});
			break;
		case 5:
			// Five columns of 40 + 185 × 3 + 170 = 765 px, with separators at 40, 225, 410 and
			// 595.
			tableLayout.addColumnData(new ColumnPixelData(40, false));
			tableLayout.addColumnData(new ColumnPixelData(185, false));
			tableLayout.addColumnData(new ColumnPixelData(185, false));
			tableLayout.addColumnData(new ColumnPixelData(185, false));
			tableLayout.addColumnData(new ColumnPixelData(170, false));
			
			table.addPaintListener(new PaintListener() {
				
				@Override
				public void paintControl(PaintEvent e) {
				    GC gc = e.gc;
				    Composite canva = (Composite) e.getSource();
				    final Rectangle rect = canva.getBounds();
				    gc.setLineWidth(1);
				    Color lineColor = new Color(e.display, 214, 214, 214);
				    gc.setForeground(lineColor);
				    int x = 40;
				    gc.drawLine(x, 0, x, rect.height);
				    x += 185;
				    gc.drawLine(x, 0, x, rect.height);
				    x += 185;
				    gc.drawLine(x, 0, x, rect.height);
				    x += 185;
				    gc.drawLine(x, 0, x, rect.height);
				    lineColor.dispose();
				}
			});
			break;
		}
		table.setLayout(tableLayout);
		table.setBackgroundImage(Res.image("table_bg.png"));
	}

	@Override
	public int getColumnWidth(int sourceId) {
		// Returns the repeated middle column width for ids 4 and 5, matching setTableLayout; any
		// other id returns 0.
		switch (sourceId) {
		case 4:
			return 242;
		case 5:
			return 185;
		}
		return 0;
	}

	@Override
	public int getMessageOrEmailColumnWidth() {
		// Fixed at 202, the same value setMessageOrEmailTableLayout gives its second and third
		// columns.
		return 202;
	}

}
