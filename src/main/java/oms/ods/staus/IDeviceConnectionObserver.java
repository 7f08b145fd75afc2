/*
 * Callback that OdsStatus runs on each registered observer every time the device-connected flag is
 * set.
 */
package oms.ods.staus;

public interface IDeviceConnectionObserver
{
    void changed();
}
