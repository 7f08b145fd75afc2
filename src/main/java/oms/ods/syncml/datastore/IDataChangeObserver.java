/*
 * Callback with one no-argument method that signals a data change.
 */
package oms.ods.syncml.datastore;

/**
 * PIM数据通知接口，如果数据有所变换，就调用这里的函数
 *
 */
public interface IDataChangeObserver {
  void changed();
}
