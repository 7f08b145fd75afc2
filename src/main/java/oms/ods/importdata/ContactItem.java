/*
 * Holds one contact as a SyncItem whose byte content is vCard 2.1 text. Incoming bytes go through
 * setVCard, which splits the card into fields and fills the name strings and the per-kind entry
 * lists. Outgoing bytes are rebuilt from those fields by getVCard on every getContent call, so
 * edits made through the setters show up in the next content. The typed getters and setters read
 * or write the first list entry with a given integer type. getCompareString builds a normalized
 * text of selected fields for matching contacts, and toString returns that same text.
 */
package oms.ods.importdata;

import java.util.LinkedList;

import oms.util.StringUtil;

public class ContactItem extends SyncItem {

	public static final String MIME = "text/x-vcard";
	private static final String VCARD_BEGIN = "BEGIN:VCARD";
	private static final String VCARD_END = "END:VCARD";
	private static final String VCARD_VER = "VERSION:2.1";
	/**
	 * Field prefixes shared by getVCard, which writes them, and setVCard, which picks a field when
	 * its text contains one; the value is whatever follows the first colon.
	 */
	private static final String N = "N;CHARSET=UTF-8:";
	private static final String FN = "x-FIRSTNAME;CHARSET=UTF-8:";
	private static final String LN = "x-LASTNAME;CHARSET=UTF-8:";
	private static final String PHOTO = "PHOTO;VALUE=uri:";
	private static final String SOUND = "SOUND;TYPE=BASIC;VALUE=uri:";
	private static final String NOTE = "NOTE;CHARSET=UTF-8:";
	private static final String BLOCK = "x-BLOCK:";
	private static final String BIRTHDAY = "BDAY:";
	private static final String GROUP = "CATEGORIES;CHARSET=UTF-8:";
	/**
	 * Line break after each field; vcfValue strips exactly these two characters from the end of a
	 * field.
	 */
	private static final String NL = "\r\n";

	
	/**
	 * Shorter prefixes that only choose the entry list in setVCard; the whole field text is then
	 * handed to that entry's constructor.
	 */
	private static final String TAG_MSPACES = "URL:";
	private static final String TAG_PHONE = "TEL;";
	private static final String TAG_EMAIL = "EMAIL;INTERNET;";
	private static final String TAG_IM = "IMPP;";
	private static final String TAG_ADDR = "ADR;";
	private static final String TAG_ORG = "x-ORG;TITLE;";
	private static final String SIM = "x-SIM:";
	/**
	 * Every prefix that may open a field. nextIsTag treats a line as a new field when its text up
	 * to the first colon is contained in one of these, so a line whose tag is absent here is
	 * joined to the field before it.
	 */
	private static final String[] TAGS = {"BEGIN:","END:","VERSION:",N,FN,LN,PHOTO,SOUND,NOTE,BLOCK,BIRTHDAY,GROUP,SIM,
			"x-TEL;CUSTOM;CHARSET=UTF-8:","TEL;VOICE;HOME:","TEL;CELL:","TEL;VOICE;WORK:","TEL;WORK;FAX:",
			"TEL;HOME;FAX:","x-TEL;PAGER:","x-TEL;OTHER:","x-EMAIL;INTERNET;CUSTOM;CHARSET=UTF-8:",
			"EMAIL;INTERNET;HOME:","EMAIL;INTERNET;WORK:","x-EMAIL;INTERNET;OTHER:","IMPP;TYPE=FETION:im:",
			"IMPP;TYPE=AIM:im:","IMPP;TYPE=MSN:im:","IMPP;TYPE=YAHOO:im:","IMPP;TYPE=SKYPE:im:","IMPP;TYPE=QQ:im:",
			"IMPP;TYPE=GOOGLE_TALK:im:","IMPP;TYPE=ICQ:im:","IMPP;TYPE=JABBER:im:","x-ADR;CUSTOM;CHARSET=UTF-8:;;",
			"ADR;HOME;CHARSET=UTF-8:;;","ADR;WORK;CHARSET=UTF-8:;;","x-ADR;OTHER;CHARSET=UTF-8:;;",
			"x-ORG;TITLE;CUSTOM;CHARSET=UTF-8:","x-ORG;TITLE;HOME;CHARSET=UTF-8:","x-ORG;TITLE;WORK;CHARSET=UTF-8:",
			"x-ORG;TITLE;OTHER;CHARSET=UTF-8:",TAG_MSPACES};
	
