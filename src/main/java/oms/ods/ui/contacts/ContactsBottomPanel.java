/*
 * Lower contact panel. A 44-pixel ContactsMiddlePanel runs across the top, and a 153-pixel ID
 * panel on the left paints a contact picture centered over a background image. To the right of the
 * ID panel sit a caption label and, under it, a read-only wrapped text area for details. init
 * builds the parts in the order their form attachments need, and the getters expose the built
 * widgets so callers can fill them.
 */
package oms.ods.ui.contacts;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ContactsBottomPanel extends Composite
{

	private ContactsMiddlePanel middlePanel;

	private Composite idPanel;

	private CLabel lblDetails;

	private StyledText details;
	
	/**
	 * The picture painted in the ID panel; it starts as the default icon and is replaced through
	 * setContactPicture.
	 */
	private Image contactImage;

	public ContactsMiddlePanel getMiddlePanel() {
		return middlePanel;
	}

	public Composite getIdPanel() {
		return idPanel;
	}

	public CLabel getLblDetails() {
		return lblDetails;
	}

	public StyledText getDetails() {
		return details;
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ContactsBottomPanel(Composite parent, int style)
	{
		super(parent, style);
		init();
	}

	private void init()
	{
		setLayout(new FormLayout());
		// Order matters: the ID panel attaches below the middle panel, the label attaches to both,
		// and the text attaches below the label, so each must exist before the next is built.
		initMiddlePanel();
		initIdPanel();
		initLabel();
		initText();
	}

	private void initMiddlePanel()
	{
		middlePanel = new ContactsMiddlePanel(this, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.height = 44;
		middlePanel.setLayoutData(fd);
	}

	private void initIdPanel()
	{
		idPanel = new Composite(this, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(middlePanel, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = 153;
		idPanel.setBackgroundImage(Res.image("id_panel_bg.png"));
		contactImage = Res.image("icon_id.png");

		idPanel.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				GC gc = e.gc;
				// Only the bounds' width and height are used, as the panel's own size for
				// centering.
				Rectangle rect = idPanel.getBounds();
				
				// center the contact picture in the panel
				Rectangle imageRect = contactImage.getBounds();
				// Half of the leftover space on each axis centers the image: a 153-pixel-wide
				// panel and a 100-pixel image give x = 26. An image larger than the panel gets a
				// negative offset and overflows both sides.
				int x = (rect.width - imageRect.width) / 2;
				int y = (rect.height - imageRect.height) / 2;
				
				e.gc.drawImage(contactImage, x, y);
			}
		});
		idPanel.setLayoutData(fd);
	}
	
	public void setContactPicture(Image contactImage)
	{
		// A null picture restores the default icon; in both cases the panel is redrawn so the
		// paint listener shows the new image.
		if( contactImage != null )
		{
			this.contactImage = contactImage;
		}
		else
		{
			this.contactImage = Res.image("icon_id.png");
		}
		idPanel.redraw();
	}

	private void initLabel()
	{
		lblDetails = new CLabel(this, SWT.NONE);
		lblDetails.setText("   " + LanguageManager.CONTACT_BASIC_INFO);
		lblDetails.setBackground(Res.image("detail_label_bg.png"));
		lblDetails.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// The font is created here, so it is disposed together with the label; an SWT Font is not
		// released by the widget that uses it.
		final Font detailsFont = new Font(Display.getCurrent(), 
						"Segoe UI", 10, SWT.NONE);
		lblDetails.setFont(detailsFont);
		lblDetails.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				detailsFont.dispose();
			}
		});
		FormData fd = new FormData();
		// Offset -1 pulls the label one pixel over the ID panel's right edge; the text area does
		// the same.
		fd.left = new FormAttachment(idPanel, -1);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(middlePanel, 0);
		lblDetails.setLayoutData(fd);
	}

	private void initText()
	{
		details = new StyledText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		
		FormData fd = new FormData();
		fd.left = new FormAttachment(idPanel, -1);
		fd.right = new FormAttachment(100, 0);
		// The text area fills from just under the label to the bottom of the panel.
		fd.top = new FormAttachment(lblDetails, 0, -1);
		fd.bottom = new FormAttachment(100, 0);
		details.setLayoutData(fd);
		details.setLeftMargin(10);
		details.setTopMargin(10);
		details.setLineSpacing(2);
		
	}
}
