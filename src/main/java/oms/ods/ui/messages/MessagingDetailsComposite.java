/*
 * Shows details for the current message selection below a fixed header label: a text summary of
 * one SMS, an HTML rendering of one MMS, or a count of selected items. SMS and count text go into
 * a read-only StyledText that fills the area under the header. An MMS hides that text and puts a
 * Browser in the same area, creating it on demand; any text view disposes the browser again. The
 * MMS path loads the stored PDU, picks a SMIL part if one qualifies, converts it (or the bare part
 * list) to an HTML file, and loads that file into the browser asynchronously.
 */
package oms.ods.ui.messages;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import oms.ods.language.LanguageManager;
import oms.ods.pdu.parse.MmsDefine;
import oms.ods.pdu.parse.PduUtil;
import oms.ods.protocol.TextUtils;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.res.Res;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.mms.SmilFileParser;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MessagingDetailsComposite extends Composite
{
	private CLabel label_details;
	private StyledText smsDetails;
	/**
	 * Null until the first MMS is shown. It is disposed and recreated as the panel switches views,
	 * so a non-null value may already be disposed, which is why callers test isDisposed as well as
	 * null.
	 */
	private Browser browser;
	/**
	 * Built once by setTextFont at 5/4 of the StyledText's font height, then reused. It is
	 * released by the StyledText's dispose listener.
	 */
	private Font textFont;
	public MessagingDetailsComposite(Composite parent, int style)
	{
		super(parent, style);

		setLayout(new FormLayout());

		label_details = new CLabel(this, SWT.NONE);
		label_details.setBackground(Res.image("detail_label_bg.png"));
		label_details.setText("   "+ LanguageManager.MESSAGING_DETAIL_INFO);
		label_details.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// The header font is created per instance and released when the label is disposed, because
		// SWT fonts hold native resources.
		final Font labelFont = new Font(Display.getCurrent(), "Segoe UI", 10, SWT.NORMAL);
		label_details.setFont(labelFont);
		label_details.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				labelFont.dispose();
			}
		});

		FormData fd_label_details = new FormData();
		fd_label_details.left = new FormAttachment(0);
		fd_label_details.right = new FormAttachment(100);
		fd_label_details.top = new FormAttachment(0);
		label_details.setLayoutData(fd_label_details);

		smsDetails = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		smsDetails.setVisible(true);
		smsDetails.setLeftMargin(10);
		smsDetails.setTopMargin(10);
		smsDetails.setLineSpacing(2);
		smsDetails.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		smsDetails.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// textFont exists only after setTextFont has run at least once, so a panel that
				// never showed text has nothing to free.
				if(textFont!=null){
					textFont.dispose();
				}
			}
		});

		FormData fd_smsDetail = new FormData();
		fd_smsDetail.left = new FormAttachment(0);
		fd_smsDetail.right = new FormAttachment(100);
		// The top edge is tied to the label's bottom so the text fills the rest of the panel.
		// createBrowser uses the same attachments, so the browser covers exactly this area.
		fd_smsDetail.top = new FormAttachment(label_details);
		fd_smsDetail.bottom = new FormAttachment(100);
		smsDetails.setLayoutData(fd_smsDetail);
	}


	private void createBrowser(){
		browser = new Browser(this, SWT.NONE);
		FormData fd_browser = new FormData();
		fd_browser.left = new FormAttachment(0);
		fd_browser.right = new FormAttachment(100);
		fd_browser.top = new FormAttachment(label_details);
		fd_browser.bottom = new FormAttachment(100);
		browser.setLayoutData(fd_browser);
		// The browser is added after the composite was first laid out, so without layout() the new
		// control would get no size.
		this.layout();
	}

	/**
	 * The field keeps its disposed reference, which is why showMmsDetails and setBrowserUrl check
	 * isDisposed before reusing it.
	 */
	private void disposeBrowser(){
		if(browser!=null){
			browser.dispose();
		}
	}
	protected void reloadDetailsPanel(){
		smsDetails.setVisible(true);
		smsDetails.setText("");
		disposeBrowser();
	}
	/**
	 * Appends lines in this order: folder, contact name if one is found, received or sent time,
	 * then body if it is not empty. It finally enlarges the font over all of the text. A null
	 * message leaves the panel blank with the browser gone.
	 */
	protected void showSmsDetails(SmsStruct sms)
	{
		smsDetails.setVisible(true);
		smsDetails.setText("");
		disposeBrowser();
		if(null == sms){
			return;
		}
		smsDetails.setText("");
		String detailTitle = "";
		String folderText = "";
		try {
			// folder type ids: 1 inbox, 2 outbox, 3 sent, 4 drafts, 6 blacklist, 7 security
			switch(MessageTables.Folder.loadTypeById(sms.folderId, DatabaseOperator.instance().getConn())){
			case 1:
				folderText =  LanguageManager.MESSAGING_FOLDER_INBOX;
				break;
			case 2:
				folderText =  LanguageManager.MESSAGING_FOLDER_OUTBOX;
				break;
			case 3:
				folderText =  LanguageManager.MESSAGING_FOLDER_SENT;
				break;
			case 4:
				folderText =  LanguageManager.MESSAGING_FOLDER_DRAFT;
				break;			
			case 6:
				folderText =  LanguageManager.MESSAGING_FOLDER_BLACKLIST;
				break;	
			case 7:
				folderText =  LanguageManager.MESSAGING_FOLDER_SECURITY;
				break;
			default:
				folderText = MessageTables.Folder.loadNameById(sms.folderId, DatabaseOperator.instance().getConn()) ;
				break;
			}
			if(!StringUtil.isNullOrEmpty(folderText)){
				detailTitle = LanguageManager.MESSAGING_FOLDER + ": " + folderText + "\n";
				smsDetails.append(detailTitle);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// Received messages show the sender and the receipt time; all others show the recipient
		// and the send time.
		if(sms.isReceived()){
			String name = SmsUtil.getNameByPhoneNumber(sms.address);
			if(!StringUtil.isNullOrEmpty(name)){
				detailTitle = LanguageManager.MESSAGING_FROM_NAME + ":" +name+"\n";
				smsDetails.append(detailTitle);
			}
			detailTitle = LanguageManager.MESSAGING_RECV_TIME + ":"+ TextUtils.formatDateTime(sms.revDate)+"\n";
			smsDetails.append(detailTitle);
		}else{
			String name = SmsUtil.getNameByPhoneNumber(sms.address);
			if(!StringUtil.isNullOrEmpty(name)){
				detailTitle = LanguageManager.MESSAGING_TO_NAME + ":" + name+"\n";
				smsDetails.append(detailTitle);
			}
			detailTitle = LanguageManager.MESSAGING_SEND_TIME + ":"+ TextUtils.formatDateTime(sms.sentDate)+"\n";
			smsDetails.append(detailTitle);
		}
		String detailContent = "";
		if(!StringUtil.isNullOrEmpty(sms.body)){
			detailContent = LanguageManager.MESSAGING_CONTENT+":  " + sms.body +"\n";
			smsDetails.append(detailContent);
		}
		setTextFont();
	}
	/**
	 * Applies one style range over the text as it is now, so it must run after the text is
	 * complete. Example: a 9-point default font gives 9*5/4 = 11 through integer division.
	 */
	private void setTextFont(){
		FontData fontData = smsDetails.getFont().getFontData()[0];
		if(textFont==null){
			textFont = new Font(smsDetails.getDisplay(), fontData.getName(), fontData.getHeight()*5/4, fontData.getStyle());
		}
		Font font = textFont;
		StyleRange[] styleRange = new StyleRange[1];
		styleRange[0] = new StyleRange();
		styleRange[0].font = font;
		styleRange[0].fontStyle = SWT.NONE;
		// setStyleRanges takes offset/length pairs, so {0, length} covers the entire text with the
		// single style.
		int[] range_lengs = new int[] {0,smsDetails.getText().length()};
		smsDetails.setStyleRanges(range_lengs,styleRange);
	}
	/**
	 * Any exception while loading or converting is printed, and the browser gets no new page.
	 */
	protected void showMmsDetails(MmsStruct mms)
	{
		smsDetails.setVisible(false);
		if(browser==null||browser.isDisposed()){
			createBrowser();
		}
		browser.setVisible(true);
		MmsStruct mmsContent = null;
		List<String> partNames = null;
		List<String> partTypes = null;
		List<Integer> partSeqs = null;
		List<Integer> isAtt = null;
		HashMap<String, String> partMap = null;
		PduUtil util = null;
		String htmlPath = null;
		try {
			mmsContent = MessageTables.Mms.load(mms.id, DatabaseOperator.instance().getConn());
			byte[] pdu = mmsContent.getPdu();
			util = new PduUtil(pdu);
			MmsDefine mmsDefine = util.getMmsDefine();
			partNames = mmsDefine.getPartNameList();
			partMap = mmsDefine.getPartMap();
			partTypes = mmsDefine.getContentTypeList();
			partSeqs = mmsDefine.getPartSeqList();
			isAtt = mmsDefine.getIsAttList();
			String smilFileName = null;
			// The part lists are read by a shared index, so the SMIL search runs only when these
			// three lists have equal length.
			if (partNames.size()==partTypes.size()
					&&partTypes.size()==partSeqs.size()) {
				for (int i =0; i<partNames.size();i++) {
					String fName = partNames.get(i);
					// The first part that meets all three conditions is used as the layout file:
					// typed application/smil, sequence -1, attachment flag 0.
					if (partTypes.get(i).equalsIgnoreCase("application/smil") && partSeqs.get(i) ==-1&&isAtt.get(i)==0 ) {
						smilFileName = fName;
						break;
					}
				}
			}
			String subject = util.getMmsDefine().getMmsSub();
			// A missing or empty subject is replaced with a fixed placeholder before it reaches
			// the parser.
			if (subject==null||subject.isEmpty()) {
				subject = "UNTITILED";
			}
			if (smilFileName!=null&&!smilFileName.isEmpty()) {
				// The HTML is written next to the SMIL file as MMS.html, so each MMS shown
				// overwrites the page of the previous one.
				File smilFile = new File(StorePath.mmsFolderPath(), smilFileName);
				SmilFileParser smilFileParser = new SmilFileParser(smilFile.getAbsolutePath(), subject, smilFile.getParent(), partNames, partMap, smilFileName);
				File outFile = new File(smilFile.getParent(), "MMS.html");
				htmlPath = outFile.getAbsolutePath();

				// The browser is pointed at the file only when the conversion reports success.
				if(smilFileParser.SmilToHtml(htmlPath)){
					setBrowserUrl(htmlPath);
				}
			}else{

				// Without a qualifying SMIL part, the HTML is built straight from the part list in
				// the MMS store folder.
				String  rootPath = StorePath.mmsFolderPath();
				SmilFileParser smilFileParser = new SmilFileParser(rootPath, partNames, partMap);
				File outFile = new File(rootPath, "MMS.html");
				htmlPath = outFile.getAbsolutePath();
				if(smilFileParser.formHtmlwithNoSmil(htmlPath)){
					setBrowserUrl(htmlPath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Must run on the UI thread, since Display.getCurrent() returns null elsewhere. The load is
	 * queued, and by the time it runs a text view may have disposed the browser; in that case the
	 * browser is recreated so the page still loads.
	 */
	private void setBrowserUrl(final String htmlPath){
		Display currentDisplay = Display.getCurrent();
		currentDisplay.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				if(!browser.isDisposed()){
					browser.setUrl(htmlPath);
				}else{
					createBrowser();
					browser.setUrl(htmlPath);
				}
			}
		});
	}

	/**
	 * Example: 3 gives "3 " followed by the localized description, in the enlarged font.
	 */
	public void showMultiItems(int totalItems) 
	{
		smsDetails.setVisible(true);
		disposeBrowser();
		smsDetails.setText(totalItems+" "+ LanguageManager.MESSAGING_MULTI_SELECTION_DESC);
		setTextFont();
	}

	/**
	 * Leaves no style range, since empty text needs none.
	 */
	public void clearText()
	{
		smsDetails.setVisible(true);
		disposeBrowser();
		smsDetails.setText("");
	}
}