	/**
	 * Values for mIsSim; when it is null, getIsSim and getVCard both use "0".
	 */
	public static final String NO_SIM = "0";
	public static final String YES_SIM = "1";

	
	public String mId;
	public String mFullName;
	public String mFirstName;
	public String mLastName;
	public String mPhoto;
	public String mSound;
	public LinkedList<Phone> mPhones = new LinkedList<Phone>();
	public LinkedList<Email> mEmails = new LinkedList<Email>();
	public LinkedList<Impp> mIms = new LinkedList<Impp>();
	public LinkedList<Address> mAddresses = new LinkedList<Address>();
	public LinkedList<Organization> mOrganizations = new LinkedList<Organization>();
	public LinkedList<MSpaces> mSpaces = new LinkedList<MSpaces>();
	public String mNotes;
	public String mBlock;
	public String mBirthday;
	public String mGroups;
	public String mIsSim;
	/**
	 * Last vCard text parsed by setVCard or produced by getVCard; getContent rebuilds the card
	 * rather than reading this.
	 */
	public String mVCard;

	public ContactItem() {
		super();
		super.setType(MIME);
	}

	public ContactItem(String id) {
		super(id);
		super.setType(MIME);
		setId(id);
	}

	/**
	 * The type argument reaches the superclass but is then replaced by MIME. The bytes become text
	 * with the platform default charset, the same one getContent uses to encode.
	 */
	public ContactItem(String key, String type, char flag, byte[] content) {
		super(key, type, flag, content);
		super.setType(MIME);
		setId(key);
		setVCard(new String(content));
	}

	/**
	 * Fields are filled by parsing the other item's content bytes, keyed by its key.
	 */
	public ContactItem(SyncItem item) {
		super(item);
		super.setType(MIME);
		setId(item.getKey());
		setVCard(new String(item.getContent()));
	}

	@Override
	public String getKey() {
		// Answers mId rather than the superclass key; mId stays null after the no-argument
		// constructor until setKey runs.
		return getId();
	}

	@Override
	public void setKey(String key) {
		super.setKey(key);
		setId(key);
	}

	@Override
	public byte[] getContent() {
		// Rebuilds the vCard from the current fields on each call and encodes it with the platform
		// default charset.
		return getVCard().getBytes();
	}

	@Override
	public void setContent(byte[] content) {
		// Parsing appends to the existing entry lists without clearing them, so setting the same
		// content twice duplicates phones, emails and other entries.
		setVCard(new String(content));
	}

