/*
 * Stores, loads, updates and deletes contacts through ContactsTables.Peoples on one shared JDBC
 * connection. After each successful change it hands a registered ChangeListener a ContactData
 * summary made of the id, name, first phone and first email. Before add and update, buildName
 * fills an empty display name from the name parts, in the order GlobalSettings gives. getSameObjId
 * looks for a stored contact that is not yet mapped for a device sync source and confirms a match
 * with isSameContact. isSameContact sorts both contacts' lists and then compares names, birthday,
 * ringtone, phones, contact methods, organizations and photo. The single instance is created
 * lazily on DatabaseOperator's connection.
 */
package oms.ods.syncml.datastore.contacts;

import android.text.TextUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.ContactStruct.OrganizationData;
import oms.android.vdata.card.ContactStruct.PhoneData;
import oms.ods.GlobalSettings;
import oms.ods.pub.WordsUtil;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.ContactsTables;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.ui.ContactData;
import oms.util.StringUtil;

public class ContactsOperator implements IPimOperator {
    private Connection mConn;
    private ChangeListener listener;
    /**
     * When true, getSameObjId drops the last-name and first-name filter and treats every unmapped
     * contact as a candidate; ContactsPimSync sets it from device info.
     */
    private boolean oneNameField;

    /**
     * Number of ids that delete(int[]) hands to ContactsTables.Peoples.delete per call; the buffer
     * below is static, so every call and instance uses the same array.
     */
    private static final int batchSize = 50;
    private static final int[] batchBuffer = new int[batchSize];

    public void setOneNameField(boolean one) {
        oneNameField = one;
    }

    private ContactsOperator(Connection con) {
        mConn = con;
    }

    public void regesterChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void unRegesterChangeListener() {
        this.listener = null;
    }

    private static ContactsOperator mInstance;

