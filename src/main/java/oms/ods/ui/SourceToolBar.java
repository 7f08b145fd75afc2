/*
 * Lays out five image buttons from right to left, Sync at the right edge, then Delete, Edit,
 * Create and Outlook, with an info label filling the space to their left. The toolbar listens to
 * every button itself, maps the widget that fired to an ACTION_ constant and passes it to a single
 * ISourceToolBarListener. enable and disable map a constant back to its button.
 * ACTION_SYNC_ACCOUNT and ACTION_SYNC_EMAIL have no button here.
 */
package oms.ods.ui;

import oms.ods.res.Res;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * <p>Tool bar with the source actions</p>
 * 
 */
public class SourceToolBar extends Composite implements SelectionListener
{
	/**
	 * These values are what listener.action receives and what enable and disable accept.
	 */
	public static final int ACTION_NONE = 0 ;
	public static final int ACTION_SYNC = 1 ;
	public static final int ACTION_DELETE = 2 ;
	public static final int ACTION_EDIT = 3 ;
	public static final int ACTION_CREATE = 4 ;
	//////////sub///////////
	public static final int ACTION_SYNC_ACCOUNT = 5 ; 
	public static final int ACTION_SYNC_EMAIL = 6 ;
	public static final int ACTION_SYNC_OUTLOOK = 7;
	
	/**
	 * The Listener of each button selected
	 */
	ISourceToolBarListener listener;

	/**
	 * <p>This constructor,init the tool bar</p>
	 * 
	 */
	public SourceToolBar(Composite parent, int style)
	{
		super(parent, style);
		initialize();
	}

	/**
	 * Holds one listener at a time; a new call replaces the old one, and null stops forwarding.
	 */
	public void setListener( ISourceToolBarListener listener )
	{
		this.listener = listener ;
	}
	
	/**
	 * <p>Creates the buttons and the info label and connects the listener</p>
	 * 
	 */
	private void initialize()
	{
		FormLayout layout = new FormLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.spacing = 4;
		this.setLayout(layout);
		
		syncButton = new Button(this, 0);
		syncButton.setText("Sync");
		syncButton.setImage( Res.image("sync_icon.png") );
		FormData formData = new FormData();
		// Only Sync is pinned to the right edge; each later button pins its right side to the left
		// side of the one before it, 4 px apart.
		formData.right = new FormAttachment(100, 0);
		syncButton.setLayoutData(formData);
		
		deleteButton = new Button(this, 0);
		deleteButton.setText("Delete");
		deleteButton.setImage( Res.image("delete_icon.png") );
		FormData formData2 = new FormData();
		formData2.right = new FormAttachment(syncButton, 0, -1 );
		deleteButton.setLayoutData(formData2);
		
		editButton = new Button(this, 0 );
		editButton.setText("Edit");
		editButton.setImage( Res.image("edit_icon.png") );
		FormData formData3 = new FormData();
		formData3.right = new FormAttachment( deleteButton, 0, -1 );
		editButton.setLayoutData(formData3);
		
		createButton = new Button(this, 0 );
		createButton.setText("Create");
		createButton.setImage( Res.image("new_icon.png") );
		FormData formData4 = new FormData();
		formData4.right = new FormAttachment( editButton, 0, -1 );
		createButton.setLayoutData(formData4);
		
		outlookSyncButton = new Button(this, 0 );
		outlookSyncButton.setText("Outlook");
		outlookSyncButton.setImage( Res.image("sync_icon.png") );
		FormData formData5 = new FormData();
		formData5.right = new FormAttachment( createButton, 0, -1 );
		outlookSyncButton.setLayoutData(formData5);
		
		infoLabel = new Label(this, 0 );
		FormData formData6 = new FormData();
		// The label stretches from the left edge up to the Outlook button and takes whatever width
		// the buttons leave.
		formData6.left = new FormAttachment(0,0);
		formData6.right = new FormAttachment( outlookSyncButton, 0, -1 );
		infoLabel.setLayoutData(formData6);
		
		// This is just an initial size; the parent's layout may override it.
		this.setSize(new Point(300, 200));
		// Must come after all buttons exist, since connectListener dereferences each one.
		connectListener();
	}

	/**
	 * <p>This method,to add a listener to the button named syncButton, deleteButton, editButton, 
	 * createButton, outlookSyncButton</p>
	 * 
	 */
	private void connectListener()
	{
		syncButton.addSelectionListener(this);
		deleteButton.addSelectionListener(this);
		editButton.addSelectionListener(this);
		createButton.addSelectionListener(this);
		outlookSyncButton.addSelectionListener(this);		
	}

	/**
	 * <p>Returns the button belonging to an action</p>
	 * 
	 * @param	action
	 * 			The action constant
	 * @return button
	 *			The button of the action, or null if there is none
	 */
	private Button getActionButton(int action)
	{
		// ACTION_NONE and the two sub-sync constants fall to default and yield null.
		switch(action)
		{
		case ACTION_SYNC:
			return syncButton ;
		case ACTION_DELETE:
			return deleteButton ;
		case ACTION_EDIT:
			return editButton ;
		case ACTION_CREATE:
			return createButton ;
		case ACTION_SYNC_OUTLOOK:
			return outlookSyncButton ;
		default:
			return null ;
		}
	}

	/**
	 * <p>Maps the selected button to its action and passes it to the listener</p>
	 * 
	 * @param	event
	 */
	private void selectedButton(SelectionEvent event)
	{
		// An event from any other widget still reaches the listener, as ACTION_NONE.
		int action = ACTION_NONE ;

		if (event.widget == syncButton)
		{
			action = ACTION_SYNC;
		}
		else if (event.widget == deleteButton)
		{
			action = ACTION_DELETE;
		}
		else if (event.widget == editButton)
		{
			action = ACTION_EDIT;
		}
		else if (event.widget == createButton)
		{
			action = ACTION_CREATE;
		}
		else if (event.widget == outlookSyncButton)
		{
			action = ACTION_SYNC_OUTLOOK;
		}

		// No listener is set until setListener is called, so earlier clicks are dropped.
		if ( listener != null )
		{
			listener.action(action);
		}
	}

	/**
	 * Default selection, such as pressing Enter on a focused button, is handled the same as a
	 * click.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent event)
	{
		selectedButton(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		selectedButton(event);
	}

	/**
	 * Needs a constant that maps to a button: SYNC, DELETE, EDIT, CREATE or SYNC_OUTLOOK.
	 */
	public void enable(int actionType)
	{
		getActionButton(actionType).setEnabled(true);
	}

	public void disable(int actionType)
	{
		getActionButton(actionType).setEnabled(false);
	}

	/**
	 * Sync Source Button
	 */
	private Button syncButton = null;

	/**
	 * Delete Source Button
	 */
	private Button deleteButton = null;

	/**
	 * Like the buttons, set only in initialize; the explicit null initializers run after
	 * super(...) and before initialize(), so they do not clear the widgets it creates.
	 */
	private Label infoLabel = null;
	/**
	 * Edit Source Button
	 */
	private Button editButton = null;

	/**
	 * Create Source Button
	 */
	private Button createButton = null;  
	
	private Button outlookSyncButton = null ;
}
