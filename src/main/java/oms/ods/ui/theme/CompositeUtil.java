/*
 * Gives a Composite a theme background image scaled to its size and rescales it on every WM_SIZE
 * seen by the hook. This class owns the image: each rescale disposes the previous one, and a
 * dispose listener frees the last.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class CompositeUtil extends BaseUtil {
	private Image mBKImage; 
	private Composite mComposite;
	private Theme mTheme;
	
	public static void apply(Composite c, Theme theme){
		new CompositeUtil(c, theme);
	}
	
	public CompositeUtil(Composite c, Theme theme) {
		super((int) c.handle);
		mComposite = c;
		mTheme = theme;
		
		mComposite.setBackgroundMode(1073741824);
		mComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (null != mBKImage){
					mBKImage.dispose();
					mBKImage = null;
				}
			}
		});
		// The size can still be zero at construction; resetBackground then does nothing, and the
		// first WM_SIZE sets the image.
		resetBackground(mComposite.getSize().x, mComposite.getSize().y);
	}
	

	private void resetBackground(int width, int height){
		if (0 < width && 0 < height){
			if (null != mBKImage){
				mBKImage.dispose();
				mBKImage = null;
			}
			// Scales the theme image's pixel data to exactly width by height, so the background
			// stretches with the control.
			mBKImage = new Image(mComposite.getDisplay(), 
					mTheme.getShellImage(Theme.ShellImage.CompositeImage).getImageData().scaledTo(width, height));
			mComposite.setBackgroundImage(mBKImage);
		}
	}
	
	/**
	 * Returns false so the previous window procedure still processes WM_SIZE.
	 */
	protected boolean onSize(int hwnd, int width, int height, int TypeOfResize){
		resetBackground(width, height);
		return false;
	}	
}
