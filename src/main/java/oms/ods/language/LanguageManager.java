/*
 * Holds every user-interface text as a public static String field and fills those fields once,
 * when the class is first initialized, from a bundle picked by the language code in
 * GlobalSettings. The static block maps the code to a Language constant. It then loads the
 * matching base bundle either through initializeL10N or through Eclipse's NLS.initializeMessages,
 * and for English and Chinese it may lay a vendor-specific bundle over the base one.
 * initializeL10N walks the class's declared fields by reflection and hands each public static
 * non-final one to fillFieldValue, which copies the bundle entry whose key equals the field name.
 * A field with no matching key keeps whatever value it already had, so a later bundle changes only
 * the keys it contains.
 */
package oms.ods.language;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oms.ods.GlobalSettings;
import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.res.Res;

import org.eclipse.osgi.util.NLS;

/**
 * Manage Multi Language
 * 
 * 
 */
public class LanguageManager extends NLS{

    /**
     * Compile-time constant base name for the English bundle. ResourceBundle treats the dots as
     * package separators, so the bundle, whether a class or a properties file, is looked up under
     * oms/ods/language. Only initializeL10N reads this name, so its missing-key rule applies: the
     * field is left unchanged.
     */
    private final static String BUNDLE_NAME_EN = "oms.ods.language.en"; //$NON-NLS-1$
    /**
     * Chinese base bundle. Unlike English it is loaded by NLS.initializeMessages, so finding the
     * file and handling keys it lacks follow Eclipse NLS rules, not fillFieldValue.
     */
    private final static String BUNDLE_NAME_CH = "oms.ods.language.ch"; //$NON-NLS-1$
    /**
     * The French, Portuguese and Spanish base names are each loaded by NLS.initializeMessages
     * alone. None of the three gets a vendor overlay, whatever Res.themeStyle holds.
     */
    private final static String BUNDLE_NAME_FR = "oms.ods.language.fr"; //$NON-NLS-1$
    private final static String BUNDLE_NAME_PT = "oms.ods.language.pt"; //$NON-NLS-1$
    private final static String BUNDLE_NAME_SP = "oms.ods.language.sp"; //$NON-NLS-1$
    
    /**
     * Computed, not a constant: the vendor string is lower-cased with the default locale and then
     * trimmed, so a vendor of " Abc " yields oms.ods.language.en_abc. These static initializers
     * run in textual order before the static block at the end of the class, which is why the block
     * can use them. Placed after it, they would still be null and initializeL10N would return at
     * once. OdsUtil.GetVendor() must return non-null, because toLowerCase is called on its result
     * directly and a NullPointerException here would abort class initialization.
     */
    private final static String BUNDLE_NAME_EN_VENDOR = "oms.ods.language.en_" + OdsUtil.GetVendor().toLowerCase().trim(); //$NON-NLS-1$
    /**
     * Same derivation with the ch_ prefix. It is applied only after the Chinese base bundle and
     * through initializeL10N, so only the keys it contains replace the values NLS assigned.
     */
    private final static String BUNDLE_NAME_CH_VENDOR = "oms.ods.language.ch_" + OdsUtil.GetVendor().toLowerCase().trim(); //$NON-NLS-1$

    /**
     * Language Setting Enum Type
     * 
     */
    private enum Language {
        /**
         * Chosen in the static block: the codes zh, fr, pt and sp, compared ignoring case, map to
         * CHN, FRE, PTU and SPA, and any other code, or none, leaves ENG. A constant added here
         * without a case in the switch goes to the default branch, which only logs and fills no
         * field.
         */
        ENG, CHN, FRE, PTU, SPA
    };
    
    /**
     * Every public static non-final field from here down is filled from the bundle entry whose key
     * is exactly its name, so renaming a field changes the key it reads. On the English and vendor
     * paths a field with no matching key keeps its prior value, which is null when the class
     * starts. Marking a field final or non-public makes initializeL10N skip it.
     */
    public static String InvalidFileName;

    public static String RenameSystemFatalError;

    public static String DownloadFinished;

    public static String DownloadDriverSetup;

    public static String CONNECT_DEVICE;

    public static String CHECK_DEVICE;

    public static String SDCARD_NOT_AVAILABLE;

    public static String ProgramExiting;

    public static String PREFERENCE_UPDATE_HOSTREQUIRE_MSG;

    public static String PREFERENCE_UPDATE_PORTREQUIRE_MSG;

    public static String ACTION_ABOUT_DELL;

    public static String ACTION_ABOUT;

    public static String ACTION_BACKUP_RESTORE;

    public static String ACTION_EXIT;

    public static String ACTION_EXPLORE;

    public static String ACTION_HELP_CONTENT;

    public static String ACTION_MANUAL_UPDATE;

    public static String ACTION_PREFERENCE;

    public static String ACTION_IMPORT_OLD_DATA;

    public static String BOOKMARK;

    public static String CALENDAR;

    public static String CONNECTED;

    public static String CONTACT;

    public static String DISCONNECTED;

    public static String EMAIL;

    public static String EMAIL_ACCOUNT;

    public static String EMAIL_FOLDER;

    public static String FAILED;

    public static String LABEL_OK;

    public static String LABEL_CHECK_UPDATE;

    public static String MAINFRAME_ABOUT_COPYRIGHT;

    public static String MAINFRAME_ABOUT_DEVELOP;

    public static String MAINFRAME_ABOUT_NAME;

    public static String MAINFRAME_ABOUT_TITLE;

    public static String MAINFRAME_ABOUT_URL;

    public static String MAINFRAME_ABOUT_VERSION;

    public static String MENU_DEVICE;

    public static String MENU_FILE;

    public static String MENU_HELP;

    public static String MENU_TOOLS;

    public static String MERGE_TWO_SIDE_DATA;

    public static String MESSAGING;

    public static String MMS;

    public static String MSG_FOLDER;

    public static String NORMAL_SYNC;

    public static String NORMAL_SYNC_BY_SERVER;

    public static String NOTE;

    public static String OPHONE_DESKTOP_SUITE;

    public static String DELL_PC_SUITE;

    public static String PC_ADD;

    public static String PC_ADD_FAIL;

    public static String PC_DELETE;

    public static String PC_DELETE_FAIL;

    public static String PC_MODIFY;

    public static String PC_MODIFY_FAIL;

    public static String PHONE_ADD;

    public static String PHONE_ADD_FAIL;

    public static String PHONE_DELETE;

    public static String PHONE_DELETE_FAIL;

    public static String PHONE_MODIFY;

    public static String PHONE_MODIFY_FAIL;

    /**
     * Keys are matched by their full spelling. PREFERENCES_LANGUAGE and the PREFERENCE_LANGUAGE_
     * entries further down are separate keys, and each bundle must use the same prefix as the
     * field it is meant for.
     */
    public static String PREFERENCES_LANGUAGE;

    public static String PREFERENCES_LANGUAGE_CHINESE;

    public static String PREFERENCES_LANGUAGE_FRENCH;

    public static String PREFERENCES_LANGUAGE_PORTUGUESE;

    public static String PREFERENCES_LANGUAGE_SPANISH;

    public static String PREFERENCES_LANGUAGE_DESCRIPTION;

    public static String PREFERENCES_LANGUAGE_ENGLISH;

    public static String PREFERENCES_LANGUAGE_TITLE;

    public static String PREFERENCE_LANGUAGE_CONFIRM_INFO;

    public static String PREFERENCE_LANGUAGE_CONFIRM_MSG;

    public static String PREFERENCE_UPDATE_AUTO_UPDATE;

    public static String PREFERENCE_UPDATE_CONNECTION;

    public static String PREFERENCE_UPDATE_DESCRIPTION;

    public static String PREFERENCE_UPDATE_DONNOT_USE_PROXY;

    public static String PREFERENCE_UPDATE_HOST;

    public static String PREFERENCE_UPDATE_HTTP_PROXY;

    public static String PREFERENCE_UPDATE_PORT;

    public static String PREFERENCE_UPDATE_PROXY_TYPE;

    public static String PREFERENCE_UPDATE_TITLE;

    public static String PREFERENCE_UPDATE_USE_CUSTOM_PROXY;

    public static String PREFERENCE_UPDATE_USE_IE_PROXY;
	
	public static String PREFERENCE_UPDATE_PROXY_NEEDAUTH;
	
	public static String PREFERENCE_UPDATE_PROXY_USERNAME;
	
	public static String PREFERENCE_UPDATE_PROXY_PASSWORD;
	
	public static String PREFERENCE_BASIC_SETTING;
	
