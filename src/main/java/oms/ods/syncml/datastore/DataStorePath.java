/*
 * Constants naming the datastore path for each kind of PIM, message, email, bookmark and note
 * data. Each is a relative string starting with "./"; nothing here binds them to a datastore.
 */
package oms.ods.syncml.datastore;

public class DataStorePath {
	public final static String CONTACTS = "./contacts";
	public final static String TASKS = "./tasks";
	public final static String SMS = "./sms";
	public final static String CALENDAR = "./event";
	public final static String MMS = "./mms";
	public final static String MSG_FOLDER = "./msg_folders";
	public final static String EMAIL_ACCOUNT = "./email_account";
	public final static String EMAIL_FOLDER = "./email_folder";
	public final static String EMAIL = "./email";
	public final static String BOOKMARK = "./bookmark";
	public final static String NOTES = "./notes"; 
}
