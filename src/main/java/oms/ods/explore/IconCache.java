package oms.ods.explore;

import java.util.Enumeration;
import java.util.Hashtable;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * A cache and holder for all the resources needed by FileView.
 */
class IconCache {
	// The index of each resource
	public final int shellIcon = 0;
	/**
	 * Each index must equal the position of its file in stockImageLocations, so add or remove
	 * entries in both places.
	 */
	public final int iconClosedDrive = 1;
	public final int iconClosedFolder = 2;
	public final int iconFile = 3;
	public final int iconOpenDrive = 4;
	public final int iconOpenFolder = 5;
	public final int cmdCopy = 6;
	public final int cmdCut = 7;
	public final int cmdDelete = 8;
	public final int cmdParent = 9;
	public final int cmdPaste = 10;
	public final int cmdPrint = 11;
	public final int cmdRefresh = 12;
	public final int cmdRename = 13;
	public final int cmdSearch = 14;
	public final int cmdUp = 15;
	public final int cmdAdd = 16;
	public final int cmdClear = 17;
	public final int cmdDevice = 18;
	public final int cmdDown = 19;
	public final int cmdPull = 20;
	public final int cmdPush = 21;

	// The location of each stock image
	public final String[] stockImageLocations = { "ods.ico", "explore_icon_ClosedDrive.gif",
			"explore_icon_ClosedFolder.gif", "explore_icon_File.gif", "explore_icon_OpenDrive.gif",
			"explore_icon_OpenFolder.gif", "explore_cmd_Copy.gif", "explore_cmd_Cut.gif", "explore_cmd_Delete.gif",
			"explore_cmd_Parent.gif", "explore_cmd_Paste.gif", "explore_cmd_Print.gif", "explore_cmd_Refresh.gif",
			"explore_cmd_Rename.gif", "explore_cmd_Search.gif", "explore_cmd_up.png", "explore_cmd_add.png",
			"explore_cmd_clear.png",
			"explore_cmd_device.png",
			"explore_cmd_down.png",
			"explore_cmd_pull.png",
			"explore_cmd_push.png",
		};
	public Image stockImages[];

	// The index of each cursor
	public final int cursorDefault = 0;
	public final int cursorWait = 1;

	// The stock SWT cursors
	public Cursor stockCursors[];

	// A cache of icons, indexed by Program
	private Hashtable iconCache;

	/**
	 * Creates a new IconCache object.
	 */
	public IconCache() {
	}

	/**
	 * Loads up all the stock images and cursors.
	 * 
	 * @param display
	 *            The Display on which the FileView will live
	 */
	public void initResources(Display display) {
		// Load the stock icons
		if (stockImages == null) {
			// A failed load disposes everything loaded so far and throws, so stockImages is either
			// complete or null.
			stockImages = new Image[stockImageLocations.length];
			for (int i = 0; i < stockImageLocations.length; i++) {
				Image img = createStockImage(display, stockImageLocations[i]);
				if (img != null) {
					stockImages[i] = img;
				} else {
					freeResources();
					throw new IllegalStateException(FileViewer
							.getResourceString("error.CouldNotLoadResources"));
				}
			}
		}

		// Load the stock cursors
		if (stockCursors == null) {
			// Slot 0 stays null to mean the default cursor. cursorDefault and cursorWait index
			// this array.
			stockCursors = new Cursor[] {
					null, // It means the default cursor
					new Cursor(display, SWT.CURSOR_WAIT)
			};
		}

		// Icons extracted from programs
		iconCache = new Hashtable();
	}

	/**
	 * Disposes of all the stock images and cursors.
	 */
	public void freeResources() {
		// Stock images belong to Res's resource manager, which disposes them.
		if (stockImages != null) {
			stockImages = null;
		}

		// Program icons are created here and are disposed only here, so callers must not dispose
		// images they get from this cache.
		if (iconCache != null) {
			for (Enumeration e = iconCache.elements(); e.hasMoreElements();) {
				Image image = (Image) e.nextElement();
				image.dispose();
			}
		}

		if (stockCursors != null) {
			for (int i = 0; i < stockCursors.length; i++) {
				if (stockCursors[i] != null)
					stockCursors[i].dispose();
			}
			stockCursors = null;
		}
	}

	/**
	 * Loads a stock image from the application resources.
	 * 
	 * @param display
	 *            The Display on which the FileView will live
	 * @param relativePath
	 *            The resource name of the image
	 * @return The image, or null if it couldn't be loaded
	 */
	private Image createStockImage(Display display, String relativePath) {
		return Res.image(relativePath);
	}

	/**
	 * Returns the icon for a program
	 * 
	 * @param program
	 *            The Program for which to return the icon
	 * @return The icon, or the stock icon representing files if there isn't one
	 *         for this program
	 */
	public Image getIconFromProgram(final Program program) {
		// iconCache is created by initResources, which must run first.
		Image image = (Image) iconCache.get(program);
		if (image == null) {
			// Extract the icon from the program and put it in the cache
			ImageData data = program.getImageData();
			if (data != null) {
				// The transparency mask keeps the icon background see-through.
				image = new Image(null, data, data.getTransparencyMask());
				iconCache.put(program, image);
			} else { // Use stock image for files
				// This fallback is not cached, so getImageData is asked again on every call for
				// such programs. It is the shared stock image.
				image = stockImages[iconFile];
			}
		}
		return image;
	}
}