	public static String PREFERENCE_BASIC_SETTING_DESC;
	
	public static String PREFERENCE_ENTER;
	
	public static String PREFERENCE_CTRL_ENTER;
    
	public static String PREFERENCE_HOT_KEY_DESC;
	
	public static String PREFERENCE_AUTO_SYNC_DATA_FLOW;
	
	public static String PREFERENCE_AUTO_SYNC_DATA_SELECTED;
	
	public static String PREFERENCE_AUTO_SYNC_REMINDER;
	
	public static String PREFERENCE_AUTO_SYNC_REMINDER_CONTENT;
	
	public static String PREFERENCE_SYNC_SETTINGS;
	
	public static String PREFERENCE_NETWORK_SETTINGS;
	
	public static String PREFERENCE_UPDATE_AUTO_UPDATE_PCSUITE;
	
	public static String PREFERENCE_UPDATE_AUTO_UPDATE_PHONESOFTWARE;
	
	public static String PREFERENCE_OUTLOOK_SYNC_FOLDER;
	
	public static String PREFERENCE_OUTLOOK_SYNC_NO_PROFILE_TIP;
	
	// 添加保存询问
	public static String PREFERENCE_INQUIRY_SAVE;
	
    public static String RELOAD_DEVICE;

    public static String RELOAD_DEVICE_BY_SERVER;

    public static String RELOAD_SERVER;

    public static String RELOAD_SERVER_BY_SERVER;

    public static String RESULT;

    public static String SELECT_SYNC_MODE;

    public static String SLOW_SYNC_BY_SERVER;

    public static String SMS;

    public static String SUCCESSFULLY;

    /**
     * The plain SYNC key is shared with no other field. SyncModeSelectDialog_SYNC and
     * SyncProgressListener_SYNC below are separate entries, because the prefix is part of the
     * field name and therefore part of the key.
     */
    public static String SYNC;

    public static String SYNC_CHECKING_LOCAL_DATA;

    public static String SYNC_DIALOG_CANCELING;

    public static String SYNC_DIALOG_BOOKMARK;

    public static String SYNC_DIALOG_CALENDAR;

    public static String SYNC_DIALOG_CONTACT;

    public static String SYNC_DIALOG_EMAIL;

    public static String SYNC_DIALOG_EMAIL_ACCOUNT;

    public static String SYNC_DIALOG_EMAIL_FOLDER;

    public static String SYNC_DIALOG_MMS;

    public static String SYNC_DIALOG_MSG_FOLDER;

    public static String SYNC_DIALOG_NOTE;

    public static String SYNC_DIALOG_SMS;

    public static String SYNC_DIALOG_TASK;

    public static String SYNC_TIP;

    public static String SYNC_MESSAGE_DELETE_SERVER_ALL_CONTENT;

    public static String SYNC_MODE;

    public static String SYNC_PHASE_DATA_CONNECTION;

    public static String SYNC_PHASE_DEVICE_PREPARE;

    public static String SYNC_PHASE_INITIALIZATION;

    public static String SYNC_PHASE_MAP_TO_SERVER;

    public static String SYNC_PHASE_OUTLOOK_PREPARE;

    public static String SYNC_PHASE_OUTLOOK_TO_SERVER;

    public static String SYNC_PHASE_SERVER_TO_OUTLOOK;

    public static String SYNC_PHASE_SYNC_PHONE_TO_SERVER;

    public static String SYNC_PHASE_SYNC_SERVER_TO_PHONE;

    /**
     * Looked up under this exact spelling. A bundle entry spelled any other way is never matched,
     * and on the initializeL10N path the field stays unset.
     */
    public static String SYNC_PLASE_WAIT;

    public static String SYNC_RESULT_ERROR;

    public static String SYNC_RESULT_SUCCESSFULLY;

    public static String SYNC_RESULT_USER_INTERRUT;

    public static String SYNC_SELECT_CANCEL;

    public static String SYNC_TOW_SIDES_CHANGE;

    public static String SYNCLOG_DEVICE_NAME;

    public static String SYNCLOG_END_TIME;

    public static String SYNCLOG_PHONE_ADD;

    public static String SYNCLOG_PHONE_MODIFY;

    public static String SYNCLOG_PHONE_DELETE;

    public static String SYNCLOG_OUTLOOK_ADD;

    public static String SYNCLOG_OUTLOOK_MODIFY;

    public static String SYNCLOG_OUTLOOK_DELETE;

    public static String SYNCLOG_PCSUITE_ADD;

    public static String SYNCLOG_PCSUITE_MODIFY;

    public static String SYNCLOG_PCSUITE_DELETE;

    public static String SYNCLOG_PREVIOUS_DELETE;

    public static String SYNCLOG_NO_CHANGE;

    public static String SYNCLOG_START_TIME;

    public static String SYNCLOG_SYNC_MODE;

    public static String SYNCLOG_SYNC_RESULT;

    public static String SYNCLOG_SYNC_SOURCE;

    public static String SYNCLOG_TITLE;

    public static String TASK;

    public static String UNKNOWN_SYNC_MODE;

    public static String SLOWSYNC_CONVERGE;

    public static String UNKNOWN_SYNC_RESULT;

    public static String UPDATE_DOWNLOAD_VERIFY_FILE_FAILED;

    public static String UPDATE_DEVICE;

    public static String UPDATE_DEVICE_BY_SERVER;

    public static String UPDATE_SERVER;

    public static String UPDATER_SERVER_BY_SERVER;

    public static String USER_INTERRUPTED;

    public static String PHONE_MODEL;

    public static String PHONE_VERSION;

    public static String SYNC_ITUNE;

    public static String SYNC_PC_WITH_PHONE;

    public static String SYNC_PC_WITH_OUTLOOK;

    public static String SYNC_PHONE_WITH_OUTLOOK;

    /**
     * INFO and the mixed-case Info further down are different keys, since both field names and
     * ResourceBundle lookups are case-sensitive. A bundle must define each one for both to get
     * text.
     */
    public static String INFO;

    public static String ERROR;

	public static String PHONE_DISCONNECTED_MESSAGE;
	
	public static String PHONE_BUSY;
	
	public static String SYNC_PHASE_PHONE_PREPARE;
	
	public static String SYNC_PHASE_PHONE_TO_OUTLOOK;
	
	public static String SYNC_PHASE_OUTLOOK_TO_PHONE;
	
	public static String SYNC_PHASE_MAP;
	
	/**
	 * This group, like the SyncProgressListener_ and CalendarPanel_ groups, keeps its prefix in
	 * the key. Their entries in each bundle must carry the prefix too, as in
	 * SyncModeSelectDialog_MERGE_SYNC.
	 */
	public static String SyncDeviceSelectDialog_SELECT_SYNC_DATA_FLOW;
	public static String SyncModeSelectDialog_MERGE_OUTLOOK_AND_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_MERGE_OUTLOOK_AND_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_MERGE_SYNC;
	public static String SyncModeSelectDialog_MERGE_SYNC_SUITE_AND_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK_DESCRIPTION;
	public static String SyncModeSelectDialog_OVERWRITE_PHONE_WITH_SUITE;
	public static String SyncModeSelectDialog_REFRESH_FROM_CLIENT_TO_SUITE;
	public static String SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE;
	public static String SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_FROM_PHONE_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK;
	public static String SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_SUITE_FROM_PHONE;
	public static String SyncModeSelectDialog_SYNC;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_AND_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_AND_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_SYNC_SUITE_AND_PHONE_DESCRIPTION;
	
	public static String SyncProgressListener_ADD;
	public static String SyncProgressListener_BETWEEN_ODS_AND_OUTLOOK;
	public static String SyncProgressListener_BETWEEN_ODS_AND_PHONE;
	public static String SyncProgressListener_BETWEEN_OUTLOOK_AND_PHONE;
	public static String SyncProgressListener_BOOKMARK;
	public static String SyncProgressListener_CALENDAR;
	public static String SyncProgressListener_CANCEL;
	public static String SyncProgressListener_CONTACTS;
	public static String SyncProgressListener_DELETE;
	public static String SyncProgressListener_EMAIL_ACCOUNTS;
	public static String SyncProgressListener_EMAIL;
	public static String SyncProgressListener_EMAIL_FOLDERS;
	public static String SyncProgressListener_MERGE;
	public static String SyncProgressListener_MESSAGING_FOLDERS;
	public static String SyncProgressListener_MMS;
	public static String SyncProgressListener_MODIFY;
	public static String SyncProgressListener_NOTES;
	public static String SyncProgressListener_SEND;
	public static String SyncProgressListener_SMS;
	public static String SyncProgressListener_SYNC;
	public static String SyncProgressListener_TASKS;
	public static String SyncProgressListener_UNKNOWN;
	
