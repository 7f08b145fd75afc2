/*
 * Runs one OBEX client session over a supplied transport on its own thread, carrying out put and
 * get tasks handed to it and reporting each outcome through a listener. run connects, then polls
 * every 500 ms until setTask supplies work, dispatches on the task's op ID to doPut or doGet,
 * stores a status code in the task and fires an event. setInterupt ends the loop, and the session
 * and transport are then closed. The mWaitingForRemote flag, changed only under the object's
 * monitor, marks spans where the worker may block in an OBEX call so that interrupt can close the
 * transport to free it. Event codes: 0 task succeeded, 1 session finished, 2 task failed, 3
 * stopped while blocked, 5 transfer progress.
 */
package oms.obex.tcp.client;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventListener;

import javax.obex.ClientOperation;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.ObexTransport;
import javax.obex.ResponseCodes;

import oms.obex.tcp.ObexMessage;
import oms.obex.tcp.TcpTaskInfo;

public class TcpClientRequestHandler extends Thread {
    private static final String TAG = "ClientThread";

    /**
     * Supplied by the creator; closed by disconnect at session end and by interrupt while a remote
     * call is pending.
     */
    private ObexTransport mTransport = null;
    private ClientSession mSession = null;
    /**
     * Ends up true only when both the session object was created and the OBEX connect succeeded;
     * doWork does nothing while it is false.
     */
    private boolean mConnected = false;
    /**
     * Current task, replaced by setTask; passed as the event payload even when still null, as with
     * event 1 after a connect failure before any task.
     */
    private TcpTaskInfo mInfo = null;

    /**
     * Set by setInterupt or by an interrupted startup sleep; read by the run loop and by both
     * transfer loops between packets.
     */
    private volatile boolean mInterrupted;
    /**
     * True while idle; setTask clears it and doWork sets it again after each task.
     */
    private volatile boolean waitingForWork;
    private volatile boolean mWaitingForRemote;

    private ClientEventListener mEventListener = null;

    /**
     * One message object is reused for every event, so a listener that keeps the reference will
     * see later events overwrite what and obj.
     */
    private ObexMessage mOmsg = new ObexMessage();

    private static final int sSleepTime = 500;

    public interface ClientEventListener extends EventListener {
        void onWork(ObexMessage omsg);
    }

    public TcpClientRequestHandler(ObexTransport transport, ClientEventListener mEventListener) {
        super("TcpClientThread");
        mTransport = transport;
        mWaitingForRemote = false;
        waitingForWork = true;
        this.mEventListener = mEventListener;
    }

    /**
     * mInfo is written before the volatile waitingForWork, so the worker that sees waitingForWork
     * false also sees the new task.
     */
    public void setTask(TcpTaskInfo info) {
        mInfo = info;
        waitingForWork = false;
    }

    /**
     * Only raises the flag; loops notice it at their next check, so a call already blocked on the
     * remote side is not freed by this alone.
     */
    public void setInterupt() {
        mInterrupted = true;
    }

    /**
     * Connects in two steps, creating the session and then sending an OBEX CONNECT with empty
     * headers; mConnected is true afterwards only if both succeed.
     */
    private void connect() {
        Log.d(TAG, "Create ClientSession with transport " + mTransport.toString());
        try {
            mSession = new ClientSession(mTransport);
            mConnected = true;
        } catch (IOException e1) {
            Log.e(TAG, "OBEX session create error");
        }
        if (mConnected) {
            // Reset between steps so that a failed CONNECT leaves the session marked as not
            // connected.
            mConnected = false;
            HeaderSet hs = new HeaderSet();
            // Raised around the CONNECT handshake so an interrupt during it closes the transport
            // and makes the call fail.
            synchronized (TcpClientRequestHandler.this) {
                mWaitingForRemote = true;
            }
            try {
                mSession.connect(hs);
                Log.d(TAG, "OBEX session created");
                mConnected = true;
            } catch (IOException e) {
                Log.e(TAG, "OBEX session connect error");
            }
        }
        // Cleared on every path, including when session creation failed and the flag was never
        // raised.
        synchronized (TcpClientRequestHandler.this) {
            mWaitingForRemote = false;
        }
    }

