package oms.ods.message;

import java.io.ByteArrayInputStream;
import java.util.List;

import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.obex.client.BaseObexClientImp;

public class ObexClientMessage extends BaseObexClientImp implements IDeviceInfListener, ISmsSenderListener {
	private static final String TAG = "ObexClientMessage";
	private static final byte[] MIME = "text/xml".getBytes();
	private static final byte[] TARGET = "Message-UUID".getBytes();
	private static final String TYPE = "Message";
	
	public ObexClientMessage() {
		super(TARGET, MIME);
	}

	public void initialMessageConnection() {
		DeviceInfOperator.getInstance().registerListener(0, this);
		try {
			// The connect result is not used, and any exception is printed and swallowed.
			if(connect("127.0.0.1", 3650)){
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void disConnect() {
		DeviceInfOperator.getInstance().unregisterListener(this);
		if( isConnected() ){
			// Running disconnect on its own thread lets disConnect return without waiting for the
			// session to close.
			new Thread( new Runnable() {
				@Override
				public void run() {
					disconnect();
				}
			} ).start();
		}
	}
	
	public boolean sendMessage( byte[] messageXml, BaseObexClientImp.WorkListener obexListener) {
		return sendPut ("S_MSG", TYPE, new ByteArrayInputStream( messageXml ), obexListener);
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnect() {
	}

	@Override
	public void onGetDevInf(final DevInfData deviceInf) {
	}

	@Override
	public void onMessage(final List<PhoneMessage> messages) {
	}

	@Override
	public void sendSmsResult() {
	}

	@Override
	public void inComeSms() {
	}
}
