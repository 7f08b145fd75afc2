/*
 * Message dialog whose initial size comes from its image, the measured text of its message and the
 * number of buttons, with the buttons laid out in one centered row. The message and button count
 * are stored at construction for the sizing done in getInitialSize and createButtonBar.
 * setConnected switches an open dialog to a connected message and disables its Cancel button. The
 * image-type constants have the same values as MessageDialog's ERROR, INFORMATION, QUESTION and
 * WARNING.
 */
package oms.ods.ui;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ODSMessageDialog extends MessageDialog {

	private String dialogMessage;
	private int buttonCount;

	public void closeWin() {
		// Runs the shell-close handling first, then closes the window.
		handleShellCloseEvent();
		close();
	}

	public ODSMessageDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {

		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		this.dialogMessage = dialogMessage;
		// dialogButtonLabels must not be null, since its length is read here.
		buttonCount = dialogButtonLabels.length;
	}

	/**
	 * setText连接上的时候
	 * */
	public void setConnected() {
		// messageLabel exists only once the dialog's contents have been created, so this must be
		// called after the dialog is built.
		messageLabel.setText(LanguageManager.DriverIns_MSG_CONNECTED);

		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		if (cancelButton != null)
			cancelButton.setEnabled(false);
	}

	protected Button getButton(int buttonId) {
		return super.getButton(buttonId);
	}

	protected Point getInitialSize() {
		Point buttonSize = getImageSize();
		Point messageSize = getMessageSize();
		int imageWidth = buttonSize.x;
		int imageHeight = buttonSize.y;
		int messageWidth = messageSize.x;
		int messageHeight = messageSize.y;
		// Each button adds 60 pixels of width, and 100 pixels are added for the button bar and
		// margins. For example, a 32x32 image, a 200x45 message and two buttons give 32 + 200 +
		// 120 = 352 by max(32,45) + 100 = 145.
		int width = imageWidth + messageWidth + 60 * buttonCount;
		int height = imageHeight > messageHeight ? imageHeight : messageHeight;

		return new Point(width, height + 100);
	}

	protected Control createButtonBar(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);

		// One column per button keeps them in a single row. The span of 2 stretches the bar across
		// two columns of the parent's grid.
		GridLayout layout = new GridLayout(buttonCount, false);
		composite.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		createButtonsForButtonBar(composite);
		return composite;
	}

	private Point getMessageSize() {

		int width = 0;
		int height = 0;
		if (dialogMessage != null && !dialogMessage.isEmpty()) {

			GC gc = new GC(Display.getCurrent());
			// The width is the widest line, and the height is the extent height of the whole
			// message times the number of lines.
			String[] messageLines = dialogMessage.split("\n");
			for (int i = 0; i < messageLines.length; i++) {
				width = width > gc.stringExtent(messageLines[i]).x ? width : gc
						.stringExtent(messageLines[i]).x;
			}

			height = gc.stringExtent(dialogMessage).y * messageLines.length;

			// The GC is created on the display just for measuring and is released here.
			gc.dispose();
		}
		return new Point(width, height);
	}

	private Point getImageSize() {

		// With no image, both sizes are 0, and the message alone sets the height.
		Image dialogImage = getImage();
		int imageWidth = 0;
		int imageHeight = 0;
		if (dialogImage != null) {
			Rectangle rect = dialogImage.getBounds();
			imageWidth = rect.width;
			imageHeight = rect.height;
		}
		return new Point(imageWidth, imageHeight);
	}

	public static final int IMAGE_TYPE_ERROR = 1;
	public static final int IMAGE_TYPE_INFO = 2;
	public static final int IMAGE_TYPE_QUESTION = 3;
	public static final int IMAGE_TYPE_WARNING = 4;
}
