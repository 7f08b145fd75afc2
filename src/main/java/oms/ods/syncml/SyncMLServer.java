/*
 * Runs the server side of a SyncML data-sync session, one client message at a time: each call to
 * handleRequest parses a SyncML request from the input stream and writes one response to the
 * output stream. SyncState keeps the current operator between calls. An InitialOperator handles
 * the first exchange (credentials, Alert, Get, Put) and, once DeviceOperator reports that init
 * passed, hands over to a SyncClientOperator. That operator applies the client's Sync changes to
 * the datastore and then streams server changes in size-limited batches over later messages.
 * Command ids restart with every request, and mForceSlowSync, mEndResult and the cancel and abort
 * flags carry state across calls.
 */
package oms.ods.syncml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import oms.ods.OdsLog;
import oms.ods.syncml.datastore.IServerDatastore;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.SyncTables;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagChal;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagGet;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMap;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagPut;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagResults;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.TagSyncBody;
import oms.syncml.ds.imp.tag.TagSyncHdr;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * State lives across handleRequest calls, so one instance serves a whole session; reset or syncEnd
 * returns it to the no-session state.
 */
public final class SyncMLServer {
    private static final String TAG = "SyncMLServer";

    /**
     * Receives progress from the session: the client's and server's change counts, phase numbers
     * and each command sent to the client.
     */
    private IServerSyncListener mISyncListener;

    /**
     * Filled in by the sync operator when a session ends, is cancelled or is aborted, and by each
     * client Alert with the local data path; callers read it through getEndResult.
     */
    private SyncEndResult mEndResult;
    private SyncState mSyncState;
    private IdManager mIdManager;
    /**
     * Passed both to the user uuid lookup for server alerts and to DeviceOperator.getDatastore, so
     * it selects which datastore the session uses.
     */
    private int mServerDataStoreType;
    /**
     * Read only when the session enters the sync state, so it must be set before the init exchange
     * passes.
     */
    private boolean mSyncWithPhone;

    /**
     * Outlives single requests, so a server alert sent before the session can force the mode of
     * the client's first Alert.
     */
    private boolean mForceSlowSync;

    public SyncEndResult getEndResult() {
        return mEndResult;
    }

    /**
     * No session starts here: SyncState begins with no operator, so the first handleRequest
     * creates the initial one.
     */
    public SyncMLServer(int serverDataStoreType, IServerSyncListener syncListener) {
        mServerDataStoreType = serverDataStoreType;
        mISyncListener = syncListener;
        mSyncState = new SyncState();
        mIdManager = new IdManager();
        mEndResult = new SyncEndResult();
    }

    /**
     * Drops the current operator and releases the datastore; pending cancel or abort flags are
     * reported to the operator first.
     */
    public void reset() {
        mSyncState.enterNoneState();
    }

    /**
     * Each call consumes one client message and normally writes one response. Exceptions propagate
     * without resetting state, so callers should call reset or syncEnd afterwards.
     */
    public void handleRequest(InputStream in, OutputStream out) throws XmlPullParserException,
            IOException, SQLException, SyncServerStatusException {
        mSyncState.handleRequest(in, out);
    }

    /**
     * Writes a server-initiated alert for srcLocUri, built from the user uuid stored for this
     * datastore type. Besides writing, it may set mForceSlowSync through the mode mapping.
     */
    public void sendServerAlert(String srcLocUri, int alertCode, OutputStream out)
            throws IOException, SQLException {
        OdsLog.d(TAG, "Alert path:" + srcLocUri);
        int mode = getServerAlertMode(alertCode);
        String uuid = SyncTables.User.getUuid(mServerDataStoreType,
                DatabaseOperator.instance().getConn());
        SyncMLAlert.SyncItem item = new SyncMLAlert.SyncItem(mode, 1, srcLocUri);
        SyncMLAlert.SyncItem[] items = {
                item
        };
        // The whole alert is built in memory and written in one call; out is neither flushed nor
        // closed here.
        byte[] alertData = SyncMLAlert.buildAlert(new SyncMLAlert.AlertInfo(1.1, 0, 0,
                1, uuid, items, "syncvendor", "", "nonce"));
        out.write(alertData);
    }

    /**
     * Maps 200..205 onto 206..210, with 200, 201 and any unknown code all mapping to 206; for
     * example 202 gives 207. Code 201 also sets mForceSlowSync as a side effect.
     */
    private int getServerAlertMode(int alertCode) {
        switch (alertCode) {
            case 200:
                return 206;
            case 201:
                mForceSlowSync = true;
                return 206;
            case 202:
                return 207;
            case 203:
                return 208;
            case 204:
                return 209;
            case 205:
                return 210;
            default:
                return 206;
        }
    }

