/*
 * Static helpers for the SMS screens. They store messages in the message database, build the text
 * lines of the chat view, and turn address strings into phone numbers, contact names and photos.
 * An address field may hold several recipients split by ";" or ",". Each write method splits such
 * a field and stores one row per recipient by overwriting fields of the one SmsStruct it is given.
 * After the rows are stored, refreshUI repaints the message viewer. Contact lookups and the three
 * write methods use the shared connection from DatabaseOperator.
 */
package oms.ods.ui.messages;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import oms.ods.language.LanguageManager;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.res.Res;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.sms.SmsOperator;
import oms.ods.syncml.db.ContactsTables;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.ods.ui.MainFrame;
import oms.util.DateTime;
import oms.util.StringUtil;

import org.eclipse.swt.graphics.Image;

public class SmsUtil {
	/**
	 * Passed as sendOrRecv to addMessageToDB. Each value picks a folder type, a fallback folder id
	 * and the stored type code: send gives 2, receive gives 1 and draft gives 3.
	 */
	public static final int TYPE_SEND = 0;// 发送短信
	public static final int TYPE_RECV = 1;// 接收短信
	public static final int TYPE_DRAFT = 2; // 草稿箱

	/**
	 * 发送或接受短信后，添加短信记录
	 * 
	 * @param struct
	 * @param sendOrRecv
	 */
	public static void addMessageToDB(SmsStruct struct, int sendOrRecv) {
		Connection conn = DatabaseOperator.instance().getConn();
		try {
			// For example, "111;222,333" becomes three entries, and each one is stored as its own
			// row. The caller's struct is changed in place, so afterwards its address holds only
			// the last entry.
			struct.address = struct.address.replaceAll(";", ",");
			String[] addresses = struct.address.split(",");
			for (String address : addresses) {
				struct.address = address;
				int folederId = 0;
				if (sendOrRecv == TYPE_SEND) {
					// A lookup result of 0 falls back to a fixed id (3 for sent, 1 for inbox,
					// 4 for drafts). If sendOrRecv matches no TYPE_ constant, folderId, read and
					// type keep their incoming values.
					folederId = MessageTables.Folder.loadIdByType(MessageTables.Folder.FOLDER_TYPE_SENT, conn);
					struct.folderId = (folederId == 0) ? 3 : folederId;
					struct.read = 1;
					struct.type = 2;
					// A sent message gets its receive date from its send date.
					struct.revDate = struct.sentDate;
				} else if (sendOrRecv == TYPE_RECV) {

					folederId = MessageTables.Folder.loadIdByType(MessageTables.Folder.FOLDER_TYPE_INBOX, conn);
					struct.folderId = (folederId == 0) ? 1 : folederId;
					struct.read = 1;
					struct.type = 1;
				} else if (sendOrRecv == TYPE_DRAFT) {
					folederId = MessageTables.Folder.loadIdByType(MessageTables.Folder.FOLDER_TYPE_DRAFT, conn);
					struct.folderId = (folederId == 0) ? 4 : folederId;
					struct.read = 1;
					struct.type = 3;
				}
				// These defaults are set on every pass, whatever sendOrRecv is, so any values the
				// caller supplied for these fields are replaced.
				struct.person = 0;
				struct.protocol = 0;
				struct.status = -1;
				struct.repPathPresent = 0;
				struct.subject = "";
				struct.serviceCenter = "";
				struct.broadcast = 0;
				struct.security = 0;
				struct.locked = 0;

				// The SmsOperator is chosen by the folder id just set. If any add throws, the loop
				// stops, later addresses are not stored and refreshUI is skipped.
				SmsOperator.instance(struct.folderId).add(struct);
			}
			refreshUI();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void moveMsgFromDraftToSent(SmsStruct struct) {
		Connection conn = DatabaseOperator.instance().getConn();
		try {
			struct.address = struct.address.replaceAll(";", ",");
			String[] addresses = struct.address.split(",");
			// The first address updates row struct.id; each further address is stored as a new row.
			boolean first = true;
			for (String address : addresses) {
				struct.address = address;
				int folederId = 0;
				// The folder id is looked up again for each address even though the folder type
				// never changes.
				folederId = MessageTables.Folder.loadIdByType(MessageTables.Folder.FOLDER_TYPE_SENT, conn);
				struct.folderId = (folederId == 0) ? 3 : folederId;

				struct.read = 1;
				struct.type = 2;
				struct.revDate = struct.sentDate;
				struct.person = 0;
				struct.protocol = 0;
				struct.status = -1;
				struct.repPathPresent = 0;
				struct.subject = "";
				struct.serviceCenter = "";
				struct.broadcast = 0;
				struct.security = 0;
				struct.locked = 0;
				if (first) {
					// Updates the existing draft row, found by struct.id, with the first recipient
					// and the sent-folder values. This is how the draft moves into the sent
					// folder.
					SmsOperator.instance(struct.folderId).update(struct.id, struct);
					first = false;
				} else {
					SmsOperator.instance(struct.folderId).add(struct);
				}
			}
			refreshUI();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新界面
	 */
	private static synchronized void refreshUI() {
		// Only refreshes when the right panel is currently the message panel. Otherwise nothing is
		// redrawn.
		if (MainFrame.getRightPanel() instanceof MessagePanel) {
			MessagePanel messagePanel = (MessagePanel) MainFrame
					.getRightPanel();
			final MessageViewer viewer = messagePanel.getViewer();

			// asyncExec queues the repaint on the SWT user-interface thread and returns at once,
			// so callers on other threads may use this method.
			messagePanel.getDisplay().asyncExec(new Runnable()
			{
				@Override
				public void run() {
					viewer.refresh();
					viewer.updateToolBarStatus();
				}
			});
		}
	}

	/**
	 * 根据短信的信息 创建一个短信单元
	 * 
	 * @param hashtable
	 * @return
	 */
	public static SmsStruct createSmsbyMessageInfo(Hashtable<String, String> hashtable) {
		// Reads only the keys "address", "body", "sendTime" and "recvTime". Both times are parsed
		// with Long.parseLong, which throws NumberFormatException if a time is missing or not
		// numeric.
		SmsStruct sms = new SmsStruct();
		sms.address = hashtable.get("address");
		sms.body = hashtable.get("body");
		sms.sentDate = Long.parseLong(hashtable.get("sendTime"));
		sms.revDate = Long.parseLong(hashtable.get("recvTime"));
		return sms;
	}

	/**
	 * 获取聊天窗口本地发送的消息抬头
	 * 
	 * @param sentDate
	 * @return
	 */
	public static String getLocalMessageTitle(long sentDate) {
		StringBuffer title = new StringBuffer();
		// Produces the speaker label, two spaces, the time and a colon, then CRLF, for example the
		// label followed by "  14:05:09:". Paired with getLocalMessageBody to form one chat entry.
		title.append(LanguageManager.I_SAID + "  ");
		title.append(DateTime.dtToString(sentDate, "HH:mm:ss") + ":");
		title.append("\r\n");
		return title.toString();
	}

	/**
	 * 获取本地发送的消息的消息体
	 * 
	 * @param body
	 * @return
	 */
	public static String getLocalMessageBody(String body) {
		StringBuffer messBody = new StringBuffer();
		// The body is indented by a tab and ended with CRLF so that it sits under its title line.
		messBody.append("\t" + body);
		messBody.append("\r\n");
		return messBody.toString();
	}

	/**
	 * 获取接收消息的抬头
	 * 
	 * @return
	 */
	public static String getRecvMessageTitle(SmsStruct sms) {
		StringBuffer title = new StringBuffer();
		// Same layout as the local title, but the raw address replaces the speaker label and
		// revDate is used instead of sentDate.
		title.append(sms.address + "  ");
		title.append(DateTime.dtToString(sms.revDate, "HH:mm:ss") + ":");
		title.append("\r\n");
		return title.toString();
	}

	/**
	 * 获取另外一方发送的消息内容
	 * 
	 * @param sms
	 * @return
	 */
	public static String getRecvMeesageBody(SmsStruct sms) {
		StringBuffer messBody = new StringBuffer();
		messBody.append("\t" + sms.body);
		messBody.append("\r\n");
		return messBody.toString();
	}

	/**
	 * 验证输入的联系人是否合法
	 * 
	 * @param input
	 *            输入的联系人
	 * @param verifiedContacts
	 *            经过验证合法的联系人
	 * @return
	 */
	public static boolean isAddressValid(String input,
			StringBuffer verifiedContacts) {
		// Both separators are treated alike, so "Bob(123);456" yields the two entries "Bob(123)"
		// and "456".
		String tmpInput = input.replaceAll(";", ",");
		String[] addresses = tmpInput.split(",");
		return verifyAddress(addresses, verifiedContacts);
	}

	/**
	 * 校验地址是否合法
	 * 
	 * @param addresses
	 *            地址列表
	 * @param verifiedAddress
	 *            保存经过校验合法的地址列表
	 * @return
	 */
	public static boolean verifyAddress(String[] addresses,
			StringBuffer verifiedAddress) {
		// The result stays false for an empty array. When an entry is invalid, the loop stops and
		// the result is false, but numbers already verified remain in verifiedAddress.
		boolean isValid = false;
		int index = 1;
		for (String addrOrName : addresses) {
			String phoneNumber = SmsUtil.getNumberByAddr(addrOrName);
			isValid = isPhoneNumber(phoneNumber);
			if (!isValid) {
				Log.d(phoneNumber, " is illegal phone NO!");
				break;
			} else {
				verifiedAddress.append(phoneNumber);
				// Puts ";" between numbers but not after the last. For example, ["Bob(123)","456"]
				// gives "123;456".
				if (index != addresses.length) {
					verifiedAddress.append(";");
					index++;
				}
			}
		}
		return isValid;
	}

	/**
	 * 从contact中获取对应的号码
	 * 
	 * @param address
	 * @return
	 */
	public static String getNumberByAddr(String address) {
		String tmpAddress = address.replaceAll(";", "");
		tmpAddress = tmpAddress.replaceAll(",", "");
		String number = null;
		// Two inline forms are parsed. In "<Bob>123" the number follows ">", and in "Bob(123)" the
		// number is inside the parentheses. Any other text is treated as a contact name and looked
		// up in the contacts table.
		if (tmpAddress.startsWith("<") && tmpAddress.contains(">")) {
			number = tmpAddress.substring(tmpAddress.indexOf(">") + 1,
					tmpAddress.length());
		} else if (tmpAddress.endsWith(")") && tmpAddress.contains("(")) {
			number = tmpAddress.substring(tmpAddress.indexOf("(") + 1,
					tmpAddress.length() - 1);
		} else {
			number = ContactsTables.Peoples.getNumberByName(DatabaseOperator.instance()
					.getConn(), address);
		}
		return number;
	}

	/**
	 * 从contact中获取对应的名字
	 * 
	 * @param address
	 * @return
	 */
	public static String getContactNameByAddr(String address) {
		String name = null;
		address = address.replaceAll(";", "");
		address = address.replaceAll(",", "");
		// Mirrors getNumberByAddr. "<Bob>123" gives "Bob" and "Bob(123)" gives the text before
		// "(". Any other text is looked up as a phone number.
		if (address.startsWith("<") && address.contains(">")) {
			name = address.substring(address.indexOf("<") + 1, address
					.indexOf(">"));
		} else if (address.endsWith(")") && address.contains("(")) {
			name = address.substring(0, address.indexOf("("));
		} else {
			name = ContactsTables.Peoples.getNameByPhone(DatabaseOperator.instance().getConn(),
					address);
		}
		return name;
	}

	/**
	 * 验证是否为合法的电话号码
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isPhoneNumber(String number) {
		final String punctuations = " ()-.";
		int len = number.length();
		int i;
		int digits;
		// Digits and the characters " ()-." are allowed. "+" is allowed only as the first
		// character. For example, "+86 (10) 555-0100" passes, while "12a" and "1+2" fail.
		for (i = 0, digits = 0; i < len; ++i) {
			char ch = number.charAt(i);
			if (Character.isDigit(ch))
				++digits;
			else if (punctuations.indexOf(ch) < 0
					&& !(ch == '+' && i == 0))
				return false;
		}
		// The string must contain at least one digit, so "", "+" and "()" are rejected.
		if (digits == 0)
			return false;
		return true;
	}

	/**
	 * 根据输入的字符串(可能是电话号码，也可能是名字) 尝试查找对应的名字， 如果找不到匹配， 则返回输入的字符串
	 * 
	 * @param inputCharacter
	 * @return
	 */
	public static String getNameByPhoneNumber(String inputCharacter) {
		if (!StringUtil.isNullOrEmpty(inputCharacter)) {
			Connection conn = DatabaseOperator.instance().getConn();
			String name = inputCharacter;
			Hashtable<String, Integer> phoneMap = ContactsTables.Peoples.loadPhoneNumbers(conn);
			// A number matches if either string contains the other, so short stored numbers can
			// match longer input. Hashtable iteration order is unspecified, so when several
			// contacts match, which name is returned is not fixed.
			for (Map.Entry<String, Integer> entry : phoneMap.entrySet()) {
				String phoneNumber = entry.getKey();
				if (inputCharacter.contains(phoneNumber)
						|| phoneNumber.contains(inputCharacter)) {
					Integer peopleId = entry.getValue();
					name = ContactsTables.Peoples.getNameById(conn, peopleId);
					break;
				}
			}
			return name;
		}
		return inputCharacter;
	}

	/**
	 * 根据联系人号码获取联系人的头像
	 * @param inputCharacter
	 * @return
	 */
	public static Image getPhotoByNumber(String inputCharacter) {
		// The default icon is returned unless a matching contact has photo bytes.
		Image image = Res.image("icon_id.png");
		if (!StringUtil.isNullOrEmpty(inputCharacter)) {
			Connection conn = DatabaseOperator.instance().getConn();
			Hashtable<String, Integer> phoneMap = ContactsTables.Peoples.loadPhoneNumbers(conn);
			for (Map.Entry<String, Integer> entry : phoneMap.entrySet()) {
				String phoneNumber = entry.getKey();
				if (inputCharacter.contains(phoneNumber)
						|| phoneNumber.contains(inputCharacter)) {
					try {
						// If a matching contact has no photo, or loading it throws SQLException,
						// the loop moves on to the next matching number.
						byte[] photoBytes = ContactsTables.Peoples.load(entry.getValue(), conn)
								.getPhotoBytes();
						if (photoBytes != null) {
							ByteArrayInputStream photoImageBuffer = new ByteArrayInputStream(
									photoBytes);
							// Each call that finds a photo creates a new SWT Image.
							return new Image(null, photoImageBuffer);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return image;
	}

	public static String getDisplayName(String contactName, String addr) {
		String displayName = contactName;
		if (contactName != null && addr != null) {
			// For example, ("Bob", "123") gives "Bob(123)", the form that getNumberByAddr and
			// getContactNameByAddr parse back. If the name equals the address or either value is
			// null, contactName is returned unchanged.
			if (!contactName.equals(addr)) {
				displayName = contactName + "(" + addr + ")";
			}
		}
		return displayName;
	}

	/**
	 * 格式化输入的联系人名字，将列表中的联系人的地址(号码)进行解析，然后返回解析到的联系人名字
	 * 
	 * @param inputCharacter
	 *            输入的联系人名字或地址
	 * @return
	 */
	public static String getDisplayName(String inputCharacter) {
		StringBuffer name = new StringBuffer();
		if (!StringUtil.isNullOrEmpty(inputCharacter)) {
			inputCharacter = inputCharacter.replaceAll(";", ",");
			String[] addrOrNames = inputCharacter.split(",");
			int len = addrOrNames.length;
			for (int i = 0; i < len; i++) {
				String addrOrName = addrOrNames[i];
				// Each entry is resolved on its own. For "Bob(123);<Ann>456" the result is
				// "Bob,Ann", and a plain number is looked up by phone in the contacts table.
				name.append(SmsUtil.getContactNameByAddr(addrOrName));
				if (i != len - 1) {
					name.append(",");
				}
			}
		}
		return name.toString();
	}

	/**
	 * 获取短信发送快捷键
	 * 
	 * @return
	 */
	public static String getHotKey() {
		// Used when the properties file cannot be read or has no non-empty value for the key.
		String hotKey = "enter";
		InputStream in = null;
		try {
			// The user data path is joined to the file name directly, so it must already end with
			// a path separator.
			File file = new File(StorePath.getUserDataPath()
					+ "ods.properties");
			in = new FileInputStream(file);
			Properties pro = new Properties();
			pro.load(in);
			String result = pro.getProperty("default.hotKey.sendSMS");
			if (!StringUtil.isNullOrEmpty(result)) {
				hotKey = result;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return hotKey;
	}

	/**
	 * 设置短信发送快捷键
	 */
	public static void setHotKey(String hotKey) {
		InputStream in = null;
		try {
			File file = new File(StorePath.getUserDataPath()
					+ "ods.properties");
			in = new FileInputStream(file);
			Properties pro = new Properties();
			// The existing properties are loaded first, so rewriting the file keeps every other
			// key. If the file does not exist, FileInputStream throws and nothing is written.
			pro.load(in);
			pro.setProperty("default.hotKey.sendSMS", hotKey);
			// The file is rewritten while the input stream on it is still open, and the input
			// stream is closed only in the finally block.
			PrintStream out = new PrintStream(new File(StorePath
					.getUserDataPath()
					+ "ods.properties"));
			pro.store(out, null);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取联系人是否是一个人
	 * 
	 * @param contactStr
	 * @return
	 */
	public static boolean isContactSingle(String contactStr) {
		if (StringUtil.isNullOrEmpty(contactStr))
			return true;
		// "a;b" returns false and "a" returns true. A trailing separator, as in "a,", still counts
		// as one contact, because split drops trailing empty strings.
		contactStr = contactStr.replaceAll(";", ",");
		String[] addres = contactStr.split(",");
		if (addres != null) {
			if (addres.length > 1)
				return false;
			else
				return true;
		} else
			return true;
	}

	/**
	 * 获取联系人地址列表
	 * 
	 * @param contactStr
	 * @return
	 */
	public static String[] getAddressArray(String contactStr) {
		// Returns null, not an empty array, for null or empty input, so callers must check the
		// result.
		if (!StringUtil.isNullOrEmpty(contactStr)) {
			contactStr = contactStr.replaceAll(";", ",");
			String[] addres = contactStr.split(",");
			return addres;
		}
		return null;
	}
	
	public static void editMessageToDB(SmsStruct struct) {
		Connection conn = DatabaseOperator.instance().getConn();
		try {
			struct.address = struct.address.replaceAll(";", ",");
			String[] addresses = struct.address.split(",");
			// As in moveMsgFromDraftToSent, the first address updates row struct.id and each
			// further address is stored as a new row.
			boolean first = true;
			for (String address : addresses) {
				struct.address = address;
				int folederId = 0;
				// Keeps the message in the drafts folder with type 3. Unlike the send path, the
				// dates are left as the caller set them.
				folederId = MessageTables.Folder.loadIdByType(MessageTables.Folder.FOLDER_TYPE_DRAFT, conn);
				struct.folderId = (folederId == 0) ? 4 : folederId;
				
				struct.read = 1;
				struct.type = 3;
				struct.person = 0;
				struct.protocol = 0;
				struct.status = -1;
				struct.repPathPresent = 0;
				struct.subject = "";
				struct.serviceCenter = "";
				struct.broadcast = 0;
				struct.security = 0;
				struct.locked = 0;
				if (first) {
					SmsOperator.instance(struct.folderId).update(struct.id, struct);
					first = false;
				} else {
					SmsOperator.instance(struct.folderId).add(struct);
				}
			}
			refreshUI();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
