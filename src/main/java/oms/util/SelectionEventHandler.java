/*
 * Forwards an SWT widget selection to a method of the target that is found once by reflection; a
 * missing method or a failing call is only logged.
 */
package oms.util;

import java.lang.reflect.Method;

import oms.ods.OdsLog;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Calls the public method named methodName(SelectionEvent) of target when the widget is selected.
 */
public class SelectionEventHandler implements SelectionListener {

	private static final String TAG = "SelectionEventHandler";

	private Object mTarget;
	private Method mMethod;

	public SelectionEventHandler(Object target, String methodName) {
		mTarget = target;
		try {
			// getMethod finds only public methods, inherited ones included.
			mMethod = target.getClass().getMethod(methodName, SelectionEvent.class);
		} catch (NoSuchMethodException e) {
			OdsLog.e(TAG, "no method " + methodName + "(SelectionEvent) in " + target.getClass().getName());
		}
	}

	public void widgetSelected(SelectionEvent e) {
		if (mMethod == null) {
			return;
		}
		try {
			mMethod.invoke(mTarget, e);
		} catch (Exception ex) {
			// invoke wraps whatever the method throws in an InvocationTargetException, so its
			// cause is logged instead.
			Throwable t = ex.getCause() != null ? ex.getCause() : ex;
			OdsLog.e(TAG, mMethod.getName() + " failed: " + t);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