	public static String SYNC_AUTO_PROGRESS_RUNNING;
	public static String SYNC_AUTO_PROGRESS_FINISHED;
	public static String SYNC_AUTO_NEXT_TIME;

	public static String PREFERENCE_CANCEL;
	public static String PREFERENCE_APPLY;
	public static String PREFERENCE_RESTORE_DEFAULT;
	
	public static String SYNC_SELECT_START_SYNC; // 提供用户进行开始同步操作
	public static String SYNC_SELECT_ADVANCED; // 同步中高级选项
	

	//of expore
	public static String SELECT_DEVICE_SHELL_TITLE;
    public static String DELETE_OP;
    
	public static String PREFERENCE_PAGE_TITLE;
	public static String AUTOSYNC_TITLE;
	public static String AUTOSYNC_DESCRIPTION;

	//**** NOTE
	/** Note */
	public static String NOTE_EDIT;
	public static String NOTE_EDIT_TOOLTIP;
	public static String NOTE_ERROR_OUT_OF_LENGTH;

	public static String NOTE_BODY;
	public static String NOTE_CANCEL;
	public static String NOTE_CONTENT;
	public static String NOTE_CREATED_TIME;
	public static String NOTE_DELETE;
	public static String NOTE_DELETE_TOOLTIP;
	public static String NOTE_DETAIL_INFO;
	public static String NOTE_ERROR_TITLE_EMPTY;
	public static String NOTE_INVALID_COLUMN;
	public static String NOTE_LAST_MODIFIED_TIME;
	public static String NOTE_NEW;
	public static String NOTE_NEW_TOOLTIP;
	public static String NOTE_OK;

	public static String NOTE_RESET_ALL;
	public static String NOTE_SYNC_OUTLOOK_TOOLTIP;
	public static String NOTE_SUMMARY;
	public static String NOTE_SYNC;
	public static String NOTE_SYNC_DEVICE;
	public static String NOTE_SYNC_DEVICE_TOOLTIP;
	public static String NOTE_SYNC_OUTLOOK;
	public static String NOTE_TITLE;
	public static String NOTE_WINDOW_EDIT;
	public static String NOTE_WINDOW_NEW;
	
	//Multi-selection
	public static String NOTE_SELECT_ALL;
	public static String NOTE_SELECT_NONE;
	public static String NOTE_SELECT_ALL_TOOLTIP;
	public static String NOTE_SELECT_NONE_TOOLTIP;
	public static String NOTE_MULTI_SELECTION_DESC;
	public static String NOTE_DELETE_CONFIRM;
	public static String NOTE_DELETE_CONFIRM_TEXT;
	public static String NOTE_DELETE_NO;
	public static String NOTE_DELETE_YES;
	public static String NOTE_ERROR_TITLE_OUT_OF_LENGTH;
	public static String NOTE_ERROR_CONTENT_EMPTY;

	
	/**** NOTE */

	public static String SYNCPANEL_SYNC_OUTLOOK;
	public static String SYNCPANEL_SYNC_DEVICE;
	
	
	// Calendar
	public static String CALENDAR_10MIN;
	public static String CALENDAR_12H;
	public static String CALENDAR_15MIN;
	public static String CALENDAR_1H;
	public static String CALENDAR_1WEEK;
	public static String CALENDAR_20MIN;
	public static String CALENDAR_24H;
	public static String CALENDAR_25MIN;
	public static String CALENDAR_2DAY;
	public static String CALENDAR_2H;
	public static String CALENDAR_30MIN;
	public static String CALENDAR_3H;
	public static String CALENDAR_45MIN;
	public static String CALENDAR_5MIN;
	/**
	 * A Java name cannot start with a digit, so each duration follows the CALENDAR_ prefix. The
	 * number is just part of the key's spelling, and nothing in this class parses it.
	 */
	public static String CALENDAR_0MIN;
	public static String CALENDAR_ALL_DAY;
	public static String CALENDAR_ALL_EVENTS;
	public static String CALENDAR_APIR;
	public static String CALENDAR_AUG;
	public static String CALENDAR_BUTTON_SELECT_TOOLTIP;
	public static String CALENDAR_BUTTON_TODAY_TOOLTIP;
	public static String CALENDAR_CANCEL;
	public static String CALENDAR_CUSTOMIZE;
	public static String CALENDAR_CUSTOMIZE_EXPLAIN;
	public static String CALENDAR_DEC;
	public static String CALENDAR_DELETE;
	public static String CALENDAR_DELETE_TOOLTIP;
	public static String CALENDAR_DESCRIPTION;
	public static String CALENDAR_DETAIL_INFO;
	public static String CALENDAR_EDIT;
	public static String CALENDAR_EDIT_TOOLTIP;
	public static String CALENDAR_END_TIME;
	public static String CALENDAR_ERROR_END_TIME;
	public static String CALENDAR_EVERY_DAY;
	public static String CALENDAR_EVERY_MONTH;
	public static String CALENDAR_EVERY_WEEK;
	public static String CALENDAR_EVERY_WORKDAY;
	public static String CALENDAR_EVERY_YEAR;
	public static String CALENDAR_FEB;
	public static String CALENDAR_FIFTH;
	public static String CALENDAR_FIRST;
	public static String CALENDAR_FORWARD;
	public static String CALENDAR_FORWARD_DAY;
	public static String CALENDAR_FORWARD_MONTH;
	public static String CALENDAR_FOURTH;
	public static String CALENDAR_FRIDAY;
	public static String CALENDAR_INVALID_COLUMN;
	public static String CALENDAR_JUL;
	/**
	 * CALENDAR_JUN and CALENDAR_JUNE are two independent keys. A bundle that defines only one of
	 * them leaves the other unset on the initializeL10N path.
	 */
	public static String CALENDAR_JUN;
	public static String CALENDAR_JUNE;
	public static String CALENDAR_LOCATION;
	public static String CALENDAR_MAR;
	public static String CALENDAR_MAY;
	public static String CALENDAR_MONDAY;
	public static String CALENDAR_NEW;
	public static String CALENDAR_NEW_TOOLTIP;
	public static String CALENDAR_NEXT;
	public static String CALENDAR_NEXT_DAY;
	public static String CALENDAR_NEXT_MONTH;
	public static String CALENDAR_NO_REMINDER;
	public static String CALENDAR_NO_REPEAT;
	public static String CALENDAR_NO_SUBJECT;
	public static String CALENDAR_NOV;
	public static String CALENDAR_OCT;
	public static String CALENDAR_OK;
	public static String CALENDAR_ON;
	public static String CALENDAR_ON_DAY;
	public static String CALENDAR_ON_DAY_END;
	public static String CALENDAR_ONLY_THIS_EVENT;
	public static String CALENDAR_RECURRENCE_VALUE;
	public static String CALENDAR_REMINDER;
	public static String CALENDAR_REPEAT_TYPE;
	public static String CALENDAR_RESET_ALL;
	public static String CALENDAR_SATURDAY;
	public static String CALENDAR_SEARCH_EVENTS;
	public static String CALENDAR_SECOND;
	public static String CALENDAR_SEP;
	public static String CALENDAR_START_TIME;
	public static String CALENDAR_SUNDAY;
	public static String CALENDAR_SYNC;
	public static String CALENDAR_SYNC_DEVICE;
	public static String CALENDAR_SYNC_DEVICE_TOOLTIP;
	public static String CALENDAR_SYNC_OUTLOOK;
	public static String CALENDAR_SYNC_OUTLOOK_TOOPTIP;
	public static String CALENDAR_THIRD;
	public static String CALENDAR_THIS_AND_FUTURE_EVENTS;
	public static String CALENDAR_THURSDAY;
	public static String CALENDAR_TIME_ERROR;
	public static String CALENDAR_TITLE;
	public static String CALENDAR_TODAY;
	public static String CALENDAR_TUESDAY;
	public static String CALENDAR_WEDNESDAY;

	public static String CALENDAR_WINDOW_TITLE_EDIT;
	public static String CALENDAR_WINDOW_TITLE_NEW;
	
	public static String CALENDAR_DAY_VIEW;
	public static String CALENDAR_WEEK_VIEW;
	public static String CALENDAR_MONTH_VIEW;
	
