/*
 * Holds a vertical stack of address rows for the contact editor and keeps them in a list in
 * display order. The list starts with one row. addAddressDataList loads contact address records
 * into that row and into rows appended by addLine. Each row calls back into remove when the user
 * deletes it. Whenever a row is added or removed, the editing container is told through
 * areaSizeChanged before the parent composite is laid out again. checkContent and isNullAddress
 * combine the answers of all undisposed rows into one result.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class AddressArea extends Composite implements IEditArea
{
    /**
     * Rows in creation order; remove drops a row from here after disposing it, so the list can
     * shrink to empty.
     */
    private List<AddressLine> addressLineList;

    /**
     * Receives areaSizeChanged calls; this is a different object from the SWT parent, which is the
     * composite passed as emailContainer.
     */
    private IEditContainer mContainer;

    public IEditContainer getContainer()
    {
        return mContainer;
    }

    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public AddressArea(IEditContainer parent, Composite emailContainer, int style)
    {
        // The SWT parent is emailContainer, while parent only receives size notifications; the
        // vertical RowLayout stacks each row under the one before.
        super(emailContainer, style);
        mContainer = parent;
        setLayout(new RowLayout(SWT.VERTICAL));

        initialize();
    }

    private void initialize()
    {
        // One row is always created up front, so a new area shows an empty row and
        // addAddressDataList has a row at index 0 to fill.
        addressLineList = new LinkedList<AddressLine>();

        AddressLine firstAddressLine = new AddressLine(this, this, 0);
        addressLineList.add(firstAddressLine);
    }

    public AddressLine addLine()
    {
        AddressLine newAddrssLine = new AddressLine(this, this, 0);
        addressLineList.add(newAddrssLine);
        // The container is told first so it can resize this area, then the parent re-lays out so
        // the new row gets space.
        mContainer.areaSizeChanged();
        this.getParent().layout();

        return newAddrssLine;
    }

    public List<AddressLine> getAddressList()
    {
        return addressLineList;
    }

    /**
     * Loads address records into rows. The first record whose type is 0 to 3 fills the existing
     * first row, and each later record of those types gets a new row from addLine. For types [1,
     * 5, 0], the first row gets type 1, the type 5 record is skipped, and a second row gets type
     * 0. A null or empty list leaves the rows as they are.
     */
    public void addAddressDataList(List<ContactStruct.ContactMethod> addressDataList)
    {
        boolean existFirst = true;

        // Read before the null check, so the row list must not be empty here; if every row has
        // been removed, get(0) throws IndexOutOfBoundsException.
        AddressLine firstAddressLine = addressLineList.get(0);
        if (addressDataList != null && addressDataList.size() > 0)
        {
            for (ContactStruct.ContactMethod addrData : addressDataList)
            {
                switch (addrData.getType())
                {
                case 0:
                    // existFirst turns false after the first matched record, so the first row is
                    // written at most once per call; the other three cases repeat this with their
                    // own type code.
                    if (existFirst)
                    {
                        existFirst = false;
                        firstAddressLine.setAddressType(0);
                        firstAddressLine.setContent(addrData.getData());
                    }
                    else
                    {
                        AddressLine newAddressLine = this.addLine();
                        newAddressLine.setAddressType(0);
                        newAddressLine.setContent(addrData.getData());
                    }
                    break;
                case 1:
                    if (existFirst)
                    {
                        existFirst = false;
                        firstAddressLine.setAddressType(1);
                        firstAddressLine.setContent(addrData.getData());
                    }
                    else
                    {
                        AddressLine newAddressLine = this.addLine();
                        newAddressLine.setAddressType(1);
                        newAddressLine.setContent(addrData.getData());
                    }
                    break;
                case 2:
                    if (existFirst)
                    {
                        existFirst = false;
                        firstAddressLine.setAddressType(2);
                        firstAddressLine.setContent(addrData.getData());
                    }
                    else
                    {
                        AddressLine newAddressLine = this.addLine();
                        newAddressLine.setAddressType(2);
                        newAddressLine.setContent(addrData.getData());
                    }
                    break;
                case 3:
                    if (existFirst)
                    {
                        existFirst = false;
                        firstAddressLine.setAddressType(3);
                        firstAddressLine.setContent(addrData.getData());
                    }
                    else
                    {
                        AddressLine newAddressLine = this.addLine();
                        newAddressLine.setAddressType(3);
                        newAddressLine.setContent(addrData.getData());
                    }
                    break;
                // Records of any other type create no row and do not use up the first row.
                default:
                    break;
                }
            }
        }
    }

    /**
     * Returns false as soon as an undisposed row fails its own check, and true for an empty list.
     */
    public boolean checkContent()
    {
        for (AddressLine eachAddressLine : addressLineList)
        {
            if (!eachAddressLine.isDisposed() && !eachAddressLine.checkContent())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void remove(Composite addrLine)
    {
        // The row is disposed before it leaves the list, and the container and parent layout are
        // refreshed afterwards so the gap closes.
        addrLine.dispose();
        addressLineList.remove(addrLine);
        mContainer.areaSizeChanged();
        this.getParent().layout();
    }

    /**
     * True only when every undisposed row reports an empty address, which includes the case of no
     * rows at all.
     */
    public boolean isNullAddress()
    {
        for (AddressLine eachAddressLine : addressLineList)
        {
            if (!eachAddressLine.isDisposed() && !eachAddressLine.isNullAddress())
            {
                return false;
            }
        }
        return true;
    }
}
