package oms.ods.ui.contacts.editor;

/**
 * 区域容器
 */
public interface IEditContainer {

    /**
     * 当联系人编辑器中的某一个Area的大小发生改变时，调用此方法。
     */
    public void areaSizeChanged();
}
