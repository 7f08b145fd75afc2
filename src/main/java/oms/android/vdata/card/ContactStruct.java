/*
 * Holds one contact as plain mutable fields: name parts, notes, birthday, photo, ringtone, blocked
 * flag and id. It also holds phone, contact-method and organization lists, each created on the
 * first add call. The nested value classes hold one entry each, and Property gathers one parsed
 * property's name, parameters and values. VCardComposer reads these fields to write a vCard.
 */
package oms.android.vdata.card;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ContactStruct {
	public ContactStruct() {
	}
	/**
	 * Only name is taken from the source. Every other field keeps the default it has after the
	 * no-argument constructor.
	 */
	public ContactStruct(ContactStruct contact) {
		name=contact.name;
	}
	public static class PhoneData {
		public PhoneData() {
			this.setPref(false);
		}
		/**
		 * Copies all four fields. The data and label strings are shared with the source, not
		 * duplicated.
		 */
		public PhoneData(PhoneData ph) {
			this.setData(ph.getData());
			this.type = ph.type;
			this.setLabel(ph.getLabel());
			this.setPref(ph.isPref());
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}

		public void setData(String data) {
			this.data = data;
		}
		public String getData() {
			return data;
		}
		
		public void setLabel(String label) {
			this.label = label;
		}
		public String getLabel() {
			return label;
		}
		public void setPref(boolean pref) {
			this.pref = pref;
		}
		public boolean isPref() {
			return pref;
		}
		
		private int type;
		private String data;
		private String label;
		private boolean pref;
	}
	
	/**
	 * kind selects the vCard property VCardComposer writes: 1 email, 2 postal address, 3 IM, 6 URL
	 * and 7 label. type starts at 1 when built with the no-argument constructor.
	 */
	public static class ContactMethod {
		public ContactMethod() {
			this.setPref(false);
			this.type = 1;
		}
		/**
		 * Copies all six fields from the source entry.
		 */
		public ContactMethod(ContactMethod ph) {
			this.kind = ph.kind;
			this.type = ph.type;
			this.setData(ph.getData());
			this.setAuxData(ph.getAuxData());
			this.setLabel(ph.getLabel());
			this.setPref(ph.isPref());
		}
		
		public int getKind() {
			return kind;
		}
		public void setKind(int kind) {
			this.kind = kind;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}

		public void setData(String data) {
			this.data = data;
		}
		public String getData() {
			return data;
		}
		
		public void setPref(boolean pref) {
			this.pref = pref;
		}
		public boolean isPref() {
			return pref;
		}
		
		public void setAuxData(String auxData) {
			this.auxData = auxData;
		}
		public String getAuxData() {
			return auxData;
		}
		
		public void setLabel(String label) {
			this.label = label;
		}
		public String getLabel() {
			return label;
		}
		private int kind ;
		private int type;
		private String data;
		private String auxData;
		private String label;
		private boolean pref;
	}
	/**
	 * type starts at 1. Only the setters fill the other fields.
	 */
	public static class OrganizationData {
		public void setType(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}
		public void setCompany(String company) {
			this.company = company;
		}
		public String getCompany() {
			return company;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		
		public void setLabel(String label) {
			this.label = label;
		}
		public String getLabel() {
			return label;
		}
		
		public void setUnit(String unit) {
			this.unit = unit;
		}
		public String getUnit() {
			return unit;
		}
		
		private int type = 1;
		private String company;
		private String title;
		private String label;
		private String unit;
	}
	
	public void addPhone(String data, int type, String label) {
		this.addPhone(data, type, label, false);
	}
	
	/**
	 * Creates the phone list on first use, then appends a new entry. Duplicate numbers are kept as
	 * separate entries.
	 */
	public void addPhone(String data, int type, String label, boolean isPrefer) {
		if (this.getPhoneList() == null)
			this.setPhoneList(new ArrayList<PhoneData>());
		
		PhoneData phoneData = new PhoneData();
		phoneData.setData(data);
		phoneData.setType(type);
		phoneData.setLabel(label);
		phoneData.setPref(isPrefer);
		this.getPhoneList().add(phoneData);
	}
	
	/**
	 * Stores the given instance itself, so later changes to it show in this contact.
	 */
	public void addPhone(PhoneData phoneData) {
		if (this.getPhoneList() == null)
			this.setPhoneList(new ArrayList<PhoneData>());
		this.getPhoneList().add(phoneData);
	}
	
	public void addContactmethod(int kind, String data, int type, String label) {
		this.addContactmethod(kind, data, type, label, false);
	}

	public void addContactmethod(int kind, String data, int type, String label, boolean isPrefer) {
		if (this.getContactmethodList() == null)
			this.setContactmethodList(new ArrayList<ContactMethod>());
		
		ContactMethod cmData = new ContactMethod();
		cmData.setKind(kind);
		cmData.setData(data);
		cmData.setType(type);
		cmData.setLabel(label);
		cmData.setPref(isPrefer);		
		this.getContactmethodList().add(cmData);
	}
	
	public void addContactmethod(ContactMethod cmData) {
		if (this.getContactmethodList() == null)
			this.setContactmethodList(new ArrayList<ContactMethod>());
		
		this.getContactmethodList().add(cmData);
	}

	/**
	 * Builds a new entry with unit left null. setBaseOrganization is the only method shown that
	 * sets a unit.
	 */
	public void addOrganizationList(int type, String label, String company, String title) {
		if (this.getOrganizationList() == null)
			this.setOrganizationList(new ArrayList<OrganizationData>());
		
		OrganizationData orgData = new OrganizationData();
		orgData.setType(type);
		orgData.setLabel(label);
		orgData.setCompany(company);
		orgData.setTitle(title);
		
		this.getOrganizationList().add(orgData);
	}
	
	public void addOrganization(OrganizationData org) {
		if (this.getOrganizationList() == null)
			this.setOrganizationList(new ArrayList<OrganizationData>());
		this.getOrganizationList().add(org);
	}
	
	/**
	 * Stores the date as text: 5 March 2001 becomes "2001-03-05". A null date leaves the previous
	 * birthday in place.
	 */
	public void setBirthday(Date d) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		if(d!=null)
			birthday=sdf.format(d);
	}
	
	/**
	 * Parses the stored text back with the same pattern. A null birthday causes a
	 * NullPointerException inside parse, which is caught and gives null. Text set through
	 * setBirthday(String) that does not fit yyyy-MM-dd, such as "20010305", also gives null, while
	 * getBirthdayString still returns it.
	 */
	public Date getBirthday() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try {
			return sdf.parse(birthday);
		} catch (NullPointerException e) {
			return null;
		} catch (ParseException e) {
			return null;
		}
	}

	public String getBirthdayString() {
		return birthday;
	}
	
	/**
	 * Positions are 0 last, 1 first, 2 middle, 3 prefix, 4 suffix, 5 phonetic last, 6 phonetic
	 * first and 7 phonetic middle. Entries past the eighth are ignored.
	 */
	public void setName(List<String> nameList) {
		if (nameList == null )
			return;
		int listLen = nameList.size();
		
		if (listLen < 1)
			return;
		
		if (listLen > 8)
			listLen = 8;
		
		// The cases fall through on purpose, so each position up to the list size is assigned. For
		// a three-element list, middle and then first are set, and last is set after the switch.
		// Fields for absent positions keep their old values.
		switch (listLen) {
		case 8:
			this.namePhoneticMiddle = nameList.get(7);
		case 7:
			this.namePhoneticFirst = nameList.get(6);
		case 6:
			this.namePhoneticLast = nameList.get(5);
		case 5:
			this.nameSuffix = nameList.get(4);
		case 4:
			this.namePrefix = nameList.get(3);
		case 3:
			this.middleName = nameList.get(2);
		case 2:
			this.firstName = nameList.get(1);
		}
		// Set for every non-empty list, including a one-element list, which matches no case.
		this.lastName = nameList.get(0);
	}

	/**
	 * name is never derived from the split parts. setName(List) leaves it untouched.
	 */
	public String getName() {
		return name;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getNotes() {
		return this.notes;
	}
	
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	public boolean isBlocked() {
		return this.blocked;
	}
	
	public void setOrganizationList(List<OrganizationData> organizationList) {
		this.organizationList = organizationList;
	}	
	
	/**
	 * Both this method and setTitle create the single base entry with type 1 when it is missing.
	 * In either call order they fill the same object, which is kept apart from organizationList.
	 */
	public void setBaseOrganization(String company, String department) {
		if (baseOrganization == null) {
			baseOrganization = new OrganizationData();
			baseOrganization.setType(1);
		}
		
		baseOrganization.setCompany(company);
		baseOrganization.setUnit(department);
	}
	
	public OrganizationData getBaseOrganization() {
		return baseOrganization;
	}
	
	public void setTitle(String title) {
		if (baseOrganization == null) {
			baseOrganization = new OrganizationData();
			baseOrganization.setType(1);
		}
		
		baseOrganization.setTitle(title);
	}
	
	public List<OrganizationData> getOrganizationList() {
		return this.organizationList;
	}
	
	public void setPhoneList(List<PhoneData> phoneList) {
		this.phoneList = phoneList;
	}
	
	public List<PhoneData> getPhoneList() {
		return this.phoneList;
	}
	
	public void setContactmethodList(List<ContactMethod> contactList) {
		this.contactmethodList = contactList;
	}
	
	public List<ContactMethod> getContactmethodList() {
		return this.contactmethodList;
	}

	public void setBirthday(String data){
		this.birthday=data;
	}

	public void setPhotoBytes(byte[] data) {
		this.photoBytes = data;
	}
	
	public byte[] getPhotoBytes() {
		return this.photoBytes;
	}
	public void setPhotoType(String type) {
		this.photoType = type;
	}
	
	public String getPhotoType() {
		return this.photoType;
	}
	
	public void setRingtoneFile(String file) {
		this.ringtone_file = file;
	}
	
	public String getRingtoneFile() {
		return ringtone_file;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	private int id;
		
	/**
	 * Filled by setName(List) or by direct assignment, since the fields are public.
	 */
	public String lastName;
	public String firstName;
	public String middleName;
	public String namePrefix;
	public String nameSuffix;
	public String namePhoneticFirst = "";
	public String namePhoneticMiddle = "";
	public String namePhoneticLast = "";
	public String name;
	public String nickName = "";
	public String generation;
	public String notes;
	private String birthday;
	private String url;
	
	/**
	 * Written as "X-BORQS_BLOCK:1" by VCardComposer when true.
	 */
	private boolean blocked = false;
	private List<PhoneData> phoneList;
	private List<ContactMethod> contactmethodList;
	private List<OrganizationData> organizationList;
	private OrganizationData baseOrganization;
	private byte[] photoBytes;
	private String photoType;
	private String ringtone_file;
	
	/**
	 * Collects one property during parsing. Values are appended in order, and parameters are
	 * grouped by name.
	 */
	public static class Property {
	    String mPropertyName;

	    /**
	     * Parameters of the property, keyed by parameter name.
	     */
	     Map<String, Collection<String>> mParameterMap =
	       new HashMap<String, Collection<String>>();

	    List<String> mPropertyValueList = new ArrayList<String>();
	    byte[] mPropertyBytes;
	    
	    public Property() {
	        clear();
	    }

	    public void setPropertyName(String propertyName) {
	        mPropertyName = propertyName;
	    }
	    
	/**
	 * On the first value for a name, this creates a collection for it. paramName must be non-null,
	 * because equals is called on it. Names other than TYPE keep duplicates and insertion order.
	 */
	public void addParameter(String paramName, String paramValue) {
	    Collection<String> values;
	    if (!mParameterMap.containsKey(paramName)) {
	      if (paramName.equals("TYPE")) {
	        // TYPE values are kept without duplicates.
	        values = new HashSet<String>();
	      } else {
	        values = new ArrayList<String>();
	      }
	      mParameterMap.put(paramName, values);
	    } else {
	      values = mParameterMap.get(paramName);
	    }
	    values.add(paramValue);
	}

	public void addToPropertyValueList(String propertyValue) {
	    mPropertyValueList.add(propertyValue);
	}

	public void  setPropertyBytes(byte[] propertyBytes) {
	    mPropertyBytes = propertyBytes;
	}

	/**
	 * Returns the live collection, so callers that change it change the property. It returns null
	 * for a name never added.
	 */
	public final Collection<String> getParameters(String paramName) {
	    return mParameterMap.get(paramName);
	}

	public final List<String> getPropertyValueList() {
	    return mPropertyValueList;
	}

	/**
	 * Called by the constructor. It empties the existing collections in place rather than
	 * replacing them.
	 */
	public void clear() {
	    mPropertyName = null;
	    mParameterMap.clear();
	    mPropertyValueList.clear();
	}
	}
}
