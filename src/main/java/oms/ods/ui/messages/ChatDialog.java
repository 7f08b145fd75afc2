/*
 * Builds and runs one SWT window for writing SMS messages to one or more recipients. The left side
 * holds the chat history and the input box, the right side shows contact details, and the bottom
 * row has send, hot-key, save and close controls. The constructor parses the recipient string into
 * the addr map of number to display name, builds the widgets, seeds the history or input from a
 * received or draft message, and registers the dialog in MainFrame.chatDialogs and with OdsStatus.
 * When the recipient field loses focus, it, addr and the right pane are brought back into step;
 * send and saveToDraft read them, together with the shared smsStruct, to push a message over OBEX
 * or into the message store. Button regions and the send button state are set only by open or
 * openForEdit, so one of them has to run after construction.
 */
package oms.ods.ui.messages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.message.MessageXmlBuilder;
import oms.ods.message.ObexClientMessage;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.res.Res;
import oms.ods.staus.IDeviceConnectionObserver;
import oms.ods.staus.OdsStatus;
import oms.ods.ui.MainFrame;
import oms.ods.ui.ODSMessageDialog;
import oms.util.SelectionEventHandler;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 聊天区域窗口，定义聊天面板中的布局和基本操作
 */
public class ChatDialog
{
    /**
     * Raw recipient string given to the constructor; createRightSingleComposite and
     * createRightMultiComposite read it to fill the right pane the first time, and later edits to
     * the recipient field do not change it.
     */
    private String address;

    private Shell shell;

    private Composite topComposite;

    private Composite leftComposite;

    private Composite bottomComposite;

    private Composite rightComposite;

    /**
     * Stacked over rightMultiComposite in the same space; initRightComposite and
     * refreshRightComposite always set these two to opposite visibility.
     */
    private Composite rightSingleComposite = null;

    private Composite rightMultiComposite = null;

    private CLabel contactPhotoLabel;

    /**
     * Scaled photo owned by this dialog, or null while the shared default image is shown;
     * setContactPhoto replaces and disposes it, and the photo label's dispose listener releases
     * the last one.
     */
    private Image scaledPhoto;

    private Label contactInfoLabelImage;

    private CLabel contactInfoLabelText;

    private CLabel contactsListLabel;

    private List contactsList;

    private CLabel toLabel;

    private StyledText textAddress;

    private StyledText textContent;

    private Text textInput;

    private Button btnClose;

    private Button btnSend;

    private Button selectContactButton;

    private Button btnSave;

    private Button btnHotKey;

    private Menu menu;

    private MenuItem itemEnter;

    private MenuItem itemCtrl;

    private CLabel tipLabel;

    /**
     * Set by openForEdit; saveToDraft then edits the stored record identified by smsStruct.id
     * instead of adding a new one.
     */
    private Boolean isEditing = false;

    /**
     * Recipient number mapped to display name; a number with no known name, or a token that cannot
     * be resolved, maps to itself. setAddr and updateAddressMap replace the whole map rather than
     * editing it.
     */
    private Hashtable<String, String> addr = new Hashtable<String, String>();

    /**
     * Also attached to the read-only history box, so a click there sends focus straight back to
     * the message input.
     */
    private CaretListener caretListener = new CaretListener()
    {
        /*
         * this is a fake caret listener used when the user cannot really edit the msg recipient
         */
        public void caretMoved(CaretEvent event)
        {
            if (event.widget instanceof StyledText)
            {
                textInput.setFocus();
            }
        }
    };

    /**
     * True when the dialog was opened from a draft; on a successful send the draft is moved to
     * sent, and on a failed send nothing new is stored because the draft already exists.
     */
    private boolean isMsgFromDraft;

    /**
     * One struct serves every received, sent and saved message of this dialog, so each path
     * overwrites address, body and dates before use, while the id set by setSmsId is kept across
     * them.
     */
    private SmsStruct smsStruct = new SmsStruct();

    /**
     * Re-evaluates the send button on every connection change; it is registered in the constructor
     * and unregistered in the shell-closed handler.
     */
    private IDeviceConnectionObserver mObserver = new IDeviceConnectionObserver()
    {
        @Override
        public void changed()
        {
            updateButtonStatus();
        }
    };

    /**
     * Only swaps the map; the right pane reflects it after refreshRightComposite runs.
     */
    public void setAddr(Hashtable<String, String> addr)
    {
        this.addr = addr;
    }

    /**
     * The id travels in smsStruct into every later store call, including the edit made by
     * saveToDraft.
     */
    public void setSmsId(int id)
    {
        smsStruct.id = id;
    }

    public String getAddress()
    {
        // With one recipient the number shown in the right pane is used. With several, every list
        // entry is joined with a trailing comma, so entries "x(1)" and "2" give "x(1),2,".
        String cAddr = null;

        if (SmsUtil.isContactSingle(textAddress.getText()))
        {
            cAddr = contactInfoLabelText.getText();
        }
        else
        {
            StringBuffer buf = new StringBuffer();
            String[] items = contactsList.getItems();

            for (String item : items)
            {
                buf.append(item + ",");
            }
            cAddr = buf.toString();
        }
        return cAddr;
    }

    public Shell getShell()
    {
        return shell;
    }

