/*
 * Clips a control's native window to the shape of the theme's ShapeImage. After each resize the
 * image is scaled to the new size. Its opaque pixels are gathered into an SWT Region one pixel at
 * a time, and a copy of that region becomes the window region. The static circle helper builds a
 * polygon point array from integer square roots.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Control;

public class ShapeUtil extends BaseUtil {
    
	private Control mControl;
	private Theme mTheme;
	
    public static void apply(Control c, Theme theme){
    	new ShapeUtil(c, theme);
    }
    
    public ShapeUtil(Control c, Theme theme) {
		super((int) c.handle);
		mTheme = theme;
		mControl = c;
		
	}

	private void setImageRgn(int width, int height) {
    	Region rgn = getImageRegion(width, height); 
    	
    	// SetWindowRgn takes ownership of the region handle it receives, so a separate copy is
    	// made here, while the SWT Region is disposed just below.
    	int hRgn = OS.CreateRectRgn(0, 0, 0, 0);
    	OS.CombineRgn(hRgn, rgn.handle, 0, OS.RGN_COPY);
    	// The true argument makes Windows redraw the window after the region changes.
    	OS.SetWindowRgn(mControl.handle, hRgn, true);

    	rgn.dispose();
    }
    
    /**
     * Runs after the previous procedure handled WM_SIZE; a zero width or height, as when
     * minimized, leaves the current region in place.
     */
    protected boolean onSized(int hwnd, int width, int height, int TypeOfResize){
		if (width > 0 && height > 0) {
			setImageRgn(width, height);
		}
		return false;
	}
    
    /**
     * Returns 4r+2 points as 8r+4 ints: the lower half left to right, then the mirrored upper half
     * right to left. For r=1 at the origin this gives (-1,0),(0,1),(1,0),(1,0),(0,-1),(-1,0), with
     * y truncated by the cast.
     */
    static int[] circle(int r, int offsetX, int offsetY) {
	    int[] polygon = new int[8 * r + 4];
	    //x^2 + y^2 = r^2
	    for (int i = 0; i < 2 * r + 1; i++) {
	        int x = i - r;
	        int y = (int) Math.sqrt(r * r - x * x);
	        polygon[2 * i] = offsetX + x;
	        polygon[2 * i + 1] = offsetY + y;
	        polygon[8 * r - 2 * i + 2] = offsetX + x;
	        polygon[8 * r - 2 * i + 3] = offsetY - y;
	    }
	    return polygon;
	}

	private Region getImageRegion(int width, int height) {
		// The theme image is scaled to the window size so that one region pixel maps to one window
		// pixel.
		Image mImage = new Image(null, mTheme.getShellImage(Theme.ShellImage.ShapeImage).getImageData()
				.scaledTo(width, height));
	    ImageData imageData = mImage.getImageData();
	    Region region = new Region();        
	    if (imageData.alphaData != null) {
	        Rectangle pixel = new Rectangle(0, 0, 1, 1);
	        for (int y = 0; y < imageData.height; y++) {
	            for (int x = 0; x < imageData.width; x++) {
	                // Only fully opaque pixels are kept; a pixel with any transparency is cut out
	                // of the window.
	                if (imageData.getAlpha(x, y) == 255) {
	                    pixel.x = imageData.x + x;
	                    pixel.y = imageData.y + y;
	                    region.add(pixel);
	                }
	            }
	        }
	    } else {
	        // Without alpha data, pixels whose transparency-mask value is nonzero are added to the
	        // region.
	        ImageData mask = imageData.getTransparencyMask();
	        Rectangle pixel = new Rectangle(0, 0, 1, 1);
	        for (int y = 0; y < mask.height; y++) {
	            for (int x = 0; x < mask.width; x++) {
	                if (mask.getPixel(x, y) != 0) {
	                    pixel.x = imageData.x + x;
	                    pixel.y = imageData.y + y;
	                    region.add(pixel);
	                }
	            }
	        }
	    }
	    // The scaled Image is only needed for its data; the caller disposes the returned Region.
	    mImage.dispose();
	    return region;
	}
}
