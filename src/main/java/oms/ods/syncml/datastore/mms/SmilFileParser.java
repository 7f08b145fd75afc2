/*
 * Renders a stored MMS message as an HTML page on disk. SmilToHtml parses the SMIL layout into a
 * list of media items, inlines text parts, shows images and turns other parts into download links,
 * then appends every part the SMIL did not reference; formHtmlwithNoSmil writes only that leftover
 * list. The part name list is shared state: the constructor drops the SMIL file itself from it and
 * parseElement removes each part it consumes, so parsing must run before showRestParts. Removals
 * change the caller's list, since it is stored by reference.
 */
package oms.ods.syncml.datastore.mms;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SmilFileParser {
	private static final String TAG = "SmilParser";

	private String mSmilFile;
	private String mFolder;
	private String mSmilName;
	/**
	 * Names of the message's parts still to be shown; must not be null, and it shrinks as parsing
	 * consumes parts.
	 */
	private List<String> mPartNameList;
	/**
	 * Maps a SMIL src value to a part name; the pages refer to files by this map's keys.
	 */
	private HashMap<String, String> mPartMap;
	private String mSmilFileName;

	public SmilFileParser(String smilFile, String smilName, String folder,
			List<String> partNameList, HashMap<String, String> map,
			String smilFileName) {
		mSmilFile = smilFile;
		mSmilName = smilName;
		mFolder = folder;
		mPartNameList = partNameList;
		mPartMap = map;
		mSmilFileName = smilFileName;
		setNameList();
	}

	/**
	 * Leaves the SMIL file, title and SMIL file name null, so setNameList only drops a null entry,
	 * and SmilToHtml would throw on the null title in escapeHtml.
	 */
	public SmilFileParser(String folder, List<String> partNameList,
			HashMap<String, String> map) {
		mFolder = folder;
		mPartNameList = partNameList;
		mPartMap = map;
		setNameList();
	}

	/**
	 * Creates only the last directory level; the parent must not be null, so the HTML path needs a
	 * directory part.
	 */
	private void makeDir(String parent) {
		File file = new File(parent);
		if (!file.exists()) {
			file.mkdir();
			OdsLog.d(TAG, "make mms dir");
		}
	}

	/**
	 * Writes an html page that only lists the parts, without a smil file
	 * 
	 * @param pathName
	 *            the full path name of the html
	 */
	public boolean formHtmlwithNoSmil(String pathName) {
		// Returns true only once the whole page is written; a failed file creation returns false
		// before any stream is opened.
		boolean result = false;
		File file = new File(pathName);
		final String parent = file.getParent();
		makeDir(parent);

		if (file.exists()) {
			file.delete();
			OdsLog.d(TAG, "delete file");
		}

		try {
			file.createNewFile();
			OdsLog.d(TAG, "creat file");
		} catch (IOException e1) {
			e1.printStackTrace();
			return result;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file, false);
		} catch (FileNotFoundException e3) {
			e3.printStackTrace();
		}

		StringBuffer sbHtml = new StringBuffer();
		sbHtml.append("<HTML>\n");
		sbHtml
				.append("<HEAD><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><TITLE>"
						+ mSmilName + "</TITLE></HEAD>\n");
		sbHtml.append("<BODY>\n");

		if (mPartNameList != null && mPartNameList.size() != 0) {
			showRestParts(parent, sbHtml);
		}

		sbHtml.append("</BODY>\n");
		sbHtml.append("</HTML>\n");

		try {
			byte[] temp = sbHtml.toString().getBytes("UTF-8");
			if (temp != null) {
				outputStream.write(temp);
			}
			result = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Drops the SMIL file's own name so it is not listed as a leftover part; List.remove drops
	 * only its first occurrence.
	 */
	private void setNameList() {

		if (mPartNameList.contains(mSmilFileName)) {
			mPartNameList.remove(mSmilFileName);
		}
	}

	/**
	 * Converts the smil file to an html page
	 * 
	 * @param pathName
	 *            the full path name of the html
	 * 
	 */

	public boolean SmilToHtml(String pathName) {
		// Everything is relative to the page's parent folder: text parts are read from it, and
		// every link and image points into it.
		boolean result = false;
		File file = new File(pathName);
		final String parent = file.getParent();
		makeDir(parent);

		if (file.exists()) {
			file.delete();
			OdsLog.d(TAG, "delete file");
		}

		try {
			file.createNewFile();
			OdsLog.d(TAG, "creat file");
		} catch (IOException e1) {
			e1.printStackTrace();
			return result;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file, false);
		} catch (FileNotFoundException e3) {
			e3.printStackTrace();
		}

		StringBuffer sbHtml = new StringBuffer();
		sbHtml.append("<HTML>\n");
		sbHtml
				.append("<HEAD><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><TITLE>"
						+ escapeHtml(mSmilName) + "</TITLE></HEAD>\n");
		sbHtml.append("<BODY>\n");

		List<ContentItem> list = null;

		// Any failure in parseSmil, or a null list for a root that is not smil, leaves zero SMIL
		// items; the leftover parts are still written.
		try {
			list = parseSmil();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		int count = list == null ? 0 : list.size();
		for (int i = 0; i < count; i++) {
			if (list.get(i).m_type.equals(ContentItem.TEXT)
					|| list.get(i).m_type.equals(ContentItem.TEXTSTREAM)) {

				// Text parts are resolved against the page folder and skipped unless their
				// canonical path lies inside it.
				File file1 = new File(parent, list.get(i).m_path);
				if (!isInsideFolder(parent, file1)) {
					continue;
				}

				// A missing text part aborts the page: nothing has been written yet, so the new
				// file stays empty and false is returned.
				InputStream in = null;
				try {
					in = new FileInputStream(file1);
				} catch (FileNotFoundException e3) {
					e3.printStackTrace();
					closeQuietly(outputStream);
					return result;
				}

				// The whole file is read into one buffer sized by its length; an empty part yields
				// an empty string.
				int length = (int) file1.length();
				byte[] b = null;
				b = new byte[length];

				if (0 != length) {
					try {
						while ((in.read(b)) != -1) {
						}
					} catch (IOException e2) {
						e2.printStackTrace();
						closeQuietly(in);
						closeQuietly(outputStream);
						return result;
					}
				}
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				String retContent = null;
				try {
					retContent = new String(b, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					closeQuietly(outputStream);
					return result;
				}

				OdsLog.d(TAG, retContent + length);
				sbHtml
						.append("<p align=\"left\"><font size=4 color=\"black\"><td style=\"WORD-BREAK: break-all; WORD-WRAP: break-word\"><SAMP>");
				// Text is escaped and wrapped in SAMP, so markup inside a part shows as literal
				// text.
				sbHtml.append(escapeHtml(retContent) + "</SAMP></td></p>\n");
			} else if (list.get(i).m_type.equals(ContentItem.IMG)) {
				sbHtml.append("<p align=\"center\"><img src=\"");
				sbHtml.append(escapeHtml(list.get(i).m_path));
				sbHtml.append("\"></p>\n");

			} else if (list.get(i).m_type.equals(ContentItem.VIDEO)) {
				// The video, unknown and remaining branches emit the same download link, labelled
				// with LanguageManager.MESSAGING_DOWNLOAD.
				sbHtml.append("<p align=\"Center\"><a href=\""
						+ escapeHtml(list.get(i).m_path));
				sbHtml.append("\" target=\"_blank\">");
				sbHtml.append(LanguageManager.MESSAGING_DOWNLOAD + ": "
						+ escapeHtml(list.get(i).m_path) + "</a></p>\n");
			} else if (list.get(i).m_type.equals(ContentItem.UNKNOWN)) {
				sbHtml.append("<p align=\"Center\"><a href=\""
						+ escapeHtml(list.get(i).m_path));
				sbHtml.append("\" target=\"_blank\">");
				sbHtml.append(LanguageManager.MESSAGING_DOWNLOAD + ": "
						+ escapeHtml(list.get(i).m_path) + "</a></p>\n");
			} else {
				sbHtml.append("<p align=\"Center\"><a href=\""
						+ escapeHtml(list.get(i).m_path));
				sbHtml.append("\" target=\"_blank\">");
				sbHtml.append(LanguageManager.MESSAGING_DOWNLOAD + ": "
						+ escapeHtml(list.get(i).m_path) + "</a></p>\n");
			}
		}

		// Runs after parseSmil, so parts consumed by the SMIL are already gone from the list.
		if (mPartNameList != null && mPartNameList.size() != 0) {
			showRestParts(parent, sbHtml);
		}

		sbHtml.append("</BODY>\n");
		sbHtml.append("</HTML>\n");

		try {
			// result turns true only after the write; an IOException still closes the stream and
			// returns false.
			byte[] temp = sbHtml.toString().getBytes("UTF-8");
			if (temp != null) {
				outputStream.write(temp);
			}
			result = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	// a part that is read must lie inside the folder of the message
	private static boolean isInsideFolder(String folder, File file) {
		// Canonical paths resolve ".." and links before the prefix test, and the trailing
		// separator stops a sibling such as /msg/ab from passing for folder /msg/a. A null folder
		// means the working directory, and an IOException counts as outside.
		try {
			String base = new File(folder == null ? "" : folder)
					.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// text of a message part is shown as plain text, not as markup
	private static String escapeHtml(String text) {
		// The ampersand is replaced first so entities added by later steps are not escaped again:
		// a<b becomes a&lt;b, not a&amp;lt;b. Null input throws.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void showRestParts(final String parent, StringBuffer sbHtml) {
		for (int i = 0; i < mPartNameList.size(); i++) {
			String tempalePartName = mPartNameList.get(i);
			// Each leftover part name is turned back into the SMIL key that maps to it; if several
			// keys map to it, the HashMap iteration order decides which one wins.
			String restPartName = tempalePartName;
			if (mPartMap != null) {
				for (String key : mPartMap.keySet()) {
					if (mPartMap.get(key).equals(restPartName)) {
						restPartName = key;
					}
				}
			}

			// The extension is the text after the last dot, or the whole name if there is none:
			// photo.JPG gives JPG, which matches case-insensitively.
			String type = restPartName.substring(restPartName.lastIndexOf(".") + 1);
			if (type.equalsIgnoreCase("jpg")||(type.equalsIgnoreCase("bmp"))||(type.equalsIgnoreCase("gif"))
					||(type.equalsIgnoreCase("jpeg"))) {
				sbHtml.append("<p align=\"center\"><img src=\"");
				sbHtml.append(escapeHtml(restPartName));
				sbHtml.append("\"></p>\n");
			} else {

				if (type.equalsIgnoreCase("txt")) {
					
					// A txt part gets a link only when its file beside the page is non-empty; a
					// missing file has length 0 and is left out.
					File file1 = new File(parent, restPartName);
					int length = (int) file1.length(); 
					
					if (0 != length) 
					{
						sbHtml.append("<p align=\"Center\"><a href=\""
								+ escapeHtml(restPartName));
						sbHtml.append("\" target=\"_blank\">");
						sbHtml.append(LanguageManager.MESSAGING_DOWNLOAD
								+ ": " + escapeHtml(restPartName) + "</a></p>\n");
					}
					
					
				}else{
					sbHtml.append("<p align=\"Center\"><a href=\""
							+ escapeHtml(restPartName));
					sbHtml.append("\" target=\"_blank\">");
					sbHtml.append(LanguageManager.MESSAGING_DOWNLOAD + ": "
							+ escapeHtml(restPartName) + "</a></p>\n");
				}

			}

		}
	}

	/**
	 * 
	 * *scan the smil file
	 * 
	 */
	private List<ContentItem> parseSmil() throws Exception {
		// Returns null when the root is not smil; a SAX or IO error is logged and the items
		// gathered so far are returned, while other failures, such as a missing builder,
		// propagate.
		List<ContentItem> list = new ArrayList<ContentItem>();

		DocumentBuilderFactory domFac = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs out of the parsed document
		String[] disabledFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// A feature the parser does not support throws ParserConfigurationException, which is
		// logged and skipped, so the remaining features are still set.
		for (String feature : disabledFeatures) {
			try {
				domFac.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		domFac.setExpandEntityReferences(false);
		DocumentBuilder domBuilder = null;
		try {
			domBuilder = domFac.newDocumentBuilder();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		}
		
		File xmlFile = new File(mSmilFile);
		Document doc = null;
		try {
			doc = domBuilder.parse(xmlFile);
			
			Element rootElement = doc.getDocumentElement();
			if (SMIL.equals(rootElement.getTagName()) == false) {
				return null;
			}
			
			NodeList children = rootElement.getChildNodes();
			// Only body is walked; head elements are passed over.
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				if (child instanceof Element) {
					Element childElement = (Element) child;
					if (childElement.getTagName().equals(HEAD)) {
					}
					if (childElement.getTagName().equals(BODY)) {
						// parse par sequence elements and save them.
						parseBody(childElement, list);
					}

				}
			}
			
			MmsHead head = new MmsHead(mFolder);
			String[] contents = head.mContent;
			// Each head content name not already a path in the list is appended as an unknown item
			// with its absolute path under mFolder.
			if (contents != null) {
				for (int i = 0; i < contents.length; i++) {
					ContentItem item = new ContentItem();
					item.m_type = ContentItem.UNKNOWN;
					item.m_path = new File(mFolder, contents[i]).getAbsolutePath();
					boolean hadContent = false;
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).m_path.equals(contents[i])) {
							hadContent = true;
							break;
						}
					}
					if (hadContent == false) {
						list.add(item);
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Only direct children of body are read: par, seq and switch hand their own direct children to
	 * parseElement, and media inside an a element get that link's href.
	 */
	private void parseBody(Element parentElement, List<ContentItem> list) {
		NodeList children = parentElement.getChildNodes();
		int childCount = children.getLength();

		for (int i = 0; i < childCount; i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element childElement = (Element) child;
				if (childElement.getTagName().equals(ContentItem.PAR)) {
					parseElement(childElement, list);
				} else if (childElement.getTagName().equals(ContentItem.SEQ)) {
					parseElement(childElement, list);
				} else if (childElement.getTagName().equals(ContentItem.SWITCH)) {
					parseElement(childElement, list);
				} else if (childElement.getTagName().equals(ContentItem.A)) {

					String targetHref = null;
					targetHref = childElement.getAttribute("href");

					List<ContentItem> alist = new ArrayList<ContentItem>();
					parseElement(childElement, alist);

					for (int j = 0; j < alist.size(); j++) {
						((ContentItem) alist.get(j)).m_href = targetHref;
						list.add(alist.get(j));

					}

				}
			}
		}
	}

	/**
	 * Reads only direct media children and does not descend into nested containers; mPartMap must
	 * not be null here. When src is a map key, the item path is src and the mapped part leaves the
	 * list; otherwise the path is the text after the colon, and that name leaves the list.
	 */
	private void parseElement(Element parentElement, List<ContentItem> list) {
		NodeList children = parentElement.getChildNodes();
		int childCount = children.getLength();

		for (int i = 0; i < childCount; i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element childElement = (Element) child;

				if (childElement.getTagName().equals(ContentItem.ANIMATION)
						|| childElement.getTagName().equals(ContentItem.AUDIO)
						|| childElement.getTagName().equals(ContentItem.IMG)
						|| childElement.getTagName().equals(ContentItem.REF)
						|| childElement.getTagName().equals(ContentItem.TEXT)
						|| childElement.getTagName().equals(
								ContentItem.TEXTSTREAM)
						|| childElement.getTagName().equals(ContentItem.VIDEO)) {

					String type = childElement.getTagName();

					ContentItem item = new ContentItem();
					item.m_type = type;

					String src = null;
					src = childElement.getAttribute("src");
					// the folder-name in smil is "Content-ID:folder-name"
					String partName = mPartMap.get(src);

					if (partName == null || partName.isEmpty()) {
						item.m_path = getSrcByKey(src);
						mPartNameList.remove(getSrcByKey(src));
					} else {
						item.m_path = src;
					}
					list.add(item);
					mPartNameList.remove(partName);

				}
			}
		}
	}

	private String getSrcByKey(String src) {

		// Returns the text after the only colon: cid:a.txt gives a.txt, while a.txt or a:b:c give
		// an empty string.
		String[] subStr = src.split(":");
		String ret = "";
		if (subStr.length == 2) {
			ret = subStr[1];
		}
		return ret;
	}

	/**
	 * Tag names that parseSmil matches for the root and its children.
	 */
	static final String SMIL = "smil";
	static final String HEAD = "head";
	static final String BODY = "body";

	/**
	 * Inside this class the simple name ContentItem resolves to this nested type rather than to
	 * the package-level class.
	 */
	private class ContentItem {
		static final String PAR = "par";
		static final String SEQ = "seq";
		static final String SWITCH = "switch";
		static final String REF = "ref";
		static final String IMG = "img";
		static final String AUDIO = "audio";
		static final String VIDEO = "video";
		static final String TEXT = "text";
		static final String TEXTSTREAM = "textstream";
		static final String A = "a";
		static final String ANIMATION = "animation";
        static final String UNKNOWN = "unkown";
		String m_type;// item type
		String m_path;// the path of item
		String m_href;// target

	}
}
