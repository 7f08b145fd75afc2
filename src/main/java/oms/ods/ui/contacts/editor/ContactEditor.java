/*
 * A modal dialog that creates a new contact or edits a stored one, with a fixed-height info strip
 * above a vertically scrolling column of field areas. The static factories set the mode, title and
 * record id before the dialog opens; opening builds the areas and, in edit mode, loads the record
 * and splits its entries among those areas. Pressing OK checks for an empty form, then validates,
 * then rebuilds a fresh struct from the widgets and adds or updates it through ContactsOperator,
 * keeping the dialog open on any failure. Loaded fields that no widget shows are held on the
 * instance and merged back when saving.
 */
package oms.ods.ui.contacts.editor;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements IEditContainer so the field areas can call back into the dialog when their size
 * changes.
 */
public class ContactEditor extends Dialog implements IEditContainer {
    /**
     * Mode values set by the factory methods; handleOk treats any other value, including the field
     * default of 0, as neither mode and returns false.
     */
    private static final int STATE_CREATE = 1;
    private static final int STATE_EDIT = 2;

    private Composite compArea;

    private String  windowTitle;

    /**
     * Set once by createContact or editContact, then read when content is loaded and when OK is
     * pressed.
     */
    private int mState;
    /**
     * Record id given to editContact; used both to load the contact and as the target of the
     * update. Not used in create mode.
     */
    private int mPeopleId;
    /**
     * Record loaded in initContent. It stays null in create mode, when the load returns null or
     * when it throws, and getContent then copies nothing from it.
     */
    private ContactStruct oldContact;
    /**
     * Loaded entries of kind 7, which no area displays; re-added unchanged on save. It is assigned
     * only when the loaded record has at least one entry, otherwise it stays null.
     */
    private List<ContactStruct.ContactMethod> otherList;

    /**
     * Scrolls compArea; its minimum size must be recomputed whenever the areas grow or shrink, or
     * new lines fall outside the scrollable range.
     */
    private ScrolledComposite sc;

    private NameArea         nameArea;
    private PhoneArea        phoneArea;
    private EmailArea        emailArea;
    private IMArea           imArea;
    private AddressArea      addressArea;
    private OrganizationArea orgArea;
    private NotesArea        notesArea;
    private InfoArea         infoArea;
    private WebArea          webArea;

    /**
     * @return the phoneArea
     */
    public PhoneArea getPhoneArea() {
        return phoneArea;
    }

    /**
     * @return the emailArea
     */
    public EmailArea getEmailArea() {
        return emailArea;
    }

    /**
     * @return the imArea
     */
    public IMArea getIMArea() {
        return imArea;
    }

    /**
     * @return the addressArea
     */
    public AddressArea getAddressArea() {
        return addressArea;
    }

    /**
     * @return the orgArea
     */
    public OrganizationArea getOrganizationArea() {
        return orgArea;
    }


    /**
     * @return the webArea
     */
    public WebArea getWebArea() {
        return webArea;
    }

    /**
     * Protected, so callers go through createContact or editContact, which also set the mode and
     * title before open.
     */
    protected ContactEditor(Shell shell) {
        super(shell);
    }