	@Override
	public String getCompareString() {
		// Only a fixed subset appears: the normalized name, the first phone of each type in the
		// order 2, 3, 1, 4, 5, 6, 7 and then the type-0 phone labelled Business, the first email
		// of types 1 to 3, the type-1 organization, and notes. First and last name, photo, sound,
		// IMs, addresses, spaces, block, birthday, groups and the SIM flag are left out, so
		// contacts that differ only there produce the same string.
		StringBuffer sbuf = new StringBuffer();
		// The name is lowercased with spaces removed, so "A B" and "ab" give the same line;
		// getName returns the same value.
		sbuf.append(N).append(mFullName!=null?mFullName.toLowerCase().replaceAll(" ",""):"").append(NL);

		if(mPhones != null){
			// Mobile Phone
			for(int i = 0; i < mPhones.size(); i++){
				if(mPhones.get(i).getType() == 2){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
			
			// Work Phone
			for(int i = 0; i < mPhones.size(); i++){
				if(mPhones.get(i).getType() == 3){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
			
			// Home Phone
			for(int i = 0; i < mPhones.size(); i++){
				if(mPhones.get(i).getType() == 1){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
			
			// Work Fax
			for(int i = 0; i < mPhones.size(); i++){
				if(mPhones.get(i).getType() == 4){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
			
			// Home Fax
			for(int i = 0; i < mPhones.size(); i++){
				if(mPhones.get(i).getType() == 5){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
			
			// Pager Phone
			for(int i = 0; i < mPhones.size(); i++){
				if(mPhones.get(i).getType() == 6){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
			
			// Other Phone
			for(int i = 0; i < mPhones.size(); i++){
				if(mPhones.get(i).getType() == 7){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
			
			// Business Phone
			for(int i = 0; i < mPhones.size(); i++){
				// Type 0 alone is not enough; only the entry labelled exactly Business counts, as
				// in getBusinessPhone.
				if(mPhones.get(i).getType() == 0 && "Business".equals(mPhones.get(i).getLabel())){
					sbuf.append(mPhones.get(i).toString());
					break;
				}
			}
		}
		
		if(mEmails != null){
			// Home Email
			for(int i = 0; i < mEmails.size(); i++){
				if(mEmails.get(i).getType() == 1){
					sbuf.append(mEmails.get(i).toString());
					break;
				}
			}
			
			// Work Email
			for(int i = 0; i < mEmails.size(); i++){
				if(mEmails.get(i).getType() == 2){
					sbuf.append(mEmails.get(i).toString());
					break;
				}
			}
			// Other Email
			for(int i = 0; i < mEmails.size(); i++){
				if(mEmails.get(i).getType() == 3){
					sbuf.append(mEmails.get(i).toString());
					break;
				}
			}
		}
		
		if(mOrganizations != null){
			for(int i = 0; i < mOrganizations.size(); i++){
				if(mOrganizations.get(i).getType() == 1){
					// Title and company are joined with their first letters capitalized, so a
					// difference only in that letter's case does not change the string.
					sbuf.append(translate2Capital(mOrganizations.get(i)));
					break;
				}
				
			}
		}
		
		// Notes are appended as stored, not passed through Charset.encoding as getVCard does.
		if(!StringUtil.isNullOrEmpty(mNotes)) {
	    	sbuf.append(NOTE).append(mNotes).append(NL);
	    }
		// Dropping CR and turning LF into a space makes the result one line; with full name "A B"
		// and no other data it is "N;CHARSET=UTF-8:ab ".
		return new String(sbuf).replaceAll("\r","").replaceAll("\n", " ");
	}
	
	/**
	 * Concatenates title then company with no separator, each with its first character uppercased:
	 * title "dev" and company "acme" give "DevAcme", and both empty give an empty string.
	 */
	private String translate2Capital(Organization organization){
		String title=organization.getTitle();
		String company=organization.getCompany();
		String title1="";
		String company1="";
		if(StringUtil.isNullOrEmpty(company)&&StringUtil.isNullOrEmpty(title)) return "";
		if(!StringUtil.isNullOrEmpty(title)) title1=title.substring(0,1).toUpperCase()+title.substring(1);
		if(!StringUtil.isNullOrEmpty(company)) company1=company.substring(0,1).toUpperCase()+company.substring(1);
		return title1+company1;
	}
	
	@Override
	public String getName() {
		// Null gives an empty string rather than null.
		return mFullName!=null?mFullName.toLowerCase().replaceAll(" ",""):"";
	}
	
	@Override
	public String toString() {
		// Gives the comparison text, not the vCard; getContent yields the card.
		return getCompareString();
	}

	@Override
	public void setFlag(char flag) {
		super.setFlag(flag);
	}

	@Override
	public char getFlag() {
		return super.getFlag();
	}

	private String getId() {
		return mId;
	}

	private void setId(String id) {
		mId = id;
	}

	public String getFullName() {
		return mFullName;
	}

	public void setFullName(String fullName) {
		mFullName = fullName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getPhoto() {
		return mPhoto;
	}

	public void setPhoto(String photo) {
		mPhoto = photo;
	}
	
	public String getSound() {
		return mSound;
	}

	public void setSound(String sound) {
		mSound = sound;
	}

	public String getFetion() {
		return getIm(0);
	}

	public void setFetion(String fetion) {
		setIm(0, fetion);
	}

	public String getAim() {
		// IM slots are fixed numbers: Fetion 0, MSN 1, Yahoo 2, Skype 3, QQ 4, Google Talk 5, ICQ
		// 6, Jabber 7 and AIM 8.
		return getIm(8);
	}

	public void setAim(String aim) {
		setIm(8, aim);
	}

	public String getMsn() {
		return getIm(1);
	}

	public void setMsn(String msn) {
		setIm(1, msn);
	}

	public String getYahoo() {
		return getIm(2);
	}

	public void setYahoo(String yahoo) {
		setIm(2, yahoo);
	}

	public String getSkype() {
		return getIm(3);
	}

	public void setSkype(String skype) {
		setIm(3, skype);
	}

	public String getQq() {
		return getIm(4);
	}

	public void setQq(String qq) {
		setIm(4, qq);
	}

	public String getGoogleTalk() {
		return getIm(5);
	}

	public void setGoogleTalk(String google) {
		setIm(5, google);
	}

	public String getIcq() {
		return getIm(6);
	}

	public void setIcq(String icq) {
		setIm(6, icq);
	}

	public String getJabber() {
		return getIm(7);
	}

	public void setJabber(String jabber) {
		setIm(7, jabber);
	}

	public String getHomePhone() {
		// Phone types used by the named accessors: home 1, mobile 2, work 3, work fax 4, home fax
		// 5, pager 6, other 7; type 0 is what setBusinessPhone writes.
		return getPhone(1);
	}
	
	public void setHomePhone(String homePhone) {
		setPhone(1, homePhone);
	}
	
	public String getMobilePhone() {
		return getPhone(2);
	}

	public void setMobilePhone(String mobilePhone) {
		setPhone(2, mobilePhone);
	}

	public String getWorkPhone() {
		return getPhone(3);
	}

	public void setWorkPhone(String workPhone) {
		setPhone(3, workPhone);
	}

	public String getWorkFax() {
		return getPhone(4);
	}

	public void setWorkFax(String workFax) {
		setPhone(4, workFax);
	}

	public String getHomeFax() {
		return getPhone(5);
	}

	public void setHomeFax(String homeFax) {
		setPhone(5, homeFax);
	}

	public String getPager() {
		return getPhone(6);
	}

	public void setPager(String pager) {
		setPhone(6, pager);
	}

	public String getOtherPhone() {
		return getPhone(7);
	}

	public void setOtherPhone(String otherPhone) {
		setPhone(7, otherPhone);
	}
	
	public String getBusinessPhone() {
		if (mPhones == null)
			return null;
		
		String value = null;
		for (int i = 0; i < mPhones.size(); i++) {
			// Unlike getPhone, the value is returned with its spaces kept.
			if (mPhones.get(i).getType() == 0 && "Business".equals(mPhones.get(i).getLabel())) {
				value = mPhones.get(i).getValue();
				break;
			}
		}
		return value;
	}

	public void setBusinessPhone(String businessPhone) {
		if (mPhones == null)
			mPhones = new LinkedList<Phone>();
		
		boolean found = false;
		for (int i = 0; i < mPhones.size(); i++) {
			if (mPhones.get(i).getType() == 0 && "Business".equals(mPhones.get(i).getLabel())) {
				// The list slot receives a new Phone built from the old one and given the new
				// value, so the previous object is not the one changed.
				Phone p = new Phone(mPhones.get(i));
				p.setValue(businessPhone);
				mPhones.set(i, p);
				found = true;
				break;
			}
		}
		
		if (!found){
			// No Business entry exists yet, so a type-0 phone with that label is appended.
			Phone p = new Phone(0, businessPhone, "Business");
			mPhones.add(p);
		}
	}

	public String getHomeEmail() {
		return getEmail(1);
	}

	public void setHomeEmail(String homeEmail) {
		setEmail(1, homeEmail);
	}

	public String getWorkEmail() {
		return getEmail(2);
	}

	public void setWorkEmail(String workEmail) {
		setEmail(2, workEmail);
	}

	public String getOtherEmail() {
		return getEmail(3);
	}

	public void setOtherEmail(String otherEmail) {
		setEmail(3, otherEmail);
	}

	public String getHomeAddress() {
		return getAddr(1);
	}

	public void setHomeAddress(String homeAddr) {
		setAddr(1, homeAddr);
	}

	public String getWorkAddress() {
		return getAddr(2);
	}

	public void setWorkAddress(String workAddr) {
		setAddr(2, workAddr);
	}

	public String getOtherAddress() {
		return getAddr(3);
	}

	public void setOtherAddress(String otherAddr) {
		setAddr(3, otherAddr);
	}

	public String getCompany() {
		return getOrgCompany(1);
	}

	public void setCompany(String company) {
		setOrgCompany(1, company);
	}

	public String getTitle() {
		return getOrgTitle(1);
	}

	public void setTitle(String title) {
		setOrgTitle(1, title);
	}
	
	public String getMSpaces() {
		return getSpace(0);
	}

	public void setMSpaces(String mspaceUrl) {
		setSpace(0, mspaceUrl);
	}
	
	public String getNotes() {
		return mNotes;
	}

	public void setNotes(String notes) {
		mNotes = notes;
	}

	public String getBlock(){
		return mBlock;
	}
	
	public void setBlock(String block){
		mBlock = block;
	}
	
	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		mBirthday = birthday;
	}

	public String getGroups() {
		return mGroups;
	}

	public void setGroups(String groups) {
		mGroups = groups;
	}

	public String getIsSim() {
		// Null reads as "0", the NO_SIM value.
		return mIsSim==null?"0":mIsSim;
	}

	public void setIsSim(String isSim) {
		mIsSim = isSim;
	}

	
	/**
	 * Returns the first entry of the given type with every space removed, so "138 0000" becomes
	 * "1380000"; later entries of the same type are never read. Type 0 matches any type-0 entry,
	 * labelled Business or not.
	 */
	public String getPhone(int type) {
		if (mPhones == null)
			return null;

		String value = null;
		for (int i = 0; i < mPhones.size(); i++) {
			if (mPhones.get(i).getType() == type) {
				value = mPhones.get(i).getValue();
				break;
			}
		}
		return value!=null?value.replaceAll(" ", ""):null;
	}

	/**
	 * Only the first entry of the type is updated; if none exists, one is appended with a null
	 * label.
	 */
	public void setPhone(int type, String phone) {
		if (mPhones == null)
			mPhones = new LinkedList<Phone>();
		
		boolean found = false;
		for (int i = 0; i < mPhones.size(); i++) {
			if (mPhones.get(i).getType() == type) {
				Phone p = new Phone(mPhones.get(i));
				p.setValue(phone);
				mPhones.set(i, p);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Phone p = new Phone(type, phone, null);
			mPhones.add(p);
		}
	}

	/**
	 * Same first-match lookup as getPhone, but spaces are kept.
	 */
	public String getEmail(int type) {
		if (mEmails == null)
			return null;

		String value = null;
		for (int i = 0; i < mEmails.size(); i++) {
			if (mEmails.get(i).getType() == type) {
				value = mEmails.get(i).getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Same replace-first-or-append rule as setPhone, with a null label for new entries.
	 */
	public void setEmail(int type, String email) {
		if (mEmails == null)
			mEmails = new LinkedList<Email>();
		
		boolean found = false;
		for (int i = 0; i < mEmails.size(); i++) {
			if (mEmails.get(i).getType() == type) {
				Email em = new Email(mEmails.get(i));
				em.setValue(email);
				mEmails.set(i, em);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Email em = new Email(type, email, null);
			mEmails.add(em);
		}
	}

	/**
	 * First IM entry of the type, or null when none matches.
	 */
	public String getIm(int type) {
		if (mIms == null)
			return null;

		String value = null;
		for (int i = 0; i < mIms.size(); i++) {
			if (mIms.get(i).getType() == type) {
				value = mIms.get(i).getValue();
				break;
			}
		}
		return value;
	}

	public void setIm(int type, String im) {
		if (mIms == null)
			mIms = new LinkedList<Impp>();
		
		boolean found = false;
		for (int i = 0; i < mIms.size(); i++) {
			if (mIms.get(i).getType() == type) {
				Impp ims = new Impp(mIms.get(i));
				ims.setValue(im);
				mIms.set(i, ims);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Impp ims = new Impp(type, im, null);
			mIms.add(ims);
		}
	}

	/**
	 * First address entry of the type, value unchanged.
	 */
	public String getAddr(int type) {
		if (mAddresses == null)
			return null;

		String value = null;
		for (int i = 0; i < mAddresses.size(); i++) {
			if (mAddresses.get(i).getType() == type) {
				value = mAddresses.get(i).getValue();
				break;
			}
		}
		return value;
	}

	public void setAddr(int type, String addr) {
		if (mAddresses == null)
			mAddresses = new LinkedList<Address>();
		
		boolean found = false;
		for (int i = 0; i < mAddresses.size(); i++) {
			if (mAddresses.get(i).getType() == type) {
				Address addrs = new Address(mAddresses.get(i));
				addrs.setValue(addr);
				mAddresses.set(i, addrs);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Address addrs = new Address(type, addr, null);
			mAddresses.add(addrs);
		}
	}

	public String getOrgCompany(int type) {
		if (mOrganizations == null)
			return null;

		String value = null;
		for (int i = 0; i < mOrganizations.size(); i++) {
			if (mOrganizations.get(i).getType() == type) {
				value = mOrganizations.get(i).getCompany();
				break;
			}
		}
		return value;
	}

	/**
	 * Company and title of one type live in the same Organization, so setCompany and setTitle both
	 * write the type-1 entry, and whichever runs first creates it.
	 */
	public void setOrgCompany(int type, String company) {
		if (mOrganizations == null)
			mOrganizations = new LinkedList<Organization>();

		boolean found = false;
		for (int i = 0; i < mOrganizations.size(); i++) {
			if (mOrganizations.get(i).getType() == type) {
				Organization org = new Organization(mOrganizations.get(i));
				org.setCompany(company);
				mOrganizations.set(i, org);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Organization org = new Organization();
			org.setType(type);
			org.setCompany(company);
			mOrganizations.add(org);
		}
	}

	public String getOrgTitle(int type) {
		if (mOrganizations == null)
			return null;

		String value = null;
		for (int i = 0; i < mOrganizations.size(); i++) {
			if (mOrganizations.get(i).getType() == type) {
				value = mOrganizations.get(i).getTitle();
				break;
			}
		}
		return value;
	}

	public void setOrgTitle(int type, String title) {
		if (mOrganizations == null)
			mOrganizations = new LinkedList<Organization>();

		boolean found = false;
		for (int i = 0; i < mOrganizations.size(); i++) {
			if (mOrganizations.get(i).getType() == type) {
				Organization org = new Organization(mOrganizations.get(i));
				org.setTitle(title);
				mOrganizations.set(i, org);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Organization org = new Organization();
			org.setType(type);
			org.setTitle(title);
			mOrganizations.add(org);
		}
	}
	
	/**
	 * First space entry of the type; getMSpaces asks for type 0.
	 */
	public String getSpace(int type) {
		if (mSpaces == null)
			return null;

		String value = null;
		for (int i = 0; i < mSpaces.size(); i++) {
			if (mSpaces.get(i).getType() == type) {
				value = mSpaces.get(i).getValue();
				break;
			}
		}
		return value;
	}

	public void setSpace(int type, String value) {
		if (mSpaces == null)
			mSpaces = new LinkedList<MSpaces>();
		
		boolean found = false;
		for (int i = 0; i < mSpaces.size(); i++) {
			if (mSpaces.get(i).getType() == type) {
				MSpaces mspaces = new MSpaces(mSpaces.get(i));
				mspaces.setValue(value);
				mSpaces.set(i, mspaces);
				found = true;
				break;
			}
		}
		
		if (!found) {
			// New entries carry the label "mSpaces".
			MSpaces mspaces = new MSpaces(type, value, "mSpaces");
			mSpaces.add(mspaces);
		}
	}
	
	/**
	 * Field order: BEGIN, the three name lines (written even when empty), optional photo and
	 * sound, every entry of each list, optional notes, block, birthday and groups, then the SIM
	 * flag, VERSION and END. Fields that setVCard passes through Charset.decoding are written
	 * through Charset.encoding here; photo, sound, block and SIM are written raw.
	 */
	private String getVCard() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(VCARD_BEGIN).append(NL);
	    buffer.append(N).append(mFullName!=null?Charset.encoding(mFullName):"").append(NL);
	    buffer.append(FN).append(mFirstName!=null?Charset.encoding(mFirstName):"").append(NL);
	    buffer.append(LN).append(mLastName!=null?Charset.encoding(mLastName):"").append(NL);
	    
	    if (!StringUtil.isNullOrEmpty(mPhoto)) {
	    	buffer.append(PHOTO).append(mPhoto).append(NL);
	    }	    
	    if (!StringUtil.isNullOrEmpty(mSound)) {
	    	buffer.append(SOUND).append(mSound).append(NL);
	    }
	    if(mPhones != null){
			// Entries are written back to back in list order, with no separator added here.
			for(int i = 0; i < mPhones.size(); i++)
				buffer.append(mPhones.get(i).toString());
		}
		
		if(mEmails != null){
			for(int i = 0; i < mEmails.size(); i++)
				buffer.append(mEmails.get(i).toString());
		}
		
		if(mIms != null){
			for(int i = 0; i < mIms.size(); i++)
				buffer.append(mIms.get(i).toString());
		}
		
		if(mAddresses != null){
			for(int i = 0; i < mAddresses.size(); i++)
				buffer.append(mAddresses.get(i).toString());
		}
		
		if(mOrganizations != null){
			for(int i = 0; i < mOrganizations.size(); i++)
				buffer.append(mOrganizations.get(i).toString());
		}
		
		if(mSpaces != null){
			for(int i = 0; i < mSpaces.size(); i++)
				buffer.append(mSpaces.get(i).toString());
		}
		
	    if (!StringUtil.isNullOrEmpty(mNotes)) {
	    	buffer.append(NOTE).append(Charset.encoding(mNotes)).append(NL);
	    }
	    if (!StringUtil.isNullOrEmpty(mBlock)) {
	    	buffer.append(BLOCK).append(mBlock).append(NL);
	    }
	    
	    if (!StringUtil.isNullOrEmpty(mBirthday)) {
	    	buffer.append(BIRTHDAY).append(Charset.encoding(mBirthday)).append(NL);
	    }
	    
	    if (!StringUtil.isNullOrEmpty(mGroups)) {
	    	buffer.append(GROUP).append(Charset.encoding(mGroups)).append(NL);
	    }
	    buffer.append(SIM).append(mIsSim==null?"0":mIsSim).append(NL);

	    buffer.append(VCARD_VER).append(NL);

	    buffer.append(VCARD_END).append(NL);
	    // Caches the generated text in mVCard, replacing any parsed text.
	    mVCard = new String(buffer);
		return mVCard;
	}
	
	private void setVCard(String vcard) {
	    // Empty input, or text lacking BEGIN:VCARD or END:VCARD, leaves every field untouched.
	    if(StringUtil.isNullOrEmpty(vcard)){
	    	return;
	    }
		int begin = vcard.indexOf(VCARD_BEGIN);
	    int end = vcard.indexOf(VCARD_END);
	    
	    if((begin == -1)||(end == -1)){
	    	return;
	    }
	    
	    // The lists are public fields and may have been set to null, so they are recreated before
	    // entries are added.
	    if(mPhones == null)
	    	mPhones = new LinkedList<Phone>();
	    if(mEmails == null)
	    	mEmails = new LinkedList<Email>();
	    if(mIms == null)
	    	mIms = new LinkedList<Impp>();
	    if(mAddresses == null)
	    	mAddresses = new LinkedList<Address>();
	    if(mOrganizations == null)
	    	mOrganizations = new LinkedList<Organization>();
	    if(mSpaces == null)
	    	mSpaces = new LinkedList<MSpaces>();
	    
	    
	    mVCard = vcard;
	    int begline = begin;
	    int nl = NL.length();
	    // The first field is the BEGIN line itself, through its line break; no branch below
	    // matches it.
	    begin = vcard.indexOf(NL, begin) + nl;
	    String field = vcard.substring(begline, begin);
	    
	    while (!StringUtil.isNullOrEmpty(field)) {
	        // The first branch whose prefix occurs anywhere in the field wins, so order matters:
	        // "x-TEL;PAGER:" contains "TEL;" and lands in mPhones.
	        if (field.contains(N)) {
		    	mFullName = Charset.decoding(vcfValue(field));
		    } else if (field.contains(FN)) {
		    	mFirstName = Charset.decoding(vcfValue(field));
            } else if (field.contains(LN)) {
		    	mLastName = Charset.decoding(vcfValue(field));
            } else if (field.contains(PHOTO)) {
		    	mPhoto = vcfValue(field);
            } else if (field.contains(SOUND)) {
		    	mSound = vcfValue(field);
            } else if (field.contains(TAG_PHONE)) {
            	// The entry constructors receive the whole field text, tag and line break
            	// included.
            	Phone phone = new Phone(field);
            	if(phone != null){
            		mPhones.add(phone);
            	}
            } else if (field.contains(TAG_EMAIL)) {
            	Email email = new Email(field);
            	if(email != null){
            		mEmails.add(email);
            	}
            } else if (field.contains(TAG_IM)) {
            	Impp im = new Impp(field);
            	if(im != null){
            		mIms.add(im);
            	}
            } else if (field.contains(TAG_ADDR)) {
            	Address addr = new Address(field);
            	if(addr != null){
            		mAddresses.add(addr);
            	}
            } else if (field.contains(TAG_ORG)) {
            	Organization org = new Organization(field);
        		if(org != null){
        			mOrganizations.add(org);
        		}
            } else if (field.contains(TAG_MSPACES)) {
            	MSpaces spaces = new MSpaces(field);
        		if(spaces != null){
        			mSpaces.add(spaces);
        		}
            } else if (field.contains(NOTE)) {
		    	mNotes = Charset.decoding(vcfValue(field));
		    } else if (field.contains(BLOCK)) {
		    	mBlock = vcfValue(field);
		    } else if (field.contains(BIRTHDAY)) {
		    	mBirthday = Charset.decoding(vcfValue(field));
		    } else if (field.contains(GROUP)) {
		    	mGroups = Charset.decoding(vcfValue(field));
		    } else if (field.contains(SIM)) {
		    	mIsSim = vcfValue(field);
		    } 		    
	        // item marks where the next field starts, just after the current field's last line
	        // break.
	        int item = begin;
	        // a field may span several lines; it ends before the next line that starts with a known tag
	        int line = vcard.indexOf(NL, begin);
	        // No line break left means the card text has run out.
	        if(line == -1) break;
	        while(!nextIsTag(vcard, line)){
	        	line = vcard.indexOf(NL, line+nl);
	        }
	        // For "NOTE;CHARSET=UTF-8:a\r\nb\r\nTEL;CELL:1\r\n" the line "b" is not a tag, so the
	        // note field runs through "b\r\n" and vcfValue later gives "a\r\nb".
	        begin = line+nl;
	        // Cutting at end keeps END:VCARD out of every field; once item reaches end the slice
	        // is empty and the loop stops.
	        field = vcard.substring(item, begin < end?begin:end);
	    }
	}

	private String vcfValue(String str) {
	    // "TAG:my value\r\n"
	    if (StringUtil.isNullOrEmpty(str)) {
	    	return null;
	    }
	    // Splits at the first colon, so a colon inside the value stays in it: "x-SIM:1\r\n" gives
	    // "1". The field must end with the two-character line break, which is removed.
	    int lastEquals = str.indexOf(":");
	    if (lastEquals == -1) {
	    	return null;
	    }
	    return str.substring(lastEquals + 1, str.length() - NL.length());
	}
	
    
    public LinkedList<Phone> getPhoneList(){
    	// Returns the list the item itself uses, so changes through it appear in the next
    	// getContent.
    	return mPhones;
    }
    
    public LinkedList<Email> getEmailList(){
    	return mEmails;
    }
    
    public LinkedList<Impp> getImList(){
    	return mIms;
    }
    
    public LinkedList<Address> getAddressList(){
    	return mAddresses;
    }
    
    public LinkedList<Organization> getOrganizationList(){
    	return mOrganizations;
    }
    
    public LinkedList<MSpaces> getSpaceList(){
    	return mSpaces;
    }
    
    public void addPhone(Phone phone){
    	// Null entries are ignored; the list is recreated if it was set to null.
    	if(phone == null)
    		return;
    	if(mPhones == null) {
			mPhones = new LinkedList<Phone>();
    	}
    	mPhones.add(phone);
    }
    
    public void addEmail(Email email){
    	if(email == null)
    		return;
    	if(mEmails == null) {
			mEmails = new LinkedList<Email>();
    	}
    	mEmails.add(email);
    }
    
    public void addAddress(Address address){
    	if(address == null)
    		return;
    	if(mAddresses == null) {
			mAddresses = new LinkedList<Address>();
    	}
    	mAddresses.add(address);
    }
    
    public void addIm(Impp im){
    	if(im == null)
    		return;
    	if(mIms == null){
			mIms = new LinkedList<Impp>();
    	}
    	mIms.add(im);
    }
    
    public void addOrganization(Organization org){
    	if(org == null)
    		return;
    	if(mOrganizations == null) {
			mOrganizations = new LinkedList<Organization>();
    	}
    	mOrganizations.add(org);
    }
    
    public void addSpace(MSpaces mspaces){
    	if(mspaces == null)
    		return;
    	if(mSpaces == null) {
			mSpaces = new LinkedList<MSpaces>();
    	}
    	mSpaces.add(mspaces);
    }
    
    public void addGroup(String group){
    	// Groups form one comma-separated string with no duplicate check: adding "a" then "b"
    	// gives "a,b".
    	if(mGroups == null)
    		mGroups = group;
    	else {
    		mGroups = mGroups+","+group;
    	}
    }
    
    public boolean nextIsTag(String vcard,int pos){
    	boolean result = false;
    	// pos is the index of a line break. The text from just after it through the next colon is
    	// tested against TAGS by containment, so "TEL;CELL:" matches and "IMPP;TYPE=QQ:" matches
    	// the longer "IMPP;TYPE=QQ:im:". A line with no colon of its own makes the slice run into
    	// following lines and usually fails. With no colon left at all the answer is true, which
    	// ends the current field.
    	int begin = vcard.indexOf(':',pos);
    	if(begin == -1){
    		result = true;
    	}
    	else {
    		String tag = vcard.substring(pos+NL.length(),begin+1);
    		for(int i=0;i<TAGS.length;i++){
    			if(TAGS[i].contains(tag)){
    				result = true;
    				break;
    			}
    		}
    	}
    	return result;
    	
    }
}