    /**
     * Creates the instance on the first call, bound to the connection DatabaseOperator returns at
     * that moment; later calls return that same object and connection.
     */
    public static ContactsOperator instance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new ContactsOperator(DatabaseOperator.instance()
                    .getConn());
            return mInstance;
        }
    }

    @Override
    public int add(Object xmlObj) throws SQLException {
        ContactStruct r = (ContactStruct) xmlObj;

        buildName(r);

        // Peoples.add returns the new row id, and only an id above zero counts as success and
        // reaches the listener.
        int id = ContactsTables.Peoples.add(r, mConn);

        if (id > 0) {
            if (listener != null) {
                ContactData dt = new ContactData(id, r.getName());

                List<PhoneData> phones = r.getPhoneList();
                if (phones != null) {
                    // Only the first phone in the list goes into the listener summary.
                    dt.phone = phones.get(0).getData();
                }
                List<ContactMethod> cms = r.getContactmethodList();

                if (cms != null) {
                    // The first contact method of email kind supplies the summary email, and the
                    // loop stops there.
                    for (ContactMethod m : cms) {
                        if (m.getKind() == android.provider.Contacts.KIND_EMAIL) {
                            dt.email = m.getData();
                            break;
                        }
                    }
                }
                listener.addOperation(id, dt);
            }
        }
        return id;
    }

    /**
     * Leaves a non-empty name as it is. Otherwise the name order decides: 0 joins first, middle
     * and last name, 1 joins last, middle and first name, and the suffix follows in both cases.
     * Any other order value leaves the name empty.
     */
    public static void buildName(ContactStruct contact) {
        if (!TextUtils.isEmpty(contact.getName())) {
            return;
        } else {
            switch (GlobalSettings.getNameOrder()) {
            case 0:
                contact.name = catName(contact.firstName, contact.middleName,
                        contact.lastName, contact.nameSuffix);
                break;
            case 1:
                contact.name = catName(contact.lastName, contact.middleName,
                        contact.firstName, contact.nameSuffix);
                break;
            }
        }
    }

    /**
     * Appends a and b each with a trailing space, appends c bare and d after a comma and a space,
     * skips empty parts, then trims. For example ("John", "Q", "Smith", "Jr") gives "John Q Smith,
     * Jr" and ("Smith", null, "John", null) gives "Smith John".
     */
    private static String catName(String a, String b, String c, String d) {
        StringBuilder bb = new StringBuilder();
        if (!TextUtils.isEmpty(a)) {
            bb.append(a + " ");
        }
        if (!TextUtils.isEmpty(b)) {
            bb.append(b + " ");
        }
        if (!TextUtils.isEmpty(c)) {
            bb.append(c);
        }
        if (!TextUtils.isEmpty(d)) {
            bb.append(", " + d);
        }
        return bb.toString().trim();
    }

    @Override
    public boolean delete(int id) throws SQLException {
        boolean isDelete = false;

        // The listener is told only when the table reports that the row was deleted.
        isDelete = ContactsTables.Peoples.delete(id, mConn);
        if (isDelete) {
            if (listener != null) {
                listener.deleteOperation(id);
            }
        }

        return isDelete;
    }

    /**
     * Collects ids in batchBuffer and flushes it each time 50 are stored, then deletes the
     * leftover count ids from a copy of exact length. With 120 ids that makes two calls of 50 and
     * one of 20, and with an empty array there are no calls. It returns true whatever
     * Peoples.delete reports.
     */
    public boolean delete(int[] ids) throws SQLException {
        int count = 0;
        for (int i : ids) {

            batchBuffer[count] = i;

            // count holds the slot just written, so 49 means the 50th id is stored; resetting it
            // makes the next id start again at slot 0.
            if (count == batchSize - 1) {
                // buffer full: delete this batch
                count = 0;
                ContactsTables.Peoples.delete(batchBuffer, mConn);
                if (listener != null) {
                    listener.deleteOperation(batchBuffer);
                }
            } else {
                count++;
            }
        }

        // The leftovers are copied to an array of exact length because the buffer past count still
        // holds ids from the previous batch.
        if (count > 0) {
            int[] tmp = new int[count];
            for (int i = 0; i < count; i++) {
                tmp[i] = batchBuffer[i];
            }
            ContactsTables.Peoples.delete(tmp, mConn);
            if (listener != null) {
                listener.deleteOperation(tmp);
            }

        }

        return true;
    }

    @Override
    public ContactStruct load(int id) throws SQLException {
        return ContactsTables.Peoples.load(id, mConn);
    }

    @Override
    public boolean update(int id, Object obj) throws SQLException {
        ContactStruct r = (ContactStruct) obj;

        // Fills an empty display name before storing, as add does; the listener then gets a modify
        // summary built the same way as in add.
        buildName(r);

        boolean isUpdate = ContactsTables.Peoples.update(id, r, mConn);
        if (isUpdate) {
            if (listener != null) {
                ContactData dt = new ContactData(id, r.getName());

                List<PhoneData> phones = r.getPhoneList();
                if (phones != null) {
                    dt.phone = phones.get(0).getData();
                }
                List<ContactMethod> cms = r.getContactmethodList();

                if (cms != null) {
                    for (ContactMethod m : cms) {
                        if (m.getKind() == android.provider.Contacts.KIND_EMAIL) {
                            dt.email = m.getData();
                            break;
                        }
                    }
                }
                listener.modifyOperation(id, dt);
            }
        }
        return isUpdate;
    }

    /**
     * Returns the first stored contact that isSameContact finds equal to value and whose id is not
     * yet a SERVER_ITEM_ID in MAP for devSyncSrcId, or null when none matches.
     */
    @Override
    public SameObjId getSameObjId(Object value, int devSyncSrcId)
            throws SQLException {
        ContactStruct person = (ContactStruct) value;

        Integer sameObjId = null;
        PreparedStatement ps;
        // In one-name-field mode the query has no name condition, so every unmapped contact is
        // loaded and compared.
        if (oneNameField) {
            ps = mConn.prepareStatement(
                    "SELECT ID FROM CONTACTS_PEOPLE "
                            + "WHERE CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP "
                            + "WHERE (DEVICE_SYNC_SOURCE_ID=?))");
            ps.setInt(1, devSyncSrcId);
        } else {
            ps = mConn.prepareStatement(
                    "SELECT ID FROM CONTACTS_PEOPLE "
                            + "WHERE (LAST_NAME=? AND FIRST_NAME=?"
                            + "AND CHAR(ID) NOT IN "
                            + "(SELECT SERVER_ITEM_ID FROM MAP "
                            + "WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
            // getLimitedBody cuts names to 64 and turns a null name into an empty string, so the
            // query never binds null.
            ps.setString(1, getLimitedBody(person.lastName, 64));
            ps.setString(2, getLimitedBody(person.firstName, 64));
            ps.setInt(3, devSyncSrcId);
        }
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();

            while (rs.next()) {
                Integer candidateSameObjId = rs.getInt(1);
                // Each candidate is loaded in full so that every field can be compared, and the
                // loop stops at the first match.
                ContactStruct candidateObj = load(candidateSameObjId);
                if (isSameContact(person, candidateObj)) {
                    sameObjId = candidateSameObjId;
                    break;
                }
            }
        } finally {
            // The result set and the statement are closed even when loading or comparing throws.
            if (rs != null) {
                rs.close();
            }
            ps.close();
        }
        if (sameObjId != null) {
            return new SameObjId(sameObjId);
        } else {
            return null;
        }
    }

    @Override
    public void deleteAll() throws SQLException {
        // Removes every contact row in one statement, then tells the listener once.
        PreparedStatement ps = mConn.prepareStatement("DELETE FROM CONTACTS_PEOPLE");
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        if (listener != null) {
            listener.deleteAllOperation();
        }
    }

    /**
     * Sorts the phone, contact method and organization lists so that
     * two contacts can be compared element by element.
     */
    private static ContactStruct sortContact(ContactStruct p) {

        if (p.getPhoneList() != null) {
            // Sorting with the same comparators that isSameContact uses lets lists that hold the
            // same entries in different order line up index by index.
            Collections.sort(p.getPhoneList(), new Comparator<PhoneData>() {
                @Override
                public int compare(PhoneData arg0, PhoneData arg1) {
                    return comparePhone(arg0, arg1);
                }
            });
        }

        if (p.getContactmethodList() != null) {
            Collections.sort(p.getContactmethodList(),
                    new Comparator<ContactMethod>() {
                        @Override
                        public int compare(ContactMethod arg0, ContactMethod arg1) {
                            return compareContactMethod(arg0, arg1);
                        }
                    });
        }

        if (p.getOrganizationList() != null) {
            Collections.sort(p.getOrganizationList(),
                    new Comparator<OrganizationData>() {
                        @Override
                        public int compare(OrganizationData arg0,
                                OrganizationData arg1) {
                            return compareOrganizationData(arg0, arg1);
                        }
                    });
        }
        return p;
    }

    /**
     * Orders by type first, then by data cut to 128, where a null data compares as an empty
     * string. Phones of types 1 and 3 give -2 without their data being read.
     */
    private static int comparePhone(PhoneData arg0, PhoneData arg1) {
        int type0 = arg0.getType();
        int type1 = arg1.getType();
        if (type0 == type1) {
            return StringUtil.compareString(getLimitedBody(arg0.getData(), 128),
                    getLimitedBody(arg1.getData(), 128));
        } else {
            return type0 - type1;
        }
    }

    /**
     * Orders by kind, then by type, then by aux data cut to 128, and last by data cut to 1024. For
     * postal entries semicolons are removed from the data first, so "a;;b" and "ab" compare equal.
     */
    private static int compareContactMethod(ContactMethod arg0,
            ContactMethod arg1) {
        int kind0 = arg0.getKind();
        int kind1 = arg1.getKind();

        if (kind0 != kind1) {
            return kind0 - kind1;
        } else {
            int type0 = arg0.getType();
            int type1 = arg1.getType();
            if (type0 != type1) {
                return type0 - type1;
            } else {
                int compAux = StringUtil.compareString(
                        getLimitedBody(arg0.getAuxData(), 128),
                        getLimitedBody(arg1.getAuxData(), 128));
                if (compAux != 0) {
                    return compAux;
                }

                String body0 = getLimitedBody(arg0.getData(), 1024);
                String body1 = getLimitedBody(arg1.getData(), 1024);
                if (kind0 == android.provider.Contacts.KIND_POSTAL) {
                    body0 = body0.replaceAll(";", "");
                    body1 = body1.replaceAll(";", "");
                }
                return StringUtil.compareString(body0, body1);
            }
        }
    }

    /**
     * Orders by type, then company, unit, title and label; company and title are cut to 128 first,
     * while unit and label are compared whole.
     */
    private static int compareOrganizationData(OrganizationData arg0,
            OrganizationData arg1) {
        int type0 = arg0.getType();
        int type1 = arg1.getType();
        if (type0 != type1) {
            return type0 - type1;
        }

        int compCompany = StringUtil.compareString(
                getLimitedBody(arg0.getCompany(), 128),
                getLimitedBody(arg1.getCompany(), 128));
        if (compCompany != 0) {
            return compCompany;
        }

        int compUnit = StringUtil.compareString(arg0.getUnit(), arg1.getUnit());
        if (compUnit != 0) {
            return compUnit;
        }

        int compTitle = StringUtil.compareString(getLimitedBody(
                arg0.getTitle(), 128),
                getLimitedBody(arg1.getTitle(), 128));
        if (compTitle != 0) {
            return compTitle;
        }

        return StringUtil.compareString(arg0.getLabel(), arg1.getLabel());
    }

    /**
     * Sorts both contacts' lists and cuts their first and last names to 64 in place, so both
     * arguments are changed by the call. It then requires equal names, birthday, ringtone, phones,
     * contact methods, organizations and photo bytes, and the first difference returns false.
     */
    private boolean isSameContact(ContactStruct p1, ContactStruct p2) {

        p1 = sortContact(p1);
        p2 = sortContact(p2);

        p1.firstName = getLimitedBody(p1.firstName, 64);
        p1.lastName = getLimitedBody(p1.lastName, 64);

        p2.firstName = getLimitedBody(p2.firstName, 64);
        p2.lastName = getLimitedBody(p2.lastName, 64);

        // Removing the matches of this pattern drops all spaces, tabs and line breaks, so "Van
        // Dyke" and "VanDyke" compare equal.
        Pattern pt = Pattern.compile("\\s*|\t|\r|\n");
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        // Each key is the last name followed by the first name, so the names are compared as one
        // joined string.
        if (null != p1.lastName) {
            sb1.append(pt.matcher(p1.lastName).replaceAll(""));
        }
        if (null != p1.firstName) {
            sb1.append(pt.matcher(p1.firstName).replaceAll(""));
        }
        if (null != p2.lastName) {
            sb2.append(pt.matcher(p2.lastName).replaceAll(""));
        }
        if (null != p2.firstName) {
            sb2.append(pt.matcher(p2.firstName).replaceAll(""));
        }

        int comName = StringUtil
                .compareString(sb1.toString(), sb2.toString());
        if (0 != comName) {
            return false;
        }

        if (0 != StringUtil.compareString(p1.getBirthdayString(),
                p2.getBirthdayString())) {
            return false;
        }

        if (0 != StringUtil.compareString(p1.getRingtoneFile(),
                p2.getRingtoneFile())) {
            return false;
        }

        List<PhoneData> pdlist1 = p1.getPhoneList();
        List<PhoneData> pdlist2 = p2.getPhoneList();

        // When both phone lists exist, only the first min(size) sorted entries are compared, so
        // lists of 2 and 3 phones can match if the first two agree. If exactly one list is null
        // the contacts differ, and two null lists pass.
        if ((pdlist1 != null && pdlist2 != null)) {
            int length = pdlist1.size() > pdlist2.size() ? pdlist2.size()
                    : pdlist1.size();
            for (int i = 0; i < length; i++) {
                if (0 != comparePhone(pdlist1.get(i), pdlist2.get(i))) {
                    return false;
                }
            }
        } else if (pdlist1 == null && pdlist2 != null
                || pdlist1 != null && pdlist2 == null) {
            return false;
        }

        List<ContactMethod> cmlist1 = p1.getContactmethodList();
        List<ContactMethod> cmlist2 = p2.getContactmethodList();

        // Contact method lists must have the same size and match entry by entry after sorting;
        // exactly one null list fails, and two null lists pass.
        if (cmlist1 != null && cmlist2 != null) {
            if (cmlist1.size() != cmlist2.size()) {
                return false;
            } else {
                for (int i = 0; i < cmlist1.size(); i++) {
                    if (0 != compareContactMethod(cmlist1.get(i),
                            cmlist2.get(i))) {
                        return false;
                    }
                }
            }
        } else if (cmlist1 == null && cmlist2 != null || cmlist1 != null
                && cmlist2 == null) {
            return false;
        }

        List<OrganizationData> orglist1 = p1.getOrganizationList();
        List<OrganizationData> orglist2 = p2.getOrganizationList();
        // Organization lists follow the same rule as contact methods: equal size and pairwise
        // equal after sorting.
        if (orglist1 != null && orglist2 != null) {
            if (orglist1.size() != orglist2.size()) {
                return false;
            } else {
                for (int i = 0; i < orglist1.size(); i++) {
                    if (0 != compareOrganizationData(orglist1.get(i),
                            orglist2.get(i))) {
                        return false;
                    }
                }
            }
        } else if (orglist1 == null && orglist2 != null || orglist1 != null
                && orglist2 == null) {
            return false;
        }

        if (0 != StringUtil.compareString(p1.getRingtoneFile(),
                p2.getRingtoneFile())) {
            return false;
        }

        // Photo bytes are compared last, with StringUtil.compareByteArray.
        if (0 != StringUtil.compareByteArray(p1.getPhotoBytes(),
                p2.getPhotoBytes())) {
            return false;
        }

        return true;
    }

    /**
     * Cuts value with WordsUtil.subByChar when WordsUtil.getEncodingLength reports more than
     * limit, and returns an empty string in place of a null result, so callers never get null.
     */
    private static String getLimitedBody(String value, int limit) {
        String str = value;
        if (WordsUtil.getEncodingLength(value, null) > limit) {
            str = WordsUtil.subByChar(value, null, limit);
        }
        if (str == null) {
            str = "";
        }
        return str;
    }
}
