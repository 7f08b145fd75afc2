/*
 * Keeps a Sash inside a FormLayout parent within fixed limits while it is dragged and when the
 * parent is resized. A horizontal sash moves its FormData bottom offset and may rise no higher
 * than half the height, and no closer than 45 px to the bottom edge. A vertical sash moves its
 * left offset between 110 px and half the width. The sash's layout data must be FormData with
 * bottom or left already set.
 */
package oms.ods.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;

public class SashSelectionListener extends SelectionAdapter {
	private Sash sash;

	private Composite parent;

	private boolean isVertical;

	/**
	 * limitTop and limitRight are fractions of the parent size; limitBottom and limitLeft are
	 * pixels.
	 */
	private final double limitTop = 0.5f;

	private final int limitBottom = 45;

	private final int limitLeft = 110;

	private final double limitRight = 0.5f;

	
	public SashSelectionListener(Sash sash, Composite parent, boolean isVertical) {
		this.sash = sash;
		this.parent = parent;
		this.isVertical = isVertical;
		parentAddControlListener();
	}

	// keeps the sash within half of the parent when the parent is resized
	private void parentAddControlListener() {
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				FormData data = (FormData) sash.getLayoutData();
				Point size = parent.getSize();
				if (!isVertical) {
					// The bottom offset is negative, so size.y plus offset is the sash's y;
					// example: height 400 with offset -250 gives 150, below 200, so the offset is
					// reset to -200.
					if ((size.y + data.bottom.offset) < size.y / 2) {
						data.bottom = new FormAttachment(100, -size.y / 2);
					}
				} else {
					if (data.left.offset > size.x / 2) {
						data.left = new FormAttachment(0, size.x / 2);
					}
				}
			}

		});
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Rectangle sashRect = sash.getBounds();

		Rectangle parentRect = parent.getClientArea();

		FormData data = (FormData) sash.getLayoutData();

		if (!isVertical) {
			int height = parentRect.height;
			// Example: height 400 clamps y to 200..355; a drag to 380 becomes 355, stored as
			// bottom offset 355 - 400 + 3 = -42.
			event.y = Math.max(Math.min(event.y, height
					- this.limitBottom), (int) (height * this.limitTop));
			if (event.y != sashRect.y) {
				data.bottom = new FormAttachment(100, event.y - height
						+ 3);
			}
		} else {
			int width = (int) (parentRect.width * this.limitRight);
			// Example: width 600 gives an upper limit of 300; a drag to x 50 is raised to 110.
			event.x = Math.max(Math.min(event.x, width), this.limitLeft);
			if (event.x != sashRect.x) {
				data.left = new FormAttachment(0, event.x);
			}
		}

		// New attachments take effect only after the parent relays out.
		this.parent.layout();
	}
}
