/*
 * Shared tables of type codes and localized type labels for the contact editor's combo boxes and
 * saved entries. Each code array except WEBSITE_TYPE has as many entries as the label class of the
 * same kind: 22 phone, 4 email, 8 web, 11 IM, 4 address, 3 organization and 3 postal. The labels
 * are copied from LanguageManager into static final fields, so their values are fixed once the
 * class is initialized.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;

public class ContactFieldConstants {
    /**
     * Holds each of 0 to 21 exactly once in a reordered sequence, one per PhoneType label.
     * ContactEditor attaches labels from PhoneType to phone types 0, 18 and 21 when saving.
     */
    public static final int PHONE_TYPE_INDEXS[] = {2,3,1,4,5,7,9,0,6,8,10,11,12,13,14,15,16,17,18,19,20,21};
    /**
     * EMAIL_TYPE_INDEXS and ADDRESS_TYPE_INDEXS hold the same order, each a reordering of 0 to 3.
     */
    public static final int EMAIL_TYPE_INDEXS[] = {2,1,3,0};
    /**
     * Holds each of 0 to 7 exactly once, one per UrlType label.
     */
    public static final int URL_TYPE_INDIES[] = {4,5,7,1,2,6,3,0};
    /**
     * Runs 0 to 9 in order and ends with -1, giving 11 entries for the 11 IMType labels.
     */
    public static final int IM_TYPE_INDEXS[] = {0,1,2,3,4,5,6,7,8,9,-1};
    public static final int ADDRESS_TYPE_INDEXS[] = {2,1,3,0};
    /**
     * Holds 0, 1 and 2, the same organization types that ContactEditor matches against loaded
     * entries when it keeps their labels.
     */
    public static final int ORG_TYPE_INDEXS[] = {1,2,0};
    /**
     * Same first three values as ADDRESS_TYPE_INDEXS, without the trailing 0.
     */
    public static final int POSTAL_TYPE_INDEXS[] = {2,1,3};
    public static final int WEBSITE_TYPE = 1;

    /**
     * Each label is read from LanguageManager once, when its nested class is initialized; later
     * changes to the LanguageManager values are not picked up. The nested classes are
     * package-private, so only classes in this package can use them.
     */
    static class PhoneType {
        public static final String MOBILE_PHONE = LanguageManager.CONTACT_EDITOR_MOBILE_PHONE;
        public static final String WORK_PHONE = LanguageManager.CONTACT_EDITOR_WORK_PHONE;
        public static final String HOME_PHONE = LanguageManager.CONTACT_EDITOR_HOME_PHONE;
        public static final String WORK_FAX = LanguageManager.CONTACT_EDITOR_WORK_FAX;
        public static final String HOME_FAX = LanguageManager.CONTACT_EDITOR_HOME_FAX;
        public static final String PAGER = LanguageManager.CONTACT_EDITOR_PAGER_NUMBER;
        public static final String OTHER_PHONE = LanguageManager.CONTACT_EDITOR_OTHER_PHONE;
        /**
         * Used by ContactEditor as the stored label for phone type 0; ASSISTANT and HOME_MOBILE
         * serve types 18 and 21 the same way.
         */
        public static final String CUSTOM_PHONE = LanguageManager.CONTACT_EDITOR_CUSTOM_PHONE;
        public static final String FAX_OTHER = LanguageManager.CONTACT_EDITOR_FAX_OTHER;
        public static final String WORK_PAGER = LanguageManager.CONTACT_EDITOR_WORK_PAGER;
        public static final String CALLBACK = LanguageManager.CONTACT_EDITOR_CALLBACK;
        public static final String CAR = LanguageManager.CONTACT_EDITOR_CAR;
        public static final String COMPANY_MAIN = LanguageManager.CONTACT_EDITOR_COMPANY_MAIN;
        public static final String ISDN = LanguageManager.CONTACT_EDITOR_ISDN;
        public static final String MAIN = LanguageManager.CONTACT_EDITOR_MAIN;
        public static final String RADIO = LanguageManager.CONTACT_EDITOR_RADIO;
        public static final String TELEX = LanguageManager.CONTACT_EDITOR_TELEX;
        public static final String TTY_TDD = LanguageManager.CONTACT_EDITOR_TTY_TDD;
        public static final String ASSISTANT = LanguageManager.CONTACT_EDITOR_ASSISTANT;
        public static final String MMS = LanguageManager.CONTACT_EDITOR_MMS;
        public static final String WORK_MOBILE = LanguageManager.CONTACT_EDITOR_WORK_MOBILE;
        public static final String HOME_MOBILE = LanguageManager.CONTACT_EDITOR_HOME_MOBILE;
    }

    static class EmailType {
        public static final String WORK_EMAIL = LanguageManager.CONTACT_EDITOR_WORK_EMAIL;
        public static final String HOME_EMAIL = LanguageManager.CONTACT_EDITOR_HOME_EMAIL;
        public static final String OTHER_EMAIL = LanguageManager.CONTACT_EDITOR_OTHER_EMAIL;
        public static final String CUSTOM_EMAIL = LanguageManager.CONTACT_EDITOR_CUSTOM_EMAIL;
    }

    static class UrlType {
        public static final String HOMEPAGE = LanguageManager.CONTACT_EDITOR_HOMEPAGE;
        public static final String BLOG = LanguageManager.CONTACT_EDITOR_BLOG;
        public static final String PROFILE = LanguageManager.CONTACT_EDITOR_PROFILE;
        public static final String HOME_WEB = LanguageManager.CONTACT_EDITOR_HOMEWEB;
        public static final String WOKR_WEB = LanguageManager.CONTACT_EDITOR_WORKWEB;
        public static final String FTP = LanguageManager.CONTACT_EDITOR_FTP;
        public static final String OTHER_WEB = LanguageManager.CONTACT_EDITOR_OTHERWEB;
        public static final String CUSTOM_WEB = LanguageManager.CONTACT_EDITOR_CUSTOMWEB;
    }

    static class IMType {
        public static final String AIM = LanguageManager.CONTACT_EDITOR_AIM;
        public static final String MSN = LanguageManager.CONTACT_EDITOR_MSN;
        public static final String YAHOO = LanguageManager.CONTACT_EDITOR_YAHOO;
        public static final String SKYPE = LanguageManager.CONTACT_EDITOR_SKYPE;
        public static final String QQ = LanguageManager.CONTACT_EDITOR_QQ;
        public static final String GTALK = LanguageManager.CONTACT_EDITOR_GTALK;
        public static final String ICQ = LanguageManager.CONTACT_EDITOR_ICQ;
        public static final String JABBER = LanguageManager.CONTACT_EDITOR_JABBER;
        public static final String FETION = LanguageManager.CONTACT_EDITOR_FETION;
        public static final String NETMEETING = LanguageManager.CONTACT_EDITOR_NETMEETING;
        public static final String CUSTOM = LanguageManager.CONTACT_EDITOR_CUSTOM_IM;
    }

    static class AddressType {
        public static final String WORK_ADDRESS = LanguageManager.CONTACT_EDITOR_WORK_ADDRESS;
        public static final String HOME_ADDRESS = LanguageManager.CONTACT_EDITOR_HOME_ADDRESS;
        public static final String OTHER_ADDRESS = LanguageManager.CONTACT_EDITOR_OTHER_ADDRESS;
        public static final String CUSTOM_ADDRESS = LanguageManager.CONTACT_EDITOR_CUSTOM_ADDRESS;
    }

    static class OrganizationType {
        public static final String WORK_ORG = LanguageManager.CONTACT_EDITOR_WORK_ORG;
        public static final String OTHER_ORG = LanguageManager.CONTACT_EDITOR_OTHER_ORG;
        public static final String CUSTOM_ORG = LanguageManager.CONTACT_EDITOR_CUSTOM_ORG;
    }

    /**
     * Labels for the three postal codes in POSTAL_TYPE_INDEXS, matching its length.
     */
    static class PostalType {
        public static final String WORK_POSTAL = LanguageManager.CONTACT_METHOD_WORK_POSTAL;
        public static final String HOME_POSTAL = LanguageManager.CONTACT_METHOD_HOME_POSTAL;
        public static final String OTHER_POSTAL = LanguageManager.CONTACT_METHOD_OTHER_POSTAL;
    }

    static class WebsiteType {

    }

}