    /**
     * Holds the per-session state. A null mOperator means no session is running, and the next
     * request starts a new one.
     */
    private class SyncState {
        private static final String TAG = "SyncMLServer.SyncState";

        private BaseOperator mOperator;
        /**
         * Set from outside through cancelSync and only acted on in enterNoneState.
         */
        private boolean mCanceled;
        /**
         * Checked after every parsed body in handleRequest as well as in enterNoneState, so an
         * abort suppresses the pending response.
         */
        private boolean mAborted;
        /**
         * Set only when the sync operator sends its closing Final message; isFinished reads it and
         * enterNoneState clears it.
         */
        private boolean mSessionFinished;

        private IServerDatastore mDatastore;
        private DeviceOperator mDeviceOperator;
        /**
         * 25 * 1024 = 25600 bytes. It is the budget for one batch of server items and the
         * threshold above which an item is sent as a chunked large object.
         */
        private int mMaxMsgSize = 25 * 1024;

        SyncState() {
        }

        /**
         * Only sets a flag; the datastore hears of the cancel when the session next enters the
         * none state.
         */
        public void cancelSync() {
            mCanceled = true;
        }

        public void abortSync() {
            mAborted = true;
        }

        public void syncEnd() {
            enterNoneState();
        }

        /**
         * The operator must be told about an abort or cancel before it is dropped, because its
         * overrides close the datastore with the matching end code. The base operator's hooks are
         * empty, so only a sync operator reports anything. The flags are cleared last so that the
         * next session starts clean.
         */
        private void enterNoneState() {
            OdsLog.d(TAG, "enterNoneState");
            mSessionFinished = false;
            if (mOperator != null) {
                if (mAborted) {
                    mOperator.abortSync();
                }
                if (mCanceled) {
                    mOperator.cancelSync();
                }
                mOperator = null;
            }
            if (mDatastore != null) {
                mDatastore.release();
            }
            mDatastore = null;
            mDeviceOperator = null;
            mCanceled = false;
            mAborted = false;
        }

        /**
         * Requires mDeviceOperator, which handleRequest creates at session start. It replaces
         * mOperator in the middle of the current request; the new operator handles from the next
         * message on.
         */
        private void enterSyncClientState() {
            OdsLog.d(TAG, "enterSyncClientState");
            mOperator = new SyncClientOperator();
            mDatastore = mDeviceOperator.getDatastore(mSyncWithPhone, mServerDataStoreType,
                    mISyncListener);
            mDatastore.prepareForSync();
        }

        /**
         * Command ids restart at 1 for every response message. The DeviceOperator and its database
         * connection are only taken when no operator exists, that is, at session start.
         */
        public void handleRequest(InputStream in, OutputStream out) throws XmlPullParserException,
                IOException, SQLException, SyncServerStatusException {
            mIdManager.resetCmdId();
            if (mOperator == null) {
                mDeviceOperator = new DeviceOperator(DatabaseOperator.instance().getConn());
                mOperator = new InitialOperator();
            }
            mOperator.handleRequest(in, out);
        }

        /**
         * Template for one request/response round. handleRequest fixes the order, and subclasses
         * fill in the header, per-command and end-of-body steps plus the optional hooks.
         */
        private abstract class BaseOperator {
            TagSyncHdr mReqSyncHdr;
            TagSyncBody mReqSyncBody;

            TagSyncHdr mRspSyncHdr;
            TagSyncBody mRspSyncBody;

            /**
             * Copied from the request header and used as the MsgRef of the statuses built during
             * this round.
             */
            protected String mMsgID;
            protected boolean mFinal;

            abstract void handleHeader() throws SQLException;

            abstract void handleCmd(ITag cmd) throws SyncServerStatusException;

            abstract void handleBodyEnd();

            /**
             * Hook run just before the response is written; the default adds nothing.
             */
            protected void addRspSyncBody() {
            }

            protected void cancelSync() {
            }

            protected void abortSync() {
            }

