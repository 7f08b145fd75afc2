/*
 * Holds one item taking part in a sync. It has a key, a content type that defaults to
 * "text/plain", a one-character state (new, updated, deleted or undefined), a one-character root
 * for where the item came from, the raw content bytes and several boolean flags. Constructors set
 * the main fields. Everything else is set through plain accessors.
 */
package oms.ods.importdata;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

public class SyncItem implements Cloneable {

	/**
	 * Shared by all instances. It gives collation rules for the Chinese locale.
	 */
	public static final RuleBasedCollator collator = (RuleBasedCollator) Collator
			.getInstance(Locale.CHINA);

	public static final char STATE_NEW = 'N';
	public static final char STATE_UPDATED = 'U';
	public static final char STATE_DELETED = 'D';
	public static final char STATE_UNDEF = ' ';

	public static final char ROOT_OUTLOOK = 'O';
	public static final char ROOT_PHONE = 'P';
	public static final char ROOT_LOCAL = 'L';
	public static final char ROOT_UNDEF = ' ';

	private String key;
	private String type;

	/**
	 * Holds one of the STATE_ characters. The convenience constructors set STATE_UNDEF.
	 */
	private char state;
	private boolean isEmpty = false;
	private boolean isSync = false;
	private boolean isDel = false;

	private char root;

	private byte[] content;

	public static final char FLAG_UNDEF = ' ';
	public static final char FLAG_CONFLICT = 'F';

	/**
	 * A separate flag from isEmpty, with its own accessor pair.
	 */
	private boolean FLAG_EMPTY = false;
	private char flag;

	public SyncItem() {
		this(null, (String) "text/plain", STATE_UNDEF, null);
		flag = FLAG_UNDEF;
	}

	public SyncItem(String key) {
		this(key, (String) "text/plain", STATE_UNDEF, null);
		flag = FLAG_UNDEF;
	}

	public SyncItem(String key, String type, char state, byte[] content) {
		this.key = key;
		this.type = type;
		this.state = state;
		this.content = content;
		flag = FLAG_UNDEF;
	}

	/**
	 * The content array is assigned, not copied, so both items share the same bytes.
	 */
	public SyncItem(SyncItem item) {
		this.key = item.key;
		this.type = item.type;
		this.state = item.state;
		this.content = item.content;
		this.flag = item.flag;
		this.isEmpty = item.isEmpty;
		this.root = item.root;
		this.isSync = item.isSync;
		this.isDel = item.isDel;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public char getState() {
		return state;
	}

	public void setState(char state) {
		this.state = state;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getCompareString(){
		return null;
	
	}

	public void setFlag(char flag) {
		this.flag = flag;
	}

	public char getFlag() {
		return flag;
	}
	
	public void setEmptyFlag(boolean FLAG_EMPTY){
		this.FLAG_EMPTY = FLAG_EMPTY;
	}
	
	public boolean getEmptyFlag(){
		return FLAG_EMPTY;
	}

	public String getName(){
		return null;
	}
	
	public String toString(){
		return null;
	}

	public void setIsEmpty(boolean isEmpty){
		this.isEmpty = isEmpty;
	}
	
	public boolean getIsEmpty(){
		return isEmpty;
	}

	public void setIsSyc(boolean isSync){
		this.isSync = isSync;
	}
	
	public boolean getIsSync(){
		return isSync;
	}
	
	public void setIsDel(boolean isDel){
		this.isDel = isDel;
	}
	
	public boolean getIsDel(){
		return isDel;
	}
	
	public char getRoot() {
		return root;
	}

	public void setRoot(char root) {
		this.root = root;
	}

	/**
	 * Object.clone makes a shallow copy, so the content array is shared with the clone. The catch
	 * is never reached because the class implements Cloneable, so the result is never null.
	 */
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public void clear(){
		
	}

}
