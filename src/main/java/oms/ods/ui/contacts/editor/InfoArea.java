/*
 * Shows a header label and an add-item button whose pop-up menu appends a new empty row to one of
 * the editor's areas. This one instance listens to the button and all six menu items, and
 * widgetSelected tells them apart by widget class. A button click opens the menu just below the
 * button. A menu item calls addLine on the matching area, which it gets from the ContactEditor.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class InfoArea extends Composite implements SelectionListener {

    private Label label;
    private Button menuButton;
    private Menu menu;
    private MenuItem phoneItem;
    private MenuItem emailItem;
    private MenuItem imItem;
    private MenuItem addressItem;
    private MenuItem organizationItem;
    private MenuItem urlItem;

    /**
     * Typed as ContactEditor because the area getters are needed, so the constructor's cast throws
     * ClassCastException for any other IEditContainer implementation.
     */
    private ContactEditor container;

    public InfoArea(Composite parent, int style, IEditContainer container) {
        super(parent, style);
        this.container = (ContactEditor) container;
        init();
    }

    private void init() {
        FormLayout layout = new FormLayout();
        setLayout(layout);
        label = new Label(this, SWT.NONE);
        label.setText(LanguageManager.CONTACT_PERSONAL_INFO);
        FormData labelLayoutData = new FormData();
        // The left edge sits at 8% of this area's width and the top is 10 pixels down.
        labelLayoutData.left = new FormAttachment(8, 0);
        labelLayoutData.top = new FormAttachment(0, 10);
        label.setLayoutData(labelLayoutData);
        // "添加新栏目"按钮
        menuButton = new Button(this, SWT.NONE);
        menuButton.setText(LanguageManager.CONTACT_ADD_NEW_ITEM);
        FormData buttonLayoutData = new FormData();
        // The right edge sits 15 pixels in from the right side and the top is 4 pixels down.
        buttonLayoutData.right = new FormAttachment(100, -15);
        buttonLayoutData.top = new FormAttachment(0, 4);
        menuButton.setLayoutData(buttonLayoutData);
        menuButton.addSelectionListener(this);
        // Button Menu
        menu = new Menu(this.getShell(), SWT.POP_UP);
        phoneItem = new MenuItem(menu, SWT.PUSH);
        phoneItem.setText(LanguageManager.CONTACT_ITEM_PHONE);
        emailItem = new MenuItem(menu, SWT.PUSH);
        emailItem.setText(LanguageManager.CONTACT_ITEM_EMAIL);
        // Items appear in creation order: phone, email, address, IM, organization, website. The
        // order of the listener registrations below has no effect on this.
        addressItem = new MenuItem(menu, SWT.PUSH);
        addressItem.setText(LanguageManager.CONTACT_ITEM_ADDRESS);
        imItem = new MenuItem(menu, SWT.PUSH);
        imItem.setText(LanguageManager.CONTACT_ITEM_IM);
        organizationItem = new MenuItem(menu, SWT.PUSH);
        organizationItem.setText(LanguageManager.CONTACT_ITEM_ORGANIZATION);
        urlItem = new MenuItem(menu, SWT.PUSH);
        urlItem.setText(LanguageManager.CONTACT_ITEM_WEBSITE);
        phoneItem.addSelectionListener(this);
        emailItem.addSelectionListener(this);
        imItem.addSelectionListener(this);
        addressItem.addSelectionListener(this);
        organizationItem.addSelectionListener(this);
        urlItem.addSelectionListener(this);
        menuButton.setMenu(menu);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event) {
        // Default selection, such as pressing Enter, is handled exactly like a click.
        widgetSelected(event);
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Buttons open the menu and menu items add rows; selections from any other widget are
        // ignored.
        if (event.widget instanceof Button) {
            showMenu(event);
        } else if (event.widget instanceof MenuItem) {
            MenuItem item = (MenuItem) event.widget;
            if (item.equals(phoneItem)) {
                // Each branch appends exactly one empty row to the chosen area.
                container.getPhoneArea().addLine();
            } else if (item.equals(emailItem)) {
                container.getEmailArea().addLine();
            } else if (item.equals(imItem)) {
                container.getIMArea().addLine();
            } else if (item.equals(addressItem)) {
                container.getAddressArea().addLine();
            } else if (item.equals(organizationItem)) {
                container.getOrganizationArea().addLine();
            } else if (item.equals(urlItem)) {
                container.getWebArea().addLine();
            }
        }
    }

    /**
     * 当点击添加新栏目按钮时，显示按钮菜单
     * @param event 点击事件
     */
    private void showMenu(SelectionEvent event) {
        // The menu is made visible first and then moved to the computed position.
        menu.setVisible(true);
        // 换算坐标，使得菜单显示在“添加新栏目”按钮的下方
        Point point = Display.getCurrent().map(menuButton, null, event.x, event.y);
        Point buttonPoint = menuButton.getLocation();
        int newX = point.x;
        // Example: a mapped point of (500, 300), with the button at y 4 and 25 pixels tall, gives
        // newY = 300 + 4 + 25 - 3 = 326, while newX stays 500.
        int newY = point.y + buttonPoint.y + menuButton.getBounds().height - 3;
        menu.setLocation(newX, newY);
    }
}
