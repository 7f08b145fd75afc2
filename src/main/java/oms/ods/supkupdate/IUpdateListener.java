/*
 * Callbacks that checkUpdate's worker thread calls when an update check starts and when it ends.
 */
package oms.ods.supkupdate;

public interface IUpdateListener
{
    void onStart();

    void onFinish();
}