	public static String CALENDAR_LIST_PANEL_ALL_DAY_DETAIL;
	public static String CALENDAR_LIST_PANEL_DESCRIPTION;
	public static String CALENDAR_LIST_PANEL_DESCRIPTION_DETAIL;
	public static String CALENDAR_LIST_PANEL_END;
	public static String CALENDAR_LIST_PANEL_END_DETAIL;
	public static String CALENDAR_LIST_PANEL_LOCATION_DETAIL;
	public static String CALENDAR_LIST_PANEL_MINUTES;
	public static String CALENDAR_LIST_PANEL_HOURS;
	public static String CALENDAR_LIST_PANEL_DAYS;
	public static String CALENDAR_LIST_PANEL_WEEKS;
	public static String CALENDAR_LIST_PANEL_NO_REMINDER;
	public static String CALENDAR_LIST_PANEL_REMINDER_DETAIL;
	public static String CALENDAR_LIST_PANEL_REPEAT_DETAIL;
	public static String CALENDAR_LIST_PANEL_START;
	public static String CALENDAR_LIST_PANEL_START_DETAIL;
	public static String CALENDAR_LIST_PANEL_TITLE;
	public static String CALENDAR_LIST_PANEL_TITLE_DETAIL;
	public static String CALENDAR_LIST_VIEW;

	public static String CALENDAR_UTILS_CUSTOM;
	public static String CALENDAR_UTILS_DAILY;
	public static String CALENDAR_UTILS_MONTH_ON_DAY;
	public static String CALENDAR_UTILS_MONTH_ON_DAY_COUNT;
	public static String CALENDAR_UTILS_NOT_REPEAT;
	public static String CALENDAR_UTILS_WEEKDAY;
	public static String CALENDAR_UTILS_WORKDAY;
	public static String CALENDAR_UTILS_YEARLY;
	
	public static String CalendarDialog_ALL_DAY_EVENT;
	
	/**
	 * Stored as plain text like every other entry. Nothing in this class checks its content, so an
	 * unusable value only shows up where the field is read.
	 */
	public static String CalendarPanel_CALENDAR_DATE_FORMAT_DEFAULT;
	public static String CalendarPanel_DAY;
	public static String CalendarPanel_LIST;
	public static String CalendarPanel_MONTH;
	public static String CalendarPanel_NEXT;
	public static String CalendarPanel_PREVIOUS;
	public static String CalendarPanel_SWITCH_TO_DAY_VIEW;
	public static String CalendarPanel_SWITCH_TO_LIST_VIEW;
	public static String CalendarPanel_SWITCH_TO_MONTH_VIEW;
	public static String CalendarPanel_SWITCH_TO_WEEK_VIEW;
	public static String CalendarPanel_WEEK;
	
	/**
	 * Separate from CALENDAR_FRIDAY and the other CALENDAR_ weekday fields above. Both sets are
	 * filled independently, so a translation must supply each key for both to show text.
	 */
	public static String CalendarTranslation_FRIDAY;
	public static String CalendarTranslation_MONDAY;
	public static String CalendarTranslation_SATURDAY;
	public static String CalendarTranslation_SUNDAY; 
	public static String CalendarTranslation_THURSDAY;
	public static String CalendarTranslation_TUESDAY;
	public static String CalendarTranslation_WEDNESDAY;
	
	public static String CALENDAR_WEEK;
	public static String CALENDAR_TH;
	
	public static String CALENDAR_LIST_ALL_DAY_TRUE;
	public static String CALENDAR_LIST_ALL_DAY_FALSE;
	
	//Multi-selection
	public static String CALENDAR_SELECT_ALL;
	public static String CALENDAR_SELECT_NONE;
	public static String CALENDAR_SELECT_ALL_TOOLTIP;
	public static String CALENDAR_SELECT_NONE_TOOLTIP;
	public static String CALENDAR_MULTI_SELECTION_DESC;
	public static String CALENDAR_DELETE_CONFIRM;
	public static String CALENDAR_DELETE_CONFIRM_TEXT;
	public static String CALENDAR_DELETE_NO;
	public static String CALENDAR_DELETE_YES;
	
	public static String CALENDAR_DELETE_CONFIRM_OK;
	public static String CALENDAR_DELETE_CONFIRM_CANCEL;
	
	public static String CALENDAR_UNTITLED;
	
	public static String CALENDAR_INFORMATION_CONFIRMDELETE;
	//Message
	public static String MESSAGE_FOLDERS;
	public static String MESSAGING_DETAIL_INFO;
	public static String MESSAGING_FOLDER;
	public static String MESSAGING_CONTACT;
	public static String MESSAGING_CONTENT;
	public static String MESSAGING_DATE;
	public static String MESSAGING_DELETE;
	public static String MESSAGING_DELETE_TOOLTIP;
	public static String MESSAGING_DOWNLOAD;
	public static String MESSAGING_FROM_NAME;
	public static String MESSAGING_INVALID_COLUMN;
	public static String MESSAGING_NO_FIREFOX;
	public static String MESSAGING_NO_IE;
	public static String MESSAGING_OPEN_FILE_FAILED;
	public static String MESSAGING_PARTS;
	public static String MESSAGING_RECV_TIME;
	public static String MESSAGING_SEND_TIME;
	public static String MESSAGING_SUBJECT;
	public static String MESSAGING_SUMMARY;
	public static String MESSAGING_SYNC;
	public static String MESSAGING_SYNC_DEVICE_TOOLTIP;
	public static String MESSAGING_SYNC_DEVICE;
	public static String MESSAGING_SYNC_FOLDERS;
	public static String MESSAGING_SYNC_FOLDERS_TOOLTIP;
	public static String MESSAGING_SYNC_MESSAGES;
	public static String MESSAGING_SYNC_MESSAGES_TOOLTIP;
	public static String MESSAGING_SYNC_MMS;
	public static String MESSAGING_SYNC_MMS_TOOLTIP;
	public static String MESSAGING_SYNC_SMS;
	public static String MESSAGING_SYNC_SMS_TOOLTIP;
	public static String MESSAGING_TO_NAME;
	public static String MESSAGING_UNTITLED;
	public static String MESSAGING_SYNC_TOOLTIP;
	
	public static String MESSAGING_SELECT_ALL;
	public static String MESSAGING_SELECT_NONE;
	public static String MESSAGING_SELECT_ALL_TOOLTIP;
	public static String MESSAGING_SELECT_NONE_TOOLTIP;
	public static String MESSAGING_MULTI_SELECTION_DESC;
	public static String MESSAGING_DELETE_CONFIRM;
	public static String MESSAGING_DELETE_CONFIRM_TEXT;
	public static String MESSAGING_DELETE_NO;
	public static String MESSAGING_DELETE_YES;
	public static String MESSAGING_FOLDER_INBOX;
	public static String MESSAGING_FOLDER_OUTBOX;
	public static String MESSAGING_FOLDER_SENT;
	public static String MESSAGING_FOLDER_DRAFT;
	public static String MESSAGING_FOLDER_BLACKLIST;
	public static String MESSAGING_FOLDER_SECURITY;
	public static String MESSAGING_SEND;
	public static String MESSAGING_SEND_TOOLTIP;
	public static String MESSAGING_ADD_CONTACTS;

	public static String MESSAGING_REPLY;
	public static String MESSAGING_FORWARD;
	public static String MESSAGING_EDIT;
	public static String MESSAGING_SAVE;
	public static String MESSAGING_SEND_BY_ENTER;
	public static String MESSAGING_SEND_BY_CTRL_ENTER;
	public static String MESSAGING_ADD_CONTACTS_TIP;
	public static String MESSAGING_ADD;
	public static String MESSAGING_SELECT_CONTACTS;
	public static String MESSAGING_SEARCH_TIP;
    

	
	//Task
	public static String TASK_CANCEL;
	public static String TASK_CHOOSE_END_TIME_TOOLTIP;
	public static String TASK_CHOOSE_PRIORITY_TOOLTIP;
	public static String TASK_CHOOSE_START_TIME_TOOLTIP;
	public static String TASK_CHOOSE_STATUS_TOOLTIP;
	public static String TASK_COMPLETE_STATUS;
	public static String TASK_COMPLETE_STATUS_FINISHED;
	public static String TASK_COMPLETE_STATUS_UNFINISHED;
	public static String TASK_DELETE;
	public static String TASK_DELETE_TOOLTIP;
	public static String TASK_DETAIL_INFO;
	public static String TASK_EDIT;
	public static String TASK_EDIT_TOOLTIP;
	public static String TASK_END_TIME;
	public static String TASK_ERROR_ENDTIME;
	public static String TASK_ERROR_TITLE_OUT_OF_LENGTH;
	public static String TASK_ERROR_OUT_OF_LENGTH;
	public static String TASK_ERROR_TIME_FORMAT;
	public static String TASK_ERROR_TITLE_EMPTY;
	public static String TASK_INVALID_COLUMN;
	
