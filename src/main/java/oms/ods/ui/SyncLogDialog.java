/*
 * Shows a scrollable two-column summary of sync logs, with one block for each item whose log,
 * fetched by id from the database, has any nonzero change count. createDialogArea passes each item
 * to showOneSource, which returns true for a log with no changes and otherwise adds label pairs
 * and clears isLogNull. If every item reported no change, including when the list is empty, a
 * single no-change message appears. If nothing was rendered and that case did not apply, for
 * example because a log was missing or a SQLException occurred, an error message appears instead.
 */
package oms.ods.ui;

import java.sql.SQLException;

import oms.ods.language.LanguageManager;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.SyncTables;
import oms.util.DateTime;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SyncLogDialog extends Dialog {

	/**
	 * Items are shown in list order and are only read here.
	 */
	private SyncLogsData mData;
	
	/**
	 * True until the first block is rendered, so separators go only between blocks.
	 */
	private boolean isFirstItem;	
	/**
	 * Stays true unless a block is rendered or the no-change message is shown; it decides whether
	 * the error text appears.
	 */
	private boolean isLogNull=true;

	public SyncLogDialog(Shell parentShell,SyncLogsData data) {
		super(parentShell);
		
		mData=data;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(LanguageManager.SYNCLOG_TITLE);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new FillLayout(SWT.VERTICAL));

		ScrolledComposite scroller = new ScrolledComposite(composite,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);

		Composite listComposite = new Composite(scroller, SWT.NONE);
		// Each row is a caption label followed by a value label, so labels are added in pairs to
		// keep the columns aligned.
		listComposite.setLayout(new GridLayout(2, false));

		try {
			int count=0;
			isFirstItem=true;
			for(SyncLogsData.Item item:mData.items){
				// A log that comes back null counts as neither rejected nor rendered.
				boolean needToBeRejected = showOneSource(listComposite,item);
				if (needToBeRejected)
					count++;
			}
			// With an empty list, count and size are both 0, so the no-change message is shown.
			if(count==mData.items.size()){
				// Two blanks make a spacer row, then the message and a blank fill the next row.
				new Label(listComposite, SWT.NONE);
				new Label(listComposite, SWT.NONE);
				new Label(listComposite, SWT.NONE)
				.setText(LanguageManager.SYNCLOG_NO_CHANGE);
				new Label(listComposite, SWT.NONE);
				
				isLogNull=false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(isLogNull){
			// A blank caption cell puts the error text in the value column.
			new Label(listComposite, SWT.NONE);
			new Label(listComposite, SWT.NONE)
			.setText(LanguageManager.SYNC_RESULT_ERROR);
		}

		scroller.setContent(listComposite);
		// A minimum size taken from the content's natural size makes the scroller show bars once
		// the list outgrows the window.
		scroller.setMinSize(listComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		return listComposite;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.LABEL_OK, false);
	}

	/**
	 * Tallies six slots, three server-side and three client-side counts, and reports no change
	 * only when all six are credited. Modes 205 and 210 credit the whole server side, and 203 and
	 * 208 credit the whole client side. Those modes also skip one delete slot on the other side,
	 * so at most five are credited and such logs are always shown; e.g. mode 203 with all zeros
	 * gives 2 + 3 = 5.
	 */
	private boolean isNoChange(SyncTables.LogData log) {
		int count = 0;
		if (log.syncMode == 205
				|| log.syncMode == 210) {
			count = 3;
		} else {

			if (isNoChange(log.serverAdd)) {
				count++;
			}

			if (isNoChange(log.serverModify)) {
				count++;
			}

			if (!(log.syncMode == 203
					|| log.syncMode == 208)) {
				if (isNoChange(log.serverDel)) {
					count++;
				}
			}
		}

		if (log.syncMode == 203
				|| log.syncMode == 208) {
			count = count + 3;
		} else {
			if (isNoChange(log.clientAdd)) {
				count++;
			}

			if (isNoChange(log.clientModify)) {
				count++;
			}

			if (!(log.syncMode == 205
					|| log.syncMode == 210)) {
				if (isNoChange(log.clientDel)) {
					count++;
				}
			}
		}

		return count == 6;
	}

	private boolean isNoChange(int value) {
		return (value == 0);
	}

	private boolean showOneSource(Composite parent, SyncLogsData.Item item) throws SQLException {
		// Uses the shared connection from DatabaseOperator; a SQLException propagates to
		// createDialogArea and ends its loop.
		SyncTables.LogData log = SyncTables.Logs.getLog(item.logId, DatabaseOperator
				.instance().getConn());

		if (log == null) {
			return false;
		}

		boolean isNoChange = isNoChange(log);
		if (isNoChange) {
			return true;
		} else {
			// A spacer row, then a dashed separator row before every block except the first.
			new Label(parent, SWT.NONE);
			new Label(parent, SWT.NONE);
			if (!isFirstItem) {
				new Label(parent, SWT.NONE).setText("---------------------");
				new Label(parent, SWT.NONE).setText("---------------------");
			} else {
				isFirstItem = false;
			}

			new Label(parent, SWT.NONE)
					.setText(LanguageManager.SYNCLOG_SYNC_SOURCE);
			new Label(parent, SWT.NONE).setText(item.name);

			new Label(parent, SWT.NONE)
					.setText(LanguageManager.SYNCLOG_START_TIME);
			new Label(parent, SWT.NONE).setText(DateTime.dtToString(
					log.startTime, "yyyy-MM-dd HH:mm:ss"));

			new Label(parent, SWT.NONE)
					.setText(LanguageManager.SYNCLOG_END_TIME);
			new Label(parent, SWT.NONE).setText(DateTime.dtToString(
					log.endTime, "yyyy-MM-dd HH:mm:ss"));

			new Label(parent, SWT.NONE)
					.setText(LanguageManager.SYNCLOG_SYNC_MODE);
			new Label(parent, SWT.NONE).setText(getSyncModeString(
					log.syncMode, item));

			new Label(parent, SWT.NONE)
					.setText(LanguageManager.SYNCLOG_SYNC_RESULT);
			new Label(parent, SWT.NONE).setText(getResultString(log.result));

			// Server-side counts are omitted entirely in modes 205 and 210, as isNoChange treats
			// that side as unchanged.
			if ((log.syncMode == 205)
					|| (log.syncMode == 210)) {
			} else {
				// Zero counts get no row; only nonzero counts are listed.
				if (!isNoChange(log.serverAdd)) {
					new Label(parent, SWT.NONE).setText(getServerAdd(item));
					new Label(parent, SWT.NONE)
							.setText(Integer.toString(log.serverAdd));
				}

				if (!isNoChange(log.serverModify)) {
					new Label(parent, SWT.NONE).setText(getServerModify(item));
					new Label(parent, SWT.NONE).setText(Integer
							.toString(log.serverModify));
				}

				// In modes 203 and 208 the server delete row is always shown, with the
				// previous-delete text in place of a number.
				if ((log.syncMode == 203)
						|| (log.syncMode == 208)) {
					new Label(parent, SWT.NONE).setText(getServerDelete(item));
					new Label(parent, SWT.NONE)
							.setText(LanguageManager.SYNCLOG_PREVIOUS_DELETE);
				} else {
					if (!isNoChange(log.serverDel)) {
						new Label(parent, SWT.NONE)
								.setText(getServerDelete(item));
						new Label(parent, SWT.NONE).setText(Integer
								.toString(log.serverDel));
					}
				}
			}

			if ((log.syncMode == 203)
					|| (log.syncMode == 208)) {
			} else {
				if (!isNoChange(log.clientAdd)) {
					new Label(parent, SWT.NONE).setText(getClientAdd(item));
					new Label(parent, SWT.NONE).setText(Integer
							.toString(log.clientAdd));
				}

				if (!isNoChange(log.clientModify)) {
					new Label(parent, SWT.NONE).setText(getClientModify(item));
					new Label(parent, SWT.NONE).setText(Integer
							.toString(log.clientModify));
				}

				// Likewise, modes 205 and 210 always show the client delete row with the
				// previous-delete text.
				if ((log.syncMode == 205)
						|| (log.syncMode == 210)) {
					new Label(parent, SWT.NONE).setText(getClientDelete(item));
					new Label(parent, SWT.NONE)
							.setText(LanguageManager.SYNCLOG_PREVIOUS_DELETE);
				} else {
					if (!isNoChange(log.clientDel)) {
						new Label(parent, SWT.NONE)
								.setText(getClientDelete(item));
						new Label(parent, SWT.NONE).setText(Integer
								.toString(log.clientDel));
					}
				}
			}
		}
		// Any rendered block means a log was read, so the error message is suppressed.
		if(isLogNull){
			isLogNull=false;
		}
		return false;
	}
		
	/**
	 * Each table has twelve entries indexed by syncMode minus 200, so modes 200 to 211 map to
	 * labels; e.g. 207 gives index 7, SLOW_SYNC_BY_SERVER. Modes outside that range, such as 199
	 * or 212, throw and are caught, returning the unknown label, which is also returned for any
	 * selectedType other than 1, 2 or 4.
	 */
	private static String getSyncModeString(int syncMode, SyncLogsData.Item item) {
		String[] pcPhoneResult = { LanguageManager.NORMAL_SYNC,
				LanguageManager.SyncModeSelectDialog_MERGE_SYNC,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_REFRESH_FROM_CLIENT_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE,
				LanguageManager.SyncModeSelectDialog_REFRESH_SUITE_FROM_PHONE,
				LanguageManager.NORMAL_SYNC_BY_SERVER,
				LanguageManager.SLOW_SYNC_BY_SERVER,
				LanguageManager.UPDATER_SERVER_BY_SERVER,
				LanguageManager.RELOAD_SERVER_BY_SERVER,
				LanguageManager.UPDATE_DEVICE_BY_SERVER,
				LanguageManager.RELOAD_DEVICE_BY_SERVER };
		String[] outlookResult = { LanguageManager.NORMAL_SYNC,
				LanguageManager.SyncModeSelectDialog_MERGE_SYNC,
				LanguageManager.SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK,
				LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE,
				LanguageManager.NORMAL_SYNC_BY_SERVER,
				LanguageManager.SLOW_SYNC_BY_SERVER,
				LanguageManager.UPDATER_SERVER_BY_SERVER,
				LanguageManager.RELOAD_SERVER_BY_SERVER,
				LanguageManager.UPDATE_DEVICE_BY_SERVER,
				LanguageManager.RELOAD_DEVICE_BY_SERVER };
		String[] pcSyncPhoneOutlookResut = { LanguageManager.NORMAL_SYNC,
				LanguageManager.SyncModeSelectDialog_MERGE_SYNC,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK,
				LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE,
				LanguageManager.SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK,
				LanguageManager.NORMAL_SYNC_BY_SERVER,
				LanguageManager.SLOW_SYNC_BY_SERVER,
				LanguageManager.UPDATER_SERVER_BY_SERVER,
				LanguageManager.RELOAD_SERVER_BY_SERVER,
				LanguageManager.UPDATE_DEVICE_BY_SERVER,
				LanguageManager.RELOAD_DEVICE_BY_SERVER };

		try {
			if (item.selectedType == 1) {
				return pcPhoneResult
						[(syncMode - 200)];
			} else if (item.selectedType == 2) {
				return outlookResult
						[(syncMode - 200)];

			} else if (item.selectedType == 4) {
				return pcSyncPhoneOutlookResut
						[(syncMode - 200)];

			} else {
				return LanguageManager.UNKNOWN_SYNC_MODE;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			return LanguageManager.UNKNOWN_SYNC_MODE;
		}
	}

	/**
	 * 0, 1 and 2 map to success, user interrupt and failure; any other value maps to the unknown
	 * text.
	 */
	private static String getResultString(int result) {
		switch (result) {
		case 0:
			return LanguageManager.SUCCESSFULLY;
		case 1:
			return LanguageManager.USER_INTERRUPTED;
		case 2:
			return LanguageManager.FAILED;
		default:
			return LanguageManager.UNKNOWN_SYNC_RESULT;
		}
	}

	/**
	 * The server side is labelled as the PC suite for types 1 and 2 and as Outlook for any other
	 * type.
	 */
	private String getServerAdd(SyncLogsData.Item item) {
		if ((item.selectedType == 1)
				|| (item.selectedType == 2)) {
			return LanguageManager.SYNCLOG_PCSUITE_ADD;
		}

		return LanguageManager.SYNCLOG_OUTLOOK_ADD;
	}

	private String getServerModify(SyncLogsData.Item item) {
		if ((item.selectedType == 1)
				|| (item.selectedType == 2)) {
			return LanguageManager.SYNCLOG_PCSUITE_MODIFY;
		}

		return LanguageManager.SYNCLOG_OUTLOOK_MODIFY;
	}

	private String getServerDelete(SyncLogsData.Item item) {
		if ((item.selectedType == 1)
				|| (item.selectedType == 2)) {
			return LanguageManager.SYNCLOG_PCSUITE_DELETE;
		}

		return LanguageManager.SYNCLOG_OUTLOOK_DELETE;
	}

	/**
	 * The client side is labelled as the phone for types 1 and 4 and as Outlook otherwise; e.g.
	 * type 2 gives the Outlook label.
	 */
	private String getClientAdd(SyncLogsData.Item item) {
		if ((item.selectedType == 1)
				|| (item.selectedType == 4)) {
			return LanguageManager.SYNCLOG_PHONE_ADD;
		}

		return LanguageManager.SYNCLOG_OUTLOOK_ADD;
	}

	private String getClientModify(SyncLogsData.Item item) {
		if ((item.selectedType == 1)
				|| (item.selectedType == 4)) {
			return LanguageManager.SYNCLOG_PHONE_MODIFY;
		}

		return LanguageManager.SYNCLOG_OUTLOOK_MODIFY;
	}

	private String getClientDelete(SyncLogsData.Item item) {
		if ((item.selectedType == 1)
				|| (item.selectedType == 4)) {
			return LanguageManager.SYNCLOG_PHONE_DELETE;
		}

		return LanguageManager.SYNCLOG_OUTLOOK_DELETE;
	}

	/**
	 * Fixed initial size; content larger than this scrolls.
	 */
	protected Point getInitialSize() {
		return new Point(400, 320);
	}

	public void loadInformation() {
	}
}
