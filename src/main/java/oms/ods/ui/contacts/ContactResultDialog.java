/*
 * A JFace dialog that shows an import or export result message, one label per line, inside a
 * scrolled area, with an OK button and a button that opens a log file. createDialogArea splits the
 * message on newlines. The default button bar is replaced by a centered bar whose buttons come
 * from createButtonsForButtonBar. openErrorLog hands the log file's URI to the desktop's browse
 * action.
 */
package oms.ods.ui.contacts;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>Title: ContactResultDialog</p>
 * <p>Description: Display contact import or export result</p>
 * 	
 */
public class ContactResultDialog extends Dialog
{

    private String shellTitle;

    private String message;

    public ContactResultDialog( Shell parentShell, String message,
        String shellTitle )
    {
        super( parentShell );
        this.message = message;
        this.shellTitle = shellTitle;
    }

    @Override
    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );
        shell.setText( this.shellTitle );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {

        Composite composite = (Composite) super.createDialogArea( parent );
        FillLayout fillLayout = new FillLayout( SWT.VERTICAL );
        composite.setLayout( fillLayout );

        ScrolledComposite scrolled = new ScrolledComposite( composite,
            SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );

        scrolled.setExpandHorizontal( true );
        scrolled.setExpandVertical( true );

        Composite tree = new Composite( scrolled, SWT.NONE );
        tree.setLayout( new GridLayout( 1, false ) );

        if( this.message != null )
        {
            // Each newline-separated piece becomes its own label. A null message leaves the area
            // empty, and a trailing "\n" adds no empty label because split drops trailing empty
            // strings.
            String[] msgs = this.message.split( "\n" );
            for( String s : msgs )
            {
                showOneSource( tree, s );
            }
        }

        scrolled.setContent( tree );
        // The minimum size is the content's preferred size, so scrollbars appear when the 400 by
        // 128 initial size cannot show every line.
        scrolled.setMinSize( tree.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );

        // Returns the inner composite and not the dialog area composite.
        return tree;
    }
    
    private boolean openErrorLog()
    {
        String userHome = System.getProperty( "user.home" );
        // The log is looked for at user.home/odslog/contacts_ie.log.
        String logPath = userHome + File.separator + "odslog" + File.separator + "contacts_ie.log";
        File errorLogFile = new File( logPath );
        
        // Returns false without opening anything if the file is missing, if the Desktop API or its
        // BROWSE action is unavailable, or if browse throws IOException; it returns true only
        // after browse returns.
        if( !errorLogFile.exists() )
        {
            return false;
        }
        
        if( !Desktop.isDesktopSupported() )
        {
            return false;
        }
        
        Desktop desktop = Desktop.getDesktop();
        
        if( !desktop.isSupported( Desktop.Action.BROWSE ) )
        {
            return false;
        }
        
        try {
            URI uri =  errorLogFile.toURI();
            desktop.browse( uri );  
        } catch (IOException e) {
            return false;
        }
        
        return true;

    }
    
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) 
    {  
        createButton(parent, IDialogConstants.OK_ID,
        LanguageManager.CONTACT_LABEL_OK, false); 
        
        // Id 1000 is not one of the standard ids that JFace's buttonPressed acts on, so pressing
        // this button opens the log and leaves the dialog open.
        Button opnBtn = createButton( parent, 1000,
            LanguageManager.CONTACTS_EXCHANGE_OPENLOGFILE, false ); 
            
        // Both a plain selection and a default selection open the log.
        opnBtn.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                openErrorLog();
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                openErrorLog();
            }
            
        } );   
       
    } 
    
    private void showOneSource(Composite c, String str)
    {
        CLabel lbl = new CLabel(c, SWT.None);
        lbl.setAlignment(SWT.LEFT);
        lbl.setText(str);
        
        GridData gd = new GridData();
        // Each label takes the extra horizontal space in the one-column grid.
        gd.grabExcessHorizontalSpace = true;
        lbl.setLayoutData(gd);
    }
    
    @Override
    protected Point getInitialSize()
    {
        return new Point( 400, 128 );
    }
    
    @Override
    protected Control createButtonBar(Composite parent)
    {
        // Replaces JFace's default button bar with a grid composite centered in the parent.
        Composite composite = new Composite( parent, SWT.NONE );
        GridLayout f = new GridLayout(1, false);
        composite.setLayout( f );
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.CENTER;
        gd.horizontalSpan = 2;
        
        composite.setLayoutData(gd);
        composite.setFont( parent.getFont() );
        
        // createButton adds a column to this bar's GridLayout for each button, so OK and the log
        // button sit side by side in one row.
        createButtonsForButtonBar(composite);
        
        return composite;
    }
}
