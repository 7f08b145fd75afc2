/*
 * Gives empty bodies for all three TextChangeListener callbacks, so a subclass overrides only the
 * events it cares about.
 */
package oms.ods.ui.contacts.editor;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

public abstract class TextChangeAdapter implements TextChangeListener
{
    @Override
    public void textChanged(TextChangedEvent event)
    {
    }

    @Override
    public void textChanging(TextChangingEvent event)
    {
    }

    @Override
    public void textSet(TextChangedEvent event)
    {
    }
}