            /**
             * Order matters. The response header is built before handleHeader, so the SyncHdr
             * status becomes the first child of the body. Commands are dispatched in document
             * order, and the request is closed in finally even when parsing throws. handleBodyEnd
             * and the response only run when no exception escaped.
             */
            final void handleRequest(InputStream in, OutputStream out)
                    throws XmlPullParserException,
                    IOException, SQLException, SyncServerStatusException {
                OdsLog.d(TAG, "handleRequest");

                ClientRequest request = new ClientRequest(in);
                try {

                // Fresh response objects each round, so nothing from the previous message leaks
                // into this one.
                mRspSyncHdr = new TagSyncHdr();
                mRspSyncBody = new TagSyncBody();

                XmlPullParser parser = request.parser();
                // Two nextTag calls position the parser on the SyncHdr start tag, which assumes
                // SyncML is the root and SyncHdr its first element.
                parser.nextTag(); // SyncML
                parser.nextTag(); // SyncHdr

                mReqSyncHdr = new TagSyncHdr();
                mReqSyncHdr.parse(parser);
                mMsgID = mReqSyncHdr.MsgID;

                createRspHeader();
                handleHeader();

                mReqSyncBody = new TagSyncBody();
                mReqSyncBody.parse(parser);

                // Reported to the listener only when present; a non-numeric value makes parseInt
                // throw NumberFormatException.
                final String NoChanges = mReqSyncBody.numberOfChanges;
                if (!StringUtil.isNullOrEmpty(NoChanges)) {
                    mISyncListener.setPhoneNoc(Integer.parseInt(NoChanges));
                }

                if (mReqSyncBody.BodyCmds != null) {
                    for (ITag cmd : mReqSyncBody.BodyCmds) {
                        handleCmd(cmd);
                    }
                }

                } finally {
                    request.close();
                }

                // Safe after close, because the body has already been parsed into memory.
                mFinal = mReqSyncBody.Final;
                handleBodyEnd();

                // On abort no response is written and out is left untouched.
                if (mAborted) {
                    abortSync();
                } else {
                    addRspSyncBody();
                    ServerResponse response = new ServerResponse();
                    response.begin(out);
                    response.write(mRspSyncHdr);
                    response.write(mRspSyncBody);
                    response.end();
                }
                mReqSyncHdr = null;
                mReqSyncBody = null;
            }

            /**
             * Mirrors the request header: the request's Source becomes the response Target and its
             * Target the response Source, and either side is skipped if missing.
             */
            private void createRspHeader() {
                mRspSyncHdr.VerDTD = mReqSyncHdr.VerDTD;
                mRspSyncHdr.VerProto = mReqSyncHdr.VerProto;
                mRspSyncHdr.SessionID = mReqSyncHdr.SessionID;
                mRspSyncHdr.MsgID = mReqSyncHdr.MsgID;
                if (mReqSyncHdr.Source != null) {
                    mRspSyncHdr.Target = new TagTarget(mReqSyncHdr.Source.LocURI,
                            mReqSyncHdr.Source.LocName);
                }
                if (mReqSyncHdr.Target != null) {
                    mRspSyncHdr.Source = new TagSource(mReqSyncHdr.Target.LocURI,
                            mReqSyncHdr.Target.LocName);
                }
            }
        }

        private class InitialOperator extends BaseOperator {
            private static final String TAG = "SyncMLServer.SyncState.InitialOperator";

            /**
             * Result of DeviceOperator.checkCred; 212 or 200 counts as accepted in authAccepted.
             */
            private int mCredCheckResult;

            InitialOperator() {
            }

            @Override
            void handleHeader() throws SQLException {
                checkCred();
            }

            @Override
            void handleBodyEnd() {
                // On success the forced slow-sync flag is consumed and the session switches
                // operator. On failure the session returns to the none state, so the next request
                // starts over with a new InitialOperator. The response for this message is still
                // written in both cases.
                if (mDeviceOperator.passInit()) {
                    mForceSlowSync = false;
                    enterSyncClientState();
                } else {
                    enterNoneState();
                }
            }

            /**
             * Dereferences both Source and Target of the request header, so both must be present.
             * Any result other than 212, including 200, gets a basic-auth challenge with b64
             * format attached to the SyncHdr status.
             */
            private void checkCred() throws SQLException {
                mCredCheckResult = mDeviceOperator.checkCred(mReqSyncHdr);
                TagStatus statusCred = new TagStatus(mIdManager.nextCmdId(),
                        mReqSyncHdr.MsgID, "0", "SyncHdr", mReqSyncHdr.Source.LocURI,
                        mReqSyncHdr.Target.LocURI, mCredCheckResult);

                if (mCredCheckResult != 212) {
                    TagChal chal = new TagChal();
                    chal.Meta = new TagMeta();
                    chal.Meta.Type = "syncml:auth-basic";
                    chal.Meta.Format = "b64";
                    statusCred.Chal = chal;
                }
                mRspSyncBody.addChild(statusCred);
            }