	public static String TASK_NEW;
	public static String TASK_NEW_TOOLTIP;
	public static String TASK_NOTES;
	public static String TASK_OK;
	public static String TASK_PRIORITY;
	public static String TASK_PRIORITY_HIGH;
	public static String TASK_PRIORITY_LOW;
	public static String TASK_PRIORITY_NORMAL;
	public static String TASK_RESET_ALL;
	public static String TASK_START_TIME;
	public static String TASK_SYNC;
	public static String TASK_SYNC_DEVICE;
	public static String TASK_SYNC_DEVICE_TOOLTIP;
	public static String TASK_SYNC_OUTLOOK;
	public static String TASK_SYNC_OUTLOOK_TOOLTIP;
	public static String TASK_TITLE;
	public static String TASK_WINDOW_TITLE_EDIT;
	public static String TASK_WINDOW_TITLE_NEW;
	
	public static String TASK_SELECT_ALL;
	public static String TASK_SELECT_NONE;
	public static String TASK_SELECT_ALL_TOOLTIP;
	public static String TASK_SELECT_NONE_TOOLTIP;
	public static String TASK_MULTI_SELECTION_DESC;
	public static String TASK_DELETE_CONFIRM;
	public static String TASK_DELETE_CONFIRM_TEXT;
	public static String TASK_DELETE_NO;
	public static String TASK_DELETE_YES;
	public static String TASK_NO_TIME;
	public static String TASK_UNTITLED;
	public static String TASK_ERROR_TITLE_AND_CONTENT_NULL;
	
	//***** Contact
	public static String CONTACT_ALL_FILE;
	public static String CONTACT_EDITOR_ORG_TITLE;
	
	
	public static String CONTACT_IMPORT_DONE;
	
	public static String CONTACT_ADDR_CITY;

	public static String CONTACT_ADDR_COUNTRY;

	public static String CONTACT_ADDR_DETAIL;

	public static String CONTACT_ADDR_MAILBOX;

	public static String CONTACT_ADDR_POSTALNUM;

	public static String CONTACT_ADDR_PROVINCE;

	public static String CONTACT_ADDR_STREET;

	public static String CONTACT_BASIC_INFO;

	public static String CONTACT_CHOOSE_DIR;

	public static String CONTACT_DEL;

	public static String CONTACT_DEL_DES;

	public static String CONTACT_DELETE_CONFIRM;

	public static String CONTACT_DELETE_CONFIRM_TEXT;

	public static String CONTACT_DELETE_NO;

	public static String CONTACT_DELETE_YES;

	public static String CONTACT_DETAIL_BLOCKED;

	public static String CONTACT_EDITOR_AIM;

	public static String CONTACT_EDITOR_BIRTHDAY_CANCEL;

	public static String CONTACT_EDITOR_BIRTHDAY_CLEAR;

	public static String CONTACT_EDITOR_BIRTHDAY_LABEL;

	public static String CONTACT_EDITOR_BIRTHDAY;

	public static String CONTACT_EDITOR_BIRTHDAY_OK;

	public static String CONTACT_EDITOR_BIRTHDAY_TIP;

	public static String CONTACT_EDITOR_BLOCKED;

	public static String CONTACT_EDITOR_BUTTON_CANCEL;

	public static String CONTACT_EDITOR_BUTTON_OK;

	public static String CONTACT_EDITOR_COMPANY;

	public static String CONTACT_EDITOR_CUSTOM_ADDRESS;

	public static String CONTACT_EDITOR_CUSTOM_EMAIL;

	public static String CONTACT_EDITOR_CUSTOM_ORG;

	public static String CONTACT_EDITOR_CUSTOM_PHONE;

	public static String CONTACT_EDITOR_FAX_OTHER;

	public static String CONTACT_EDITOR_WORK_PAGER;

	public static String CONTACT_EDITOR_CALLBACK;

	public static String CONTACT_EDITOR_CAR;

	public static String CONTACT_EDITOR_COMPANY_MAIN;

	public static String CONTACT_EDITOR_ISDN;

	public static String CONTACT_EDITOR_MAIN;

	public static String CONTACT_EDITOR_RADIO;

	public static String CONTACT_EDITOR_TELEX;

	public static String CONTACT_EDITOR_TTY_TDD;

	public static String CONTACT_EDITOR_ASSISTANT;

	public static String CONTACT_EDITOR_MMS;

	public static String CONTACT_EDITOR_WORK_MOBILE;

	public static String CONTACT_EDITOR_HOME_MOBILE;

	public static String CONTACT_EDITOR_DISPLAYNAME;

	public static String CONTACT_EDITOR_EDIT_CONTACT;

	public static String CONTACT_EDITOR_EMAIL;

	public static String CONTACT_EDITOR_EMAIL_INVALID;

	public static String CONTACT_EDITOR_FETION;

	public static String CONTACT_EDITOR_NETMEETING;

	public static String CONTACT_EDITOR_CUSTOM_IM;

	public static String CONTACT_EDITOR_FIRSTNAME;

	public static String CONTACT_EDITOR_GTALK;

	public static String CONTACT_EDITOR_HOME_ADDRESS;

	public static String CONTACT_EDITOR_HOME_EMAIL;

	public static String CONTACT_EDITOR_HOME_FAX;

	public static String CONTACT_EDITOR_HOME_PHONE;

	public static String CONTACT_EDITOR_ICQ;

	public static String CONTACT_EDIT;

	public static String CONTACT_EDIT_DES;

	public static String CONTACT_EDITOR_IM;

	public static String CONTACT_EDITOR_IM_INVALID;

	public static String CONTACT_EDITOR_JABBER;

	public static String CONTACT_EDITOR_LASTNAME;

	public static String CONTACT_EDITOR_MOBILE;

	public static String CONTACT_EDITOR_MOBILE_PHONE;

	public static String CONTACT_EDITOR_MSN;

	public static String CONTACT_EDITOR_NAME;

	public static String CONTACT_EDITOR_NAME_EMPTY;

	public static String CONTACT_EDITOR_NEW_CONTACT;

	public static String CONTACT_EDITOR_NOTE;

	public static String CONTACT_EDITOR_OK;

	public static String CONTACT_EDITOR_ORG;

	public static String CONTACT_EDITOR_ORG_COMPANY;

	public static String CONTACT_EDITOR_OTHER_ADDRESS;

	public static String CONTACT_EDITOR_OTHER_EMAIL;

	public static String CONTACT_EDITOR_OTHER_ORG;

	public static String CONTACT_EDITOR_OTHER_PHONE;

	public static String CONTACT_EDITOR_PAGER_NUMBER;

	public static String CONTACT_EDITOR_PAGGER;

	public static String CONTACT_EDITOR_PHONE;

	public static String CONTACT_EDITOR_PHONE_INVALID;

	public static String CONTACT_EDITOR_POSTAL;
	
	public static String CONTACT_EDITOR_ADDRESS;
	
	public static String CONTACT_EDITOR_QQ;

	public static String CONTACT_EDITOR_SKYPE;

	public static String CONTACT_EDITOR_TITLE;

	public static String CONTACT_EDITOR_WORK_ADDRESS;

	public static String CONTACT_EDITOR_WORK_EMAIL;

	public static String CONTACT_EDITOR_WORK_FAX;

	public static String CONTACT_EDITOR_WORK_ORG;

	public static String CONTACT_EDITOR_WORK_PHONE;

	public static String CONTACT_EDITOR_YAHOO;
	
	public static String CONTACT_EDITOR_BASIC_INFO;
	
	public static String CONTACT_EDITOR_ADDRESS_INFO;
	
	public static String CONTACT_EDITOR_OTHER_INFO;
	
	public static String CONTACTS_EXCHANGE_OPENLOGFILE;

	
	public static String CONTACT_EDITOR_HOMEPAGE;
 
	public static String CONTACT_EDITOR_BLOG;

	public static String CONTACT_EDITOR_PROFILE;

	public static String CONTACT_EDITOR_HOMEWEB;

	public static String CONTACT_EDITOR_WORKWEB;

	public static String CONTACT_EDITOR_FTP;

	public static String CONTACT_EDITOR_OTHERWEB;
	
	public static String CONTACT_EDITOR_CUSTOMWEB;
	
	public static String CONTACT_EDIT_ICON;
	
	public static String CONTACT_EDIT_ICON_CURRENT;
	
	public static String CONTACT_EDIT_ICON_PREVIEW;
	
	public static String CONTACT_EDIT_ICON_BROWSE;
	
