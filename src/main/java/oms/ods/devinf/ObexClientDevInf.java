package oms.ods.devinf;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.ui.DevicesManager;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ObexClientDevInf  extends BaseObexClientImp {
	private static final String TAG = "ObexClientDevInf";
	private final static byte[] MIME = "text/xml".getBytes();
	private final static byte[] TARGET = null;
	private DeviceInfOperator mDevInfOp;
	private Thread mRunner = null;
    private String mPath;
	private int mSyncMode;
    private static final String XmlEncoding = "UTF-8";
    
    ObexClientDevInf(DeviceInfOperator mainform) {
    	super(TARGET, MIME);
        Log.d(TAG, "ObexClientSyncMLServer");
        mDevInfOp = mainform;
    }
	
	void tryConnectDev() {
		Log.d(TAG, "tryConnectDev");
		mRunner = new Thread(new Runnable() {
			public void run() {
	    		int timeout = 3000;
	    		while (!ObexClientDevInf.this.isInterrupted()) {
	    			if (DevicesManager.isConnected()) {
	    				if (ObexClientDevInf.this.connect("127.0.0.1", 3650)) {
	    					mDevInfOp.onConnected();
	    					ByteArrayOutputStream output = new ByteArrayOutputStream();
	    					while (!ObexClientDevInf.this.isInterrupted()
	    							&& ObexClientDevInf.this.checkAlive(output, false)) {
	    						byte[] message = output.toByteArray();
	    						// The buffer is cleared after copying, so each round hands only
	    						// newly received bytes to processMessages.
	    						output.reset();
	    						ObexClientDevInf.this.processMessages(message);
	    						try {
		    						Thread.sleep(timeout);
		    					} catch (InterruptedException e) {
		    					}
	    					}
	    					ObexClientDevInf.this.disconnect();
	    					mDevInfOp.onDisconnect();
	    				} 
	    			} 
	    			try {
	    				// The InterruptedException is swallowed, so the loop ends only when the
	    				// client's isInterrupted() returns true.
	    				Thread.sleep(timeout);
	    			} catch (InterruptedException intexc) {
    				}
	    		}
	        }
		}, "ObexClientDevInf");
		mRunner.start();
    }
	/**
	 * Expects a Messages root holding Message elements, each with an id element and any number of
	 * param elements that hold a name and a value element. Each Message becomes a PhoneMessage. On
	 * a parse error the error is logged and the messages completed so far are returned.
	 */
	private List<PhoneMessage> parseMessage(byte[] msg)
	{
		List<PhoneMessage> Messages = new ArrayList<PhoneMessage>();
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(msg),XmlEncoding);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Messages");
			parser.nextTag();
			while (parser.getEventType() != XmlPullParser.END_TAG)
			{
				parser.require(XmlPullParser.START_TAG, null, "Message");
				parser.nextTag();
				PhoneMessage msg2 = new PhoneMessage(null);
				while (parser.getEventType() != XmlPullParser.END_TAG)
				{
					if(parser.getName().equals("id")){
						msg2.Message = parser.nextText();
					}
					else if (parser.getName().equals("param"))
					{
						parser.nextTag();
						// A param missing its name or value element uses the empty string for it,
						// and a repeated name replaces the earlier value.
						String name = "";
						String value = "";
						while (parser.getEventType() != XmlPullParser.END_TAG){
							if(parser.getName().equals("name")){
								name = parser.nextText();
							}
							else if(parser.getName().equals("value")){
								value = parser.nextText();								
							}
							parser.nextTag();
						}
						msg2.Params.put(name, value);
					}
					parser.nextTag();
				}
				parser.require(XmlPullParser.END_TAG, null, "Message");
				Messages.add(msg2);
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, "Messages");
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
			
		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		}
		return Messages;
	}
    protected synchronized void processMessages(byte[] message) {
    	// Empty or absent payloads produce no onMessage call.
    	if (null == message || 0 == message.length)
    		return;
    	List<PhoneMessage> messages = parseMessage(message);
    	mDevInfOp.onMessage(messages);
    }

	void disconnectDev() {
		// Flags the client first, then interrupts the thread to cut its sleep short, and waits for
		// it to finish its disconnect and onDisconnect.
		setInterupt();
		try {
			if (null != mRunner) {
				Log.v(TAG, "waiting for thread to terminate");
				mRunner.interrupt();
				mRunner.join();
				mRunner = null;
			}
		} catch (InterruptedException e) {
			Log.v(TAG, "Interrupted waiting for thread to join", e);
			mRunner = null;
		}
		Log.d(TAG, "disconnectDev");
	}

	byte[] getDevInf() {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		// Returns null when the GET fails; the log decodes the bytes with the platform's default
		// charset.
		if (sendGet(null, "x-obex/capability", buff)) {
			byte[] data = buff.toByteArray();
			if (data != null) {
				Log.d(TAG, new String(data));
				return data;
			}
		}
		return null;
	}
}