            /**
             * Only the first item is read. When credentials are not accepted, no Results are sent
             * and the Get status carries the credential result. Otherwise a Results with the
             * device info is added, ahead of the Status, so it takes the lower command id.
             */
            private void handleGet(TagGet get) {
                int status = 200;
                TagItem item = get.Items.get(0);
                if (!authAccepted()) {
                    status = mCredCheckResult;
                } else {
                    TagResults results = new TagResults();

                    results.CmdID = mIdManager.nextCmdId();
                    results.MsgRef = mReqSyncHdr.MsgID;
                    results.CmdRef = get.CmdID;
                    results.Meta = new TagMeta();
                    results.Meta.Type = "application/vnd.syncml-devinf+wbxml";
                    results.SourceRef = item.getSrcLocUri();

                    TagItem resultsItem = new TagItem();
                    results.addItem(resultsItem);
                    resultsItem.Source = new TagSource("./devinf11", null);
                    resultsItem.setData(DeviceInfo.getDevInfItemData());

                    mRspSyncBody.addChild(results);
                }

                TagStatus statusResults = new TagStatus(mIdManager.nextCmdId(), mReqSyncHdr.MsgID,
                        get.CmdID, get.name(), item.getSrcLocUri(), item.getTarLocUri(), status);
                mRspSyncBody.addChild(statusResults);
            }

            private boolean authAccepted() {
                return mCredCheckResult == 212 ||
                        mCredCheckResult == 200;
            }

            /**
             * The status echoes the anchor from the client's Alert in its item. When
             * DeviceOperator accepts the alert, the server answers with its own Alert carrying the
             * chosen sync mode and a new Next anchor, with the client's source and target swapped.
             */
            private void handleAlert(TagAlert alert) {
                // mForceSlowSync is set by getServerAlertMode for code 201 and is cleared in
                // handleBodyEnd once init passes.
                int alertStatus = mDeviceOperator.handleAlert(alert, mForceSlowSync);
                mEndResult.path = mDeviceOperator.getLocalDataPath();

                TagItem reqItem = alert.Item.get(0);
                TagItem respItem = new TagItem();
                String anchorStr = alert.getItemMetaAnchor();
                respItem.setData(anchorStr);

                TagStatus reqStatus = new TagStatus(mIdManager.nextCmdId(),
                        mReqSyncHdr.MsgID, alert.CmdID, alert.name(),
                        reqItem.getSrcLocUri(), reqItem.getTarLocUri(), alertStatus);
                reqStatus.addItem(respItem);
                mRspSyncBody.addChild(reqStatus);

                if (mDeviceOperator.isAlertPass()) {
                    TagAlert respAlert = new TagAlert();
                    respAlert.CmdID = mIdManager.nextCmdId();
                    respAlert.Data = Integer.toString(mDeviceOperator.getSyncMode());
                    TagItem item = new TagItem();
                    item.Target = new TagTarget(reqItem.getSrcLocUri(), null);
                    item.Source = new TagSource(reqItem.getTarLocUri(), null);
                    item.Meta = new TagMeta();
                    item.Meta.Anchor = new TagAnchor(null, genAnchorNext());
                    respAlert.addItem(item);
                    mRspSyncBody.addChild(respAlert);
                }
            }

            /**
             * The pattern yields a 16-character UTC timestamp: eight digits, 'T', six digits, 'Z'.
             */
            private String genAnchorNext() {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                return format.format(Calendar.getInstance().getTime());
            }

            /**
             * The Put content is not stored; only a status for the first item is returned, with
             * the credential result when auth was not accepted.
             */
            private void handlePut(TagPut put) {
                int status = 200;
                TagItem item = put.Items.get(0);
                if (!authAccepted()) {
                    status = mCredCheckResult;
                }
                TagStatus statusPut = new TagStatus(mIdManager.nextCmdId(), mReqSyncHdr.MsgID,
                        put.CmdID, put.name(), item.getSrcLocUri(), item.getTarLocUri(), status);
                mRspSyncBody.addChild(statusPut);
            }

            /**
             * Only a failed status for an Alert ends the session, by throwing; every other status
             * is ignored in this phase.
             */
            private void handleStatus(TagStatus status) throws SyncServerStatusException {
                if ("Alert".equals(status.getCmd())) {
                    if (!status.isSuccess()) {
                        throw new SyncServerStatusException(status);
                    }
                }
            }

            /**
             * Dispatch is by element name; each cast relies on the parser producing the matching
             * tag type for that name.
             */
            @Override
            public void handleCmd(ITag cmd) throws SyncServerStatusException {
                if ("Status".equals(cmd.name())) {
                    handleStatus((TagStatus) cmd);
                } else if ("Put".equals(cmd.name())) {
                    handlePut((TagPut) cmd);
                } else if ("Alert".equals(cmd.name())) {
                    handleAlert((TagAlert) cmd);
                } else if ("Get".equals(cmd.name())) {
                    handleGet((TagGet) cmd);
                } else {
                    OdsLog.d(TAG, "Unhandled cmd:" + cmd.name());
                }
            }
        }

        /**
         * Works in two phases. While mSyncServer is false it applies client Sync commands. Once
         * the client is done, it sends server changes batch by batch in the responses to later
         * messages until the datastore runs dry, and the message after that closes the session.
         */
        private class SyncClientOperator extends BaseOperator {
            private static final String TAG = "SyncMLServer.SyncState.SyncClientOperator";

