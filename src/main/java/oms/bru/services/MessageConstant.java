/*
 * Integer codes and string names shared through an interface, so every field is implicitly public,
 * static and final. The int groups reuse values: 0 is SERVICE_IDLE, BACKUP_SUCCESS,
 * RESTORE_SUCCESS and SERVICE_GET_INSTANCE at once, and 1 to 3 are both service states and
 * BACKUP_START to BACKUP_FINISH, so a code only has meaning together with the field or message it
 * arrives in.
 */
package oms.bru.services;

public interface MessageConstant {
    int SERVICE_IDLE = 0;
    int SERVICE_BUSY = 1;
    int SERVICE_FOR_REQUEST = 2;
    int SERVICE_FOR_REBOOT = 3;

    int BACKUP_SUCCESS = 0;
    int BACKUP_FAILED = -1;
    int RESTORE_SUCCESS = 0;
    int RESTORE_FAILED = -1;

    int SERVICE_GET_INSTANCE = 0;

    int BACKUP_START = 1;
    int BACKUP_INPROGRESS = 2;
    int BACKUP_FINISH = 3;
    int RESTORE_START = 4;
    int RESTORE_INPROGRESS = 5;
    int RESTORE_FINISH = 6;
    int BACK_TO_SCREEN = 7;
    int MINI_TO_STATUSBAR = 8;
    int CANCEL_PROGRESS = 9;
    int CANCEL_FINISHED = 10;
    int CLEARUP_ACK = 11;

    /**
     * The search codes 12 to 14 sit among the item codes 21 to 26 rather than in numeric order, so
     * check a new value against the whole interface before adding it.
     */
    int BACKUP_LIST_SEARCH_FINISH = 12;

    int BACKUP_ITEM_START = 21;
    int BACKUP_ITEM_INPROGRESS = 22;
    int BACKUP_ITEM_FINISH = 23;

    int RESTORE_LIST_SEARCH_FINISH = 13;

    int RESTORE_DETAIL_SEARCH_FINISH = 14;

    int RESTORE_ITEM_START = 24;
    int RESTORE_ITEM_INPROGRESS = 25;
    int RESTORE_ITEM_FINISH = 26;

    int CHECK_OK = 30;
    int CHECK_CONNECT_ERROR = 31;
    int CHECK_NO_USER = 32;

    int UPLOAD_ITEM_START = 44;
    int UPLOAD_ITEM_FINISH = 45;
    int DOWNLOAD_ITEM_START = 46;
    int DOWNLOAD_ITEM_FINISH = 47;
    int DOWNLOAD_SUMMARY_START = 48;
    int DOWNLOAD_SUMMARY_FINISH = 49;
    int GETDIR = 50;
    int UPLOAD = 51;
    int DOWNLOAD = 52;
    int CANCEL_CHECK_BACKUP = 61;
    int CANCEL_CHECK_RESTORE = 62;
    int CANCEL_DOWNLOAD = 63;
    int CANCEL_UPLOAD = 64;

    int ERROR_UPLOADSUMMARY = 70;
    int ERROR_STARTUPLOAD = 71;
    int ERROR_UPLOADINPROCESS = 72;

    int ERROR_DOWNLOADSUMMARY = 73;
    int ERROR_STARTDOWNLOAD = 74;
    int ERROR_DOWNLOADINPROCESS = 75;
    int ERROR_RMDIR = 76;

    int ERROR_SUMMARY_IS_NULL = 79;
    int ERROR_WRITE_SDCARD = 80;
    int ERROR_NO_ENOUGH_SPACE = 81;
    int ERROR_VERSION_NOT_COMPATIBLE = 82;
    int ERROR_BACKUP = 83;
    int ERROR_RESTORE = 84;

    int DOWNLOAD_PKGS_LIST_START = 90;
    int DOWNLOAD_PKGS_LIST_FINISH = 91;
    int UPLOAD_SUMMARY_START = 92;
    int UPLOAD_SUMMARY_FINISH = 93;

    int DELETE_LOCAL_START = 94;
    int DELETE_A_LOCAL_PKG = 96;
    int DELETE_LOCAL_FINISH = 98;

    int RESTORE_ITEM_EXCEPTION = 100;
    int BACKUP_ITEM_EXCEPTION = 101;

    // /////////////////////////engine error code//////////////////////////
	int ERROR_CODE_ENGINE_FORCE_STOP = -202;
	/**
	 * Engine codes run downward from -202 and are all negative, unlike every code above except the
	 * -1 failure codes.
	 */
	int ERROR_CODE_NO_COMPONENT_INTERFACE = -203;
	int ERROR_CODE_SDCARD_NOT_MOUNTED = -204;
	int ERROR_CODE_NO_FRESS_SPACE = -205;
	int ERROR_CODE_READ_SDCARD = -206;
	int ERROR_CODE_WRITE_SDCARD = -207;

    /**
     * These modifiers repeat what an interface field already has; the three strings share one
     * dotted prefix.
     */
    public final static String NOTIFY_RESTORE_START = "oms.android.backup.NOTIFY_RESTORE_START";
    public final static String NOTIFY_RESTORE_END = "oms.android.backup.NOTIFY_RESTORE_END";
    public final static String NOTIFY_LOCK_PHONE = "oms.android.backup.NOTIFY_LOCK_PHONE";
}