	public static String CONTACT_EDIT_ICON_DELETE;
	
	public static String CONTACT_EDIT_ICON_NO_ICON;
	
	public static String CONTACT_EDIT_ICON_NO_PREVIEW;

	public static String CONTACT_EXPORT;

	public static String CONTACT_EXPORT_DES;

	public static String CONTACT_EXPORT_DONE;

	public static String CONTACT_TOTALCOUNT;

	public static String CONTACT_ITEM;
	
	public static String CONTACT_ITEMS;

	public static String CONTACT_EXPORT_RESULT;

	public static String CONTACT_FAILED;

	public static String CONTACT_IMPORT;
	
	public static String CONTACT_IMPORT_FILENOTEXISTS;
	
	public static String CONTACT_IMPORT_DES;

	public static String CONTACT_IMPORT_RESULT;

	public static String CONTACT_MESSAGE_BOX_TEXT;

	public static String CONTACT_METHOD_HOME_POSTAL;

	public static String CONTACT_METHOD_OTHER_POSTAL;

	public static String CONTACT_METHOD_WORK_POSTAL;

	public static String CONTACT_NEW;

	public static String CONTACT_NEW_DES;

	public static String CONTACT_RINGTONE;

	public static String CONTACT_SEARCH;

	public static String CONTACT_SEARCH_BUTTON_TEXT;

	public static String CONTACT_SEARCH_CLEAR;

	public static String CONTACT_SEARCH_CLEAR_TIP;

	public static String CONTACT_SEARCH_TOOLTIP;

	public static String CONTACT_SHOW_ALL_BUTTON_TEXT;

	public static String CONTACT_SHOW_ALL_BUTTON_TOOLTIP;

	public static String CONTACT_SUCCEED;

	public static String CONTACT_SYNC;

	public static String CONTACT_SYNC_DEVICE;

	public static String CONTACT_SYNC_DEVICE_TOOLTIP;

	public static String CONTACT_SYNC_LOG;

	public static String CONTACT_SYNC_LOG_DES;

	public static String CONTACT_SYNC_OUTLOOK;

	public static String CONTACT_SYNC_OUTLOOK_TOOLTIP;

	public static String CONTACT_VCARD_FILE;
	
	public static String CONTACT_SELECT_ALL;
	public static String CONTACT_SELECT_NONE;
	public static String CONTACT_SELECT_ALL_TOOLTIP;
	public static String CONTACT_SELECT_NONE_TOOLTIP;
	public static String CONTACT_MULTI_SELECTION_DESC;
	
	public static String CONTACT_LABEL_YES;
	public static String CONTACT_LABEL_NO;
	public static String CONTACT_LABEL_OK;
	
	public static String CONTACT_EXPORT_OP;
	public static String CONTACT_IMPORT_OP;
	public static String CONTACT_IMPORT_FILES_TIP;
	public static String CONTACT_IMPORT_ITEMS_TIP;
	public static String CONTACT_UNNAMED;
	public static String CONTACT_SEND_SMS;
	public static String CONTACT_SEND_SMS_TOOLTIP;
	public static String CONTACT_NULL_CONTENT;
	public static String CONTACT_EDITOR_ADDRESS_POSTAL_INVALID;
	
	
	public static String CONTACT_PERSONAL_INFO;
	
	public static String CONTACT_ADD_NEW_ITEM;
	
	public static String CONTACT_ITEM_PHONE;
	
	public static String CONTACT_ITEM_EMAIL;
	
	public static String CONTACT_ITEM_IM;
	
	public static String CONTACT_ITEM_ADDRESS;
	
	public static String CONTACT_ITEM_ORGANIZATION;
	
	public static String CONTACT_WEB;
	
	public static String CONTACT_NAME_PHONETIC;
	
	public static String CONTACT_NICK_NAME;
	
	public static String CONTACT_ITEM_WEBSITE;
	

	// Email
	public static String EMAIL_DATE;
	
    public static String EMAIL_DELETE;
    
    public static String EMAIL_DELETE_ACCOUNT;
    
    public static String EMAIL_DELETE_ACCOUNT_DES;
    
    public static String EMAIL_DELETE_TOOLTIP;
  
    public static String EMAIL_DETAIL_INFO;
    
    public static String EMAIL_DETAILS_DELETED;
    
    public static String EMAIL_ATTACHMENT;
    
    public static String EMAIL_BCC;
    
    public static String EMAIL_CC;
    
    public static String EMAIL_CONTENT;
    
    public static String EMAIL_FOLDER_DRAFT;
  
    public static String EMAIL_FOLDER_INBOX;
   
    public static String EMAIL_FOLDER_OTHER;
    
    public static String EMAIL_FOLDER_OUTBOX;
   
    public static String EMAIL_FOLDER_SENT;
   
    public static String EMAIL_FOLDER_TRASH;
   
    public static String EMAIL_FOLDERS;
  
    public static String EMAIL_FROM;
   
    public static String EMAIL_INVALID_COLUMN;
   
    public static String EMAIL_OPEN_BUTTON_TEXT;
   
    public static String EMAIL_RECEIVE_TIME;
  
    public static String EMAIL_SENDER;
   
    public static String EMAIL_SUBJECT;
  
    public static String EMAIL_SYNC_ACCOUNT;
  
    public static String EMAIL_SYNC_ACCOUNT_TOOLTIP;
  
    public static String EMAIL_SYNC;
  
    public static String EMAIL_SYNC_EMAIL;
 
    public static String EMAIL_SYNC_EMAIL_TOOLTIP;

    public static String EMAIL_SYNC_FOLDER;
  
    public static String EMAIL_SYNC_FOLDER_TIP;
    
    public static String EMAIL_TO;

    public static String EMAIL_SELECT_ALL;
    public static String EMAIL_SELECT_NONE;
    public static String EMAIL_SELECT_ALL_TOOLTIP;
    public static String EMAIL_SELECT_NONE_TOOLTIP;
    public static String EMAIL_MULTI_SELECTION_DESC;
    public static String EMAIL_DELETE_CONFIRM;
    public static String EMAIL_DELETE_CONFIRM_TEXT;
    public static String EMAIL_DELETE_NO;
    public static String EMAIL_DELETE_YES;
    public static String EMAIL_ATTACH_DOWNLOAD;
    
    public static String ITUNE_ABOUT ;

    public static String ITUNE_REFERENCE ;

    public static String ITUNE_PLAYLIST ;

    public static String SONGNAME ;

    public static String SONGARTIST ;

    public static String SONGSIZE ;

    public static String ITUNE_SYNC ;

    public static String ITUNE_CANCEL ;

    public static String ITUNE_SYNC_CANCEL ;

    public static String ITUNE_SYNC_FINISH ;

    public static String ITUNE_SYNC_TITLE ;

    public static String ITUNE_SONG_SENDING ;

    public static String NO_ITUNE_IN_PC ;

    public static String OdsDownloadDlg_Cancel ;

    public static String OdsDownloadDlg_Confirm ;

    public static String OdsDownloadDlg_OdsUpdate ;

    public static String OdsDownloadDlg_QueryCancel ;

    public static String OdsUpdate_available ;

    public static String OdsUpdate_Confirm ;

    public static String OdsUpdate_DownloadFailed ;

    public static String OdsUpdate_Downloadrestart ;

    public static String OdsUpdate_DownloadingTip ;

    public static String OdsUpdate_noavailable ;

    public static String NetWork_noavailable ;

    /**
     * Label_Yes and Label_No differ in case from LABEL_OK and LABEL_CANCEL, so their bundle keys
     * must keep this exact mixed case to be found.
     */
    public static String Label_Yes;

    public static String Label_No;

    public static String LABEL_CANCEL;

    public static String WorkingPage_SERVICE_BUSY ;

    public static String WorkingPage_SERVICE_FAIL ;

    public static String BackupWizard_BackupRestore ;

    public static String BackupWizard_Confirm ;

    public static String BackupWizard_QueryCancel ;

    public static String WorkingPage_TOTAL ;

    public static String ChooseTypePage_Backup ;

    public static String ChooseTypePage_File ;

    public static String ChooseTypePage_open ;

    public static String ChooseTypePage_Restore ;

    public static String ChooseTypePage_SelbackFile ;

    public static String ChooseTypePage_SelbackFolder ;

    public static String ChooseTypePage_SelectbackupPath ;

    public static String ChooseTypePage_SelectoperationType ;

    public static String ChooseTypePage_selFile ;

    public static String FinishPage_complete ;

    public static String FinishPage_completesueecess ;

    public static String FinishPage_failed ;