            /**
             * Flips to true once, in handleBodyEnd, and never back.
             */
            private boolean mSyncServer;
            /**
             * Set when the datastore returns no further item; the next round then closes the
             * session.
             */
            private boolean mSyncFinish;

            /**
             * Reset to true in every handleHeader and cleared by any Add, Delete or Replace item,
             * so a message carrying no client changes starts the server phase even without Final.
             */
            private boolean mNoSyncClientData;

            private List<SyncCmdItemStatus> mAddCmdItemStatus;
            private List<SyncCmdItemStatus> mDelCmdItemStatus;
            private List<SyncCmdItemStatus> mReplaceCmdItemStatus;

            /**
             * An item already fetched from the datastore that did not fit in the last batch; it
             * leads the next batch.
             */
            private ISyncServerItem mNextSyncItem;

            /**
             * Per-item allowance added to the item size in the batch budget check.
             */
            static final int TAG_CODE_SIZE = 200;

            /**
             * Maximum number of items packed into one Sync, even when they fit in the size budget.
             */
            private static final int MAX_OPERATION_NUMBERS = 50;

            /**
             * At most one incoming chunked item is assembled at a time.
             */
            private LargeObjectDownload mLargeObjectDown;
            /**
             * Outgoing chunked item; while it is unfinished it takes over the whole Sync of each
             * message.
             */
            private LargeObjectUpload mLargeObjectUp;

            SyncClientOperator() {
            }

            @Override
            public void handleCmd(ITag cmd) throws SyncServerStatusException {
                if ("Status".equals(cmd.name())) {
                    handleStatus((TagStatus) cmd);
                } else if ("Sync".equals(cmd.name())) {
                    handleSync((TagSync) cmd);
                } else if ("Map".equals(cmd.name())) {
                    handleMap((TagMap) cmd);
                } else {
                    OdsLog.d(TAG, "Unhandled cmd:" + cmd.name());
                }
            }

            /**
             * Each map item goes to the datastore, and the Map status is always 200. The Map's
             * Source and Target must both be present.
             */
            private void handleMap(TagMap map) {
                for (TagMapItem item : map.MapItem) {
                    mDatastore.handleMap(item);
                }
                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mMsgID, map.CmdID, map.name(),
                        map.Source.LocURI, map.Target.LocURI, 200);
                mRspSyncBody.addChild(status);
            }

            /**
             * Item statuses for Add, Delete and Replace go to the datastore, except 213 chunk
             * acknowledgements, which are not final results. A failed Alert status ends the
             * session as in the init phase.
             */
            private void handleStatus(TagStatus status) throws SyncServerStatusException {
                if ("Add".equals(status.getCmd()) ||
                        "Delete".equals(status.getCmd()) ||
                        "Replace".equals(status.getCmd())) {
                    // 213: chunked item accepted
                    if (status.getStatus() != 213) {
                        mDatastore.handleSyncingItemStatus(status);
                    }
                } else if ("Alert".equals(status.getCmd())) {
                    if (!status.isSuccess()) {
                        throw new SyncServerStatusException(status);
                    }
                }
            }

            /**
             * Credentials are not checked again in this phase; the SyncHdr status is always 200.
             */
            @Override
            void handleHeader() {
                mNoSyncClientData = true;
                TagStatus status = new TagStatus(mIdManager.nextCmdId(), mReqSyncHdr.MsgID, "0",
                        "SyncHdr", mReqSyncHdr.Source.LocURI, mReqSyncHdr.Target.LocURI,
                        200);
                mRspSyncBody.addChild(status);
            }

            /**
             * The server phase starts once, when the client marks its message Final or sent no
             * changes. The datastore then prepares its outgoing changes and the listener gets
             * their count.
             */
            protected void handleBodyEnd() {
                if (!mSyncServer && (mFinal || mNoSyncClientData)) {
                    mISyncListener.setPhase(5);
                    mSyncServer = true;
                    mDatastore.prepareSyncServer();
                    mISyncListener.setLocalNoc(mDatastore.getNoc());
                }
            }

            /**
             * Three cases. While items remain, a batch is sent. The batch that drains the
             * datastore is marked Final. On the next client message, which carries statuses for
             * that batch, Final is sent again, the session is marked finished and the datastore is
             * closed with code 0.
             */
            protected void addRspSyncBody() {
                if (mSyncServer) {
                    if (!mSyncFinish) {
                        putSync();

                        if (mSyncFinish) {
                            mRspSyncBody.Final = true;
                        }
                    } else {
                        mRspSyncBody.Final = true;
                        mSessionFinished = true;
                        onSyncEnd();
                    }
                }
            }

