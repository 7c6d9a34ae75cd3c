/*
 * Relays SDK events to a separate monitor app through a bound Messenger service. Each public send
 * method packs its arguments into a Bundle under fixed keys and passes it to sendMessage with a
 * message code. sendMessage stamps every Bundle with the application name, then either sends it at
 * once or queues it while there is no connection. bindService starts the connection, and the
 * ServiceConnection stores the service Messenger, drains the queue in order, and only then marks
 * the manager bound. One shared instance holds the queue, the Messenger and the bound flag.
 */
package com.cyratra.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TBLMonitorManager {

    private static final String TAG = TBLMonitorManager.class.getSimpleName();

    /**
     * MESSAGES
     */
    public static final int MSG_LOG = 190;
    public static final int MSG_GET_FEATURE_SET = 232;
    public static final int MSG_NETWORK_CALL_CALLS = 233;
    public static final int MSG_HIGHLIGHT_PLACEMENT = 291;

    // APIS messages
    public static final int MSG_API_PLACEMENT_RECEIVED = 121;
    public static final int MSG_API_PLACEMENT_AVAILABLE = 122;
    public static final int MSG_API_PLACEMENT_VISIBLE = 123;
    public static final int MSG_API_PLACEMENT_CLICKED = 124;
    public static final int MSG_API_PROPERTIES = 128;

    // WEB messages
    public static final int MSG_WEB_EDIT_PROPERTIES = 231;
    public static final int MSG_WEB_RENDER_SUCCESSFUL = 131;
    public static final int MSG_WEB_RENDER_FAILED = 132;
    public static final int MSG_WEB_PLACEMENT_CLICKED = 133;
    public static final int MSG_WEB_PLACEMENT_FETCH = 134;
    public static final int MSG_WEB_PLACEMENT_DATA = 138;
    public static final int MSG_WEB_PLACEMENT_HTML = 139;

    /**
     * BUNDLE KEYS
     */
    public static final String LOG_MESSAGE_BUNDLE_KEY = "LOG_MESSAGE_BUNDLE_KEY";
    public static final String SDK_DETAILS = "SDK_DETAILS";
    public static final String NETWORK_CALL_TIMESTAMP = "NETWORK_CALL_TIMESTAMP";
    public static final String NETWORK_CALL_URL = "NETWORK_CALL_URL";

    // Application data
    public static final String APPLICATION_NAME_BUNDLE_KEY = "APPLICATION_NAME_BUNDLE_KEY";

    // General placement data
    public static final String PLACEMENT_ID_BUNDLE_KEY = "PLACEMENT_ID_BUNDLE_KEY";
    public static final String PLACEMENT_TYPE_BUNDLE_KEY = "PLACEMENT_TYPE_BUNDLE_KEY";
    public static final String PLACEMENT_NAME_BUNDLE_KEY = "PLACEMENT_NAME_BUNDLE_KEY";
    public static final String MONITOR_FEATURE_SET_LIST = "MONITOR_FEATURE_SET_LIST";

    // APIs placement
    public static final String PLACEMENT_PROPERTIES_BUNDLE_KEY = "PLACEMENT_PROPERTIES_BUNDLE_KEY";

    // WEB placements
    public static final String WEB_PLACEMENT_HTML_CHUNK_BUNDLE_KEY = "WEB_PLACEMENT_HTML_CHUNK_BUNDLE_KEY";
    /**
     * Fixed number of messages an HTML string is split into by sendWebPlacementHtml; the split
     * always yields exactly this many chunks, some possibly empty.
     */
    public static final int WEB_PLACEMENT_HTML_CHUNK_AMOUNT = 10;
    public static final String WEB_PLACEMENT_HTML_CHUNK_ID_BUNDLE_KEY = "WEB_PLACEMENT_HTML_CHUNK_ID_BUNDLE_KEY";
    public static final String WEB_PLACEMENT_DATA_JSON_BUNDLE_KEY = "WEB_PLACEMENT_DATA_JSON_BUNDLE_KEY";
    public static final String WEB_NEW_PROPERTIES_JSON_BUNDLE_KEY = "WEB_NEW_PROPERTIES_JSON_BUNDLE_KEY";

    private String mApplicationName;
    /**
     * Set only in onServiceConnected and reset to null on disconnect; sends go through it only
     * while mIsBound is true.
     */
    private Messenger mServiceMessenger = null;
    /**
     * Messages created while not bound, kept in creation order and drained by sendPendingMessages
     * when the connection forms.
     */
    private Queue<Message> mPendingMessages = new LinkedList<>();
    /**
     * Becomes true only when the connection callback runs, not when bindService is called, so
     * messages sent in between are queued.
     */
    private boolean mIsBound = false;
    /**
     * True from the bindService call until unbindService, whether or not the callback has run.
     */
    private boolean mIsBindRequested = false;

    private static TBLMonitorManager ourInstance;

    /**
     * Creates the instance on the first call only; the appName of any later call is ignored, so
     * the first caller decides the name stamped on every message.
     */
    public static TBLMonitorManager getInstance(String appName) {
        if (ourInstance == null){
            ourInstance = new TBLMonitorManager(appName);
        }
        return ourInstance;
    }

    private TBLMonitorManager(String appName) {
        mApplicationName = appName;
    }

    public void bindService(Context context) {
        if (!mIsBound) {
            // The action plus setPackage limit the bind to the monitor app's package; if that app
            // is absent the callback never runs and messages stay queued.
            Intent serviceIntent = new Intent("com.cyratra.taboolasdkmonitor.ACTION_BIND");
            serviceIntent.setPackage("com.cyratra.taboolasdkmonitor");
            // The application context is used so the binding is not tied to the lifetime of the
            // Context passed in, such as an activity.
            context.getApplicationContext().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
            mIsBindRequested = true;
        }
    }

    public void unbindService(Context context) {
        if (mIsBindRequested) {
            // Unbinds through the same application context used for binding, then clears the flags
            // so later messages are queued instead of sent.
            context.getApplicationContext().unbindService(mConnection);
            mIsBindRequested = false;
            mIsBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The Messenger must exist before the flush below, because sendPendingMessages sends
            // through it.
            mServiceMessenger = new Messenger(service);
            TBLLogger.d(TAG, "onServiceConnected");
            sendPendingMessages();
            // Set only after the queue is drained; from here on sendMessage sends directly instead
            // of queueing.
            mIsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TBLLogger.d(TAG, "onServiceDisconnected");
            mServiceMessenger = null;
            // Clearing the flag routes later messages back into the queue until onServiceConnected
            // runs again.
            mIsBound = false;
        }
    };

    public void sendLogMessage(String logMessageStr){
        Bundle data = new Bundle();
        data.putString(LOG_MESSAGE_BUNDLE_KEY, logMessageStr);
        sendMessage(MSG_LOG, data);
    }

    public void sendGetFeatureSet(Messenger messenger, String sdkDetails) {
        Bundle data = new Bundle();
        // SDK_DETAILS is left out when sdkDetails is null or empty; the messenger becomes replyTo
        // so the service has a channel to answer on.
        if (!TextUtils.isEmpty(sdkDetails)) {
            data.putString(SDK_DETAILS, sdkDetails);
        }
        sendMessage(MSG_GET_FEATURE_SET, data, messenger);
    }

    public void sendNetworkCall(long timestamp, String enteredUrl) {
        Bundle data = new Bundle();
        data.putString(NETWORK_CALL_URL, enteredUrl);
        data.putLong(NETWORK_CALL_TIMESTAMP, timestamp);
        sendMessage(MSG_NETWORK_CALL_CALLS, data);
    }

    public void sendApiReceived(String placementId, String placementName, Messenger messenger){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        // For API placements the type is always this fixed string, unlike the web methods, which
        // take it as an argument.
        data.putString(PLACEMENT_TYPE_BUNDLE_KEY, "Taboola Android SDK - API");
        data.putString(PLACEMENT_NAME_BUNDLE_KEY, placementName);
        sendMessage(MSG_API_PLACEMENT_RECEIVED, data, messenger);
    }

    public void sendApiAvailable(String placementId){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        sendMessage(MSG_API_PLACEMENT_AVAILABLE, data);
    }

    public void sendApiVisible(String placementId){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        sendMessage(MSG_API_PLACEMENT_VISIBLE, data);
    }

    public void sendApiClicked(String placementId){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        sendMessage(MSG_API_PLACEMENT_CLICKED, data);
    }

    public void sendApiProperties(String placementId, HashMap<String, String> hashMap){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        data.putSerializable(PLACEMENT_PROPERTIES_BUNDLE_KEY, hashMap);
        sendMessage(MSG_API_PROPERTIES, data);
    }

    public void sendWebPlacementFetchContent(String placementId, String placementType, String placementName, HashMap<String, String> hashMap){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        data.putString(PLACEMENT_TYPE_BUNDLE_KEY, placementType);
        data.putString(PLACEMENT_NAME_BUNDLE_KEY, placementName);
        data.putSerializable(PLACEMENT_PROPERTIES_BUNDLE_KEY, hashMap);
        sendMessage(MSG_WEB_PLACEMENT_FETCH, data);
    }

    public void sendWebPlacementRenderSuccess(String placementId, String placementType, String placementName, Messenger messenger){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        data.putString(PLACEMENT_TYPE_BUNDLE_KEY, placementType);
        data.putString(PLACEMENT_NAME_BUNDLE_KEY, placementName);
        sendMessage(MSG_WEB_RENDER_SUCCESSFUL, data, messenger);
    }

    public void sendWebPlacementRenderFailed(String placementId, String placementType, String placementName, Messenger messenger){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        data.putString(PLACEMENT_TYPE_BUNDLE_KEY, placementType);
        data.putString(PLACEMENT_NAME_BUNDLE_KEY, placementName);
        sendMessage(MSG_WEB_RENDER_FAILED, data, messenger);
    }

    public void sendWebPlacementClicked(String placementId){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        sendMessage(MSG_WEB_PLACEMENT_CLICKED, data);
    }

    public void sendWebPlacementMonitorData(String placementId, String placementData, String htmlString){
        // The data message is queued or sent before the first HTML chunk.
        sendWebPlacementData(placementId, placementData);
        sendWebPlacementHtml(placementId, htmlString);
    }

    private void sendWebPlacementData(String placementId, String placementData){
        Bundle data = new Bundle();
        data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
        data.putString(WEB_PLACEMENT_DATA_JSON_BUNDLE_KEY, placementData);
        sendMessage(MSG_WEB_PLACEMENT_DATA, data);
    }

    private void sendWebPlacementHtml(String placementId, String htmlString) {
        List<String> htmlChunks = new ArrayList<>(WEB_PLACEMENT_HTML_CHUNK_AMOUNT);

        int index = 0;
        // Adding 1 keeps the chunk size at least 1. Example: length 25 gives chunkSize 3, chunks 0
        // to 8 span [0,3) through [24,25) and the last is empty; length 100 gives chunkSize 11,
        // nine chunks cover 99 characters and the last holds 1.
        int chunkSize = (htmlString.length() / WEB_PLACEMENT_HTML_CHUNK_AMOUNT) + 1;
        int length = htmlString.length();

        // chunk bounds are clamped so short strings yield empty trailing chunks
        for (index=0; index<WEB_PLACEMENT_HTML_CHUNK_AMOUNT - 1; index++){
            // Both bounds are clamped to length, so substring never goes out of range even when
            // chunkSize times index passes the end.
            htmlChunks.add(htmlString.substring(Math.min(chunkSize * index, length), Math.min(chunkSize * (index + 1), length)));
        }
        // After the loop index is 9, so this takes everything from nine chunk sizes to the end,
        // and the ten chunks joined in order always equal htmlString.
        htmlChunks.add(htmlString.substring(Math.min(chunkSize * index, length))); // adding last chunk separately to build up the normal string

        sendWebPlacementDataInChunks(placementId, htmlChunks);
    }

    private void sendWebPlacementDataInChunks(String placementId, List<String> htmlChunks){
        for (int i=0; i < htmlChunks.size(); i++) {
            Bundle data = new Bundle();
            data.putString(PLACEMENT_ID_BUNDLE_KEY, placementId);
            data.putString(WEB_PLACEMENT_HTML_CHUNK_BUNDLE_KEY, htmlChunks.get(i));
            // The chunk id, 0 to 9, lets the receiver put the chunks back in order before joining
            // them.
            data.putInt(WEB_PLACEMENT_HTML_CHUNK_ID_BUNDLE_KEY, i);
            sendMessage(MSG_WEB_PLACEMENT_HTML, data);
        }
    }

    private void sendMessage(int messageType, Bundle data){
        sendMessage(messageType, data, null);
    }

    private void sendMessage(int messageType, Bundle data, Messenger messenger){
        // Every outgoing Bundle gets the application name fixed when the instance was created.
        data.putString(APPLICATION_NAME_BUNDLE_KEY, mApplicationName);
        // The type goes into what; arg1, arg2 and the target Handler are left unset.
        Message msg = Message.obtain(null, messageType, 0, 0);
        // replyTo stays null for the send methods that take no Messenger.
        msg.replyTo = messenger;
        msg.setData(data);
        // not bound yet: keep the message until the service connects
        if(!mIsBound){
            mPendingMessages.add(msg);
            return;
        }
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "sendMessage", e);
        }
    }

    private void sendPendingMessages(){
        // poll removes each message before it is sent, so a failing send still shrinks the queue
        // and the loop always ends; failed messages are dropped.
        while(mPendingMessages.size()>0){
            try {
                mServiceMessenger.send(mPendingMessages.poll());
            } catch (RemoteException e) {
                Log.e(TAG, "sendPendingMessages", e);
            }
        }
    }
}