    public static String SelectItemPage_ALL ;

    public static String SelectItemPage_Description ;

    public static String SelectItemPage_getbackupListfailed ;

    public static String SelectItemPage_ID ;

    public static String SelectItemPage_Name ;

    public static String SelectItemPage_Select ;

    public static String UpdateWizardDialog_Back ;

    public static String UpdateWizardDialog_Cancel ;

    public static String UpdateWizardDialog_Finish ;

    public static String UpdateWizardDialog_Next ;

    public static String UploadFilePage_checkphone ;

    public static String UploadFilePage_UploadFaied ;

    public static String UploadFilePage_UploadFile ;

    public static String UploadFilePage_UserCanceled ;

    public static String WorkingPage_backup ;

    public static String WorkingPage_backupcomplete ;

    public static String WorkingPage_Backupfinished ;

    public static String WorkingPage_DoingBackup ;

    public static String WorkingPage_getbackupfile ;

    public static String WorkingPage_getbackupfilefailed ;

    public static String WorkingPage_getbackupstatus ;

    public static String WorkingPage_getbackupstatusfailed ;

    public static String WorkingPage_getrestorestatus ;

    public static String WorkingPage_getrestorestatusfailed ;

    public static String WorkingPage_restore ;

    public static String WorkingPage_restorecomplete ;

    public static String WorkingPage_Settingbackupitems ;

    public static String WorkingPage_Settingbackupitemsfailed ;

    public static String WorkingPage_Settingrestoreitems ;

    public static String WorkingPage_Settingrestoreitemsfailed ;

    public static String WorkingPage_Usercanceled ;

    public static String WorkingPage_Wait ;

    public static String WorkingPage_SelectAtleast1 ;

    public static String ChooseTypePage_SavebackFile;
    
    //of expore
	public static String FreeSpaceMB ;

	public static String CombolastText;

	public static String Comboroots;

	public static String ConfirmInfo;

	public static String ConfirmInfo_File;

	public static String ConfirmInfo_Exists;

	public static String EXPLORE_FILE_EXIST;

	public static String EXPLORE_COPY_ERROR;

	public static String COPY_DESTDIR_SAME;

	public static String Copy;

	public static String DateError;

	public static String Delete;

	public static String DeleteFailInfo;

	public static String DeteleConfirmInfo;

	public static String RenameFailInfo;

	public static String Download;

	/**
	 * Lower-case names such as description are ordinary keys as well. The modifier checks in
	 * initializeL10N look only at public, static and final, never at how a name is written.
	 */
	public static String description;

	public static String detailsAllFolderstext;

	public static String detailsContentsOftext;

	public static String detailsDirNumberOfObjectstext;

	public static String detailsFileSizetext;

	public static String detailsNumberOfSelectedFilestext;

	public static String dialogAboutdescription;

	public static String dialogAbouttitle;

	public static String dialogActionNotImplementeddescription;

	public static String dialogNotImplementedtitle;

	public static String errorDownloadFilemessage;

	public static String errorFailedLaunchmessage;

	public static String filesizeKB;

	public static String filetypeFolder;

	public static String filetypeNone;

	public static String filetypeUnknown;

	public static String FileModifyQuery;

	public static String FileViewer_CalcFiles;

	public static String Info;

	public static String menuFileStructClosetext;

	public static String menuFileStructSimulateOnlytext;

	public static String menuFileStructtext;

	public static String menuHelpAbouttext;

	public static String menuHelptext;

	public static String menuEdittext;

	public static String Move;

	public static String operation;

	public static String progressDialog1;

	public static String progressDialog2;

	public static String progressDialog3;

	public static String progressDialogcancelButton;

	public static String ReadOnly;

	public static String ReadWrite;

	public static String SaveFileFailed;

	public static String SelectFile;

	public static String SelectFolder;

	public static String ShellTitle;

	public static String Tabledir;

	public static String TableItemfile;

	public static String tableModifiedtitle;

	public static String tableNametitle;

	public static String tablepermtitle;

	public static String tableSizetitle;

	public static String tableTypetitle;

	/**
	 * title and Title on the next field are both filled, each from its own case-exact key. A
	 * bundle holding only one of them leaves the other as it was.
	 */
	public static String title;

	public static String Title;

	public static String toolCopytiptext;

	public static String toolCuttiptext;

	public static String toolDeletetiptext;

	public static String toolParenttiptext;

	public static String toolPastetiptext;

	public static String toolPrinttiptext;

	public static String toolPulltiptext;

	public static String toolPushtiptext;

	public static String toolRefreshtiptext;

	public static String toolRenametiptext;

	public static String toolSearchtiptext;

	public static String toolNewFoldertiptext;

	public static String TreeItemfile;

	public static String TreeItemimageCollapsed;

	public static String TreeItemimageExpanded;

	public static String TreeItemstub;

	public static String Upload;

	public static String WriteOnly;
	
	//Driver Install
	public static String DriverIns_failed ;

	public static String DriverIns_info ;

	public static String DriverIns_install ;

	public static String DriverIns_installsuc ;

	public static String DriverIns_needAdmin ;

	public static String DriverIns_query ;

	public static String DriverInstallDlg_InstallDriver ;

	public static String DriverInstallDlg_Wait ;
	
	public static String DriverIns_MSG_PLUG ;
	
	public static String DriverIns_MSG_UNPLUG ;
	
	public static String DriverIns_MSG_WIZARD ;
		
	public static String DriverIns_MSG_CONNECTED;
	
	//DownloadFilePage
	public static String DownloadFilePage_Memory_Full;
	
	public static String DownloadFilePage_Network_Issue;
	
	public static String DownloadFilePage_Unknown_Reason;
	
	public static String DownloadFilePage_Downloadimagefile;
	
	public static String DownloadFilePage_Usercanceled;
	
	public static String DownloadFilePage_Failed;

	
	// FinishPage
	public static String FinishPage_Updatecomplete;

	public static String FinishPage_Transportcomplete;

	public static String FinishPage_Updatecompletesuccess;

	public static String FinishPage_Updatefailed;

	public static String FOLDER_INVALID_OPTION;

    public static String FOLDER_INVALID_CALENDAR;

    public static String FOLDER_INVALID_CONTACT;

    public static String FOLDER_INVALID_NOT_EXIST;

    public static String FOLDER_INVALID_NOT_SET;

    public static String FOLDER_INVALID_NOTE;

    public static String FOLDER_INVALID_PREFIX;

    public static String FOLDER_INVALID_TASK;
    
    
    //ObexClientSupkUpdate_
    public static String ObexClientSupkUpdate_BackupFirst;

    public static String ObexClientSupkUpdate_available;
    
    public static String ObexClientLocalSyncUpdate_available;

    public static String ObexClientSupkUpdate_noavailable;

    public static String ObexClientSupkUpdate_Confirm;

    public static String ObexClientSupkUpdate_Filecompletecheckphone;

    public static String ObexClientSupkUpdate_Info;

    public static String ObexClientSupkUpdate_SelectsupkFile;
    
    public static String OUTLOOK_PROFILE;
	
	public static String OUTLOOK_STORE;
	
	public static String OUTLOOK_BROWSE_FOLDER;
	
	public static String OUTLOOK_CALENDAR_FOLDER;
	
	public static String OUTLOOK_CONTACT_FOLDER;
	
	public static String OUTLOOK_NOTE_FOLDER;
	
	public static String OUTLOOK_SETTING;
	
	public static String OUTLOOK_SETTING_DESCRIPTION;
	
	public static String OUTLOOK_TASK_FOLDER;
	
	public static String OUTLOOKFOLDER_CANCEL;
	
	public static String OUTLOOKFOLDER_DIALOG_TITLE;
	
	public static String OUTLOOKFOLDER_OK;
	
	public static String OUTLOOKFOLDER_SELECT_CALENDAR;
	
	public static String OUTLOOKFOLDER_SELECT_CONTACT;
	
	public static String OUTLOOKFOLDER_SELECT_NOTE;
	
	public static String OUTLOOKFOLDER_SELECT_TASK;
	
	public static String OUTLOOKFOLDER_USE_DEFAULT;
	
	// SelectFilePage
	public static String SelectFilePage_File2;

	public static String SelectFilePage_SelectFile;

	public static String SelectFilePage_SelectsupkFile;

	public static String SupkUpdateWizard_Confirm;

	public static String SupkUpdateWizard_ManualUpdate;

	public static String SupkUpdateWizard_QueryCancel;
	
    public static String WorkingPage_checkphone;
	
	public static String WorkingPage_Transferfile;
	
	public static String WorkingPage_Updatefailed;
	