            /**
             * The log id is taken from DeviceOperator at the moment the session ends.
             */
            private void setEndResult(int result) {
                mEndResult.result = result;
                mEndResult.logId = mDeviceOperator.getSavedLogId();
            }

            /**
             * Normal end uses code 0, matching cancelSync's 1 and abortSync's 2, for both the
             * datastore and the end result.
             */
            private void onSyncEnd() {
                mDatastore.syncEnd(0);
                setEndResult(0);
            }

            @Override
            protected void cancelSync() {
                if (mDatastore != null) {
                    mDatastore.syncEnd(1);
                }
                setEndResult(1);
            }

            @Override
            protected void abortSync() {
                if (mDatastore != null) {
                    mDatastore.syncEnd(2);
                }
                setEndResult(2);
            }

            /**
             * Each batch goes into a single Sync addressed from the server data path to the device
             * data path; the Sync is added even when it holds no items.
             */
            private void putSync() {
                TagSync sync = new TagSync();
                sync.CmdID = mIdManager.nextCmdId();
                sync.Target = new TagTarget(mDeviceOperator.getDeviceSyncDataPath(), null);
                sync.Source = new TagSource(mDeviceOperator.getSererSyncDataPath(), null);
                putSyncItem(sync);
                mRspSyncBody.addChild(sync);
            }

