/*
 * Turns a vCard BDAY value into a Date on the contact. It tries the dashed form yyyy-MM-dd first
 * and then the compact yyyyMMdd. If neither parses, or the value is null or empty, the birthday is
 * left untouched.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oms.android.vdata.card.ContactStruct;

public class BdayVCard {

	public static void parser(String strFieldValue, ContactStruct contactStruct) {
		if (!TextUtils.isEmpty(strFieldValue)) {
			// set BIRTHDAY.
			SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = dateFormat1.parse(strFieldValue);
				contactStruct.setBirthday(date);
			} catch (ParseException e) {
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
				try {
					Date date = dateFormat2.parse(strFieldValue);
					contactStruct.setBirthday(date);
				} catch (ParseException e1) {
				}
			}
		}
	}
}
