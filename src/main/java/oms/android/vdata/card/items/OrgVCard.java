/*
 * Converts organisation data between ContactStruct and the vCard ORG, TITLE and
 * X-BORQS-ORG-TITLE-GROUPS lines. compose writes the first organisation of type 1 (WORK) as ORG
 * plus TITLE. Every other entry, including later work ones, becomes a title-group line with type,
 * company, unit and title. parser reverses this: ORG sets the base company and department, TITLE
 * sets the job title, and a title-group value is split into its four fields and added as a further
 * organisation.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;
import oms.android.vdata.card.VCardUtil;

public class OrgVCard {

	public static String compose(List<ContactStruct.OrganizationData> orgs, String charset) {
		StringBuilder sb = new StringBuilder();
		boolean bBaseOrgWritten = false;
		for (ContactStruct.OrganizationData data : orgs) {
			// only the first work organization goes to ORG/TITLE, the rest to the title groups
			if (bBaseOrgWritten || data.getType() != 1) {
				sb.append("X-BORQS-ORG-TITLE-GROUPS");
				String[] item = new String[] { getTypeString(data.getType()),
						VCardComposer.escapeTranslator(data.getCompany()), VCardComposer.escapeTranslator(data.getUnit()),
						VCardComposer.escapeTranslator(data.getTitle()) };
				sb.append(VCardComposer.foldingString(VComposer.qpUtf8Encode(item, charset), 1));
				sb.append("\r\n");
				continue;
			} else {
				bBaseOrgWritten = true;
			}

			// ORG and TITLE are each skipped when empty, so a work entry with only a title yields
			// just a TITLE line.
			if (!TextUtils.isEmpty(data.getCompany())) {
				sb.append("ORG");
				String[] item = new String[] { VCardComposer.escapeTranslator(data.getCompany()),
						VCardComposer.escapeTranslator(data.getUnit()) };
				sb.append(VCardComposer.foldingString(VComposer.qpUtf8Encode(item, charset), 1));
				sb.append("\r\n");
			}

			if (!TextUtils.isEmpty(data.getTitle())) {
				sb.append("TITLE");
				sb.append(VCardComposer.foldingString(VComposer.qpUtf8Encode(data.getTitle(), charset), 1));
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}

	private static String getTypeString(int type) {
		switch (type) {
		case 1:
			return "WORK";
		case 2:
			return "OTHER";
		default:
			break;
		}
		// Any type other than 1 or 2 becomes CUSTOM, which getTypeInt reads back as 0, so after a
		// round trip such a type comes back as 0.
		return "CUSTOM";
	}

	private static int getTypeInt(String type) {
		if ("WORK".equalsIgnoreCase(type)) {
			return 1;
		} else if ("OTHER".equalsIgnoreCase(type)) {
			return 2;
		}
		return 0;
	}

	public static void parser(String name, String strFieldValue, Map<String, Collection<String>> property,
			List<String> positionList, ContactStruct contactStruct) {
		if ("ORG".equalsIgnoreCase(name)) {
			// set company.
			boolean bPrimaryPreferred = false;
			Collection<String> types = property.get("TYPE");
			if (types != null) {
				for (String str : types) {
					if (str.equals("PREF")) {
						bPrimaryPreferred = true;
					}
				}
			}
			String company = null, department = null;
			// A missing position leaves company or department null, and positions after the second
			// are ignored.
			if (positionList != null && positionList.size() > 0) {
				company = positionList.get(0);
				if (positionList.size() > 1) {
					department = positionList.get(1);
				}
			}
			contactStruct.setBaseOrganization(company, department);
		} else if ("TITLE".equalsIgnoreCase(name)) {
			// set JOBTITLE.
			contactStruct.setTitle(strFieldValue);
		} else if ("X-BORQS-ORG-TITLE-GROUPS".equalsIgnoreCase(name) && positionList != null) {

			String company = null;
			String department = null;
			String jobTitle = null;
			// The group fields come from splitting strFieldValue with VCardUtil.spliteString, not
			// from positionList, which only has to be non-null. Field 0 is the type text and
			// fields 1 to 3 are company, unit and title; each is left null when absent.
			List<String> items = VCardUtil.spliteString(strFieldValue);
			String[] orgEach = items.toArray(new String[items.size()]);
			String type = orgEach[0];
			if (orgEach.length > 1) {
				company = orgEach[1];
			}
			if (orgEach.length > 2) {
				department = orgEach[2];
			}
			if (orgEach.length > 3) {
				jobTitle = orgEach[3];
			}

			ContactStruct.OrganizationData data = new ContactStruct.OrganizationData();
			data.setCompany(company);
			data.setUnit(department);
			data.setType(getTypeInt(type));
			data.setTitle(jobTitle);
			contactStruct.addOrganization(data);
		}
	}
}
