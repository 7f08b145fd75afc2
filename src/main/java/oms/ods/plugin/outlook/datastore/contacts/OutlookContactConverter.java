/*
 * Converts contacts in both directions between the vCard-style ContactStruct and
 * OutlookContactItem. Outlook offers one or two fixed slots per kind of phone, email, address, web
 * page and organization, so convertToOutlookContact fills the first free slot and writes every
 * further value into the Body text as "tag:value" lines through composeNotes and
 * composeAddressInNotes. IM entries other than the first protocol-1 address, and name extensions,
 * go to CustomProperties through OutlookExtendedPropertyConverter. convertFromOutlookContact turns
 * each filled slot back into a typed entry, copies Body into the notes as it is, and hands
 * CustomProperties back to the same helper class. Street, extended address and post office share
 * one Outlook street field, joined and split on "\r\n".
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.ContactStruct.OrganizationData;
import oms.android.vdata.card.ContactStruct.PhoneData;
import oms.android.vdata.card.Contacts;
import oms.android.vdata.card.items.AddrVCard.AddrData;
import oms.mapi.OutlookContactItem;
import oms.mapi.OutlookContactItem.Property;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.util.ImageUtil;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * 用于在Vcard联系人和Outlook联系人之间转换
 * 
 */
public final class OutlookContactConverter {

