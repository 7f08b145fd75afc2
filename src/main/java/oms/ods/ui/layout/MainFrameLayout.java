/*
 * Contract for arranging the main window's panels, sync-source buttons and data tables. An
 * implementation both positions widgets and reports column widths, so header widgets can size
 * themselves to match the tables it lays out.
 */
package oms.ods.ui.layout;

import oms.ods.ui.MainFrame;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public interface MainFrameLayout {
    public void setMainFrameLayout(MainFrame mainFrame);
	public void setMainFrameRightPanelLayout(MainFrame mainFrame, Composite mMainFrameRightPanel);
	public void setTopPanelLayout(TopPanel mTopPanel);
	public void setSyncSourceButtonsLayout(SyncSourceButtons mSyncSourceButtons);
	public void setMainFrameBottomPanelLayout(MainFrame mainFrame, Composite mMainFrameBottomPanel);
	public void setTableLayout(Table mContactTable, int sourceId);
	public int getColumnWidth(int sourceId);

	public void setMessageOrEmailTableLayout(Table mMessageOrEmailTable);
	public int getMessageOrEmailColumnWidth();
}
