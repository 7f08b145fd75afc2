/*
 * Holds one contact's fields as public values, compares two contacts field by field, and derives
 * display names and per-address one-off entry ids from the given name, surname and email
 * addresses. Callers fill the fields and then call buildEmails, because none of the setters here
 * recompute the derived names or entry ids. BaseOutlookItemData sees EntryId as the id and
 * LastModificationTime as the sync key. compareTo checks a name key, the home page, phones,
 * addresses, emails, company and job title in a fixed order. When all of those tie, it compares
 * the custom properties after cutting each name at its first "(".
 */
package oms.mapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import oms.ods.GlobalSettings;
import oms.ods.plugin.outlook.datastore.contacts.OneOffEntryIdBuilder;
import oms.util.DateTime;
import oms.util.StringUtil;

public class OutlookContactItem implements
		BaseOutlookItemData, Comparable<OutlookContactItem> {
	
	
	@Override
	public String getId() {
		return EntryId;
	}

	/**
	 * The sync key is the raw modification time value, not anything derived from the contact's
	 * fields.
	 */
	@Override
	public long getSyncKey() {
		return this.LastModificationTime;
	}
	

	/**
	 * Name/value pair for a custom property, compared by compareCustomProperties after copies of
	 * the names are cut at the first "(".
	 */
	public static class Property {
		public String Name;
		public String Value;
		
		/**
		 * Both fields must match exactly, case included; if this instance's Name or Value is null,
		 * the call throws NullPointerException.
		 */
		public boolean equals(Property p){
			return this.Name.equals(p.Name) && this.Value.equals(p.Value);
		}
	}
	
	public static final String NULLBIRTHDAY = "Sat Jan 01 00:00:00 CST 4501";   //日期占位值, 此时区是CST
	public static final String NULLBIRTHDAYODS = "4501-01-01";   //日期占位值
	
	public String EntryId;
	public long LastModificationTime;
	public String GivenName;
	public String SurName;
	public String MiddleName;
	public String NamePrefix;
	public String NickName;
	public String Generation;
	public String NameSuffix;
	public String Body;
	public String BusinessHomePage;
	/**
	 * Milliseconds since the epoch, or null when no birthday was set; getBirthday and
	 * getBirthdayDate both map null to null.
	 */
	public Long Birthday;
	public String BusinessTelephoneNumber;
	public String Business2TelephoneNumber;
	public String HomeTelephoneNumber;
	public String Home2TelephoneNumber;
	public String MobileTelephoneNumber;
	public String BusinessFaxNumber;
	public String HomeFaxNumber;
	public String OtherTelephoneNumber;
	public String PagerNumber;
	public String FaxOther;
	public String CallBack;
	public String Car;
	public String CompanyMain;
	public String ISDN;
	public String Main;
	public String Radio;
	public String Telex;
	public String TTT;
	public String Assistant;
	public String HomeAddressCity;
	public String HomeAddressCountry;
	public String HomeAddressPostalCode;
	public String HomeAddressState;
	public String HomeAddressStreet;
	public String BusinessAddressCity;
	public String BusinessAddressCountry;
	public String BusinessAddressPostalCode;
	public String BusinessAddressState;
	public String BusinessAddressStreet;
	public String OtherAddressCity;
	public String OtherAddressCountry;
	public String OtherAddressPostalCode;
	public String OtherAddressState;
	public String OtherAddressStreet;
	public String Email1Address;
	public String Email2Address;
	public String Email3Address;
	public String IMAddress;
	public String CompanyName;
	public String Department;
	public String JobTitle;

	/**
	 * DisplayName uses a comma between the name parts and DisplayName2 a plain space; buildEmails
	 * sets both and nothing else here does.
	 */
	public String DisplayName;
	public String DisplayName2;

	/**
	 * Each is null when its address is empty, or when both name parts are empty.
	 */
	public String Email1DisplayName;
	public String Email2DisplayName;
	public String Email3DisplayName;
	/**
	 * Filled by buildEmails from the matching display name and address.
	 */
	public byte[] Email1OriginalEntryId;
	public byte[] Email2OriginalEntryId;
	public byte[] Email3OriginalEntryId;

	public byte[] PhotoBytes;
	public boolean HasPhoto;

	/**
	 * Null and an empty array both count as having no custom properties on this side of
	 * compareCustomProperties.
	 */
	public Property[] CustomProperties;

	/**
	 * Display names must be assigned before the entry ids, because each OneOffEntryIdBuilder.build
	 * call reads the EmailNDisplayName set just above. Calling this before the names and addresses
	 * are filled leaves the display names null.
	 */
	public void buildEmails() {
		DisplayName = buildDisplayName(GivenName, SurName);
		DisplayName2 = buildDisplayName2(GivenName, SurName);
		Email1DisplayName = buildEmailDisplayName(GivenName, SurName,
				Email1Address);
		Email2DisplayName = buildEmailDisplayName(GivenName, SurName,
				Email2Address);
		Email3DisplayName = buildEmailDisplayName(GivenName, SurName,
				Email3Address);
		Email1OriginalEntryId = OneOffEntryIdBuilder.build(
				Email1DisplayName, Email1Address);
		Email2OriginalEntryId = OneOffEntryIdBuilder.build(
				Email2DisplayName, Email2Address);
		Email3OriginalEntryId = OneOffEntryIdBuilder.build(
				Email3DisplayName, Email3Address);
	}

	/**
	 * Returns null when the address is empty or both name parts are empty. Otherwise the non-empty
	 * name parts are joined by a space and followed by the address in parentheses. Example: given
	 * "Ann", surname "Lee" and address "e" give "Ann Lee (e)"; with the surname empty the result
	 * is "Ann (e)".
	 */
	private String buildEmailDisplayName(String GivenName, String SurName,
			String emailAddress) {
		if (StringUtil.isNullOrEmpty(emailAddress))
			return null;

		String displayName = null;
		if (!StringUtil.isNullOrEmpty(GivenName)
				&& !StringUtil.isNullOrEmpty(SurName))
			displayName = GivenName + " " + SurName + " (" + emailAddress + ")";
		else if (!StringUtil.isNullOrEmpty(GivenName)
				&& StringUtil.isNullOrEmpty(SurName))
			displayName = GivenName + " (" + emailAddress + ")";
		else if (StringUtil.isNullOrEmpty(GivenName)
				&& !StringUtil.isNullOrEmpty(SurName))
			displayName = SurName + " (" + emailAddress + ")";
		else
			return null;

		return displayName;
	}

	/**
	 * When both parts are present, they are joined by ", " in the order set by
	 * GlobalSettings.getNameOrder. With given "Ann" and surname "Lee", order 0 gives "Ann, Lee",
	 * order 1 gives "Lee, Ann" and any other value gives null. When only one part is present, that
	 * part is returned whatever the order setting.
	 */
	private String buildDisplayName(String GivenName, String SurName) {
		if(!StringUtil.isNullOrEmpty(GivenName) && !StringUtil.isNullOrEmpty(SurName)){
			switch (GlobalSettings.getNameOrder()) {
			case 0:
				return GivenName + ", " + SurName;
			case 1:
				return SurName + ", " + GivenName;
			default:
				return null;
			}
		}else if(!StringUtil.isNullOrEmpty(GivenName) && StringUtil.isNullOrEmpty(SurName)){
			return GivenName;
		}else if(StringUtil.isNullOrEmpty(GivenName) && !StringUtil.isNullOrEmpty(SurName)){
			return SurName;
		}else{
			return null;
		}
	}

	/**
	 * Makes the same choices as buildDisplayName but joins with a single space, so order 1 gives
	 * "Lee Ann".
	 */
	private String buildDisplayName2(String GivenName, String SurName) {
		if(!StringUtil.isNullOrEmpty(GivenName) && !StringUtil.isNullOrEmpty(SurName)){
			switch (GlobalSettings.getNameOrder()) {
			case 0:
				return GivenName + " " + SurName;
			case 1:
				return SurName + " " + GivenName;
			default:
				return null;
			}
		}else if(!StringUtil.isNullOrEmpty(GivenName) && StringUtil.isNullOrEmpty(SurName)){
			return GivenName;
		}else if(StringUtil.isNullOrEmpty(GivenName) && !StringUtil.isNullOrEmpty(SurName)){
			return SurName;
		}else{
			return null;
		}
	}

	public String getEntryId() {
		return EntryId;
	}

	public void setEntryId(String entryId) {
		EntryId = entryId;
	}

	public long getLastModificationTime() {
		return LastModificationTime;
	}

	public void setLastModificationTime(long lastModificationTime) {
		LastModificationTime = lastModificationTime;
	}

	/**
	 * A null date leaves any earlier Birthday in place instead of clearing it.
	 */
	public void setBirthday(Date birthday) {
		if(birthday != null)
			this.Birthday = birthday.getTime();
	}
	
	public void setBirthday(long birthday) {
		this.Birthday = birthday;
	}

	/**
	 * Formats the stored instant as yyyy-MM-dd through DateTime.dtToString; returns null when
	 * unset.
	 */
	public String getBirthday() {
		if(this.Birthday != null)
			return DateTime.dtToString(new Date(this.Birthday), "yyyy-MM-dd");
		else
			return null;
	}
	
	public Date getBirthdayDate(){
		if(this.Birthday != null)
			return new Date(this.Birthday);
		else
			return null;
	}
	
	/**
	 * Each step returns the first non-zero StringUtil.compareString result. Fields such as
	 * Department, NickName, MiddleName and the fax numbers are never consulted. When every
	 * consulted field ties, the result is 0 only if the custom properties match, and 1 otherwise.
	 */
	@Override
	public int compareTo(OutlookContactItem comparedItem) {
		
		// The \s* alternative matches whitespace runs, tabs and line breaks included, so
		// replaceAll strips all whitespace; "Le e" and "Lee" give the same key.
		Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");  
		// The key is the surname followed by the given name, so surname "Lee" and given "Ann" give
		// "LeeAnn"; a null part is simply skipped.
		StringBuilder thisName = new StringBuilder(), otherName = new StringBuilder();
		if (null != this.SurName) {
			thisName.append(pattern.matcher(this.SurName).replaceAll(""));
		}
		if (null != this.GivenName) {
			thisName.append(pattern.matcher(this.GivenName).replaceAll(""));
		}
		if (null != comparedItem.SurName) {
			otherName.append(pattern.matcher(comparedItem.SurName).replaceAll(""));
		}
		if (null != comparedItem.GivenName) {
			otherName.append(pattern.matcher(comparedItem.GivenName).replaceAll(""));
		}
		
		int result;
		// How a null field orders against a non-null one is decided by StringUtil.compareString.
		if (0 != (result = StringUtil.compareString(thisName.toString(),
				otherName.toString()))) { // 姓名
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.BusinessHomePage,
				comparedItem.BusinessHomePage))) { // homepage
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.BusinessTelephoneNumber,
				comparedItem.BusinessTelephoneNumber))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.Business2TelephoneNumber,
				comparedItem.Business2TelephoneNumber))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.HomeTelephoneNumber,
				comparedItem.HomeTelephoneNumber))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.Home2TelephoneNumber,
				comparedItem.Home2TelephoneNumber))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.MobileTelephoneNumber,
				comparedItem.MobileTelephoneNumber))) {
			return result;
		}
		
		if (0 != (result = StringUtil.compareString(this.PagerNumber,
				comparedItem.PagerNumber))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.HomeAddressCity,
				comparedItem.HomeAddressCity))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.HomeAddressCountry,
				comparedItem.HomeAddressCountry))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.HomeAddressPostalCode,
				comparedItem.HomeAddressPostalCode))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.HomeAddressState,
				comparedItem.HomeAddressState))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.HomeAddressStreet,
				comparedItem.HomeAddressStreet))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.BusinessAddressCity,
				comparedItem.BusinessAddressCity))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.BusinessAddressCountry,
				comparedItem.BusinessAddressCountry))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.BusinessAddressPostalCode,
				comparedItem.BusinessAddressPostalCode))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.BusinessAddressState,
				comparedItem.BusinessAddressState))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.BusinessAddressStreet,
				comparedItem.BusinessAddressStreet))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.OtherAddressCity,
				comparedItem.OtherAddressCity))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.OtherAddressCountry,
				comparedItem.OtherAddressCountry))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.OtherAddressPostalCode,
				comparedItem.OtherAddressPostalCode))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.OtherAddressState,
				comparedItem.OtherAddressState))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.OtherAddressStreet,
				comparedItem.OtherAddressStreet))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.Email1Address,
				comparedItem.Email1Address))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.Email2Address,
				comparedItem.Email2Address))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.Email3Address,
				comparedItem.Email3Address))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.IMAddress,
				comparedItem.IMAddress))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.CompanyName,
				comparedItem.CompanyName))) {
			return result;
		}

		if (0 != (result = StringUtil.compareString(this.JobTitle,
				comparedItem.JobTitle))) {
			return result;
		}

		if(this.compareCustomProperties(comparedItem.CustomProperties)){
			return 0;
		}else{
			return 1;
		}
	}

	/**
	 * If this side is null or empty and the other is null, the result is true. If this side is
	 * null or empty and the other is non-null, even an empty array, the result is false. If this
	 * side is non-empty and the other is null or empty, the result is false. Contents are compared
	 * only when both sides are non-empty.
	 */
	private boolean compareCustomProperties(Property[] properties) {
		if ((this.CustomProperties == null || this.CustomProperties.length == 0)
				&& properties == null) {
			return true;
		} else if ((this.CustomProperties == null || this.CustomProperties.length == 0)
				&& properties != null) {
			return false;
		} else if (this.CustomProperties != null && (properties == null || properties.length == 0)) {
			return false;
		} else {
			List<Property> listThisProperties = new ArrayList<Property>(), listOtherProperties = new ArrayList<Property>();
			int index = -1;
			// 去掉属性名中"("及其后的部分再比较
			for (Property p : this.CustomProperties) {
				// Example: "Phone(2)" becomes "Phone", while a name without "(" is kept whole. The
				// trimmed copies leave the caller's Property objects with their full names.
				index = p.Name.indexOf("(");
				Property copy = new Property();
				copy.Name = index != -1 ? p.Name.substring(0, index) : p.Name;
				copy.Value = p.Value;
				listThisProperties.add(copy);
			}
			for (Property p : properties) {
				index = p.Name.indexOf("(");
				Property copy = new Property();
				copy.Name = index != -1 ? p.Name.substring(0, index) : p.Name;
				copy.Value = p.Value;
				listOtherProperties.add(copy);
			}
			// Both lists are sorted by name, then value, so the element-by-element check below
			// does not depend on the original order.
			Comparator<Property> comparator = new Comparator<Property>() {
				public int compare(Property a, Property b) {
					int result = a.Name.compareTo(b.Name);
					if (result != 0) {
						return result;
					} 
					result = a.Value.compareTo(b.Value);
					if(result != 0){
						return result;
					}
					return 0;
				};
			};
			
			Collections.sort(listThisProperties, comparator);
			Collections.sort(listOtherProperties, comparator);
			
			// Sizes are checked first so the paired iteration never advances itp past its end.
			if (listThisProperties.size() != listOtherProperties.size()) {
				return false;
			}
			
			Iterator<Property> itt = listThisProperties.iterator();
			Iterator<Property> itp = listOtherProperties.iterator();
			while(itt.hasNext()){
				// Because pairs are matched by position after sorting, duplicate entries must
				// occur the same number of times on both sides.
				if(!itt.next().equals(itp.next())){
					return false;
				}
			}
			
			return true;
		}
	}

}
