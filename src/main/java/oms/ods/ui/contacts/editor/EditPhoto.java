/*
 * Modal SWT dialog that lets the user pick an image file, shows a scaled copy of it, and crops a
 * square region of it into a 96-pixel preview image that open() returns. createContents builds the
 * widgets and calls initPhotoEdit, which loads or shows the photo and places a centred default
 * square. Mouse handlers on the canvas then move, resize or redraw that square through the start
 * and end fields. Each change runs reSizeRect and setSelectPhoto to keep it square and rebuild the
 * preview from the full-size original. The image fields are shared by the canvas, the preview and
 * the result, and the dispose listener releases them when the shell closes.
 */
package oms.ods.ui.contacts.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import oms.ods.language.LanguageManager;
import oms.util.ImageUtil;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EditPhoto extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Display-size copy of originalPhoto; it is the same object as originalPhoto when no scaling
	 * was needed, which is why disposal checks identity.
	 */
	protected Image image;
	/**
	 * Translucent copy of image, created only for photos loaded from a file; when it is non-null,
	 * originalPhoto belongs to this dialog and is released with it.
	 */
	private Image alphaImage;
	protected Image originalPhoto;
	protected String fileName;
	protected Composite wholePhoto;
	protected Canvas photo;
	/**
	 * Selection corners in canvas coordinates; start is the fixed anchor and end the corner that
	 * follows the mouse, and either may be any corner of the square.
	 */
	private Point start; 
	private Point end;
	private boolean mouseDown = false;
	private boolean in = false;
	private boolean ne = false;
	private boolean nw = false;
	private boolean se = false;
	private boolean sw = false;
	/**
	 * Size of the displayed image; every selection coordinate is clamped to 0..picX and 0..picY.
	 */
	private int picX ;
	private int picY ;
	private Point dragPoint;
	private Composite selectedPhoto;
	/**
	 * Current 96x96 crop shown in selectedPhoto; OK hands it back as the dialog result.
	 */
	private Image targetPhoto;
	private String photoPath;
	private static final int square_length = 96;
	private Cursor cursor;
	private Button btnDelete;
	/**
	 * Normalized selection bounds, refreshed by caculatePoints before any hit test or paint.
	 */
	private int xMin;
	private int xMax;
	private int yMin;
	private int yMax;
	/**
	 * False when the dialog was given an existing photo, which hides the dotted outline.
	 */
	private boolean isPhotoEditable = true;
	
	
	/**
	 * Orders the two corners so min is never above max whatever direction the drag went, e.g.
	 * start (150,80), end (50,120) gives x 50..150 and y 80..120; returns false before any
	 * selection exists so callers skip drawing and cropping.
	 */
	private boolean caculatePoints(){
		if(start != null && end != null){
			xMin = (start.x < end.x ? start.x : end.x);
			xMax = (start.x > end.x ? start.x : end.x);
			yMin = (start.y < end.y ? start.y : end.y);
			yMax = (start.y > end.y ? start.y : end.y);
			return true;
		}
		return false;
	}
	public void setOriginalImage(Image originalPhoto){
		this.originalPhoto = originalPhoto;
	}
	
	/**
	 * Releases the working images. The original is released only when it was loaded from a file.
	 */
	private void disposePhotoImages(){
		if(image != null && image != originalPhoto)
			image.dispose();
		if(alphaImage != null){
			alphaImage.dispose();
			originalPhoto.dispose();
		}
	}
	
	/**
	 * Shrinks to fit a box 4 pixels smaller than the given size, keeping aspect ratio. For a
	 * 300x300 box, 800x400 becomes 296x148, while 400x1000 first gives height 740, which is too
	 * tall, so it becomes 118x296. An image that already fits is returned as is, not copied.
	 */
	private Image getRightSizePicture(Image image, int maxWidth, int maxHeight) {
		maxWidth = maxWidth - 4;
		maxHeight = maxHeight -4;
		ImageData data = image.getImageData();
		int width = data.width;
		int height = data.height;
		if (width > maxWidth || height > maxHeight) {
			double h2w = 0;
			int tw = width;
			int th = height;
			if (width > maxWidth) {
				h2w = height * ((double) maxWidth / width);
				th = (int) h2w;
				tw = maxWidth;
				if (th > maxHeight) { // 剪到极致
					th = maxHeight;
					tw = (int)(width * ((double) maxHeight / height)); // 再缩放
				}
			} else if (height > maxHeight) {
				double w2h = width * ((double) maxHeight / height);
				tw = (int) w2h;
				th = maxHeight;
			}
		
			return new Image(null, data.scaledTo(tw, th));
		}
		return image;

	}
	
	public EditPhoto(Shell parent, int style) {
		super(parent, style);
	}
	
	public EditPhoto(Shell parent){
		super(parent);
	}

	
	/**
	 * Centres the shell over the parent, then runs the event loop until the shell is disposed.
	 * Cancel leaves result untouched, so it returns null, or the crop preset by initPhotoEdit when
	 * an original photo was supplied.
	 */
	public Object open() {
		createContents();
		Rectangle bounds = ((Shell)shell.getParent()).getBounds();
		Rectangle shellBounds = shell.getBounds();
		shellBounds.x = bounds.x + (bounds.width -shellBounds.width)/2;
		shellBounds.y = bounds.y + (bounds.height -shellBounds.height)/2;
		shell.setBounds(shellBounds);
	
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	/**
	 * Strict comparisons leave the border itself outside, so pixels on the edge count as neither
	 * inside nor corner unless isSelectedPoint matches them.
	 */
	private boolean withinRect(int eX, int eY){
		
		if(eX>xMin&&eX<xMax && eY>yMin&&eY<yMax)
			return true;
		return false;
	}
	
	/**
	 * The corner tests come first, in the same order as mouseDown, so the cursor shape matches the
	 * action a press would start.
	 */
	private void setCursor(int eX, int eY){
		int nCursorTyle = SWT.CURSOR_ARROW;
		if(ImageUtil.isSelectedPoint(xMin, yMin, eX, eY)){
			nCursorTyle = SWT.CURSOR_SIZENW;
		}
		else if(ImageUtil.isSelectedPoint(xMax, yMax, eX, eY)){
			nCursorTyle = SWT.CURSOR_SIZESE;
		}
		else if(ImageUtil.isSelectedPoint(xMin, yMax, eX, eY)){
			nCursorTyle = SWT.CURSOR_SIZESW;
		}
		else if(ImageUtil.isSelectedPoint(xMax, yMin, eX, eY)){
			nCursorTyle = SWT.CURSOR_SIZENE;
		}	
		else if(withinRect(eX,eY)){
			nCursorTyle = SWT.CURSOR_SIZEALL;
		}
		// The previous cursor is disposed before a new one is made, because this runs on every
		// mouse move and each Cursor holds a system resource.
		if(cursor != null){
			cursor.dispose();
			cursor = null;
		}
		cursor = new Cursor(photo.getDisplay(), nCursorTyle);
		photo.setCursor(cursor);
	}
	
	
	/**
	 * Three cases. With no file path and no supplied photo, it shows the empty placeholders. With
	 * a supplied photo, it shows it read-only with a centred crop and presets result. With a file
	 * path, it loads the file and makes it editable.
	 */
	private void initPhotoEdit(){
		if(StringUtil.isNullOrEmpty(photoPath)){
			if(originalPhoto == null){
				btnDelete.setEnabled(false);
				photo.setEnabled(true);
				wholePhoto.addPaintListener(listenerWhole);
				selectedPhoto.addPaintListener(listenerSeleted);
			}
			else{
				isPhotoEditable = false;
				photo.setEnabled(false);
				btnDelete.setEnabled(true);
				// For a 296x148 result in the 300x300 area, the canvas goes to (2,76).
				image = getRightSizePicture(originalPhoto, wholePhoto.getBounds().width,wholePhoto.getBounds().height);
				
				wholePhoto.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				
				
				Rectangle picRec = image.getBounds();
				Rectangle clientRec = wholePhoto.getBounds();
				int locX = (clientRec.width - picRec.width) / 2;
				int locY = (clientRec.height - picRec.height) / 2;
				photo.setLocation(locX, locY);
				picX = picRec.width;
				picY = picRec.height;
				photo.setSize(picX,picY);
				photo.setVisible(true);
				if(targetPhoto != null)
					targetPhoto.dispose();
				start = new Point(0, 0);
				end = new Point(0, 0);
				
				// Default selection is a centred square of up to 96 pixels; on a 296x148 image it
				// spans x 100..196 and y 26..122, and a smaller side uses the full extent.
				if(picX >= square_length)
				{
					start.x = (picX-square_length)/2;
					end.x = start.x + square_length;
				}else{
					start.x = 0;
					end.x = picX;
				}
				if(picY >= square_length){
					start.y = (picY-square_length)/2;
					end.y = start.y + square_length;
				}else{
					start.y = 0;
					end.y = picY;
				}
				
				
				
				setSelectPhoto();
				result = targetPhoto;
				
			}
		}else{
			isPhotoEditable = true;
			btnDelete.setEnabled(true);

			photo.setEnabled(true);
			try {
				// The file is re-encoded as JPEG in memory and the working image is decoded from
				// those bytes.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				ImageLoader loader = new ImageLoader();
				loader.load(photoPath);
				loader.save(bos, SWT.IMAGE_JPEG);
				byte[] gal = bos.toByteArray();
				bos.close();
				Image loaded = new Image(null, new ByteArrayInputStream(gal));
				// Old images are released only after the new one decoded, so a file that fails to
				// load leaves the current photo intact.
				disposePhotoImages();
				originalPhoto = loaded;
				if(originalPhoto != null){
					image = getRightSizePicture(originalPhoto, wholePhoto.getBounds().width,wholePhoto.getBounds().height);
					ImageData original = image.getImageData();
					 // Alpha 120 of 255 dims the whole picture; the paint listener redraws the
					 // selected square from the opaque image on top.
					 original.alpha = 120; 
					 alphaImage = new Image(null,original);
				}
				wholePhoto.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				
				Rectangle picRec = image.getBounds();
				Rectangle clientRec = wholePhoto.getBounds();
				int locX = (clientRec.width - picRec.width) / 2;
				int locY = (clientRec.height - picRec.height) / 2;
				picX = picRec.width;
				picY = picRec.height;
				photo.setLocation(locX, locY);
				// One extra pixel lets the outline show when a selection edge is clamped to picX
				// or picY.
				photo.setSize(picX+1,picY+1);
				photo.setVisible(true);
				if(targetPhoto != null)
					targetPhoto.dispose();
				start = new Point(0, 0);
				end = new Point(0, 0);
				

				if(picX > square_length)
				{
					start.x = (picX-square_length)/2;
					end.x = start.x + square_length;
				}else{
					start.x = 0;
					end.x = picX;
				}
				if(picY > square_length){
					start.y = (picY-square_length)/2;
					end.y = start.y + square_length;
				}else{
					start.y = 0;
					end.y = picY;
				}
				
				setSelectPhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void createContents() {
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		shell.setSize(430, 400);
		shell.setText(LanguageManager.CONTACT_EDIT_ICON);
		// Images are released however the shell closes, including OK, because the returned preview
		// is the separate targetPhoto.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposePhotoImages();
			}
		});
		
	
		
		Label lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setBounds(10, 5, 300, 15);
		lblNewLabel_1.setText(LanguageManager.CONTACT_EDIT_ICON_CURRENT);
		lblNewLabel_1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		
		Label label = new Label(shell, SWT.NONE);
		label.setBounds(320, 5, 96, 15);
		label.setText(LanguageManager.CONTACT_EDIT_ICON_PREVIEW);
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));

		wholePhoto = new Composite(shell, SWT.BORDER);
		wholePhoto.setBounds(10, 24, 300, 300);
		wholePhoto.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		
		selectedPhoto = new Composite(shell, SWT.BORDER);
		selectedPhoto.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		selectedPhoto.setBounds(320, 24, 96, 96);
		GridLayout gridLayout = new GridLayout(1, false);
		selectedPhoto.setLayout(gridLayout);

		
		
		photo = new Canvas(wholePhoto, SWT.DOUBLE_BUFFERED);
		photo.setVisible(false);
		photo.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {

				GC gc = e.gc;
				// When no translucent copy exists (supplied photo), only the selected square of
				// the picture is painted.
				if (alphaImage != null)
					gc.drawImage(alphaImage, 0, 0);
				if(caculatePoints()){
					gc.drawImage(image, xMin , yMin,xMax - xMin, yMax - yMin, xMin, yMin, xMax - xMin, yMax - yMin);
					if(isPhotoEditable){
						gc.setLineStyle(SWT.LINE_DOT);
						gc.drawLine(xMin, yMin, xMax, yMin);
						gc.drawLine(xMin, yMin, xMin, yMax);
						gc.drawLine(xMin, yMax, xMax, yMax);
						gc.drawLine(xMax, yMin, xMax, yMax);
					}
				}	
			}
		});

		photo.addMouseListener(new MouseAdapter() {
			// Decides from the press point what a drag will do. Near a corner, start is moved to
			// the opposite corner and end to the grabbed one, so moving end resizes from the fixed
			// anchor. Corners are tested in order and the first match wins. Inside the square, it
			// starts a move. Elsewhere, it anchors a new selection at the press point.
			public void mouseDown(MouseEvent e) {
				
				mouseDown = true;
				if(dragPoint == null) 
					dragPoint = new Point(e.x, e.y);
				else{
					dragPoint.x = e.x;
					dragPoint.y = e.y;
				}
					
				caculatePoints();
				nw = ImageUtil.isSelectedPoint(xMin, yMin, e.x , e.y);
				if(nw){
					start.x = xMax;
					start.y = yMax;
					end.x = xMin;
					end.y = yMin;
					return;
				}
				se = ImageUtil.isSelectedPoint(xMax, yMax, e.x , e.y);
				if(se){
					start.x = xMin;
					start.y = yMin;
					end.x = xMax;
					end.y = yMax;
					return;
				}
				sw = ImageUtil.isSelectedPoint(xMin, yMax, e.x , e.y);
				if(sw){
					start.x = xMax;
					start.y = yMin;
					end.x = xMin;
					end.y = yMax;
					return;
				}
				ne = ImageUtil.isSelectedPoint(xMax, yMin, e.x , e.y);
				if(ne){
					start.x = xMin;
					start.y = yMax;
					end.x = xMax;
					end.y = yMin;
					return;
				}
				in = withinRect(e.x,e.y);
				if(in)
				{
					return;
				}
				start.x = e.x;
				start.y = e.y;
				
				
			}

			public void mouseUp(MouseEvent e) {
				
				// Refreshes the cursor since the square may have changed under the pointer.
				mouseDown = false; 
				
				setCursor(e.x, e.y);
			}
		});
		
		photo.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (mouseDown) {
					// Corner drags move only end. The ne and se cases clamp to the client area
					// here, and the clamp below bounds every case anyway.
					if(nw||se||sw||ne){
						Rectangle clientRec = photo.getClientArea();
						int cx = clientRec.width; 
						int cy = clientRec.height;
						if(ne)
							end.x = (e.x>cx?cx:e.x);
						else
							end.x = e.x;
						if(se)
							end.y = (e.y>cy?cy:e.y);
						else
							end.y = e.y;
						
					}
					else if(in)
					{
						// Moves both corners by the delta since the last event. dragPoint is
						// updated even when the move is refused, so a refused step is dropped, not
						// carried over: with x 100..196 on a 296-wide image, a 120-pixel step
						// would put end.x at 316 and is ignored.
						int x = e.x-dragPoint.x;
						int y = e.y -dragPoint.y;
						dragPoint.x = e.x;
						dragPoint.y = e.y;
						if(start.x+x<0||start.x+x>picX||end.x+x<0||end.x+x>picX||start.y+y<0||start.y+y>picY||end.y+y<0||end.y+y>picY)
							return;
						start.x += x;
						start.y += y;
						end.x += x;
						end.y += y;
					}
					else{
						end.x = e.x;
						end.y = e.y;
					}
					
					// Clamping runs before reSizeRect; squaring only shortens the longer side
					// toward start, so end stays in range.
					if(start.x<0) start.x = 0;
					if(end.x<0) end.x = 0;
					if(start.x >picX) start.x = picX;
					if(end.x >picX) end.x = picX;
					if(start.y<0) start.y = 0;
					if(end.y<0) end.y = 0;
					if(start.y >picY) start.y = picY;
					if(end.y >picY) end.y = picY;
					reSizeRect();
					setSelectPhoto();
					photo.redraw();
				}
				else{
					// With no button held, hovering only updates the cursor shape.
					setCursor(e.x, e.y);
				}
			}
		});

		Button browse = new Button(shell, SWT.NONE);
		browse.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog seletor = new FileDialog(getParent().getShell(),
						SWT.SINGLE);
				seletor.setFilterExtensions(new String[] { "*.gif; *.jpg; *.png; *.ico; *.bmp" });
				seletor.setFilterNames(new String[] { "Picture/Photo (gif, jpeg, png, ico, bmp)" });
				String path = null;
				if ((path = (seletor.open())) != null) {
					photoPath = path;
					// Placeholder painters are removed after loading so the prompt text no longer
					// draws over the photo.
					initPhotoEdit();
					wholePhoto.removePaintListener(listenerWhole);
					selectedPhoto.removePaintListener(listenerSeleted);
					selectedPhoto.redraw();
					photo.redraw();
					wholePhoto.redraw();
				}
			}
		});
		browse.setBounds(334, 136, 72, 23);
		browse.setText(LanguageManager.CONTACT_EDIT_ICON_BROWSE);
		
		btnDelete = new Button(shell, SWT.NONE);
		btnDelete.setBounds(334, 164, 72, 23);
		btnDelete.setText(LanguageManager.CONTACT_EDIT_ICON_DELETE);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears the preview without disposing it, so a later OK returns null; the
				// placeholders are attached again and the canvas hidden.
				targetPhoto = null;
				photo.setBackgroundImage(null);
				photo.setVisible(false);
				wholePhoto.addPaintListener(listenerWhole);
				wholePhoto.redraw();
				selectedPhoto.addPaintListener(listenerSeleted);
				selectedPhoto.setBackgroundImage(null);
				selectedPhoto.redraw();
				
				btnDelete.setEnabled(false);
			}
		});
		
		Button button_1 = new Button(shell, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Hands back the current crop; null after Delete or when nothing was loaded.
				result =  targetPhoto;
				shell.dispose();
			}
		});
		button_1.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		
		button_1.setBounds(256, 336, 72, 22);
		button_1.setText(LanguageManager.LABEL_OK);
		
		Button button_2 = new Button(shell, SWT.NONE);
		button_2.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		button_2.setBounds(334, 336, 72, 22);
		button_2.setText(LanguageManager.LABEL_CANCEL);
		initPhotoEdit();
	}
	
	/**
	 * Forces a square by cutting the longer side to the shorter one, keeping the direction from
	 * start. For start (10,10) and end (60,40), dx is 50 and dy 30, so end.x becomes 40, giving
	 * 30x30.
	 */
	private void reSizeRect(){
		
		int dx = Math.abs(end.x - start.x);
		int dy = Math.abs(end.y - start.y);
		
		if(dy > dx){
			if(end.y > start.y)
				end.y = start.y+dx;
			else
				end.y = start.y-dx;
		}else{
			if(end.x > start.x)
				end.x = start.x+dy;
			else
				end.x = start.x-dy;
		}
	}

	private PaintListener listenerWhole = new PaintListener() {
		
		// Draws the no-photo text centred in the area; the font is created and disposed on each
		// paint.
		public void paintControl(PaintEvent e) {
			Rectangle rect = wholePhoto.getBounds();
			String str = LanguageManager.CONTACT_EDIT_ICON_NO_ICON;
			Display display = Display.getCurrent();
			String familyName = "Comic Sans MS";
		    Font font = new Font(display, familyName, 16, SWT.BOLD);
		    GC gc = e.gc;
		    gc.setFont(font);
		    gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		    Point pt = gc.textExtent(str);
		    int x = (rect.width - pt.x)/2;
		    int y = (rect.height - pt.y)/2;
		    gc.drawString(str, x-3, y-1);
		    font.dispose();
		}
	};
	
	private PaintListener listenerSeleted = new PaintListener() {
		
		// Same placeholder drawing as the main area, in the smaller preview box and font.
		public void paintControl(PaintEvent e) {
			Rectangle rect = selectedPhoto.getBounds();
			String str = LanguageManager.CONTACT_EDIT_ICON_NO_PREVIEW;
			Display display = Display.getCurrent();
			String familyName = "Comic Sans MS";
		    Font font = new Font(display, familyName, 10, SWT.BOLD);
		    GC gc = e.gc;
		    gc.setFont(font);
		    gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		    Point pt = gc.textExtent(str);
		    int x = (rect.width - pt.x)/2;
		    int y = (rect.height - pt.y)/2;
		    gc.drawString(str, x-3, y-1);
		    font.dispose();
		}
	};
	
	/**
	 * Maps the displayed square back to the full-size original with one ratio taken from the
	 * widths. With an 800-wide original shown at 296, the ratio is 0.37, so x 100..196 becomes
	 * 270..529. Max indices are clamped to the last pixel, pixels are copied one by one, and the
	 * crop is scaled to 96x96.
	 */
	private void setSelectPhoto(){
		if(caculatePoints()){
			ImageData zoomOutData = image.getImageData();
			
			ImageData originData = originalPhoto.getImageData();
			double precent = zoomOutData.width/(double)originData.width;
			int newXmin = (int)(xMin/precent);
			int newXmax = (int)(xMax/precent);
			int newYmin = (int)(yMin/precent);
			int newYmax = (int)(yMax/precent);
			
			if(newXmax >= originData.width)
				newXmax = originData.width -1;
			if(newYmax >= originData.height)
				newYmax = originData.height -1;
			int newWidth = newXmax - newXmin +1;
			int newheight = newYmax - newYmin +1;
			ImageData resultData  = new ImageData(newWidth, newheight, zoomOutData.depth, zoomOutData.palette);
			for(int x = newXmin; x<= newXmax; x++)
				for(int y = newYmin; y<= newYmax; y++)
				{
					int pixel = originData.getPixel(x, y);
					resultData.setPixel(x-newXmin, y-newYmin, pixel);
				}
			// Each rebuild replaces the previous preview, so the old one is disposed first.
			if(targetPhoto != null)
				targetPhoto.dispose();
			targetPhoto = new Image(null,resultData.scaledTo(square_length, square_length));
			
			selectedPhoto.setBackgroundImage(targetPhoto);
			selectedPhoto.redraw();
		}
		
	}
	

	/**
	 * Standalone launcher: opens the dialog on a fresh Display with no starting photo.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell parent = new Shell(display);
		EditPhoto dem = new EditPhoto(parent);
		dem.open();
	}
	
	
}
