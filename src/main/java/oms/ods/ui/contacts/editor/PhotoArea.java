/*
 * Shows a contact photo scaled to the control's size and lets the user change it by clicking,
 * which opens a modal EditPhoto dialog. When no photo is set, a shared default icon is painted
 * instead. Photos are loaded from bytes through setContactImage and written back as JPEG bytes
 * through getContactImage, with null standing for no photo. A photo image is freed when it is
 * replaced and when the control is disposed, but the shared default icon is never freed here.
 */
package oms.ods.ui.contacts.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class PhotoArea extends Composite {

	private Image contactImage;

	/**
	 * Shared by all instances, so no single instance may dispose it. disposeContactImage and
	 * getContactImage compare against it.
	 */
	private static Image defaultImage = Res.image("icon_id.png");

	/**
	 * Stored from setContactImage and returned as is; getContactImage does not read it.
	 */
	private String imageType = "JPEG";

	/**
	 * Returns null when no photo is set or the default icon is shown. Otherwise it writes the
	 * image's pixel data into a single-frame JPEG and returns the bytes.
	 */
	public byte[] getContactImage() {

		if (contactImage == null || contactImage.equals(defaultImage)) {
			return null;
		}
		ByteArrayOutputStream image = new ByteArrayOutputStream(1024);
		ImageData[] imgdr = new ImageData[1];
		imgdr[0] = contactImage.getImageData();
		ImageLoader loader = new ImageLoader();
		loader.data = imgdr;
		loader.save(image, SWT.IMAGE_JPEG);
		byte[] ret = image.toByteArray();
		try {
			image.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	public String getImageType() {
		return imageType;
	}

	/**
	 * A null array changes nothing. Otherwise the old photo is freed before the new one is decoded
	 * from the bytes.
	 */
	public void setContactImage(byte[] contactImage, String type) {
		if (contactImage != null) {
			disposeContactImage();
			ByteArrayInputStream bis = new ByteArrayInputStream(contactImage);
			this.contactImage = new Image(null, bis);
			this.imageType = type;
		}
	}

	public PhotoArea(Composite parent, int style) {
		super(parent, style);
		init();
	}

	/**
	 * Frees the current photo; the shared default icon stays.
	 */
	private void disposeContactImage() {
		if (contactImage != null && contactImage != defaultImage) {
			contactImage.dispose();
		}
	}

	private void init() {

		this.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeContactImage();
			}

		});

		this.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {

				Rectangle rect = PhotoArea.this.getBounds();

				// contactImage stays null until a photo is set, so until then the default icon is
				// drawn.
				Image paintImage = contactImage == null ? defaultImage : contactImage;

				ImageData imgData = paintImage.getImageData();

				// Draws the whole source image stretched to the control's width and height, so the
				// aspect ratio follows the control rather than the image.
				e.gc.drawImage(paintImage, 0, 0, imgData.width, imgData.height, 0, 0, rect.width, rect.height);

			}

		});

		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {

				Point temPoint = new Point(e.x, e.y);

				if (PhotoArea.this.getClientArea().contains(temPoint)) {
					EditPhoto dialog = new EditPhoto(PhotoArea.this.getShell(), SWT.APPLICATION_MODAL);

					Image original = null;

					// The dialog receives null rather than the shared default icon.
					if (contactImage == defaultImage) {
						original = null;
					} else {
						original = contactImage;
					}

					dialog.setOriginalImage(original);

					Image newImage = (Image) dialog.open();

					// A null dialog result resets to the default icon. A disposed result keeps the
					// current image. The photo that is replaced is freed.
					if (newImage == null) {
						disposeContactImage();
						contactImage = defaultImage;
					} else if (!newImage.isDisposed()) {
						disposeContactImage();
						contactImage = newImage;
					}

					PhotoArea.this.redraw();

				}

			}

		});

		this.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseExit(MouseEvent e) {
				// The cursor is set on the shell, so leaving must reset it, or the hand would stay
				// over the rest of the window.
				PhotoArea.this.getShell().setCursor(null);
			}

			@Override
			public void mouseEnter(MouseEvent e) {

				PhotoArea.this.getShell().setCursor(
						PhotoArea.this.getShell().getDisplay().getSystemCursor(SWT.CURSOR_HAND));

			}

		});

	}

}
