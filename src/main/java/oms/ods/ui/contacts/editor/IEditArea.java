package oms.ods.ui.contacts.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * 区域
 */
public interface IEditArea {

    /**
     * 删除某个特定的Composite
     * @param composite
     */
    public void remove(Composite composite);
}
