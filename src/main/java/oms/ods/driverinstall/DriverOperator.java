/*
 * Loads PhoneDriver.dll, trying ../drivers before drivers under the current path, and exposes its
 * native device query, window registration and program execution.
 */
package oms.ods.driverinstall;

import java.io.File;

import oms.ods.OdsUtil;

public class DriverOperator {
	static
	{
		String dllName = OdsUtil.getCurPath() + "../drivers/PhoneDriver.dll";
		if (!new File(dllName).exists())
			dllName = OdsUtil.getCurPath() + "drivers/PhoneDriver.dll";
		System.load(dllName);
	}	
	public native static String[] GetDeviceInfo();
	public native static boolean RegisterDevice(int hwnd);
	public native static int ExeFile(String FileName);
}
