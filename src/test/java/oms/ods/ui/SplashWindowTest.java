package oms.ods.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The start runs its task in the splash window as Main does: off the UI thread, UI work posted
 * back, and open returns once the task has closed the parent, or when the task fails.
 */
public class SplashWindowTest {

	@Test
	public void runsTaskOffUiThreadAndReturnsWhenItClosesTheParent() {
		final Display display = Display.getDefault();
		final SplashWindow sw = new SplashWindow(new Shell(display), 0);
		final boolean[] onUiThread = new boolean[1];
		sw.open(new Runnable() {
			public void run() {
				onUiThread[0] = Display.getCurrent() != null;
				sw.getParent().getDisplay().asyncExec(new Runnable() {
					public void run() {
						sw.setProgress(100);
						sw.getParent().close();
					}
				});
			}
		});
		assertFalse(onUiThread[0]);
		assertTrue(sw.getParent().isDisposed());
	}

	@Test
	public void failingTaskClosesTheSplash() {
		final Shell parent = new Shell(Display.getDefault());
		final boolean[] timedOut = new boolean[1];
		// a hang would keep open dispatching: end it after ten seconds and fail
		parent.getDisplay().timerExec(10000, new Runnable() {
			public void run() {
				timedOut[0] = !parent.isDisposed();
				if (!parent.isDisposed())
					parent.dispose();
			}
		});
		new SplashWindow(parent, 0).open(new Runnable() {
			public void run() {
				throw new IllegalArgumentException("no adb");
			}
		});
		assertFalse(timedOut[0]);
		assertTrue(parent.isDisposed());
	}
}
