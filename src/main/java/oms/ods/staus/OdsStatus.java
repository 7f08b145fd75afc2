/*
 * Holds process-wide static status: whether a device is connected and whether Outlook is
 * installed. setDeviceConnected stores the flag and then calls changed() on every registered
 * observer, even when the value did not change, so observers should read isDeviceConnected()
 * inside the callback. checkOutlook runs a Windows reg query for Outlook's App Paths entry, reads
 * its output to the end and treats exit code 0 as installed. The observer list and both flags are
 * plain statics with no synchronization.
 */
package oms.ods.staus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OdsStatus
{
    private final static String OUTLOOK_CHECK = "reg query \"HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE\" /v \"Path\"";

    private static List<IDeviceConnectionObserver> mDeviceConnectionObservers = new ArrayList<IDeviceConnectionObserver>();

    private static boolean sDeviceConneted;

    public static boolean isDeviceConnected()
    {
        return sDeviceConneted;
    }

    public static void registerObserver(IDeviceConnectionObserver observer)
    {
        // A duplicate registration is ignored, so an observer gets at most one changed() per
        // setDeviceConnected call.
        if (!mDeviceConnectionObservers.contains(observer))
        {
            mDeviceConnectionObservers.add(observer);
        }
    }

    public static void unregisterObserver(IDeviceConnectionObserver observer)
    {
        mDeviceConnectionObservers.remove(observer);
    }

    public static void setDeviceConnected(boolean connected)
    {
        sDeviceConneted = connected;
        // The flag is stored before notifying, so each observer already sees the new value when
        // changed() runs.
        for (IDeviceConnectionObserver observer : mDeviceConnectionObservers)
        {
            observer.changed();
        }
    }

    private static boolean sOutlookInstalled;

    public static boolean isOutlookInstalled()
    {
        return sOutlookInstalled;
    }

    public static void setOutlookInstalled(boolean installed)
    {
        sOutlookInstalled = installed;
    }

    public static void checkOutlook()
    {
        boolean outlookInstalled = false;
        try
        {
            Process process = Runtime.getRuntime().exec(OUTLOOK_CHECK);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The output is read to the end and discarded before waitFor, so a full output pipe
            // cannot stall the child; only the exit status decides the result.
            while (reader.readLine() != null)
            {
            }
            reader.close();
            if (process.waitFor() == 0)
            {
                outlookInstalled = true;
            }
        }
        catch (IOException | InterruptedException e)
        {
            e.printStackTrace();
        }
        // An IOException or interrupt leaves the local value false, so any failure to run the
        // query records Outlook as not installed.
        sOutlookInstalled = outlookInstalled;
    }
}
