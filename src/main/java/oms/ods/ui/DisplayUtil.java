/*
 * Window placement helpers for SWT shells.
 */
package oms.ods.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class DisplayUtil {
    /**
     * Centers on the primary monitor's client area, or the display's when there is none, adding
     * the area origin for monitors that do not start at 0,0.
     */
    public static void setShellLocation(Shell shell){
        Monitor monitor = Display.getCurrent().getPrimaryMonitor();
        Point size = shell.getSize();
        Rectangle r = null;
        if(monitor!= null){
            r = monitor.getClientArea();
        }else{
            r =  Display.getCurrent().getClientArea(); 
        }
        Point p = getCenterPoint(r.width, size.x,  r.height, size.y);
        shell.setLocation(r.x + p.x, r.y + p.y);
       
    }
    
    /**
     * x is the parent's x plus the button's x; y is half the display height, putting the dialog's
     * top edge mid-screen.
     */
    public static void setDialogLocation(Shell subShell, Shell parentShell, Button button){
        Point p = parentShell.getLocation();
        Point buttonPoint = button.getLocation();
        int x = p.x + buttonPoint.x;
        int y = Display.getCurrent().getClientArea().height/2;
        subShell.setLocation(x, y);
    }
    
    /**
     * Example: width 1920 and shell 400 give x = 760.
     */
    public static Point getCenterPoint(int screenWidth, int shellWidth, int screenHeight, int shellHeight){
        int x = (screenWidth-shellWidth)/2;
        int y = (screenHeight-shellHeight)/2;
        return new Point(x,y);
    }
}