    /**
     * update the send button's status according to whether sms sending is supported and the device is connected
     */
    private void updateButtonStatus()
    {
        // The send button is enabled only when the device data reports SMS sending and a device is
        // connected; a null or hidden button is left untouched.
        boolean result = DeviceInfOperator.getInstance().getDevInfData()
                .isSmsSending();

        if (btnSend != null && btnSend.getVisible())
        {
            btnSend.setEnabled(result && OdsStatus.isDeviceConnected());
        }
    }

    /**
     * Chat窗口
     * 
     * @param address
     *            联系人
     */
    public ChatDialog(String address)
    {
        // Empty-body constructor: no received message and no draft text, so only the recipient is
        // filled in.
        this(address, null, 0, null, false);
    }

    public ChatDialog()
    {
        // Opens a blank dialog with the hint text in the recipient field and the single-contact
        // pane showing the default image.
        this(null, null, 0, null, false);
    }

    public ChatDialog(String address, long revDate)
    {
        this(null, null, 0, address, false);
    }

    /**
     * 聊天会话构造方法
     * 
     * @param address
     *            单个或多个电话号码
     * @param body
     * @param revDate
     * @param body1
     *            保存到草稿箱是用
     * @param isMsgFromDraft
     */
    public ChatDialog(String address, String body, long revDate, String body1,
            boolean isMsgFromDraft)
    {
        this.address = address;

        // 解析联系人，组成单个对象
        if (!StringUtil.isNullOrEmpty(address))
        {
            // Recipients may be split by semicolons or commas; "a;b,c" gives three pieces. Each
            // piece is stored under its number, so a repeated number keeps a single entry.
            String[] str = address.replaceAll(";", ",").split(",");
            for (String string : str)
            {
                String n = SmsUtil.getContactNameByAddr(string);
                String s = SmsUtil.getNumberByAddr(string);
                addr.put(s, n);
            }
        }
        // 创建窗口
        init();

        this.isMsgFromDraft = isMsgFromDraft;

        // Registered only after init, because the observer calls updateButtonStatus, which reads
        // btnSend.
        OdsStatus.registerObserver(mObserver);// 监听设备连接事件

        if (!StringUtil.isNullOrEmpty(address))
        {
            // A given recipient replaces the grey hint and is shown in black, as the focus
            // listener does when the user types.
            textAddress.setText(SmsUtil.getDisplayName(address));
            textAddress.setForeground(Display.getCurrent().getSystemColor(
                    SWT.COLOR_BLACK));
            smsStruct.address = address;
        }

        // if this is a message originated from a received msg
        if (!StringUtil.isNullOrEmpty(body) && StringUtil.isNullOrEmpty(body1))
        {

            // Reply to a received message: the recipient is locked, the fake caret listener keeps
            // focus in the input, the contact picker is disabled, and the received text is written
            // into the history. If both body and body1 are set, or both are empty, neither branch
            // runs and nothing is seeded.
            textAddress.setEditable(false);
            textAddress.addCaretListener(caretListener);
            selectContactButton.setEnabled(false);

            smsStruct.address = SmsUtil.getContactNameByAddr(address);
            smsStruct.body = body;
            smsStruct.revDate = revDate;

            composeRecvMessage();
        }
        else if (!StringUtil.isNullOrEmpty(body1)
                && StringUtil.isNullOrEmpty(body))
        {
            // Draft text goes into the input box so it can be edited and sent; smsStruct.body
            // keeps a copy until a send or save overwrites it.
            textInput.append(body1);
            smsStruct.body = body1;
        }

        // add the newly created smsDialog obj to a collection
        synchronized (MainFrame.chatDialogs)
        {
            // The list is shared with MainFrame, so adds and removes lock on it; the shell-closed
            // handler removes this dialog again.
            MainFrame.chatDialogs.add(this);
        }
    }

    /**
     * 初始化界面风格，初始化会话窗口布局
     */
    private void init()
    {
        // Fixed start size that is also the minimum, so the fixed-width right pane and
        // fixed-height bars keep room for the history and input.
        shell = new Shell(SWT.CLOSE | SWT.MIN | SWT.RESIZE);
        shell.setSize(580, 500);
        shell.setMinimumSize(580, 500);
        shell.setLayout(new FormLayout());

        shell.setText(LanguageManager.SEND_MESSAGE);
        shell.setImage(Res.image("about.png"));

        // Order matters: the right pane's FormAttachments refer to the top and bottom composites,
        // and the left pane refers to the right one, so each referenced composite has to exist
        // first.
        initTopComposite();
        initBottomComposite();
        initRightComposite();
        initLeftComposite();
        shell.addShellListener(new ShellAdapter()
        {
            // Runs both for the window's close box and for shell.close() in close(), so every way
            // of closing deregisters the dialog and its observer.
            public void shellClosed(ShellEvent event)
            {
                synchronized (MainFrame.chatDialogs)
                {
                    MainFrame.chatDialogs.remove(ChatDialog.this);
                }
                OdsStatus.unregisterObserver(mObserver);
            }
        });

        Rectangle area = Display.getCurrent().getClientArea();
        // Centres the shell in the display's client area; for a 1920x1080 area at 0,0 and a
        // 580x500 shell this gives x = 670 and y = 290.
        int x = area.x + (area.width - shell.getSize().x) / 2;
        int y = area.y + (area.height - shell.getSize().y) / 2;
        shell.setLocation(x, y);
    }