    /**
     * windowTitle must already be set when the shell is configured; the factory methods set it
     * before the dialog is created.
     */
    @Override protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(windowTitle);
        shell.setFullScreen(false);
    }

    /**
     * Fixed starting size of 480 by 430 pixels; content taller than that is reached through the
     * scrolled area.
     */
    @Override protected Point getInitialSize() {
        return new Point(480, 430);
    }

    @Override protected int getShellStyle() {
        return super.getShellStyle();
    }

    @Override protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                LanguageManager.CONTACT_EDITOR_BUTTON_OK, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                LanguageManager.CONTACT_EDITOR_BUTTON_CANCEL, false);
    }

    /**
     * When handleOk fails, returning early skips super.buttonPressed, so the dialog stays open
     * with the user's input intact; Cancel and other ids fall through to the default handling.
     */
    @Override protected void buttonPressed(int id) {
        switch (id) {
        case IDialogConstants.OK_ID:
            if (!handleOk()) {
                return;
            }
            break;
        }
        super.buttonPressed(id);
    }

    /**
     * Form layout: infoArea is pinned to the top edge with a height of 30, and the scrolled
     * composite is attached below it and stretched over the remaining width and height.
     */
    @Override protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        composite.setLayout(new FormLayout());

        infoArea = new InfoArea(composite, SWT.NONE, this);
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 30;
        infoArea.setLayoutData(data);

        sc = new ScrolledComposite(composite,
                    SWT.V_SCROLL|SWT.BORDER);

        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);

        FormData sLayoutData = new FormData();
        sLayoutData.left = new FormAttachment(0, 0);
        sLayoutData.right = new FormAttachment(100, 0);
        sLayoutData.top = new FormAttachment(infoArea, 0);
        sLayoutData.bottom = new FormAttachment(100, 0);
        sc.setLayoutData(sLayoutData);


        // compArea is the scrolled content; its one-column grid with no vertical spacing stacks
        // the areas in the order they are constructed.
        compArea = new Composite(sc, SWT.NONE);
        sc.setContent(compArea);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 0;
        compArea.setLayout(layout);

        // The areas must exist before initContent fills them, and the minimum size is computed
        // only afterwards so that loaded lines are included in the scroll range.
        initializeComponents();
        initContent();

        sc.setMinSize(compArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        return compArea;
    }

    /**
     * Construction order sets the top-to-bottom order in the grid. Only the areas that are passed
     * this dialog can call areaSizeChanged; the name and notes areas are not given it.
     */
    private void initializeComponents() {
        nameArea = new NameArea(compArea, SWT.NONE);
        phoneArea = new PhoneArea(this, compArea, SWT.NONE);
        emailArea = new EmailArea(this, compArea, SWT.NONE);
        addressArea = new AddressArea(this, compArea, SWT.NONE);
        imArea = new IMArea(this, compArea, SWT.NONE);
        webArea = new WebArea(this,compArea, SWT.NONE);
        orgArea = new OrganizationArea(this, compArea, SWT.NONE);
        notesArea = new NotesArea(compArea, SWT.NONE);
    }

    /**
     * Dispatches on mode; an unknown mode returns false, which keeps the dialog open.
     */
    private boolean handleOk() {
        boolean returnValue = false;

        switch (mState) {
        case STATE_CREATE://create the given contact
            returnValue = commitCreateContact();
            break;
        case STATE_EDIT:
            returnValue = commitEditContact();
            break;
        }

        return returnValue;
    }

    /**
     * Checks run in order: an entirely empty form warns and stops, then field validation, then the
     * insert. A SQLException is printed and yields false, so the dialog stays open and the user
     * can press OK again.
     */
    private boolean commitCreateContact() {
        if (isNullContact()) {
            warning(LanguageManager.CONTACT, LanguageManager.CONTACT_NULL_CONTENT);
            return false;
        }

        if (!checkFields()) {
            return false;
        }

        try {
            ContactsOperator.instance().add(getContent());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same checks as create, but the rebuilt struct replaces the record at mPeopleId instead of
     * being added as a new one.
     */
    private boolean commitEditContact() {
        if (isNullContact()) {
            warning(LanguageManager.CONTACT, LanguageManager.CONTACT_NULL_CONTENT);
            return false;
        }

        if (!checkFields()) {
            return false;
        }

        try {
            ContactStruct content = getContent();
            ContactsOperator.instance().update(mPeopleId, content);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Areas are checked in this order and the first failure shows its own warning and stops, so at
     * most one message appears per press. Organization, web and notes content is not validated
     * here.
     */
    private boolean checkFields() {
        if (! addressArea.checkContent()) {
            warning(LanguageManager.CONTACT_EDITOR_ADDRESS,
                    LanguageManager.CONTACT_EDITOR_ADDRESS_POSTAL_INVALID);
            return false;
        }

        if (! nameArea.checkContent()) {
            warning(LanguageManager.CONTACT_EDITOR_NAME,
                    LanguageManager.CONTACT_EDITOR_NAME_EMPTY);
            return false;
        }

        if (! phoneArea.checkContent()) {
            warning(LanguageManager.CONTACT_EDITOR_PHONE,
                    LanguageManager.CONTACT_EDITOR_PHONE_INVALID);
            return false;
        }

        if (! emailArea.checkContent()) {
            warning(LanguageManager.CONTACT_EDITOR_EMAIL,
                    LanguageManager.CONTACT_EDITOR_EMAIL_INVALID);
            return false;
        }

        if (! imArea.checkContent()) {
            warning(LanguageManager.CONTACT_EDITOR_IM,
                    LanguageManager.CONTACT_EDITOR_IM_INVALID);
            return false;
        }

        return true;
    }

    /**
     * Builds a new struct from the widgets. Lines whose text is null or empty are skipped, so
     * blank rows are never stored. On edit, what has no widget is taken from the loaded record.
     */
    private ContactStruct getContent() {
        // The struct is always new, so anything not set below is absent from what gets saved.
        ContactStruct contact = new ContactStruct();

        contact.setPhotoBytes(nameArea.getPhotoArea().getContactImage());
        contact.setPhotoType(nameArea.getPhotoArea().getImageType());

        //name
        contact.name = nameArea.getTextName();
        contact.firstName = nameArea.getFirstName();
        contact.lastName = nameArea.getLastName();

        // These fields have no widgets in this editor. They are copied from the loaded record
        // so the saved struct keeps them instead of leaving them unset.
        if (mState == STATE_EDIT && oldContact != null) {
            contact.nickName = oldContact.nickName;
            contact.setRingtoneFile(oldContact.getRingtoneFile());
            contact.setBlocked(oldContact.isBlocked());
            // otherList is null when the loaded record had no entries of any kind.
            if (otherList != null) {
                for (ContactStruct.ContactMethod other : otherList) {
                    contact.addContactmethod(other);
                }
            }

            //we must save these value
            contact.middleName = oldContact.middleName;
            contact.namePrefix = oldContact.namePrefix;
            contact.nameSuffix = oldContact.nameSuffix;

            contact.namePhoneticFirst = oldContact.namePhoneticFirst;
            contact.namePhoneticMiddle = oldContact.namePhoneticMiddle;
            contact.namePhoneticLast = oldContact.namePhoneticLast;
        }

        String strNotes = notesArea.getTextNotes();
        if (! StringUtil.isNullOrEmpty(strNotes)) {
            contact.setNotes(strNotes);
        }

        String strBirthday = nameArea.getBirthday();
        // The birthday widget's placeholder text counts as no birthday, so it is never saved as a
        // date.
        if (! StringUtil.isNullOrEmpty(strBirthday)
                && ! BirthdayArea.BIRTHDAY_TIP.equals(strBirthday)) {
            contact.setBirthday(strBirthday);
        }

        List<PhoneLine> phoneList = phoneArea.getPhoneList();
        for (PhoneLine phoneLine : phoneList) {
            String strPhone = phoneLine.getPhoneNumber();
            if (! StringUtil.isNullOrEmpty(strPhone)) {
                // Types other than 0, 18 and 21 pass an empty label rather than null; for example
                // a line of type 5 is added with label "".
                int index = phoneLine.getPhoneType();
                String customLabel = "";
                // custom, assistant and home mobile types carry a label
                if (index == 0) {
                    customLabel = ContactFieldConstants.PhoneType.CUSTOM_PHONE;
                } else if (index == 18) {
                    customLabel = ContactFieldConstants.PhoneType.ASSISTANT;
                } else if (index == 21) {
                    customLabel = ContactFieldConstants.PhoneType.HOME_MOBILE;
                }
                contact.addPhone(strPhone, index, customLabel, phoneLine.isPre());
            }
        }

        List<EmailLine> emailList = emailArea.getEmailList();
        for (EmailLine emailLine : emailList) {
            String strEmail = emailLine.getContent();
            if (! StringUtil.isNullOrEmpty(strEmail)) {
                // Kind 1 entry carrying the line's type and a null label, with the text stored
                // exactly as entered.
                contact.addContactmethod(
                        1,
                        strEmail,
                        emailLine.getEmailType(),
                        null);
            }
        }

        List<IMLine> imList = imArea.getIMList();
        for (IMLine imLine : imList) {
            String strIM = imLine.getContent();
            if (!StringUtil.isNullOrEmpty(strIM)) {
                ContactStruct.ContactMethod oneMethod = new ContactStruct.ContactMethod();
                oneMethod.setData(imLine.getContent());
                // The IM choice goes into aux data in encoded form, not into the type field as
                // email and web types do.
                oneMethod.setAuxData(Contacts.ContactMethods.encodePredefinedImProtocol(imLine.getIMType()));
                oneMethod.setKind(3);
                oneMethod.setLabel(null);
                contact.addContactmethod(oneMethod);
            }
        }

        List<AddressLine> addressList = addressArea.getAddressList();
        for (AddressLine addressLine : addressList) {
            String strAddress = addressLine.getContent();
            if (! StringUtil.isNullOrEmpty(strAddress)) {
                contact.addContactmethod(
                        2,
                        strAddress,
                        addressLine.getAddressType(),
                        null);
            }
        }

        List<WebLine> webList = webArea.getWebList();
        for (WebLine webLine : webList) {
            String strWeb = webLine.getContent();
            if (! StringUtil.isNullOrEmpty(strWeb)) {
                ContactStruct.ContactMethod oneMethod = new ContactStruct.ContactMethod();
                oneMethod.setData(webLine.getContent());
                oneMethod.setType(webLine.getWebType());
                // Kind 6 entry with the web type held in the type field.
                oneMethod.setKind(6);
                oneMethod.setLabel(null);
                contact.addContactmethod(oneMethod);
            }
        }

        //organization
        // The lines were filled in order from the loaded entries of types 0-2; a line whose type
        // is unchanged keeps its entry's label, which has no widget.
        List<ContactStruct.OrganizationData> oldOrgs = new LinkedList<ContactStruct.OrganizationData>();
        if (mState == STATE_EDIT && oldContact != null && oldContact.getOrganizationList() != null) {
            for (ContactStruct.OrganizationData org : oldContact.getOrganizationList()) {
                if (org.getType() >= 0 && org.getType() <= 2) {
                    oldOrgs.add(org);
                }
            }
        }
        List<OrganizationLine> organizationList = orgArea.getOrganizationList();
        for (int i = 0; i < organizationList.size(); i++) {
            OrganizationLine organizationLine = organizationList.get(i);
            // A line is kept if either company or job title is non-empty; the other may then be
            // empty.
            if (!StringUtil.isNullOrEmpty(organizationLine.getCompany())
                    || !StringUtil.isNullOrEmpty(organizationLine.getJobTitle())) {
                int type = organizationLine.getOrganizationType();
                contact.addOrganizationList(
                        type,
                        i < oldOrgs.size() && oldOrgs.get(i).getType() == type ? oldOrgs.get(i).getLabel() : null,
                        organizationLine.getCompany(),
                        organizationLine.getJobTitle());
            }
        }

        return contact;
    }

    /**
     * Only edit mode loads anything, so a create dialog starts with blank areas. A null load
     * result or a SQLException also leaves the areas blank, and the exception is only printed.
     */
    private void initContent() {
        if (mState == STATE_EDIT) {
            try {
                oldContact = ContactsOperator.instance().load(mPeopleId);
                if (null != oldContact) {

                    if (oldContact.getPhotoBytes() != null) {
                        nameArea.getPhotoArea().setContactImage(
                                oldContact.getPhotoBytes(), oldContact.getPhotoType());
                    }

                    nameArea.setTextName(oldContact.getName());
                    nameArea.setFirstName(oldContact.firstName);
                    nameArea.setLastName(oldContact.lastName);

                    String oldNotes = oldContact.getNotes();
                    // Notes and birthday are set only when non-blank after trimming, so
                    // whitespace-only values leave the widgets at their defaults.
                    if (oldNotes != null && oldNotes.trim().length() != 0) {
                        notesArea.setTextNotes(oldNotes);
                    }

                    String oldBirthday = oldContact.getBirthdayString();
                    if (null != oldBirthday && oldBirthday.trim().length() != 0) {
                        nameArea.setBirthday(oldBirthday);
                    }

                    //Phone
                    List phoneList = oldContact.getPhoneList();
                    // Phone and organization lists are handed to their areas as loaded, without a
                    // null check here.
                    phoneArea.addPhoneDataList(phoneList);

                    //Organization
                    List organizationList = oldContact.getOrganizationList();
                    orgArea.addOrganizationDataList(organizationList);

                    //contactmethod
                    List contactmethodList = oldContact.getContactmethodList();
                    // Each entry is routed by kind into one list per area; kinds not listed in the
                    // switch are dropped, so they are neither shown nor carried into the saved
                    // struct.
                    if (null != contactmethodList && contactmethodList.size() > 0) {
                        List emailList = new LinkedList();
                        List imList = new LinkedList();
                        List addressList = new LinkedList();
                        otherList = new LinkedList<ContactStruct.ContactMethod>();
                        List websiteList = new LinkedList();
                        for (Iterator iter = contactmethodList.iterator(); iter
                                .hasNext();) {
                            ContactStruct.ContactMethod oneContactMethod = (ContactStruct.ContactMethod) iter
                                    .next();
                            // kinds: 1 email, 2 postal, 3 IM, 6 web, 7 other
                            switch (oneContactMethod.getKind()) {
                            case 1:
                                emailList.add(oneContactMethod);
                                break;
                            case 3:
                                imList.add(oneContactMethod);
                                break;
                            case 2:
                                addressList.add(oneContactMethod);
                                break;
                            case 6:
                                websiteList.add(oneContactMethod);
                                break;
                            case 7:
                                otherList.add(oneContactMethod);
                            default:
                                break;
                            }
                        }

                        // The email, IM, address and web areas are filled only when the record has
                        // at least one entry.
                        emailArea.addEmailDataList(emailList);
                        imArea.addIMDataList(imList);
                        addressArea.addAddressDataList(addressList);
                        webArea.addWebDataList(websiteList);
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Modal warning with a single localized OK button as the default; open blocks until it is
     * dismissed, after which the calling check returns false.
     */
    private void warning(String title, String content) {
        MessageDialog dialog = new MessageDialog(
                this.compArea.getShell(), title,
                null, content,
                MessageDialog.WARNING,
                new String[] { LanguageManager.CONTACT_EDITOR_OK }, 0);
        dialog.open();
    }

    /**
     * Returns a dialog in create mode; the caller still has to open it.
     */
    public static ContactEditor createContact(Shell shell) {
        ContactEditor editor = new ContactEditor(shell);
        editor.mState = STATE_CREATE;
        editor.windowTitle = LanguageManager.CONTACT_EDITOR_NEW_CONTACT;

        return editor;
    }

    /**
     * Returns an edit dialog for the record with the given id; the record is not read until the
     * dialog area is built on open.
     */
    public static ContactEditor editContact(Shell shell, int id) {
        ContactEditor editor = new ContactEditor(shell);
        editor.mState = STATE_EDIT;
        editor.windowTitle = LanguageManager.CONTACT_EDITOR_EDIT_CONTACT;
        editor.mPeopleId = id;

        return editor;
    }

    /**
     * Called by areas after they add or remove lines; recomputes the content size so the scroll
     * range covers every line.
     */
    @Override
    public void areaSizeChanged() {
        sc.setMinSize(compArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * True only when every area reports empty; one non-empty area makes it false.
     */
    private boolean isNullContact() {
        if (nameArea.isNullName()
                && phoneArea.isNullPhone()
                && emailArea.isNullEmail()
                && imArea.isNullIM()
                && addressArea.isNullAddress()
                && orgArea.isNullOrg()
                && notesArea.isNullNote()
                && webArea.isNullWeb()) {
            return true;
        }
        return false;
    }
}