	/**
	 * 将联系人对象转换为Outlook联系人
	 * 
	 * @param contact 联系人对象
	 * @return Outlook联系人对象
	 */
	public static final OutlookContactItem convertToOutlookContact(ContactStruct contact) {
		OutlookContactItem item = new OutlookContactItem();

		// Collects extra properties by name; because it is a HashMap, the CustomProperties array
		// built later follows the map's iteration order, not the order the entries were added.
		Map<String, String> customProps = new HashMap<String, String>();
		item.SurName = contact.lastName;
		item.GivenName = contact.firstName;

		// DisplayName is taken from getName() rather than built from the given and last names set
		// just above.
		item.DisplayName = contact.getName(); // 将联系人姓名直接与呈现名相对应
		item.MiddleName = contact.middleName;
		item.NamePrefix = contact.namePrefix;
		item.NameSuffix = contact.nameSuffix;
		item.Generation = contact.generation; // 世代
		item.NickName = contact.nickName; // 昵称

		item.setBirthday(contact.getBirthday());

		// Collects the original note plus every value that finds no free Outlook slot; it becomes
		// item.Body only at the end of the method.
		StringBuffer notes = new StringBuffer();

		// ## add note
		String note = contact.getNotes(); // 获得备注信息
		// The note goes first and ends with "\r\n" so each overflow line starts on a line of its
		// own; note "hi" plus an overflow value "555" gives "hi\r\n" followed by that value's tag
		// line.
		if (!StringUtil.isNullOrEmpty(note)) {
			notes.append(note + "\r\n");
		}

		// ## phone
		List<PhoneData> phones = contact.getPhoneList(); // 获得电话信息
		if (phones != null) {
			for (PhoneData phone : phones) {
				// Each phone type maps to one Outlook slot, which counts as free only while it is
				// null; later numbers of the same type go to the notes. Types 8, 19, 20 and 21
				// have no slot and always go to the notes, type 0 uses its own label, and any type
				// not listed is dropped.
				switch (phone.getType()) {
				case 0:
					String label = phone.getLabel();
					// A custom number without a label is tagged with the generic custom-phone text
					// instead.
					if (StringUtil.isNullOrEmpty(label)) {
						label = LanguageManager.CONTACT_EDITOR_CUSTOM_PHONE;
					}
					composeNotes(notes, label, phone.getData()); // 合成TAG和数据
					break;
				case 1:
					// Home and business numbers have two slots each: numbers A, B, C of type 1
					// give HomeTelephoneNumber A, Home2TelephoneNumber B and a notes line for C.
					if (item.HomeTelephoneNumber == null) {
						// If getData() returns null the slot stays null, so the next number of
						// this type takes it.
						item.HomeTelephoneNumber = phone.getData();
					} else if (item.Home2TelephoneNumber == null) {
						item.Home2TelephoneNumber = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_HOME_PHONE, phone.getData());
					}

					break;
				case 2:
					if (item.MobileTelephoneNumber == null) {
						item.MobileTelephoneNumber = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_MOBILE_PHONE, phone.getData());
					}
					break;
				case 3:
					if (item.BusinessTelephoneNumber == null) {
						item.BusinessTelephoneNumber = phone.getData();
					} else if (item.Business2TelephoneNumber == null) {
						item.Business2TelephoneNumber = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_WORK_PHONE, phone.getData());
					}

					break;
				case 4:
					if (item.BusinessFaxNumber == null) {
						item.BusinessFaxNumber = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_WORK_FAX, phone.getData());
					}
					break;
				case 5:
					if (item.HomeFaxNumber == null) {
						item.HomeFaxNumber = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_HOME_FAX, phone.getData());
					}
					break;
				case 6:
					if (item.FaxOther == null) {
						item.FaxOther = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_FAX_OTHER, phone.getData());
					}
					break;
				case 7:
					if (item.PagerNumber == null) {
						item.PagerNumber = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_PAGER_NUMBER, phone.getData());
					}
					break;
				case 8:
					// Work pagers have no Outlook slot, so every one of them becomes a notes line.
					composeNotes(notes, LanguageManager.CONTACT_EDITOR_WORK_PAGER, phone.getData());
					break;
				case 9:
					if (item.OtherTelephoneNumber == null) {
						item.OtherTelephoneNumber = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_OTHER_PHONE, phone.getData());
					}
					break;
				case 10:
					if (item.CallBack == null) {
						item.CallBack = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_CALLBACK, phone.getData());
					}
					break;
				case 11:
					if (item.Car == null) {
						item.Car = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_CAR, phone.getData());
					}
					break;
				case 12:
					if (item.CompanyMain == null) {
						item.CompanyMain = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_COMPANY_MAIN, phone.getData());
					}
					break;
				case 13:
					if (item.ISDN == null) {
						item.ISDN = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_ISDN, phone.getData());
					}
					break;
				case 14:
					if (item.Main == null) {
						item.Main = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_MAIN, phone.getData());
					}
					break;
				case 15:
					if (item.Radio == null) {
						item.Radio = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_RADIO, phone.getData());
					}
					break;
				case 16:
					if (item.Telex == null) {
						item.Telex = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_TELEX, phone.getData());
					}
					break;
				case 17:
					if (item.TTT == null) {
						item.TTT = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_TTY_TDD, phone.getData());
					}
					break;
				case 18:
					if (item.Assistant == null) {
						item.Assistant = phone.getData();
					} else {
						composeNotes(notes, LanguageManager.CONTACT_EDITOR_ASSISTANT, phone.getData());
					}
					break;
				case 19: // MMS
					// MMS, work mobile and home mobile numbers likewise have no slot and always go
					// to the notes.
					composeNotes(notes, LanguageManager.CONTACT_EDITOR_MMS, phone.getData());
					break;
				case 20:
					composeNotes(notes, LanguageManager.CONTACT_EDITOR_WORK_MOBILE, phone.getData());
					break;
				case 21:
					composeNotes(notes, LanguageManager.CONTACT_EDITOR_HOME_MOBILE, phone.getData());
					break;
				default:
					break;
				}
			}
		}

		// ## email, address,IM
		List<ContactMethod> methods = contact.getContactmethodList();
		if (methods != null) {
			for (ContactMethod method : methods) {

				// Kinds handled are 1 email, 2 postal, 3 IM and 6 web page; entries of any other
				// kind are skipped without trace.
				switch (method.getKind()) {
				case 1:// email
					// Home email (type 1) goes to Email2Address, work (type 2) to Email1Address
					// and other (type 3) to Email3Address; convertFromOutlookContact applies the
					// reverse mapping, so the type survives a round trip. Email types not listed
					// are dropped.
					switch (method.getType()) {
					case 1:
						if (item.Email2Address == null) {
							item.Email2Address = method.getData();
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_HOME_EMAIL, method.getData());
						}
						break;
					case 2:
						if (item.Email1Address == null) {
							item.Email1Address = method.getData();
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_WORK_EMAIL, method.getData());
						}
						break;
					case 3:
						if (item.Email3Address == null) {
							item.Email3Address = method.getData();
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_OTHER_EMAIL, method.getData());
						}
						break;
					}
					break;
				case 2:// postal
					switch (method.getType()) {
					case 1:// 家庭邮政
						// An Outlook address slot counts as free only when all five of its fields
						// are empty; otherwise the parsed address is written to the notes field by
						// field.
						AddrData addr = AddrData.parse(method.getData());
						if (StringUtil.isNullOrEmpty(item.HomeAddressStreet)
								&& StringUtil.isNullOrEmpty(item.HomeAddressCity)
								&& StringUtil.isNullOrEmpty(item.HomeAddressState)
								&& StringUtil.isNullOrEmpty(item.HomeAddressPostalCode)
								&& StringUtil.isNullOrEmpty(item.HomeAddressCountry)) {
							// Street, extended address and post office are joined into one field
							// so detailedAddressFromOutlook can split them apart again.
							item.HomeAddressStreet = detailAddressToOutlook(addr.getStreet(), addr.getExtendedAddress(), addr.getPostOffice());
							item.HomeAddressCity = addr.getLocality();
							item.HomeAddressState = addr.getRegion();
							item.HomeAddressPostalCode = addr.getPostalCode();
							item.HomeAddressCountry = addr.getCountry();
						} else {
							composeAddressInNotes(notes, LanguageManager.CONTACT_EDITOR_HOME_ADDRESS, addr);
						}

						break;
					case 2:
						AddrData workAddr = AddrData.parse(method.getData());
						if (StringUtil.isNullOrEmpty(item.BusinessAddressStreet)
								&& StringUtil.isNullOrEmpty(item.BusinessAddressCity)
								&& StringUtil.isNullOrEmpty(item.BusinessAddressState)
								&& StringUtil.isNullOrEmpty(item.BusinessAddressPostalCode)
								&& StringUtil.isNullOrEmpty(item.BusinessAddressCountry)) {
							item.BusinessAddressStreet = detailAddressToOutlook(workAddr.getStreet(), workAddr.getExtendedAddress(), workAddr
									.getPostOffice());
							item.BusinessAddressCity = workAddr.getLocality();
							item.BusinessAddressState = workAddr.getRegion();
							item.BusinessAddressPostalCode = workAddr.getPostalCode();
							item.BusinessAddressCountry = workAddr.getCountry();
						} else {
							composeAddressInNotes(notes, LanguageManager.CONTACT_EDITOR_WORK_ADDRESS, workAddr);
						}
						break;
					case 3:
						AddrData addr3 = AddrData.parse(method.getData());
						if (StringUtil.isNullOrEmpty(item.OtherAddressStreet)
								&& StringUtil.isNullOrEmpty(item.OtherAddressCity)
								&& StringUtil.isNullOrEmpty(item.OtherAddressState)
								&& StringUtil.isNullOrEmpty(item.OtherAddressPostalCode)
								&& StringUtil.isNullOrEmpty(item.OtherAddressCountry)) {
							item.OtherAddressStreet = detailAddressToOutlook(addr3.getStreet(), addr3.getExtendedAddress(), addr3.getPostOffice());
							item.OtherAddressCity = addr3.getLocality();
							item.OtherAddressState = addr3.getRegion();
							item.OtherAddressPostalCode = addr3.getPostalCode();
							item.OtherAddressCountry = addr3.getCountry();
						} else {
							composeAddressInNotes(notes, LanguageManager.CONTACT_EDITOR_OTHER_ADDRESS, addr3);
						}
						break;
					}
					break;
				case 3:// IM
					// Only a numeric protocol is handled; a decoded value that is null or not a
					// Number drops the entry. Protocol 1 fills IMAddress once, and later
					// protocol-1 entries and every other protocol go to customProps.
					Object obj = Contacts.ContactMethods.decodeImProtocol(method.getAuxData());
					if (obj != null && obj instanceof Number) {
						int protocol = ((Number) obj).intValue();
						if (protocol == 1 && item.IMAddress == null) {
							item.IMAddress = method.getData();
						} else {
							OutlookExtendedPropertyConverter.convertIMToOutlook(protocol, method, customProps);
						}
					}
					break;
				case 6:// 网页地址
					// Every web type competes for the single BusinessHomePage slot: a blog URL
					// (type 5) followed by a work URL (type 2) gives BusinessHomePage = blog URL
					// and a notes line tagged as a work page for the second.
					String url = method.getData();
					switch (method.getType()) {
					case 0:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_CUSTOMWEB, url);
						}
						break;
					case 1:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_HOMEWEB, url);
						}
						break;
					case 2:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_WORKWEB, url);
						}
						break;
					case 3:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_OTHERWEB, url);
						}
						break;
					case 4:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_HOMEPAGE, url);
						}
						break;
					case 5:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_BLOG, url);
						}
						break;
					case 6:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_FTP, url);
						}
						break;
					case 7:
						if (item.BusinessHomePage == null) {
							item.BusinessHomePage = url;
						} else {
							composeNotes(notes, LanguageManager.CONTACT_EDITOR_PROFILE, url);
						}
						break;
					}
					break;
				}
			}
		}

		// ## organization
		List<OrganizationData> orgs = contact.getOrganizationList();
		if (orgs != null) {
			for (OrganizationData org : orgs) {
				// Only the first type-1 organization fills CompanyName and JobTitle; each other
				// organization adds two notes lines, one for the company and one for the title.
				if (org.getType() == 1 && item.CompanyName == null) {
					item.CompanyName = org.getCompany();
					item.JobTitle = org.getTitle();
				} else {
					composeNotes(notes, LanguageManager.CONTACT_EDITOR_ORG_COMPANY, org.getCompany());
					composeNotes(notes, LanguageManager.CONTACT_EDITOR_ORG_TITLE, org.getTitle());
				}
			}
		}

		/* 向自定义属性列表中添加扩展属性 */
		OutlookExtendedPropertyConverter.convertNameExToOutlook(contact, customProps);

		// CustomProperties stays unset unless customProps holds at least one IM or name extension entry.
		if (!customProps.isEmpty()) {

			// The array is sized to the map exactly, and i tracks the next position as the entries
			// are copied into Property objects.
			item.CustomProperties = new OutlookContactItem.Property[customProps.size()];
			int i = 0;
			for (Map.Entry<String, String> entry : customProps.entrySet()) {
				Property prop = new Property();
				prop.Name = entry.getKey();
				prop.Value = entry.getValue();
				item.CustomProperties[i] = prop;
				i++;
			}
		}

		// ## photo
		byte[] origPhotos = contact.getPhotoBytes();
		// A null or zero-length photo clears both HasPhoto and PhotoBytes; any other photo sets
		// HasPhoto and is stored as JPEG.
		if (origPhotos != null && origPhotos.length > 0) {
			item.HasPhoto = true;
			String type = ImageUtil.guessImageType(origPhotos);
			// Non-JPEG bytes are decoded into an SWT Image and re-encoded as JPEG in memory; JPEG
			// bytes are passed through unchanged.
			if(!type.equalsIgnoreCase("JPEG")){
				Image image = ImageUtil.convertBytes2Image(origPhotos);
				ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
				ImageLoader loader =  new ImageLoader();
				loader.data = new ImageData[] { image.getImageData() };
				// The image data has already been taken out, so disposing of the native image here
				// still lets the loader save it.
				image.dispose();
				loader.save(out, SWT.IMAGE_JPEG);
				item.PhotoBytes = out.toByteArray();
				try {
					// Closing a ByteArrayOutputStream has no effect; the try block exists only
					// because close() declares IOException.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				item.PhotoBytes = origPhotos;
			}
		} else {
			item.HasPhoto = false;
			item.PhotoBytes = null;
		}

		// Set last so that every overflow line added above is part of the body.
		item.Body = notes.toString();

		return item;
	}

	/**
	 * Joins the given and middle names with one space only when both are present: "Anna" and
	 * "Marie" give "Anna Marie", a middle name alone gives "Marie", and neither gives an empty
	 * string.
	 */
	private static final String genFirstName(OutlookContactItem item) {
		StringBuffer buf = new StringBuffer();
		if (!TextUtils.isEmpty(item.GivenName)) {
			buf.append(item.GivenName);
			if (!TextUtils.isEmpty(item.MiddleName)) {
				buf.append(" ");
			}
		}
		if (!TextUtils.isEmpty(item.MiddleName)) {
			buf.append(item.MiddleName);
		}
		return buf.toString();
	}

	/**
	 * Writes a header line with an empty value ("tag:\r\n"), then one line for each non-empty part
	 * in a fixed order: post office, extended address, street, city, region, postal code, country.
	 */
	private static void composeAddressInNotes(StringBuffer notes, String tag, AddrData addr) {
		composeNotes(notes, tag, "");
		String postOffice = addr.getPostOffice();// 获取邮政信箱
		String extend = addr.getExtendedAddress();// 获取扩展地址
		String street = addr.getStreet();// 获取街道信息
		String city = addr.getLocality();// 获取城市名称
		String province = addr.getRegion();// 获取省/市/自治区/直辖市名称
		String postalNumber = addr.getPostalCode();// 获取邮编
		String country = addr.getCountry();// 获取国家信息

		if (!StringUtil.isNullOrEmpty(postOffice)) {
			composeNotes(notes, LanguageManager.CONTACT_ADDR_MAILBOX, postOffice);
		}

		if (!StringUtil.isNullOrEmpty(extend)) {
			composeNotes(notes, LanguageManager.CONTACT_ADDR_DETAIL, extend);
		}

		if (!StringUtil.isNullOrEmpty(street)) {
			composeNotes(notes, LanguageManager.CONTACT_ADDR_STREET, street);
		}

		if (!StringUtil.isNullOrEmpty(city)) {
			composeNotes(notes, LanguageManager.CONTACT_ADDR_CITY, city);
		}

		if (!StringUtil.isNullOrEmpty(province)) {
			composeNotes(notes, LanguageManager.CONTACT_ADDR_PROVINCE, province);
		}

		if (!StringUtil.isNullOrEmpty(postalNumber)) {
			composeNotes(notes, LanguageManager.CONTACT_ADDR_POSTALNUM, postalNumber);
		}

		if (!StringUtil.isNullOrEmpty(country)) {
			composeNotes(notes, LanguageManager.CONTACT_ADDR_COUNTRY, country);
		}

	}

	/**
	 * Appends one line of the form tag + ":" + value + "\r\n", so a tag "Mobile" and value "123"
	 * add "Mobile:123\r\n".
	 */
	private static void composeNotes(StringBuffer notes, String tag, String value) {
		notes.append(tag + ":" + value + "\r\n");
	}

	/**
	 * 将Outlook的联系人转换为Vcard联系人
	 * 
	 * @param item
	 *            Outlook联系人
	 * @return Vcard联系人
	 */
	public static final ContactStruct convertFromOutlookContact(OutlookContactItem item) {
		// Only slots that are set become entries, so the result holds at most two home, two
		// business and one of each other phone type, three emails, one IM address, three
		// addresses, one web page and one organization, plus whatever the extension converter
		// adds.
		ContactStruct contact = new ContactStruct();

		contact.lastName = item.SurName;
		contact.firstName = item.GivenName;
		contact.name = item.DisplayName;
		contact.middleName = item.MiddleName;
		contact.namePrefix = item.NamePrefix;
		contact.nameSuffix = item.NameSuffix;
		contact.generation = item.Generation; // 世代
		contact.nickName = item.NickName; // 昵称

		// Body is copied whole, so values that were written into the notes on the way to Outlook
		// come back only as note text, not as typed entries.
		contact.setNotes(item.Body);// 设置备注信息
		contact.setBirthday(item.getBirthdayDate());

		// ## phone
		if (item.BusinessTelephoneNumber != null) {
			PhoneData phone = new PhoneData();
			phone.setData(item.BusinessTelephoneNumber);
			phone.setType(3);
			contact.addPhone(phone);
		}

		if (item.Business2TelephoneNumber != null) {
			PhoneData phone = new PhoneData();
			phone.setData(item.Business2TelephoneNumber);
			phone.setType(3);
			contact.addPhone(phone);
		}

		if (item.HomeTelephoneNumber != null) {
			PhoneData homePhone = new PhoneData();
			homePhone.setData(item.HomeTelephoneNumber);
			homePhone.setType(1);
			contact.addPhone(homePhone);
		}

		if (item.Home2TelephoneNumber != null) {
			PhoneData homePhone = new PhoneData();
			homePhone.setData(item.Home2TelephoneNumber);
			homePhone.setType(1);
			contact.addPhone(homePhone);
		}

		if (item.MobileTelephoneNumber != null) {
			PhoneData mobile = new PhoneData();
			mobile.setData(item.MobileTelephoneNumber);
			mobile.setType(2);
			contact.addPhone(mobile);
		}

		if (item.HomeFaxNumber != null) {
			PhoneData fax = new PhoneData();
			fax.setData(item.HomeFaxNumber);
			fax.setType(5);
			contact.addPhone(fax);
		}
		if (item.BusinessFaxNumber != null) {
			PhoneData fax = new PhoneData();
			fax.setData(item.BusinessFaxNumber);
			fax.setType(4);
			contact.addPhone(fax);
		}

		if (item.OtherTelephoneNumber != null) {
			PhoneData other = new PhoneData();
			other.setData(item.OtherTelephoneNumber);
			other.setType(9);
			contact.addPhone(other);
		}

		if (item.PagerNumber != null) {
			PhoneData pager = new PhoneData();
			pager.setData(item.PagerNumber);
			pager.setType(7);
			contact.addPhone(pager);
		}

		if (item.FaxOther != null) {
			PhoneData fax = new PhoneData();
			fax.setData(item.FaxOther);
			fax.setType(6);
			contact.addPhone(fax);
		}

		if (item.CallBack != null) {
			PhoneData phone = new PhoneData();
			phone.setData(item.CallBack);
			phone.setType(10);
			contact.addPhone(phone);
		}

		if (item.Car != null) {
			PhoneData phone = new PhoneData();
			phone.setData(item.Car);
			phone.setType(11);
			contact.addPhone(phone);
		}

		if (item.CompanyMain != null) {
			PhoneData phone = new PhoneData();
			phone.setData(item.CompanyMain);
			phone.setType(12);
			contact.addPhone(phone);
		}

		if (item.ISDN != null) {
			PhoneData phone = new PhoneData();
			phone.setData(item.ISDN);
			phone.setType(13);
			contact.addPhone(phone);
		}

		if (item.Main != null) {
			PhoneData p = new PhoneData();
			p.setData(item.Main);
			p.setType(14);
			contact.addPhone(p);
		}

		if (item.Radio != null) {
			PhoneData p = new PhoneData();
			p.setData(item.Radio);
			p.setType(15);
			contact.addPhone(p);
		}

		if (item.Telex != null) {
			PhoneData p = new PhoneData();
			p.setData(item.Telex);
			p.setType(16);
			contact.addPhone(p);
		}

		if (item.TTT != null) {
			PhoneData p = new PhoneData();
			p.setData(item.TTT);
			p.setType(17);
			contact.addPhone(p);
		}

		if (item.Assistant != null) {
			PhoneData p = new PhoneData();
			p.setData(item.Assistant);
			p.setType(18);
			contact.addPhone(p);
		}

		// ## email, address,IM
		if (!StringUtil.isNullOrEmpty(item.Email1Address)) {
			ContactMethod email = new ContactMethod();
			email.setKind(1);
			email.setType(2);
			email.setData(item.Email1Address);
			contact.addContactmethod(email);
		}

		if (!StringUtil.isNullOrEmpty(item.Email2Address)) {
			ContactMethod e2 = new ContactMethod();
			e2.setKind(1);
			e2.setType(1);
			e2.setData(item.Email2Address);
			contact.addContactmethod(e2);
		}

		if (!StringUtil.isNullOrEmpty(item.Email3Address)) {
			ContactMethod e3 = new ContactMethod();
			e3.setKind(1);
			e3.setType(3);
			e3.setData(item.Email3Address);
			contact.addContactmethod(e3);
		}

		// Encodes protocol 1 in the aux data, the same value convertToOutlookContact tests for
		// when it fills IMAddress.
		if (!StringUtil.isNullOrEmpty(item.IMAddress)) {
			ContactMethod im = new ContactMethod();
			im.setKind(3);
			im.setAuxData(Contacts.ContactMethods.encodePredefinedImProtocol(1));
			im.setData(item.IMAddress);
			contact.addContactmethod(im);
		}

		// ## address
		if (!StringUtil.isNullOrEmpty(item.HomeAddressCity) || !StringUtil.isNullOrEmpty(item.HomeAddressPostalCode)
				|| !StringUtil.isNullOrEmpty(item.HomeAddressCountry) || !StringUtil.isNullOrEmpty(item.HomeAddressState)
				|| !StringUtil.isNullOrEmpty(item.HomeAddressStreet)) {
			AddrData a = new AddrData();
			if (!StringUtil.isNullOrEmpty(item.HomeAddressCity)) {
				a.setLocality(item.HomeAddressCity);// 城市
			}

			if (!StringUtil.isNullOrEmpty(item.HomeAddressPostalCode)) {
				a.setPostalCode(item.HomeAddressPostalCode);// 邮政编码
			}

			if (!StringUtil.isNullOrEmpty(item.HomeAddressCountry)) {
				a.setCountry(item.HomeAddressCountry);// 国家
			}

			if (!StringUtil.isNullOrEmpty(item.HomeAddressState)) {
				a.setRegion(item.HomeAddressState);// 地区/省/自治区/直辖市
			}

			if (!StringUtil.isNullOrEmpty(item.HomeAddressStreet)) {
				// The street field splits on "\r\n" into street, extended address and post office
				// in that order; "12 Main St\r\nApt 4" gives street "12 Main St" and extended
				// address "Apt 4", and parts after the third are ignored.
				String[] detailAddr = detailedAddressFromOutlook(item.HomeAddressStreet);
				if (detailAddr != null) {
					if (detailAddr.length >= 1)
						a.setStreet(detailAddr[0]);// 街道
					if (detailAddr.length >= 2)
						a.setExtendedAddress(detailAddr[1]);// 扩展地址
					if (detailAddr.length >= 3)
						a.setPostOffice(detailAddr[2]);// 邮政信箱
				}
			}

			ContactMethod address = new ContactMethod();
			address.setKind(2);
			address.setType(1);// 设置为家庭地址
			// The address is stored as the string form of the AddrData built above.
			address.setData(a.toString());
			contact.addContactmethod(address);
		}

		if (!StringUtil.isNullOrEmpty(item.BusinessAddressCity) || !StringUtil.isNullOrEmpty(item.BusinessAddressPostalCode)
				|| !StringUtil.isNullOrEmpty(item.BusinessAddressCountry) || !StringUtil.isNullOrEmpty(item.BusinessAddressState)
				|| !StringUtil.isNullOrEmpty(item.BusinessAddressStreet)) {
			AddrData a = new AddrData();
			if (!StringUtil.isNullOrEmpty(item.BusinessAddressCity)) {
				a.setLocality(item.BusinessAddressCity);
			}

			if (!StringUtil.isNullOrEmpty(item.BusinessAddressPostalCode)) {
				a.setPostalCode(item.BusinessAddressPostalCode);
			}

			if (!StringUtil.isNullOrEmpty(item.BusinessAddressCountry)) {
				a.setCountry(item.BusinessAddressCountry);
			}

			if (!StringUtil.isNullOrEmpty(item.BusinessAddressState)) {
				a.setRegion(item.BusinessAddressState);
			}

			if (!StringUtil.isNullOrEmpty(item.BusinessAddressStreet)) {
				String[] detailAddr = detailedAddressFromOutlook(item.BusinessAddressStreet);
				if (detailAddr != null) {
					if (detailAddr.length >= 1)
						a.setStreet(detailAddr[0]);
					if (detailAddr.length >= 2)
						a.setExtendedAddress(detailAddr[1]);
					if (detailAddr.length >= 3)
						a.setPostOffice(detailAddr[2]);
				}
			}

			ContactMethod address = new ContactMethod();
			address.setKind(2);
			// Type 2 marks a work address, matching the business case in the postal switch of
			// convertToOutlookContact.
			address.setType(2);

			address.setData(a.toString());
			contact.addContactmethod(address);
		}
		if (!StringUtil.isNullOrEmpty(item.OtherAddressCity) || !StringUtil.isNullOrEmpty(item.OtherAddressPostalCode)
				|| !StringUtil.isNullOrEmpty(item.OtherAddressCountry) || !StringUtil.isNullOrEmpty(item.OtherAddressState)
				|| !StringUtil.isNullOrEmpty(item.OtherAddressStreet)) {
			AddrData a = new AddrData();
			if (!StringUtil.isNullOrEmpty(item.OtherAddressCity)) {
				a.setLocality(item.OtherAddressCity);
			}

			if (!StringUtil.isNullOrEmpty(item.OtherAddressPostalCode)) {
				a.setPostalCode(item.OtherAddressPostalCode);
			}

			if (!StringUtil.isNullOrEmpty(item.OtherAddressCountry)) {
				a.setCountry(item.OtherAddressCountry);
			}

			if (!StringUtil.isNullOrEmpty(item.OtherAddressState)) {
				a.setRegion(item.OtherAddressState);
			}

			if (!StringUtil.isNullOrEmpty(item.OtherAddressStreet)) {
				String[] detailAddr = detailedAddressFromOutlook(item.OtherAddressStreet);
				if (detailAddr != null) {
					if (detailAddr.length >= 1)
						a.setStreet(detailAddr[0]);
					if (detailAddr.length >= 2)
						a.setExtendedAddress(detailAddr[1]);
					if (detailAddr.length >= 3)
						a.setPostOffice(detailAddr[2]);
				}
			}

			ContactMethod address = new ContactMethod();
			address.setKind(2);
			// Type 3 marks the other address, matching the third postal case of the reverse
			// conversion.
			address.setType(3);
			address.setData(a.toString());
			contact.addContactmethod(address);
		}

		// ## web page 网页地址
		String webpage = item.BusinessHomePage;
		if (!StringUtil.isNullOrEmpty(webpage)) {
			ContactMethod web = new ContactMethod();
			web.setKind(6);
			// The home page always comes back as type 4, whatever web type filled the slot, so the
			// original web type is lost on a round trip.
			web.setType(4);
			web.setData(webpage);
			contact.addContactmethod(web);
		}

		// ## organization
		if (!StringUtil.isNullOrEmpty(item.CompanyName) || !StringUtil.isNullOrEmpty(item.JobTitle)) {
			OrganizationData org = new OrganizationData();
			org.setType(1);
			org.setCompany(item.CompanyName);
			org.setTitle(item.JobTitle);
			contact.addOrganization(org);
		}

		// IM extensions and name extensions are both read from the same CustomProperties array
		// that convertToOutlookContact filled from customProps.
		OutlookExtendedPropertyConverter.convertIMsFromOutlook(contact, item.CustomProperties);

		//向vCard联系人属性中添加扩展属性
		OutlookExtendedPropertyConverter.convertNameExFromOutlook(contact, item.CustomProperties);

		// ## photo
		if (item.HasPhoto) {
			contact.setPhotoBytes(item.PhotoBytes);
		}

		return contact;
	}

	/**
	 * 将vCard类型的联系人详细地址转换为Outlook的详细地址
	 * 
	 * @param street
	 *            街道
	 * @param extendedAddress
	 *            扩展地址
	 * @param postOffice
	 *            邮政
	 * @return Outlook类型的详细地址
	 */
	private static String detailAddressToOutlook(String street, String extendedAddress, String postOffice) {
		// Empty parts are skipped without leaving a blank line, so an empty street with extended
		// address "Apt 4" gives just "Apt 4", which detailedAddressFromOutlook later reads back as
		// the street.
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append((!StringUtil.isNullOrEmpty(street)) ? street : "");
		if (!StringUtil.isNullOrEmpty(sbuilder.toString())) {
			sbuilder.append((!StringUtil.isNullOrEmpty(extendedAddress)) ? "\r\n" + extendedAddress : "");
		} else {
			sbuilder.append((!StringUtil.isNullOrEmpty(extendedAddress)) ? extendedAddress : "");
		}

		if (!StringUtil.isNullOrEmpty(sbuilder.toString())) {
			sbuilder.append((!StringUtil.isNullOrEmpty(postOffice)) ? "\r\n" + postOffice : "");
		} else {
			sbuilder.append((!StringUtil.isNullOrEmpty(postOffice)) ? postOffice : "");
		}
		return sbuilder.toString();
	}

	/**
	 * 解析来自于Outlook的详细地址
	 * 
	 * @param outlookAddress
	 *            Outlook详细地址
	 * @return Outlook地址拆分信息
	 */
	private static String[] detailedAddressFromOutlook(String outlookAddress) {
		if (outlookAddress == null)
			return null;

		// Splits only on the exact pair "\r\n"; a string with no separator gives a one-element
		// array, and String.split drops trailing empty strings.
		String[] address = outlookAddress.split("\r\n");
		return address;
	}

}