    /**
     * 打开窗口
     */
    public void open()
    {
        shell.open();
        // Laid out here because on GTK a shell opened minimised is not, and the region code needs
        // the buttons' laid-out sizes.
        shell.layout();
        // Regions are built from the buttons' current sizes, so they depend on the layout done
        // just above.
        setBtnRegion();
        updateButtonStatus();
    }

    // 优化一些热区事件
    private void setBtnRegion()
    {
        // The send button and the hot-key arrow overlap, because send's right edge is attached 14
        // pixels past the hot-key button's left edge. Window regions decide which button is drawn
        // and clicked where.
        Point hotP = btnHotKey.getSize();
        Point btnP = btnSend.getSize();
        if (hotP != null && btnP != null)
        {
            int hotW = hotP.x;
            int hotH = hotP.y;
            final Region hotR = new Region();
            hotR.add(0, 0, hotW, hotH);
            // Keeps only the rightmost 11 pixels of the hot-key button; for a width of 30 the
            // region is x from 19 to 29 across the full height.
            hotR.subtract(0, 0, hotW - 11, hotH);
            btnHotKey.setRegion(hotR);
            // Regions are native resources, so each one is disposed together with the button that
            // uses it.
            btnHotKey.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    hotR.dispose();
                }
            });

            int btnW = btnP.x;
            int btnH = btnP.y;
            final Region btnR = new Region();
            btnR.add(0, 0, btnW, btnH);
            // Cuts a 2-pixel strip off send's right edge so its border does not cover the arrow
            // part.
            btnR.subtract(btnW - 2, 0, 2, btnH);
            btnSend.setRegion(btnR);
            btnSend.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    btnR.dispose();
                }
            });
        }
    }

    /**
     * 创建会话区域布局
     */
    private void initTopComposite()
    {
        // Full-width bar 35 pixels high, pinned to the top of the shell.
        topComposite = new Composite(shell, SWT.NONE);
        topComposite.setLayout(new FormLayout());
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.height = 35;
        topComposite.setLayoutData(data);
        topComposite.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        topComposite.setBackgroundMode(1073741824);

        // Fixed 75-pixel "send to" label on the left; the recipient field stretches between it and
        // the contact button.
        toLabel = new CLabel(topComposite, SWT.CENTER);
        toLabel.setText(LanguageManager.SEND_TO + " :");
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.width = 75;
        data1.top = new FormAttachment(0, 8);
        data1.bottom = new FormAttachment(100, -5);
        toLabel.setLayoutData(data1);

        selectContactButton = new Button(topComposite, SWT.NONE);
        selectContactButton.setText(LanguageManager.MESSAGING_ADD_CONTACTS);
        FormData data2 = new FormData();
        data2.right = new FormAttachment(100, -5);
        data2.top = new FormAttachment(0, 5);
        data2.width = 160;
        data2.bottom = new FormAttachment(100, -3);
        selectContactButton.setLayoutData(data2);

        // The handler gets this dialog and a string equal to the name of the public
        // select_contacts method below.
        SelectionEventHandler handler = new SelectionEventHandler(this,
                "select_contacts");
        selectContactButton.addSelectionListener(handler);

        textAddress = new StyledText(topComposite, SWT.BORDER | SWT.SINGLE
                | SWT.WRAP);
        textAddress.setTopMargin(3);
        FormData data3 = new FormData();
        data3.left = new FormAttachment(toLabel, 0);
        data3.right = new FormAttachment(selectContactButton, -5);
        data3.top = new FormAttachment(0, 8);
        data3.bottom = new FormAttachment(100, -3);
        textAddress.setLayoutData(data3);
        // Starts with the grey hint text; the focus listener swaps it for an empty black field and
        // puts it back when the field is left empty.
        textAddress.setText(LanguageManager.MESSAGING_ADD_CONTACTS_TIP);
        textAddress.setForeground(Display.getCurrent().getSystemColor(
                SWT.COLOR_GRAY));
        textAddress.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent arg0)
            {
                textAddress.setForeground(Display.getCurrent()
                        .getSystemColor(SWT.COLOR_BLACK));
                // Only an exact match with the hint is cleared, so a real recipient is kept when
                // the field regains focus.
                if (textAddress
                        .getText()
                        .equals(LanguageManager.MESSAGING_ADD_CONTACTS_TIP))
                {
                    textAddress.setText("");
                }
            }

            public void focusLost(FocusEvent arg0)
            {
                if (StringUtil.isNullOrEmpty(textAddress.getText()))
                {
                    textAddress.setText(LanguageManager.MESSAGING_ADD_CONTACTS_TIP);
                    textAddress.setForeground(Display.getCurrent()
                            .getSystemColor(
                                    SWT.COLOR_GRAY));
                }
                // Runs even when the hint was just put back, so the hint itself can be parsed as a
                // token into addr; saveToDraft skips a key equal to the hint for this reason.
                updateAddressMap();
                refreshRightComposite();
            }
        });
    }

    /**
     * Decides between single and multi view by SmsUtil.isContactSingle on the current field text,
     * not by the size of addr.
     */
    public void refreshRightComposite()
    {
        // 获取最新的联系人
        Set<String> keys = addr.keySet();
        // 判断左边会话窗口是都只有一个联系人
        if (SmsUtil.isContactSingle(textAddress.getText()))
        {
            // 如果是一个，显示单个联系人的信息
            rightSingleComposite.setVisible(true);
            rightMultiComposite.setVisible(false);

            // An empty field or the hint clears the contact text and falls back to the photo logic
            // for no number.
            if (StringUtil.isNullOrEmpty(textAddress.getText())
                    || textAddress
                            .getText()
                            .equals(LanguageManager.MESSAGING_ADD_CONTACTS_TIP))
            {
                contactInfoLabelText.setText("");
                setContactPhoto("");
                
            }
            else
            {
                // With one key the loop runs once and replaces the typed text with the stored
                // display name; so a number with a known contact turns into the name after focus
                // leaves. With more keys, the last key iterated wins.
                for (String s : keys)
                {
                    // 获取号码
                    contactInfoLabelText.setText(s);
                    // 获取联系人
                    textAddress.setText(addr.get(s));
                    contactInfoLabelImage.setImage(Res
                            .image("explore_cmd_device.png"));
                    setContactPhoto(s);
                }
            }
        }
        else
        {
            rightSingleComposite.setVisible(false);
            rightMultiComposite.setVisible(true);
            contactsList.removeAll();
            for (String s : keys)
            {
                // An entry whose name equals its number is listed once; otherwise it is listed as
                // "name(number)", the same form select_contacts builds for the picker.
                String n = addr.get(s);
                if (!n.equals(s))
                {
                    contactsList.add(n + "(" + s + ")");
                }
                else
                {
                    contactsList.add(n);
                }
            }
        }
    }

    /**
     * 更新联系人队列
     */
    private void updateAddressMap()
    {
        // Rebuilds the whole map from the field text. Tokens are split on semicolons and commas
        // but are not trimmed, so "a, b" yields "a" and " b".
        String[] str = textAddress.getText().replaceAll(";", ",")
                .split(",");
        Hashtable<String, String> add = new Hashtable<String, String>();
        Set<String> keys = addr.keySet();
        for (String string : str)
        {
            // Hashtable.contains tests values, so this matches the token against known display
            // names. The matching entry keeps its number and is taken out of the old map, so two
            // tokens with the same name claim two different numbers in turn.
            if (addr.contains(string))
            {
                for (String s : keys)
                {
                    String s2 = addr.get(s);
                    if (s2.equals(string))
                    {
                        add.put(s, string);
                        addr.remove(s);
                        break;
                    }
                }
            }
            else
            {
                // A bare number is stored under itself with its contact name, or with itself as
                // the name when no contact is found.
                if (SmsUtil.isPhoneNumber(string))
                {
                    String c = SmsUtil.getContactNameByAddr(string);
                    if (!StringUtil.isNullOrEmpty(c))
                    {
                        add.put(string, c);
                    }
                    else
                    {
                        add.put(string, string);
                    }
                }
                else
                {
                    // Anything else is treated as a name and looked up for its number; if none is
                    // found, the token becomes both key and value.
                    String n = SmsUtil.getNumberByAddr(string);
                    if (!StringUtil.isNullOrEmpty(n))
                    {
                        add.put(n, string);
                    }
                    else
                    {
                        add.put(string, string);
                    }
                }

            }
        }
        // Numbers no longer present in the field drop out because the new map replaces the old
        // one.
        addr = add;
    }

    private void initBottomComposite()
    {
        final FormData data = new FormData();
        // Full-width bar 40 pixels high, pinned to the bottom; the buttons are placed from right
        // to left, with close at the edge, save 10 pixels to its left and the hot-key arrow 10
        // pixels left of save.
        bottomComposite = new Composite(shell, SWT.BORDER);
        bottomComposite.setLayout(new FormLayout());
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.right = new FormAttachment(100, 0);
        data1.bottom = new FormAttachment(100, 0);
        data1.height = 40;
        bottomComposite.setLayoutData(data1);

        btnClose = new Button(bottomComposite, SWT.NONE);
        btnClose.setText(LanguageManager.CLOSE);
        FormData data2 = new FormData();
        data2.right = new FormAttachment(100, 0);
        data2.top = new FormAttachment(0, 5);
        data2.bottom = new FormAttachment(100, -5);
        data2.width = 70;
        btnClose.setLayoutData(data2);

        btnSave = new Button(bottomComposite, SWT.NONE);
        btnSave.setText(LanguageManager.MESSAGING_SAVE);
        FormData data3 = new FormData();
        data3.right = new FormAttachment(btnClose, -10);
        data3.top = new FormAttachment(0, 5);
        data3.bottom = new FormAttachment(100, -5);
        data3.width = 70;
        btnSave.setLayoutData(data3);

        // 热键设置
        btnHotKey = new Button(bottomComposite, SWT.RIGHT);
        FormData data4 = new FormData();
        data4.right = new FormAttachment(btnSave, -10);
        data4.top = new FormAttachment(0, 5);
        data4.bottom = new FormAttachment(100, -5);
        btnHotKey.setLayoutData(data4);
        btnHotKey.setImage(Res.image("icon_arrow_down.png"));

        // The two CHECK items work as a radio pair; both listeners below set one item and clear
        // the other.
        menu = new Menu(shell, SWT.POP_UP);
        itemEnter = new MenuItem(menu, SWT.CHECK);
        itemEnter.setText(LanguageManager.MESSAGING_SEND_BY_ENTER);
        itemCtrl = new MenuItem(menu, SWT.CHECK);
        itemCtrl.setText(LanguageManager.MESSAGING_SEND_BY_CTRL_ENTER);
        // Called only after both menu items exist, because it sets the selection of each.
        getHotKey();
        itemEnter.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                itemEnter.setSelection(true);
                itemCtrl.setSelection(false);
                // The stored choice is read by the input's key listener on every key press, so it
                // takes effect at once.
                SmsUtil.setHotKey("enter");
            }
        });
        itemCtrl.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                itemEnter.setSelection(false);
                itemCtrl.setSelection(true);
                SmsUtil.setHotKey("ctrl+enter");
            }
        });
        btnHotKey.setMenu(menu);

        btnSend = new Button(bottomComposite, SWT.CENTER);
        btnSend.setText(LanguageManager.SEND);
        FormData data5 = new FormData();
        // The right edge sits 14 pixels inside the hot-key button, giving the overlap that
        // setBtnRegion resolves.
        data5.right = new FormAttachment(btnHotKey, 14);
        data5.top = new FormAttachment(0, 5);
        data5.bottom = new FormAttachment(100, -5);
        data5.width = 60;
        btnSend.setLayoutData(data5);
        // The later textInput.setFocus in initLeftComposite runs after this, so it decides where
        // focus starts.
        btnSend.forceFocus();

        // 注册事件
        SelectionEventHandler handler = new SelectionEventHandler(this,
                "send_message");
        // Each handler string equals the name of a public method of this class that takes a
        // SelectionEvent: send_message, close_chat_dialog, save_to_draft and setHotKey.
        btnSend.addSelectionListener(handler);

        SelectionEventHandler handler1 = new SelectionEventHandler(this,
                "close_chat_dialog");
        btnClose.addSelectionListener(handler1);

        SelectionEventHandler handler2 = new SelectionEventHandler(this,
                "save_to_draft");
        btnSave.addSelectionListener(handler2);

        SelectionEventHandler handler3 = new SelectionEventHandler(this,
                "setHotKey");
        btnHotKey.addSelectionListener(handler3);
    }

    // 右侧布局
    private void initRightComposite()
    {
        FormData data;
        // Fixed 160-pixel column on the right, between the top and bottom bars.
        rightComposite = new Composite(shell, SWT.BORDER);

        data = new FormData();
        data.right = new FormAttachment(100, 0);
        data.width = 160;
        data.top = new FormAttachment(topComposite, 0);
        data.bottom = new FormAttachment(bottomComposite, 0);
        rightComposite.setLayoutData(data);
        rightComposite.setLayout(new FormLayout());

        createRightSingleComposite();
        createRightMultiComposite();

        // The constructor fills addr before init runs, so this reflects the parsed recipients;
        // zero or one recipient shows the single view.
        if (addr.size() <= 1)
        {
            rightMultiComposite.setVisible(false);
            rightSingleComposite.setVisible(true);
        }
        else
        {
            rightMultiComposite.setVisible(true);
            rightSingleComposite.setVisible(false);
        }
    }

    private void createRightSingleComposite()
    {
        // Both sub-panes fill the whole right pane and lie on top of each other; only visibility
        // picks the one shown.
        rightSingleComposite = new Composite(rightComposite, SWT.NONE);

        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        rightSingleComposite.setLayoutData(data);

        rightSingleComposite.setLayout(new FormLayout());

        // Sized 120 by 120, the same size setContactPhoto scales photos to.
        contactPhotoLabel = new CLabel(rightSingleComposite, SWT.NONE);
        contactPhotoLabel.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                if (scaledPhoto != null)
                {
                    scaledPhoto.dispose();
                    scaledPhoto = null;
                }
            }
        });

        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 20);
        data1.top = new FormAttachment(0, 20);
        data1.width = 120;
        data1.height = 120;
        contactPhotoLabel.setLayoutData(data1);

        contactInfoLabelImage = new Label(rightSingleComposite, SWT.NONE);
        FormData data2 = new FormData();
        data2.left = new FormAttachment(0, 5);
        data2.top = new FormAttachment(contactPhotoLabel, 20);
        data2.height = 16;
        data2.width = 16;
        contactInfoLabelImage.setLayoutData(data2);

        contactInfoLabelText = new CLabel(rightSingleComposite, SWT.LEFT);
        FormData data3 = new FormData();
        data3.left = new FormAttachment(contactInfoLabelImage, 0);
        data3.top = new FormAttachment(contactPhotoLabel, 22);
        data3.width = 140;
        contactInfoLabelText.setLayoutData(data3);

        // Initial contact details come from the constructor's address; without one, only the
        // default id image is shown.
        if (!StringUtil.isNullOrEmpty(address))
        {
            String addr = SmsUtil.getNumberByAddr(address);
            contactInfoLabelText.setText(addr);
            contactInfoLabelImage
                    .setImage(Res.image("explore_cmd_device.png"));
            setContactPhoto(addr);
        }
        else
        {
            contactPhotoLabel.setBackground(Res.image("icon_id.png"));
        }
    }

    private void setContactPhoto(String addr)
    {
    	// The device icon beside the number shows only when a number is given; an empty one clears
    	// it.
    	if(!StringUtil.isNullOrEmpty(addr))
    	{
    		contactInfoLabelImage
            .setImage(Res.image("explore_cmd_device.png"));
    	}
    	else
    	{
			contactInfoLabelImage
					.setImage(null);
		}
        
        // The result is compared with the default resource image; equality means the contact has
        // no photo of its own, so the shared image is used as is and is not owned here.
        Image image = SmsUtil.getPhotoByNumber(addr);
        Image defaultImage = Res.image("icon_id.png");
        Image oldPhoto = scaledPhoto;
        scaledPhoto = null;
        if (image.equals(defaultImage))
        {
            contactPhotoLabel.setBackground(defaultImage);
        }
        else
        {
            // A photo of its own is copied at 120 by 120 to fit the label, and the copy becomes
            // scaledPhoto.
            ImageData imageData = image.getImageData();
            Image img = new Image(null, imageData.scaledTo(120, 120));
            scaledPhoto = img;
            contactPhotoLabel.setBackground(img);
        }
        // The old copy is disposed only after the label has its new background, so the label never
        // points at a disposed image.
        if (oldPhoto != null)
        {
            oldPhoto.dispose();
        }
    }

    private void createRightMultiComposite()
    {
        rightMultiComposite = new Composite(rightComposite, SWT.NONE);

        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        rightMultiComposite.setLayoutData(data);

        rightMultiComposite.setLayout(new FormLayout());

        contactsListLabel = new CLabel(rightMultiComposite, SWT.LEFT);
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.top = new FormAttachment(0, 0);
        data1.right = new FormAttachment(100, 0);
        data1.height = 25;
        contactsListLabel.setLayoutData(data1);
        contactsListLabel.setText(LanguageManager.SEND_TO);

        contactsList = new List(rightMultiComposite, SWT.H_SCROLL
                | SWT.V_SCROLL);
        FormData data2 = new FormData();
        data2.left = new FormAttachment(0, 0);
        data2.right = new FormAttachment(100, 0);
        data2.top = new FormAttachment(contactsListLabel, 0);
        data2.bottom = new FormAttachment(100, 0);
        contactsList.setLayoutData(data2);

        // The multi list is seeded from the constructor's address; a null array leaves it empty.
        String[] items = SmsUtil.getAddressArray(address);

        for (int i = 0; (items != null && i < items.length); i++)
            contactsList.add(items[i]);
    }

    // 左侧布局
    private void initLeftComposite()
    {
        // Fills the space left of the right pane, between the top and bottom bars.
        leftComposite = new Composite(shell, SWT.BORDER);
        leftComposite.setLayout(new FormLayout());

        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(rightComposite, 0);
        data.top = new FormAttachment(topComposite, 0);
        data.bottom = new FormAttachment(bottomComposite, 0);
        leftComposite.setLayoutData(data);

        // The input is 120 pixels high at the bottom, a 5-pixel tip strip sits above it, and the
        // read-only history takes the rest.
        textInput = new Text(leftComposite, SWT.MULTI | SWT.WRAP
                | SWT.V_SCROLL);
        textInput.setFocus();
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.right = new FormAttachment(100, 0);
        data1.height = 120;
        data1.bottom = new FormAttachment(100, 0);
        textInput.setLayoutData(data1);

        tipLabel = new CLabel(leftComposite, SWT.BORDER | SWT.SHADOW_OUT);

        FormData data2 = new FormData();
        // Offsets of -1 and +1 push the strip one pixel past each side so its border lines up with
        // the composite's edges.
        data2.left = new FormAttachment(0, -1);
        data2.right = new FormAttachment(100, 1);
        data2.height = 5;
        data2.bottom = new FormAttachment(textInput, 0);
        tipLabel.setLayoutData(data2);

        textContent = new StyledText(leftComposite, SWT.MULTI | SWT.READ_ONLY
                | SWT.WRAP | SWT.V_SCROLL);
        textContent.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        textContent.setLineSpacing(5);
        FormData data3 = new FormData();
        data3.left = new FormAttachment(0, 0);
        data3.right = new FormAttachment(100, 0);
        data3.top = new FormAttachment(0, 0);
        data3.bottom = new FormAttachment(tipLabel, 0);
        textContent.setLayoutData(data3);
        textContent.addCaretListener(caretListener);

        textInput.addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
                // A press with exactly Ctrl held is always taken by this branch. In "enter" mode,
                // Ctrl+Enter therefore sends nothing, and keypad Enter sends only in "enter" mode.
                if (e.stateMask == SWT.CTRL && e.keyCode == SWT.CR)
                {
                    if (SmsUtil.getHotKey().equals("ctrl+enter"))
                    {
                        send(getAddress(), textInput.getText());
                    }
                }
                else if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
                        && SmsUtil.getHotKey().equals("enter"))
                {
                    send(getAddress(), textInput.getText());
                }
            }

            public void keyReleased(KeyEvent e)
            {

            }
        });
    }

    /**
     * 设置热键
     * 
     * @param event
     */
    public void setHotKey(SelectionEvent event)
    {
        // Focus goes back to the input so typing can go on after a choice.
        showMenu(event);
        textInput.setFocus();
    }

    private void showMenu(SelectionEvent event)
    {
        // The check marks are refreshed from the stored setting each time, in case it changed
        // after the menu was built.
        getHotKey();
        menu.setVisible(true);

        // The click point is mapped to display coordinates and moved to the button's lower right.
        // For p = (100, 200), size 30 by 25, loc.y = 5 and height 25, the menu opens at x = 120, y
        // = 228.
        Point p = Display.getCurrent().map(btnHotKey, null, event.x, event.y);
        Point loc = btnHotKey.getLocation();
        Point size = btnHotKey.getSize();
        int x = p.x + size.x - 10;

        int y = p.y + loc.y + btnHotKey.getBounds().height - 2;
        menu.setLocation(x, y);
    }

    /**
     * 根据用户选择的热键设置item 事件
     */
    private void getHotKey()
    {
        // Any stored value other than "enter" checks the Ctrl+Enter item.
        if (SmsUtil.getHotKey().equals("enter"))
        {
            itemEnter.setSelection(true);
            itemCtrl.setSelection(false);
        }
        else
        {
            itemEnter.setSelection(false);
            itemCtrl.setSelection(true);
        }
    }

    /**
     * 立即发送短信事件
     * 
     * @param event
     */
    public void send_message(SelectionEvent event)
    {
        // Uses the same path as the Enter hot key: the recipients from getAddress and the raw
        // input text.
        send(getAddress(), textInput.getText());
    }

    /**
     * 关闭会话窗口事件
     * 
     * @param event
     */
    public void close_chat_dialog(SelectionEvent event)
    {
        close();
    }

    /**
     * 关闭事件
     */
    private void close()
    {
        // close() fires the shell-closed handler that deregisters the dialog before the shell is
        // disposed.
        shell.close();
        shell.dispose();
    }

    public void select_contacts(SelectionEvent event)
    {
        // Builds the picker's preselection in the same "name(number)" form as the multi list.
        java.util.List<String> selectedItems = new ArrayList<String>();
        String addr = textAddress.getText();
        if (SmsUtil.isContactSingle(addr))
        {
            if (!StringUtil.isNullOrEmpty(addr) && !addr.equals(LanguageManager.MESSAGING_ADD_CONTACTS_TIP))
            {
                // Strips all separators from the single recipient text, and pairs it with the
                // number shown in the right pane.
                String n = addr.replace(";", ",").replace(",", "");
                String s = contactInfoLabelText.getText();
                if (!n.equals(s))
                {
                    selectedItems.add(n + "(" + s + ")");
                }
                else
                {
                    selectedItems.add(n);
                }
            }
        }
        else
        {
            String[] items = contactsList.getItems();
            for (String item : items)
                selectedItems.add(item);

        }
        // The picker gets the recipient field and this dialog so that it can write its choice
        // back.
        new SelectContactDialog(shell, textAddress, selectedItems, this).open();
    }

    /**
     * 保存草稿事件
     * 
     * @param event
     */
    public void save_to_draft(SelectionEvent event)
    {
        saveToDraft();
    }

    private void saveToDraft()
    {
        String recipient = textAddress.getText();
        String content = textInput.getText();

        // Only a missing recipient and empty content together block saving; either one alone is
        // enough to save.
        if ((StringUtil.isNullOrEmpty(recipient) || (recipient
                .equals(LanguageManager.MESSAGING_ADD_CONTACTS_TIP)))
                && StringUtil.isNullOrEmpty(content))
        {
            ODSMessageDialog dialog = new ODSMessageDialog(shell,
                    LanguageManager.SEND_MESSAGE, null,
                    LanguageManager.WARNING_DRAFT_SAVE_ERROR,
                    2, new String[] { LanguageManager.LABEL_OK }, 0);
            dialog.open();
            return;
        }

        // 时间精确到秒
        long msgTime = System.currentTimeMillis() / 1000L * 1000L;
        // Joins the recipient numbers with commas between them and none after the last, so keys a
        // and b give "a,b".
        Set<String> keys = addr.keySet();
        StringBuffer buf = new StringBuffer();
        int count = keys.size();
        int counter = 0;
        for (String k : keys)
        {
            if (counter < count
                    && !k.equals(LanguageManager.MESSAGING_ADD_CONTACTS_TIP))
            {
                buf.append(k);
            }

            if (counter != (count - 1))
            {
                buf.append(",");
            }
            counter++;
        }
        smsStruct.address = buf.toString();
        smsStruct.body = content;
        smsStruct.sentDate = msgTime;
        smsStruct.revDate = msgTime;

        // A dialog opened for editing updates its record, while any other dialog adds a new one
        // with code 2.
        if (!isEditing)
        {
            SmsUtil.addMessageToDB(smsStruct, 2);
        }
        else
        {
            SmsUtil.editMessageToDB(smsStruct);
        }

        // The dialog closes after saving, which also removes it from MainFrame.chatDialogs.
        close();
    }

    /**
     * 向mobile发送信息，并把信息在聊天界面展示同时保存消息到数据库中
     * 
     * @param address
     * @param content
     */
    private void send(final String address, final String content)
    {
        // The new thread only queues the work; every check, the OBEX exchange and the store calls
        // run on the display thread. The checks run in order: connection, empty address, valid
        // address, empty content. The first failure shows a warning and stops.
        new Thread(new Runnable()
        {
            public void run()
            {
                shell.getDisplay().asyncExec(new Runnable()
                {
                    public void run()
                    {

                        textInput.setFocus();

                        StringBuffer buffer2 = new StringBuffer();

                        if (!OdsStatus.isDeviceConnected())
                        {
                            ODSMessageDialog dialog = new ODSMessageDialog(
                                    shell, LanguageManager.SEND_MESSAGE,
                                    null,
                                    LanguageManager.WARNING_PHONE_DISCONNECT,
                                    2,
                                    new String[] { LanguageManager.LABEL_OK }, 0);
                            dialog.open();
                            return;
                        }
                        if (StringUtil.isNullOrEmpty(address))
                        {
                            ODSMessageDialog dialog = new ODSMessageDialog(
                                    shell, LanguageManager.SEND_MESSAGE,
                                    null, LanguageManager.WARNING_NULL_ADDRESS,
                                    2,
                                    new String[] { LanguageManager.LABEL_OK }, 0);
                            dialog.open();
                            return;
                        }

                        // isAddressValid fills buffer2, and its contents later become the address
                        // that is sent and stored.
                        if (!SmsUtil.isAddressValid(address, buffer2))
                        {
                            ODSMessageDialog dialog = new ODSMessageDialog(
                                    shell, LanguageManager.SEND_MESSAGE,
                                    null,
                                    LanguageManager.WARNING_INVALID_NUMBER,
                                    2,
                                    new String[] { LanguageManager.LABEL_OK }, 0);
                            dialog.open();
                            return;
                        }
                        if (StringUtil.isNullOrEmpty(content))
                        {
                            ODSMessageDialog dialog = new ODSMessageDialog(
                                    shell, LanguageManager.SEND_MESSAGE,
                                    null, LanguageManager.WARNING_NULL_CONTENT,
                                    2,
                                    new String[] { LanguageManager.LABEL_OK }, 0);
                            dialog.open();
                            // On empty content the input is cleared as well.
                            textInput.setText("");
                            return;
                        }
                        // 时间精确到秒
                        long msgTime = System.currentTimeMillis() / 1000L * 1000L;

                        // The message is shown in the history and the input is cleared before
                        // sending, so it appears whatever the outcome.
                        composeLocalMessage(msgTime, content);

                        textInput.setText("");

                        // After the first send the recipient is locked, like a reply, so the
                        // conversation keeps the same recipients.
                        if (textAddress.getEditable())
                        {
                            textAddress.setEditable(false);
                            textAddress.addCaretListener(caretListener);
                            selectContactButton.setEnabled(false);
                        }

                        // A new OBEX connection is opened for each message and closed right after
                        // sendMessage returns.
                        ObexClientMessage obexClient = new ObexClientMessage();
                        obexClient.initialMessageConnection();

                        smsStruct.address = buffer2.toString();
                        smsStruct.body = content;
                        smsStruct.sentDate = msgTime;

                        boolean sent = obexClient.sendMessage(new MessageXmlBuilder()
                                .composeMessageXml(smsStruct), null);
                        obexClient.disConnect();

                        // 根据消息的来源区别存入数据库的方式：如果来自草稿箱，则需要从草稿箱表中移除再加入到发件箱。否则直接加入到发件箱即可
                        // A message the phone did not take stays a draft.
                        if (!sent)
                        {
                            // A failed send is kept as a draft. If the dialog already came from a
                            // draft, nothing is written because the draft is still there. A
                            // successful send moves the draft, or adds a new record with code 0.
                            if (!isMsgFromDraft)
                            {
                                SmsUtil.addMessageToDB(smsStruct, SmsUtil.TYPE_DRAFT);
                            }
                        }
                        else if (isMsgFromDraft)
                        {
                            SmsUtil.moveMsgFromDraftToSent(smsStruct);
                        }
                        else
                        {
                            SmsUtil.addMessageToDB(smsStruct, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 收到新信息的回调，接受到新号码短信处理方式
     * 
     * @param msg
     */
    public void onRecvNewMessage(Hashtable<String, String> msg)
    {
        // The map must hold "body" and "recvTime". A missing or non-numeric time makes
        // Long.parseLong throw NumberFormatException before anything is shown.
        smsStruct.address = SmsUtil.getContactNameByAddr(textAddress.getText());
        smsStruct.body = msg.get("body");
        smsStruct.revDate = Long.parseLong(msg.get("recvTime"));
        composeRecvMessage();
    }

    public void openForEdit()
    {
        // Unlike open, this does not lay out the shell before building the button regions.
        isEditing = true;

        shell.open();
        setBtnRegion();
        updateButtonStatus();
    }

    private void composeLocalMessage(long msgTime, String content)
    {
        String dispLocalTitle = SmsUtil.getLocalMessageTitle(msgTime);

        textContent.append(dispLocalTitle);

        StyleRange range1 = new StyleRange();
        // lastIndexOf finds the title just appended at the end, even when the same title text
        // appears earlier in the history.
        range1.start = textContent.getText().lastIndexOf(dispLocalTitle);
        range1.length = dispLocalTitle.length();
        range1.foreground = Res.getColor("sendMessageLocal");
        textContent.setStyleRange(range1);

        String dispBody = SmsUtil.getLocalMessageBody(content);

        textContent.append(dispBody);
    }

    /**
     * 在聊天记录中追加收到的短信
     */
    private void composeRecvMessage()
    {
        // Reads the address, body and revDate that the caller has just put into smsStruct, so
        // those have to be set before this runs.
        String dispTitle = SmsUtil.getRecvMessageTitle(smsStruct);

        textContent.append(dispTitle);

        StyleRange range = new StyleRange();
        range.start = textContent.getText().lastIndexOf(dispTitle);
        range.length = dispTitle.length();
        range.foreground = Res.getColor("sendMessageRecv");
        textContent.setStyleRange(range);

        String dispBody = SmsUtil.getRecvMeesageBody(smsStruct);

        textContent.append(dispBody);

    }
}