	public static String BOOKMARK_DELETE;
	
    public static String BOOKMARK_DELETE_TOOLTIP;
    
    public static String BOOKMARK_DETAIL_INFO;
    
    public static String BOOKMARK_INVALID_COLUMN;
    
    public static String BOOKMARK_SYNC;
    
    public static String BOOKMARK_SYNC_DEVICE;
    
    public static String BOOKMARK_SYNC_DEVICE_TOOLTIP;
    
    public static String BOOKMARK_TITLE;
    
    public static String BOOKMARK_URL;
    
    
	/**
	 * Punctuation also comes from the bundle, so each language file must define LEFT_BRACKET and
	 * RIGHT_BRACKET, or on the initializeL10N path they stay null.
	 */
	public static String LEFT_BRACKET;

	public static String RIGHT_BRACKET;
	
    //Dialog cues for text service
	public static String SYSTEM_TRAY_TIP;
    public static String SYSTEM_TRAY_RESTORE;
    public static String SEND_MESSAGE;
    public static String SEND_TO;
	public static String INPUT_TIP;
	public static String CLOSE;
	public static String SEND;
	public static String WARNING_INVALID_NUMBER;
	public static String WARNING_NULL_CONTENT;
	public static String WARNING_NULL_ADDRESS;
	public static String I_SAID;
	public static String SAID;
	public static String WARNING_PHONE_DISCONNECT;
	public static String WARNING_DRAFT_SAVE_ERROR;
	public static String OPEN_CONNECTION_WIZARD;
	public static String DRIVER_INSTALL_INFO;
	public static String DRIVER_INSTALL_TIP;
	public static String DRIVER_INSTALL_FINISH;
	public static String DRIVER_INSTALL_FAIL;
	/**
	 * Last of the fields filled by reflection. A field added anywhere in this list is picked up by
	 * initializeL10N automatically, but it gets text only if every bundle defines the matching
	 * key.
	 */
	public static String DRIVER_INSTALL_DOWNLOAD_FAIL;

    /**
     * Constructor
     * 
     */
    private LanguageManager() {

    }

    // Initiate All Messages
    static {
        // English is the fallback: it stays selected when GlobalSettings returns no language or a
        // code that matches none of the checks below.
        Language lan = Language.ENG;
        // Read once, during class initialization. Changing the setting later has no effect on
        // these fields unless initializeL10N is called again.
        String tranlangttile = GlobalSettings.getLanguage();
        // The null check comes first because equalsIgnoreCase is called on the setting itself.
        if (null != tranlangttile) {
            // The comparison ignores case, so "ZH" and "zh" both pick Chinese. The whole string
            // must match, so "zh_CN" falls through to English.
            if (tranlangttile.equalsIgnoreCase("zh")) {
                lan = Language.CHN;
            } else if (tranlangttile.equalsIgnoreCase("fr")) {
                lan = Language.FRE;
            } else if (tranlangttile.equalsIgnoreCase("pt")) {
                lan = Language.PTU;
            } else if (tranlangttile.equalsIgnoreCase("sp")) {
                // Spanish is chosen only by the code sp; "es", for instance, matches nothing and
                // leaves English.
                lan = Language.SPA;
            }
        }
        // Each case loads its own bundle and ends with break. Without the break, a second
        // language's texts would be loaded over the first.
        switch (lan) {
            case ENG:
                // English goes through initializeL10N, which resolves the bundle with
                // Locale.getDefault(). ResourceBundle may therefore prefer a locale-specific
                // variant of the en base name over the base itself when one exists.
                initializeL10N(BUNDLE_NAME_EN, LanguageManager.class);
                // The vendor overlay depends only on Res.themeStyle being 0. Any other value keeps
                // the base texts alone.
                if ( Res.themeStyle==0){
                    // Must run after the base bundle, because it overwrites only the fields whose
                    // keys it contains. A vendor file holding one key changes that one field and
                    // leaves the rest English. If the vendor bundle is absent, initializeL10N
                    // catches the MissingResourceException and every field keeps its base value.
                    initializeL10N(BUNDLE_NAME_EN_VENDOR, LanguageManager.class);
                }
                break;
            case CHN:
                // Chinese uses Eclipse NLS for its base texts, so locating the file and handling
                // absent keys follow NLS.initializeMessages, not fillFieldValue.
                NLS.initializeMessages(BUNDLE_NAME_CH, LanguageManager.class);
                if ( Res.themeStyle==0){
                    // The overlay goes through initializeL10N, so it works on top of what NLS
                    // assigned and replaces only keys present in the ch vendor bundle.
                    initializeL10N(BUNDLE_NAME_CH_VENDOR, LanguageManager.class);
                }
                break;
            case FRE:
                // French, Portuguese and Spanish each load a single bundle and end the switch. No
                // second pass touches their fields.
                NLS.initializeMessages(BUNDLE_NAME_FR, LanguageManager.class);
                break;
            case PTU:
                NLS.initializeMessages(BUNDLE_NAME_PT, LanguageManager.class);
                break;
            case SPA:
                NLS.initializeMessages(BUNDLE_NAME_SP, LanguageManager.class);
                break;
            // Reached only if Language gains a constant with no case above. In that case no bundle
            // is loaded, every text field stays null, and only an error is logged.
            default:
                OdsLog.e("MainFraimLanguageManager", "Language Error");
                break;
        }
    }

	/**
	 * Copies one bundle entry into one static field, using the field's own name as the key. A null
	 * bundle or an absent key leaves the field as it was, which is what lets an overlay bundle
	 * change only some texts.
	 */
	private static void fillFieldValue(Field field,ResourceBundle bundle){
        String fieldName = field.getName();
        String value = null;                
        // containsKey also checks the bundle's parent chain. A key defined only in the base-name
        // bundle therefore still fills the field when a locale-specific variant was the one
        // loaded.
        if (bundle != null && bundle.containsKey(fieldName)) {
            value = bundle.getString(fieldName);
        } 
        // Without this guard the field would be set to null whenever the key was absent, erasing a
        // value an earlier bundle had set.
        if ( null != value){
            try {
                // The null receiver is how Field.set writes a static field. A field whose type
                // cannot hold a String would raise IllegalArgumentException here. All public
                // static non-final fields of this class are Strings, so that can only happen when
                // initializeL10N is given another class.
                field.set(null, value);
            } catch (Exception e) {
                // A failed assignment is printed and skipped. The exception does not leave this
                // method, so the loop in initializeL10N goes on to fill the remaining fields.
                e.printStackTrace();
            }                                                               
        }
	}
	
    /**
     * Initialize Bundle
     * 
     * @param bundleName String
     * @param clazz Class
     */
    public static void initializeL10N(String bundleName, Class clazz) {
        // A null name returns before anything is read, leaving all fields untouched.
        if (bundleName == null) {
            return;
        }
        ClassLoader classLoader;
        ResourceBundle bundle = null;
        // The bundle is found through clazz's own class loader, so the resource must be visible to
        // the loader that loaded clazz, not just to the caller's.
        classLoader = clazz.getClassLoader();
        // getDeclaredFields returns fields of every access level declared in clazz, including the
        // private bundle-name constants. The modifier checks below filter those out.
        Field[] fields = clazz.getDeclaredFields();
        int numFields = fields.length;
        try {
            // Locale.getDefault() decides which locale variants of bundleName are tried before the
            // base name. The language from GlobalSettings plays no part in this lookup.
            bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), classLoader);
        } catch (MissingResourceException e) {
            // A missing bundle is not fatal: bundle stays null, the loop below still runs, and
            // fillFieldValue then changes nothing.
            e.printStackTrace();
        }
        // The visiting order does not matter, because each field depends only on its own key.
        for (int i = 0; i < numFields; i++) {
            Field field = fields[i];
            // Inherited fields, such as any in NLS, are not returned by getDeclaredFields, so this
            // test passes for every field in the array.
            if (field.getDeclaringClass() != clazz) {
                continue;
            }
            int modifiers = field.getModifiers();
            // Skips non-public fields, such as the private BUNDLE_NAME constants, so a bundle key
            // with the same name can never overwrite a bundle name.
            if ((modifiers & Modifier.PUBLIC) == 0) {
                continue;
            }

            // Set a value for this non-final field in this NLS
            if (((modifiers & Modifier.STATIC) != 0)
                    && ((modifiers & Modifier.FINAL) == 0)) {
                // Only public static non-final fields get here. Field.set cannot reassign a static
                // final field, and an instance field would need an object that this loader never
                // has.
                fillFieldValue(field,bundle);
            }
        }
    }

}