            /**
             * Items are packed until the datastore is empty, the next item would exceed the
             * budget, or 50 items were taken; any item that did not fit stays in mNextSyncItem.
             * Consecutive items share one command when getCmdTag returns the command passed in.
             * For example, with accumulation 25000 and a next item of 500, 25000 + 500 + 200 =
             * 25700 > 25600, so the batch stops.
             */
            private void putSyncItem(TagSync sync) {
                int accumulation = 0;
                int operationCount = 0;
                int maxAccumulation = mMaxMsgSize;
                ICmdTag cmd = null;

                while (true) {
                    // An unfinished chunked upload fills the whole message; once it reports its
                    // end, packing continues in the same message.
                    if (mLargeObjectUp != null) {
                        if (!mLargeObjectUp.isEnd()) {
                            mLargeObjectUp.upload(sync);
                            return;
                        }

                        mLargeObjectUp = null;
                    }

                    if (mNextSyncItem != null) {
                        // A large item is marked sent when its first chunk goes out; later chunks
                        // follow in later messages through mLargeObjectUp.
                        if (LargeObjectUpload.isLargeObject(mNextSyncItem.getContent(),
                                mMaxMsgSize)) {
                            mLargeObjectUp = new LargeObjectUpload(mMaxMsgSize);
                            mLargeObjectUp.setSyncItem(mNextSyncItem);
                            mISyncListener.sendToClient(mNextSyncItem.getCmd());
                            mLargeObjectUp.upload(sync);
                            mDatastore.putSentItem(mNextSyncItem);
                            mNextSyncItem = null;
                            return;
                        } else {
                            ICmdTag sendCmd = mNextSyncItem.getCmdTag(cmd);
                            accumulation += mNextSyncItem.getSize();
                            ++operationCount;
                            mISyncListener.sendToClient(mNextSyncItem.getCmd());
                            mDatastore.putSentItem(mNextSyncItem);
                            // A new command object gets the next command id and joins the Sync;
                            // items merged into the existing command add nothing here.
                            if (sendCmd != cmd) {
                                cmd = sendCmd;
                                cmd.setCmdId(mIdManager.nextCmdId());
                                sync.addSyncCmd(cmd);
                            }
                        }
                    }

                    // The item is fetched before the budget check, so one that does not fit is
                    // carried to the next message instead of being lost.
                    mNextSyncItem = mDatastore.getNextSyncItem();

                    if (mNextSyncItem == null) {
                        mSyncFinish = true;
                        return;
                    }

                    if (accumulation + mNextSyncItem.getSize() + TAG_CODE_SIZE <= maxAccumulation) {
                        if (operationCount >= MAX_OPERATION_NUMBERS) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }

            /**
             * Acknowledges the Sync with 200, then handles each Add, Delete and Replace item by
             * item. Each command's End method then emits the grouped item statuses; other command
             * kinds are skipped.
             */
            public void handleSync(TagSync sync) {
                mISyncListener.setPhase(4);

                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mMsgID, sync.CmdID, sync.name(),
                        sync.Source.LocURI, sync.Target.LocURI, 200);
                mRspSyncBody.addChild(status);

                if (sync.mSyncCmds != null) {
                    for (ITag c : sync.mSyncCmds) {
                        if ("Add".equals(c.name())) {
                            TagAdd add = (TagAdd) c;
                            if (add.items != null) {
                                for (TagItem item : add.items) {
                                    handleAddItem(add, item);
                                }
                            }
                            handleAddItemEnd(add);
                        } else if ("Delete".equals(c.name())) {
                            TagDelete del = (TagDelete) c;
                            if (del.items != null) {
                                for (TagItem item : del.items) {
                                    handleDeleteItem(del, item);
                                }
                            }
                            handleDeleteItemEnd(del);
                        } else if ("Replace".equals(c.name())) {
                            TagReplace replace = (TagReplace) c;
                            if (replace.items != null) {
                                for (TagItem item : replace.items) {
                                    handleReplaceItem(replace, item);
                                }
                            }
                            handleReplaceItemEnd(replace);
                        }
                    }
                }
            }

            /**
             * Chunks of a large object are acknowledged inside handleLargeObjectDown and never
             * reach the datastore; only complete items are added and their statuses queued.
             */
            public void handleAddItem(TagAdd add, TagItem item) {
                mNoSyncClientData = false;

                if (handleLargeObjectDown(0, add.Meta, add.CmdID, item)) {
                    return;
                }

                int status = mDatastore.addItem(item);

                if (mAddCmdItemStatus == null) {
                    mAddCmdItemStatus = new LinkedList<SyncCmdItemStatus>();
                }
                mAddCmdItemStatus.add(new SyncCmdItemStatus(item.getSrcLocUri(), status));
            }

            /**
             * Collects chunked items; operation 0 is Add, 1 is Replace.
             * Returns true when the item was consumed here.
             */
            private boolean handleLargeObjectDown(int operation, TagMeta meta, String cmdId,
                    TagItem item) {
                // A different item arriving while a chunked one is pending abandons the pending
                // one and tells the client with an Alert (data 223) naming its source.
                if (mLargeObjectDown != null
                        && !mLargeObjectDown.isSameItem(item)) {
                    TagAlert alert = new TagAlert();
                    alert.CmdID = mIdManager.nextCmdId();
                    alert.Data = Integer.toString(223);
                    TagItem alertItem = new TagItem();
                    TagSource source = new TagSource();
                    source.LocURI = mLargeObjectDown.getSrcLocUri();
                    alertItem.Source = source;
                    alert.addItem(alertItem);

                    mRspSyncBody.addChild(alert);
                    mLargeObjectDown = null;
                }

                // The first chunk creates the collector from this command's Meta; every chunk with
                // MoreData is stored and acknowledged with 213.
                if (item.MoreData) {
                    if (mLargeObjectDown == null) {
                        mLargeObjectDown = new LargeObjectDownload(operation, meta, item);
                    }
                    mLargeObjectDown.addItem(item);

                    TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                            mMsgID, cmdId,
                            operation == 0 ? "Add" : "Replace",
                            item.getSrcLocUri(), null,
                            213);
                    mRspSyncBody.addChild(status);

                    return true;
                } else if (mLargeObjectDown != null) {
                    mLargeObjectDown.addItem(item);

                    // The last chunk completes the item: on a size mismatch a 424 status is sent
                    // and the item dropped. Otherwise the joined data replaces the item's data and
                    // false lets the caller store it like an ordinary item.
                    if (!mLargeObjectDown.isSizeMatch()) {
                        TagStatus status = new TagStatus(
                                mIdManager.nextCmdId(), mMsgID, cmdId,
                                operation == 0 ? "Add" : "Replace",
                                item.getSrcLocUri(), null, 424);
                        mRspSyncBody.addChild(status);
                        mLargeObjectDown = null;
                        return true;
                    } else {
                        item.setData(mLargeObjectDown.getFullData());
                        mLargeObjectDown = null;
                    }
                }
                return false;
            }

            /**
             * Only runs of consecutive equal statuses merge into one Status with extra source
             * refs. For example, A and B with status s1 followed by C with s2 give two Status
             * elements. The list is set to null afterwards, so the next Add builds a new one.
             */
            public void handleAddItemEnd(TagAdd add) {
                if (mAddCmdItemStatus != null) {
                    TagStatus status = null;
                    boolean oneStatus = true;
                    for (SyncCmdItemStatus itemStatus : mAddCmdItemStatus) {
                        if (status == null) {
                            status = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, add.CmdID, "Add",
                                    itemStatus.key, null, itemStatus.status);
                        } else if (itemStatus.status == status.getStatus()) {
                            status.addSrcRef(itemStatus.key);
                        } else {
                            mRspSyncBody.addChild(status);
                            status = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, add.CmdID, "Add",
                                    itemStatus.key, null, itemStatus.status);
                            oneStatus = false;
                        }
                    }

                    if (status != null) {
                        if (oneStatus) {
                            status.mSourceRefs = null;
                        }
                        mRspSyncBody.addChild(status);
                    }