    /**
     * Sends DISCONNECT, then closes the session; an IOException from either skips the rest of that
     * block, leaving mSession non-null.
     */
    private void disconnect() {
        try {
            if (mSession != null) {
                mSession.disconnect(null);
                Log.d(TAG, "OBEX session disconnected");
                mSession.close();
                Log.d(TAG, "OBEX session closed");
            }
            mSession = null;
        } catch (IOException e) {
            Log.w(TAG, "OBEX session disconnect/close error" + e);
        }
        // The transport is closed whatever happened to the session.
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (IOException e) {
                Log.e(TAG, "mTransport.close error");
            }
        }
    }

    /**
     * A blocked OBEX call does not react to Thread.interrupt, so while mWaitingForRemote is set,
     * closing the transport is what makes that call fail and return. Event 3 is fired here on the
     * caller's thread while holding the monitor that the worker takes to clear mWaitingForRemote
     * before it fires any event of its own.
     */
    @Override
    public void interrupt() {
        // This also wakes the poll sleep in run, but that exception is ignored there, so the loop
        // keeps running unless setInterupt was called; only the startup sleep turns an interrupt
        // into mInterrupted.
        super.interrupt();
        synchronized (TcpClientRequestHandler.this) {
            // When no remote call is pending, no event is fired and the transport stays open.
            if (mWaitingForRemote) {
                Log.v(TAG, "Interrupted when waitingForRemote");
                try {
                    mTransport.close();
                } catch (IOException e) {
                    Log.e(TAG, "mTransport.close error");
                }
                // event 3: stopped while blocked on the remote side
                fireEvent(3, this.mInfo);
            }
        }
    }

    @Override
    public void run() {
        try {
            // An interrupt during this short startup delay skips connect, so mConnected stays
            // false and the code below closes everything and fires event 1.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            Log.v(TAG, "Client thread was interrupted (1), exiting");
            mInterrupted = true;
        }
        if (!mInterrupted) {
            connect();
        }
        // A failed connect closes the transport, fires event 1 and returns here.
        if (mConnected == false) {
            disconnect();
            fireEvent(1, this.mInfo);
            return;
        }
        while (!mInterrupted) {
            // doWork sets waitingForWork back to true, so each task given by setTask runs once.
            if (!waitingForWork) {
                doWork();
            } else {
                try {
                    Log.d(TAG, "Client thread waiting for next share, sleep for " + sSleepTime);
                    // An interrupt here is ignored; only mInterrupted ends the loop.
                    Thread.sleep(sSleepTime);
                } catch (InterruptedException e) {
                } // ignore
            }
        }
        // Reached only after mInterrupted was set, either before or during the loop.
        disconnect();
        // event 1: session finished
        fireEvent(1, this.mInfo);
    }

    private void doWork() {
        // Starts as success, so an op ID other than 1 (put) or 2 (get) runs nothing and is
        // reported as status 200 with event 0.
        int responsCode = 200;
        if (mConnected == false) {
            Log.d(TAG, "Client thread not connected!");
            return;
        }
        if (null == mInfo) {
            Log.d(TAG, "Work is null!");
            return;
        }
        long start = System.currentTimeMillis();
        switch (mInfo.getOpID()) {
            case 1: {
                responsCode = doPut();
                break;
            }
            case 2: {
                responsCode = doGet();
                break;
            }
            default: {
            }
            break;
        }

        long end = System.currentTimeMillis();
        Log.d(TAG, "Task used " + (end - start) + "milisecond");

        // Set before the event fires, so a listener that calls setTask from onWork has its new
        // task picked up instead of being marked idle.
        waitingForWork = true;

        if (null != this.mInfo) {
            this.mInfo.setStatus(responsCode);
        }

        // event 0: task succeeded, event 2: task failed
        if (responsCode == 200) {
            fireEvent(0, this.mInfo);
        } else {
            fireEvent(2, this.mInfo);
        }
    }

    /**
     * Runs on the calling thread: the worker for most events, but the thread calling interrupt for
     * event 3; mEventListener must not be null.
     */
    private void fireEvent(int msg, Object obj) {
        mOmsg.what = msg;
        mOmsg.obj = obj;
        mEventListener.onWork(mOmsg);
    }

    /**
     * Sends the task's input stream as an OBEX PUT with name, type and length headers and returns
     * a status: 200 done, 400, 403 or 406 from the remote response, 490 interrupted, 491 other
     * protocol failure, 496 local or I/O error.
     */
    private int doPut() {

        ClientOperation putOperation = null;
        int responsCode = 200;
        InputStream is = null;

        try {
            HeaderSet hs = new HeaderSet();
            hs.setHeader(HeaderSet.NAME, this.mInfo.getName());
            hs.setHeader(HeaderSet.TYPE, this.mInfo.getType());
            is = mInfo.getInputStream();
            long length = this.mInfo.getLength();
            hs.setHeader(HeaderSet.LENGTH, length);
            OutputStream out = null;
            // Raised while the PUT request goes out; on the early returns below it is cleared by
            // the finally block.
            synchronized (TcpClientRequestHandler.this) {
                mWaitingForRemote = true;
            }
            try {
                Log.v(TAG, "put headerset for " + this.mInfo.getName());
                putOperation = (ClientOperation) mSession.put(hs);
            } catch (IOException e1) {
                Log.e(TAG, "Error when put HeaderSet ");
                // Failure to start the operation is reported as 496, the same as any exception
                // caught further down.
                responsCode = 496;
                return responsCode;
            }
            synchronized (TcpClientRequestHandler.this) {
                mWaitingForRemote = false;
            }
            try {
                Log.v(TAG, "open OutputStream " + this.mInfo.getName());
                out = putOperation.openOutputStream();
            } catch (IOException e1) {
                Log.e(TAG, "Error when openOutputStream");
                responsCode = 496;
                return responsCode;
            }

            int bytesSent = 0;
            int readLength = 0;

            boolean error = false;

            // One buffer per packet size, so each write hands the operation at most one packet of
            // data.
            int bufferSize = putOperation.getMaxPacketSize();

            byte[] buffer = new byte[bufferSize];
            // The source stream is read through a 16384-byte buffer, larger than a typical packet,
            // to reduce reads on the source.
            BufferedInputStream bufferedIn = new BufferedInputStream(is, 16384);
            long timestamp = 0;
            HeaderSet hsOperation = putOperation.getReceivedHeader();
            // Stops once bytesSent equals the declared length; for length 10000 and packet size
            // 4096 the reads give 4096, 4096 and 1808 bytes, ending at 10000.
            while ((!mInterrupted) && (!error) && (bytesSent != length)) {
                timestamp = System.currentTimeMillis();
                readLength = bufferedIn.read(buffer, 0, bufferSize);
                synchronized (TcpClientRequestHandler.this) {
                    mWaitingForRemote = true;
                }
                out.write(buffer, 0, readLength);
                synchronized (TcpClientRequestHandler.this) {
                    mWaitingForRemote = false;
                }
                // The header set from the operation is checked after every write to see whether
                // the remote side still accepts data.
                int responseCode = hsOperation.getResponseCode();
                Log.v(TAG, "Response code is " + responseCode);

                if (responseCode == ResponseCodes.OBEX_HTTP_CONTINUE ||
                        responseCode == ResponseCodes.OBEX_HTTP_OK) {
                    // The count advances only on CONTINUE or OK; any other code sets error and
                    // ends the loop with bytesSent short of length.
                    bytesSent += readLength; // increment bytes sent
                    Log.v(TAG, "Sending put position = " + bytesSent + " readLength " + readLength
                            + " bytes took " + (System.currentTimeMillis() - timestamp) + " ms");
                } else {
                    error = true;
                } // failed

                // Progress is reported after every chunk, including the one whose response ended
                // the transfer.
                mInfo.setOffset(bytesSent);
                mInfo.setTimestamp(timestamp);

                // event 5: progress update
                fireEvent(5, mInfo);
            }
            bufferedIn.close();

            int obexResponse = putOperation.getResponseCode();
            // Failure covers interruption, a rejected chunk or a short count; the remote response
            // is checked first, so a specific rejection wins over interruption.
            if (mInterrupted || error || bytesSent != length) { // failed if
                                                                // any of these
                                                                // is true
                if (obexResponse == ResponseCodes.OBEX_HTTP_BAD_REQUEST) {
                    Log.i(TAG, "Bad request put :" + mInfo.getType());
                    responsCode = 400;
                } else if ( obexResponse == ResponseCodes.OBEX_HTTP_FORBIDDEN
                		|| obexResponse == ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE){
                    Log.i(TAG, "Remote reject put :" + mInfo.getName() + " length " + length);
                    responsCode = 403;
                } else if (obexResponse == ResponseCodes.OBEX_HTTP_UNSUPPORTED_TYPE){
                	Log.i(TAG, "Remote reject put type :" + mInfo.getType());
                    responsCode = 406;
                }
                else {
                    if (mInterrupted) {
                        responsCode = 490;
                        Log.i(TAG, "interrupted when put " + mInfo.getName() + " at " + bytesSent + " of "
                                + length);
                    } else {
                        responsCode = 491;
                        Log.i(TAG, "error when put " + mInfo.getName() + " ResponseCode: " + obexResponse);
                    }
                    // Only the 490 and 491 branches abort the operation; the other failure
                    // branches leave it to the close in the finally block.
                    putOperation.abort();
                }
            } else {
                Log.i(TAG, "put finished :" + mInfo.getName() + " length " + length);
                // The output stream is closed only on success.
                out.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error when put :" + mInfo.getName());
            // Any other exception, such as a read or write failure or the transport being closed
            // by interrupt, ends as 496.
            responsCode = 496;
        } finally {
            // Runs on every exit, including the early returns, so the flag never stays raised
            // after this method.
            synchronized (TcpClientRequestHandler.this) {
                mWaitingForRemote = false;
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when closing input stream after send");
            }
            try {
                if (putOperation != null) {
                    putOperation.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when closing stream after send");
            }
        }
        return responsCode;
    }

    /**
     * Fetches the named object into the task's output stream with an OBEX GET and returns the same
     * status codes as doPut.
     */
    private int doGet() {

        int responsCode = 200;
        ClientOperation getOperation = null;
        OutputStream os = null;
        BufferedOutputStream bufferedOut = null;

        try {
            HeaderSet hs = new HeaderSet();
            hs.setHeader(HeaderSet.NAME, this.mInfo.getName());
            hs.setHeader(HeaderSet.TYPE, this.mInfo.getType());

            os = mInfo.getOutputStream();
            // The request states length 0; the real size is taken from the server's reply below.
            hs.setHeader(HeaderSet.LENGTH, 0l);
            InputStream in = null;

            synchronized (TcpClientRequestHandler.this) {
                mWaitingForRemote = true;
            }
            try {
                Log.v(TAG, "get headerset for " + this.mInfo.getName());
                getOperation = (ClientOperation) mSession.get(hs);
            } catch (IOException e1) {
                Log.e(TAG, "Error when get HeaderSet ");
                responsCode = 496;
                return responsCode;
            }

            synchronized (TcpClientRequestHandler.this) {
                mWaitingForRemote = false;
            }

            try {
                Log.v(TAG, "open openInputStream " + this.mInfo.getName());
                in = getOperation.openInputStream();
            } catch (IOException e1) {
                Log.e(TAG, "Error when openInputStream");
                responsCode = 496;
                return responsCode;
            }

            int bytesReceived = 0;
            int readLength = 0;

            boolean error = false;
            byte[] buffer = new byte[getOperation.getMaxPacketSize()];
            bufferedOut = new BufferedOutputStream(os, 65536);
            long timestamp = 0;

            HeaderSet hsOperation = getOperation.getReceivedHeader();
            // Unboxing the LENGTH header throws NullPointerException when the server sent none,
            // which the outer catch turns into 496.
            long totalLength = (Long) hsOperation.getHeader(HeaderSet.LENGTH);
            // For totalLength 5000 and packet size 2048 the reads give 2048, 2048 and 904 bytes,
            // ending when bytesReceived reaches 5000.
            while ((!mInterrupted) && (!error) && (bytesReceived != totalLength)) {
                timestamp = System.currentTimeMillis();
                synchronized (TcpClientRequestHandler.this) {
                    mWaitingForRemote = true;
                }
                // Flag raised only around the read, the call that waits for the next packet from
                // the server.
                readLength = in.read(buffer);
                synchronized (TcpClientRequestHandler.this) {
                    mWaitingForRemote = false;
                }
                int responseCode = hsOperation.getResponseCode();
                // A -1 end of stream breaks out early; if fewer than totalLength bytes had
                // arrived, the short count makes the outcome a failure.
                if (readLength != -1) {
                    Log.v(TAG, "Response code is " + responseCode);
                    if (responseCode == ResponseCodes.OBEX_HTTP_CONTINUE
                            || responseCode == ResponseCodes.OBEX_HTTP_OK) {
                        // Data is written only when the response is CONTINUE or OK; otherwise
                        // error ends the loop and the chunk is dropped.
                        bufferedOut.write(buffer, 0, readLength); // write data
                        bytesReceived += readLength; // increment bytes received
                        Log.v(TAG, "get position = " + bytesReceived + " readLength " + readLength
                                + " bytes took " + (System.currentTimeMillis() - timestamp) + " ms");
                    } else {
                        error = true;
                    } // failed

                    mInfo.setOffset(bytesReceived);
                    mInfo.setTimestamp(timestamp);
                    // event 5: progress update
                    fireEvent(5, this.mInfo);
                } else {
                    Log.d(TAG, "Receive file reached stream end at position" + bytesReceived);
                    break;
                }// finish reading
            }
            // Flushed and closed before the outcome is judged, so data already received stays in
            // the output stream even on failure.
            bufferedOut.flush();
            bufferedOut.close();
            int obexResponse = getOperation.getResponseCode();
            if (mInterrupted || error || bytesReceived != totalLength) { // failed if
                                                                         // any of these
                                                                         // is true

                if (obexResponse == ResponseCodes.OBEX_HTTP_BAD_REQUEST) {
                    Log.i(TAG, "Bad request get :" + this.mInfo.getType());
                    responsCode = 400;
                } else if ( obexResponse == ResponseCodes.OBEX_HTTP_FORBIDDEN
                		|| obexResponse == ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE){
                    Log.i(TAG, "Remote reject get :" + mInfo.getName() + " length " + totalLength);
                    responsCode = 403;
                } else if (obexResponse == ResponseCodes.OBEX_HTTP_UNSUPPORTED_TYPE){
                	Log.i(TAG, "Remote reject get type :" + mInfo.getType());
                    responsCode = 406;
                }
                else {
                    if (mInterrupted) {
                        responsCode = 490;
                        Log.i(TAG, "interrupted when get " + mInfo.getName() + " at " + bytesReceived + " of "
                                + totalLength);
                    } else {
                        responsCode = 491;
                        Log.i(TAG, "error when get " + mInfo.getName() + " ResponseCode: " + obexResponse);
                    }
                    getOperation.abort();
                }
            } else {
                Log.i(TAG, "get finished :" + mInfo.getName() + " length " + totalLength);
                // The input stream is closed only on success; failure paths abort or rely on the
                // finally block.
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error when get :" + mInfo.getName());
            responsCode = 496;
        } finally {
            synchronized (TcpClientRequestHandler.this) {
                mWaitingForRemote = false;
            }
            try {
                // Closing the buffered wrapper also closes os; os is closed directly only when the
                // method failed before the wrapper was made.
                if (bufferedOut != null) {
                    bufferedOut.close();
                } else if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when closing output stream after read");
            }
            try {
                if (getOperation != null) {
                    getOperation.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when closing stream after read");
            }
        }
        return responsCode;
    }
}
