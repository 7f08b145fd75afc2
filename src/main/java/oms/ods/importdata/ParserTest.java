/*
 * Imports contacts from the .vcf files in a fixed folder under the user's home directory into the
 * contacts store, and reports progress in a dialog. startImport opens an OperationProgress dialog
 * on the parent shell given to the constructor, then runs importData on a new thread. importData
 * calls getContactList, which gets the file names through getNameArrayOfContact and VcfFilter,
 * reads each file with InputFile, and wraps its bytes in a ContactItem keyed by the UUID in the
 * file name. Each item is then turned into a ContactStruct by pareser and added through
 * ContactsOperator. Failures are caught for each file and each contact, so one bad entry does not
 * stop the run.
 */
package oms.ods.importdata;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.ui.OperationProgress;

import org.eclipse.swt.widgets.Shell;

public class ParserTest {
	/**
	 * Length of a UUID in its canonical text form: 32 hex digits plus four hyphens. It is used to
	 * cut the key out of each file name.
	 */
	private static final int UUID_LENGTH = 36;

	private Shell shell;

	/**
	 * 导入联系人
	 * */
	private void importData(OperationProgress op) {
		List<ContactItem> contactList = new ArrayList<ContactItem>();
		
		getContactList(contactList);
		
		int len = contactList.size();
		// The bar's maximum is the number of contacts, and worked(i + 1) reports how many are
		// done, so the last step fills the bar.
		op.setMaxProgressBar(len);

		try {
			for (int i = 0; i < len; i++) {
				int res;
				// An exception for one contact is counted as a failure (res = -1) and the loop
				// goes on with the next one.
				try {
					ContactStruct c = pareser(contactList.get(i));
					res = ContactsOperator.instance().add(c);
				} catch (Exception e) {
					e.printStackTrace();
					res = -1;
				}

				op.worked(i + 1);
				
				// Only a positive result from add counts as success. Zero or a negative value is
				// reported as failed.
				if (res > 0) {
					op.sendSyncMsg("Import " + (i+1) + "/" + len
							+ " Successfully");
				} else {
					op.sendSyncMsg("Import " + (i+1) + "/" + len
							+ " Failed");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally, so the dialog is always told the operation ended, even if something
			// outside the inner try throws.
			op.opEnd();
		}
	}
	

	public ParserTest(Shell shell) {
		this.shell = shell;
		
	}
	
	
	/**
	 * Returns null for a null item. Otherwise it copies the name fields, notes and birthday, then
	 * adds one entry for each phone, organization, address and email. A null or empty list adds
	 * nothing.
	 */
	public ContactStruct pareser(ContactItem contactItem) {
		ContactStruct c = null;
		if (contactItem != null) {
			c = new ContactStruct();
		}
		if (c == null) {
			return null;
		}
		
		c.name = contactItem.mFullName;
		c.firstName = contactItem.mFirstName;
		c.lastName = contactItem.mLastName;
		c.notes = contactItem.mNotes;
		c.setBirthday(contactItem.mBirthday);
		
		// phones
		List<Phone> phoneList = contactItem.getPhoneList();
		
		if (phoneList != null && !phoneList.isEmpty()) {
			for (Phone phone : phoneList) {
				c.addPhone(phone.getValue(), phone.getType(), phone.getLabel());
			}
		}
		
		
		List<Organization> organizationList = contactItem.getOrganizationList();
		if (organizationList != null && !organizationList.isEmpty()) {
			for (Organization org : organizationList) {
				c.addOrganizationList(org.getType(), org.getLabel(), org.getCompany(), org.getTitle());
			}
		}
		
		
		// contact method kind 2: postal address
		List<Address> addressList = contactItem.getAddressList();
		if (addressList !=null && !addressList.isEmpty()) {
			for (Address address : addressList) {
				c.addContactmethod(2, address.getValue(), address.getType(), address.getLabel());
			}
			
		}
		
		// contact method kind 1: email
		List<Email> emailList = contactItem.getEmailList();
		if (emailList != null && !emailList.isEmpty()) {
			for (Email email : emailList) {
				c.addContactmethod(1, email.getValue(), email.getType(), email.getLabel());
			}
		}
	
		
		return c;
	}
	
	
	/**
	 * 获取 所有 联系人
	 * 
	 * */
	public boolean getContactList(List<ContactItem> contactList) {
		String userHome = System.getProperty("user.home");
		System.out.println(userHome);
		
		String vcardPath = userHome+File.separator+"Application Data"+File.separator+"ODS"+File.separator+"Default"+File.separator+"Contact"+File.separator;
		
		String[] vcfList = getNameArrayOfContact(vcardPath);
		// The caller's list is cleared first, so it holds only this run's items. The method
		// returns true even when every file fails.
		contactList.clear();

		
		ContactItem[] cList = new ContactItem[vcfList.length];
		
		for (int i = 0; i < vcfList.length; i++){
			try{
				InputFile inputFile = new InputFile(vcardPath + File.separator + vcfList[i]);
				String content = inputFile.getVcardStr();
				// The key is the 36 characters just before the 4-character ".vcf". For a
				// 50-character name, substring(50 - 36 - 4 = 10, 46) is used. A name shorter than
				// 40 characters makes substring throw, the catch below logs it, and that file is
				// skipped.
				int vcfLength = vcfList[i].length();
				
				// the file name ends with a UUID followed by ".vcf"
				cList[i] = new ContactItem(vcfList[i].substring(vcfLength - UUID_LENGTH - 4, vcfLength - 4));
				
				// getBytes here and new String in InputFile both use the platform default charset.
				cList[i].setContent(content.getBytes());
				contactList.add(cList[i]);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return true;
	}
	
	
	
	/**
	 * Reads a whole file in a single read call and closes it afterwards, so each instance serves
	 * one read. Read errors are swallowed and give a null string, which then makes getBytes in
	 * getContactList throw, so that file is skipped.
	 */
	class InputFile {
		private RandomAccessFile rf;

		public InputFile(String f) throws Exception {
			this.rf = new RandomAccessFile(f, "r");
		}

		public void dispose() {
			try {
				rf.close();
			} catch (IOException e) {
			}
		}

		public String getVcardStr() {
			String result = null;
			try {
				byte[] vcard_byteArray = new byte[(int) rf.length()];
				rf.read(vcard_byteArray);
				result = new String(vcard_byteArray);
			} catch (Exception ex) {
			}
			this.dispose();
			return result;
		}

		public String getVcalendarStr() {
			String result = null;
			try {
				byte[] vcard_byteArray = new byte[(int) rf.length()];
				rf.read(vcard_byteArray);
				result = new String(vcard_byteArray);
			} catch (Exception ex) {
			}
			this.dispose();
			return result;
		}
	}

	public class VcfFilter implements FilenameFilter {
		public boolean isVcf(String name) {
			// The match ignores case, so "A.VCF" is accepted.
			if (name.toLowerCase().endsWith(".vcf"))
				return true;
			else
				return false;
		}

		public boolean accept(File dir, String name) {
			return isVcf(name);
		}
	}
	
	
	/*
	 * 获得文件夹 vcfPath 中 所有的.vcf文件名称
	 */
	public String[] getNameArrayOfContact(String vcfPath) {
		assert null != vcfPath;
		String[] vcfArray = null;
		File vcfFolder = new File(vcfPath);

		// File.list returns null when the path is not a readable directory. Returning an empty
		// array in that case makes the import loop run zero times.
		vcfArray = vcfFolder.list(new VcfFilter());
		if (vcfArray == null) {
			vcfArray = new String[0];
		}
		return vcfArray;
	}
	
	
	
	public void startImport() {
		final OperationProgress op = new OperationProgress(LanguageManager.CONTACT_IMPORT);
		op.createWidgets(shell);
		op.open();
		op.sendSyncMsg("Initialize ......");
		
		// The import runs off the calling thread while the dialog stays open. op is final so the
		// anonymous Runnable can capture it.
		new Thread(new Runnable() {
			public void run() {
				importData(op);
			}
		}).start();
	}

}