                    mAddCmdItemStatus.clear();
                    mAddCmdItemStatus = null;
                }
            }

            /**
             * Deletes carry no large-object handling; each item goes straight to the datastore.
             */
            public void handleDeleteItem(TagDelete delete, TagItem item) {
                mNoSyncClientData = false;

                int status = mDatastore.deleteItem(item);

                if (mDelCmdItemStatus == null) {
                    mDelCmdItemStatus = new LinkedList<SyncCmdItemStatus>();
                }
                mDelCmdItemStatus.add(new SyncCmdItemStatus(item.getSrcLocUri(), status));
            }

            /**
             * Same grouping for Delete and Replace, keyed by source URI. The list is cleared but
             * kept for reuse.
             */
            private void putSyncCmdStatus(List<SyncCmdItemStatus> cmdItemStatus, String cmdTag,
                    String srcCmdID) {
                if (cmdItemStatus != null) {
                    TagStatus status = null;
                    boolean oneStatus = true;
                    // Same run-based merging as for Add: A:s1, B:s2, C:s1 produces three Status
                    // elements.
                    for (SyncCmdItemStatus itemStatus : cmdItemStatus) {
                        if (status == null) {
                            status = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, srcCmdID, cmdTag,
                                    itemStatus.key, null, itemStatus.status);
                        } else if (itemStatus.status == status.getStatus()) {
                            status.addSrcRef(itemStatus.key);
                        } else {
                            mRspSyncBody.addChild(status);
                            status = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, srcCmdID, cmdTag,
                                    itemStatus.key, null, itemStatus.status);
                            oneStatus = false;
                        }
                    }
                    if (status != null) {
                        if (oneStatus) {
                            status.mSourceRefs = null;
                        }
                        mRspSyncBody.addChild(status);
                    }
                    cmdItemStatus.clear();
                }
            }

            /**
             * Emits the grouped statuses of this Delete; nothing is sent when no item was queued.
             */
            public void handleDeleteItemEnd(TagDelete delete) {
                putSyncCmdStatus(mDelCmdItemStatus, "Delete", delete.CmdID);
            }

            /**
             * Like handleAddItem, with operation code 1 so chunk statuses name Replace.
             */
            public void handleReplaceItem(TagReplace replace, TagItem item) {
                mNoSyncClientData = false;

                if (handleLargeObjectDown(1, replace.Meta, replace.CmdID, item)) {
                    return;
                }

                int status = mDatastore.replaceItem(item);

                if (mReplaceCmdItemStatus == null) {
                    mReplaceCmdItemStatus = new LinkedList<SyncCmdItemStatus>();
                }
                mReplaceCmdItemStatus.add(new SyncCmdItemStatus(item.getSrcLocUri(), status));
            }

            public void handleReplaceItemEnd(TagReplace replace) {
                putSyncCmdStatus(mReplaceCmdItemStatus, "Replace", replace.CmdID);
            }
        }

    }

    /**
     * One queued item result, keyed by the item's source URI, kept until the command's End method
     * groups it into statuses.
     */
    static final class SyncCmdItemStatus {
        String key;
        int status;

        SyncCmdItemStatus(String key, int status) {
            this.key = key;
            this.status = status;
        }
    }

    /**
     * Counters for outgoing ids; ids are pre-incremented, so the first one issued after a reset is
     * "1".
     */
    private class IdManager {
        private String mSessionId;
        private int mMsgId;
        private int mCmdId;

        public void init() {
            mSessionId = Long.toString(System.currentTimeMillis());
            mMsgId = 0;
            mCmdId = 0;
        }

        public String nextMsgId() {
            return Integer.toString(++mMsgId);
        }

        public String sessionId() {
            return mSessionId;
        }

        public String nextCmdId() {
            return Integer.toString(++mCmdId);
        }

        /**
         * Called at the start of every request, so command ids are unique only within one response
         * message.
         */
        public void resetCmdId() {
            mCmdId = 0;
        }
    }

    /**
     * True from the closing Final message of a completed session until reset or syncEnd.
     */
    public boolean isFinished() {
        return mSyncState.mSessionFinished;
    }

    /**
     * Takes effect at the next reset or syncEnd, when the datastore is closed with code 1.
     */
    public void cancelSync() {
        mSyncState.cancelSync();
    }

    /**
     * Besides the end code 2, it also stops the response of any request still being handled.
     */
    public void abortSync() {
        mSyncState.abortSync();
    }

    public void syncEnd() {
        mSyncState.syncEnd();
    }

    /**
     * Must be called before the init exchange passes, because it is read when the datastore is
     * created.
     */
    public void setSyncWithPhone(boolean set) {
        mSyncWithPhone = set;
    }
}
