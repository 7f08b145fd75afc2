/*
 * Builds the row of sync source buttons, keeps the checked mark on the last clicked button and
 * reports each change to the registered listener. A click passes through widgetSelected to
 * selectButton, which unchecks the old button, checks the new one and calls handleSelected to turn
 * the widget into a source code. The enabling methods use the same codes, where 4 is email and 5
 * is messaging, so the codes do not follow button order. Contacts starts checked without any
 * notification to the listener.
 */
package oms.ods.ui;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Row of seven source buttons with one checked at a time. A selection reaches the listener as
 * source code 1 to 7.
 */
public class SyncSourceButtons extends Composite implements SelectionListener {

    /**
     * Currently checked button; it starts as contacts and is updated only after the listener has
     * been told of the new choice.
     */
    private ODSButton mSelectedButton = null;
    
    public ODSButton mContactsButton = null;
    public ODSButton mCalendarButton = null;
    public ODSButton mTasksButton = null;
    public ODSButton mMsgButton = null;
    public ODSButton mNotesButton = null;
    public ODSButton mEmailButton = null;
    public ODSButton mBookmarkButton = null;
    
    private ISyncSourceSelectListener mListener;
    public void setListener(ISyncSourceSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * The parent layout receives this composite only after all seven buttons have been created.
     */
    public SyncSourceButtons(Composite parent, int style, MainFrameLayout parentLayout) {
        super(parent, style);
        initialize();
        parentLayout.setSyncSourceButtonsLayout(this);
    }
    
    private void initialize() {
        mContactsButton = ODSButtonFactory.createSyncSourceButton(this, SWT.NONE, Res.image("contacts.png"), LanguageManager.CONTACT);
        mContactsButton.addSelectionListener(this);
        mCalendarButton = ODSButtonFactory.createSyncSourceButton(this, SWT.NONE, Res.image("calendar.png"),
                LanguageManager.CALENDAR);
        mCalendarButton.addSelectionListener(this);
        mTasksButton = ODSButtonFactory.createSyncSourceButton(this, SWT.NONE, Res.image("tasks.png"), LanguageManager.TASK);
        mTasksButton.addSelectionListener(this);
        mMsgButton = ODSButtonFactory.createSyncSourceButton(this, SWT.NONE, Res.image("messaging.png"), LanguageManager.MESSAGING);
        mMsgButton.addSelectionListener(this);
        mNotesButton = ODSButtonFactory.createSyncSourceButton(this, SWT.NONE, Res.image("notes.png"), LanguageManager.NOTE);
        mNotesButton.addSelectionListener(this);
        mEmailButton = ODSButtonFactory.createSyncSourceButton(this, SWT.NONE, Res.image("email.png"), LanguageManager.EMAIL);
        mEmailButton.addSelectionListener(this);
        mBookmarkButton = ODSButtonFactory.createSyncSourceButton(this, SWT.NONE, Res.image("bookmark.png"), LanguageManager.BOOKMARK);
        mBookmarkButton.addSelectionListener(this);
        mSelectedButton = mContactsButton;
        mContactsButton.updateChecked(true);
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        handleSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Events from widgets that aren't ODSButtons are ignored.
        if (e.widget instanceof ODSButton) {
            selectButton((ODSButton)e.widget, e);
        }
    }

    private void selectButton(ODSButton source, SelectionEvent e) {
        if (mSelectedButton != null) {
            // Clicking the button that is already checked returns early, so the listener isn't
            // notified again.
            if (mSelectedButton.equals(source)) {
                return;
            }
            mSelectedButton.updateChecked(false);
        }
        source.updateChecked(true);
        // The listener runs while mSelectedButton still points at the old button; the field is
        // updated only afterwards.
        handleSelected(e);
        mSelectedButton = source;
    }

    private void handleSelected(SelectionEvent e) {
        // Contacts 1, calendar 2, tasks 3, email 4, messaging 5, notes 6 and bookmark 7; any other
        // widget gives 0. The second argument passed to the listener is always null here.
        int type = 0;
        if (e.widget == mContactsButton) {
            type = 1;
        } else if (e.widget == mCalendarButton) {
            type = 2;
        } else if (e.widget == mTasksButton) {
            type = 3;
        } else if (e.widget == mMsgButton) {
            type = 5;
        } else if (e.widget == mNotesButton) {
            type = 6;
        } else if (e.widget == mEmailButton) {
            type = 4;
        } else if (e.widget == mBookmarkButton) {
            type = 7;
        }
        if (mListener != null) {
            mListener.selectSource(type, null);
        }
    }
    
    /**
     * Posted with asyncExec, so this can be called off the UI thread and takes effect later; codes
     * outside 1 to 7 change nothing.
     */
    public void enable(final int src, final boolean enable) {
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                switch (src) {
                    case 1:
                        mContactsButton.setEnabled(enable);
                        break;
                    case 2:
                        mCalendarButton.setEnabled(enable);
                        break;
                    case 3:
                        mTasksButton.setEnabled(enable);
                        break;
                    case 5:
                        mMsgButton.setEnabled(enable);
                        break;
                    case 6:
                        mNotesButton.setEnabled(enable);
                        break;
                    case 4:
                        mEmailButton.setEnabled(enable);
                        break;
                    case 7:
                        mBookmarkButton.setEnabled(enable);
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Also queued with asyncExec, so its effect follows any earlier queued enable calls.
     */
    public void enableAll(final boolean enable) {
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                mContactsButton.setEnabled(enable);
                mCalendarButton.setEnabled(enable);
                mTasksButton.setEnabled(enable);
                mMsgButton.setEnabled(enable);
                mNotesButton.setEnabled(enable);
                mEmailButton.setEnabled(enable);
                mBookmarkButton.setEnabled(enable);
            }
        });
    }

    /**
     * For example, enableOthers(3, false) disables every button and then enables tasks. Both steps
     * are queued in that order, so the single-button change is applied last.
     */
    public void enableOthers(int src, boolean enable) {
        enableAll(enable);
        enable(src, !enable);
    }

    /**
     * Unlike enable, this acts immediately, so it must be called on the UI thread; it flips the
     * current enabled state of the one button named by the code.
     */
    public void toggleEnable(int src) {
        switch (src) {
            case 1: 
                mContactsButton.setEnabled(!mContactsButton.getEnabled());
                break;
            case 2:
                mCalendarButton.setEnabled(!mCalendarButton.getEnabled());
                break;
            case 3:
                mTasksButton.setEnabled(!mTasksButton.getEnabled());
                break;
            case 5:
                mMsgButton.setEnabled(!mMsgButton.getEnabled());
                break;
            case 6:
                mNotesButton.setEnabled(!mNotesButton.getEnabled());
                break;
            case 4:
                mEmailButton.setEnabled(!mEmailButton.getEnabled());
                break;
            case 7:
                mBookmarkButton.setEnabled(!mBookmarkButton.getEnabled());
            default:
                break;
        }   
    }
}
