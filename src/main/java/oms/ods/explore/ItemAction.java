/*
 * Holds one command's state (enabled flag, image, text, hint) and pushes it to up to three SWT
 * widgets: a tool item, a menu item and a menu-bar item. Each setter stores its value and calls
 * update(). Attaching a widget also adds one shared selection listener that forwards to the
 * ItemEventListener. That listener reads mEvent only when it fires, so setEvent may come before or
 * after the widgets are attached.
 */
package oms.ods.explore;

import java.util.EventListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class ItemAction {
	private ToolItem mToolItem;
	private MenuItem mMenuItem;
	private MenuItem mMenuBarItem;
	private ItemEventListener mEvent;
	private Image mImage;
	private boolean mEnabled;
	private String mText;
	private String mHint;
	private boolean mShowToolText;
	public ItemAction() {
		// New actions start disabled and show only an icon on the toolbar.
		mShowToolText = false;
		mEnabled = false;
	}

	public interface ItemEventListener extends EventListener {
		void OnEvent();
	}

	public void setEvent(ItemEventListener event) {
		mEvent = event;
	}

	public void setToolItem(ToolItem item) {
		mToolItem = item;
		update();
		updateEvent();
	}

	public void setMenuItem(MenuItem item) {
		mMenuItem = item;
		update();
		updateEvent();
	}

	public void setMenuBarItem(MenuItem item) {
		mMenuBarItem = item;
		update();
		updateEvent();
	}

	public void setImage(Image image) {
		mImage = image;
		update();
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		update();
	}

	public boolean getEnabled() {
		return mEnabled;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
		update();
	}

	public String getHint() {
		return mHint;
	}
	
	public void setHint(String hint) {
		mHint = hint;
		update();
	}
	
	/**
	 * Compares by identity with the shared listener, so attaching the same widget twice does not
	 * add a second listener that would fire OnEvent twice per click.
	 */
	private boolean hasListener(Listener[] listener) {
		boolean flag = false;
		for (Listener l : listener) {
			if (l == mSelectionListener) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private Listener mSelectionListener = new Listener() {
		public void handleEvent(Event event) {
			if (null != mEvent)
				mEvent.OnEvent();
		}
	};

	private void update() {
		if (null != mToolItem) {
			mToolItem.setEnabled(mEnabled);
			mToolItem.setImage(mImage);
			// Toolbar text is applied only when mShowToolText is set; the hint appears only as the
			// tool tip, while menu items always show mText.
			if(mShowToolText)
				mToolItem.setText(mText);
			mToolItem.setToolTipText(mHint);
		}
		if (null != mMenuItem) {
			mMenuItem.setEnabled(mEnabled);
			mMenuItem.setImage(mImage);
			mMenuItem.setText(mText);
		}
		if (null != mMenuBarItem) {
			mMenuBarItem.setEnabled(mEnabled);
			mMenuBarItem.setImage(mImage);
			mMenuBarItem.setText(mText);
		}
	}

	private void updateEvent() {
		if (null != mToolItem)
			if (!hasListener(mToolItem.getListeners(SWT.Selection)))
				mToolItem.addListener(SWT.Selection, mSelectionListener);
		if (null != mMenuItem)
			if (!hasListener(mMenuItem.getListeners(SWT.Selection)))
				mMenuItem.addListener(SWT.Selection, mSelectionListener);
		if (null != mMenuBarItem)
			if (!hasListener(mMenuBarItem.getListeners(SWT.Selection)))
				mMenuBarItem.addListener(SWT.Selection, mSelectionListener);
	}

	public boolean isShowToolText() {
		return mShowToolText;
	}

	/**
	 * Does not refresh the widgets itself; the change shows at the next setter that calls
	 * update().
	 */
	public void setShowToolText(boolean mShowToolText) {
		this.mShowToolText = mShowToolText;
	}
}
