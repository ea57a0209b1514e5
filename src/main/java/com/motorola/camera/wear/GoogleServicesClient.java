package com.motorola.camera.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.wearable.MessageApi.MessageListener;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi.GetConnectedNodesResult;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class GoogleServicesClient implements ConnectionCallbacks {

    private static final String TAG = GoogleServicesClient.class.getSimpleName();
    /**
     * One shared instance per process. It is built from the application context so it does not
     * hold on to an Activity.
     */
    private static GoogleServicesClient sInstance;
    private static final long THREAD_TIMEOUT = 500;

    private final GoogleApiClient mGoogleApiClient;
    private ArrayList<ConnectionCallbacks> mConnectionCallbacks;
    private Set<MessageListener> mMsgListeners;

    public static synchronized GoogleServicesClient getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new GoogleServicesClient(context.getApplicationContext());
        }
        return sInstance;
    }

    /** @param context A valid instance of Context */
    private GoogleServicesClient(final Context context) {
        if (Util.DEBUG) Log.d(TAG, "instance created");
        mConnectionCallbacks = new ArrayList<>();
        // Weak keys let a listener that is never removed be dropped once it is garbage collected.
        mMsgListeners = Collections.newSetFromMap(new WeakHashMap<MessageListener, Boolean>());
        mGoogleApiClient =
                new GoogleApiClient.Builder(context)
                        .addApi(Wearable.API)
                        .addConnectionCallbacks(this)
                        .build();
    }

    /** @see GoogleApiClient#connect() {@link GoogleApiClient#connect()} */
    public synchronized void connect() {
        // call can be made while connecting
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /** @param listener A valid {@link MessageListener}. It will be cached for future reference */
    public synchronized void addMsgListener(final MessageListener listener) {
        // Before a connection exists the listener is only cached. onConnected registers every
        // cached listener.
        if (mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.addListener(mGoogleApiClient, listener);
        }
        mMsgListeners.add(listener);
    }

    /**
     * @param listener A valid instance of {@link MessageListener}. It will be removed from
     *     internal cache
     */
    public synchronized void removeMsgListener(final MessageListener listener) {
        if (mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.removeListener(mGoogleApiClient, listener);
        }
        mMsgListeners.remove(listener);
    }

    /**
     * Singlehandedly disconnects a {@link GoogleApiClient} instance and removes any active {@link
     * MessageListener}
     *
     * @see GoogleApiClient#disconnect() {@link GoogleApiClient#disconnect}
     */
    public synchronized void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            for (MessageListener listener : mMsgListeners) {
                Wearable.MessageApi.removeListener(mGoogleApiClient, listener);
            }
        }
        // Clearing here means a later connect() will not re-register old listeners or run earlier
        // pending sends.
        mMsgListeners.clear();
        mConnectionCallbacks.clear();
        mGoogleApiClient.disconnect();
    }

    public synchronized GoogleApiClient getClient() {
        return mGoogleApiClient;
    }

    public synchronized boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    /**
     * @param path A valid path.
     * @param data (optional) A byte array data, if any.
     */
    public synchronized void sendMsg(final String path, final byte[] data) {
        if (mGoogleApiClient.isConnected()) {
            // await blocks, so node lookup runs off the caller's thread. THREAD_TIMEOUT caps the
            // wait at 500 ms.
            Thread msg =
                    new Thread() {
                        public void run() {
                            // Takes the client's monitor, so this work waits until the caller
                            // leaves its synchronized method. It is also serialized with the other
                            // synchronized calls.
                            synchronized (GoogleServicesClient.this) {
                                GetConnectedNodesResult result =
                                        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                                                .await(THREAD_TIMEOUT, TimeUnit.MILLISECONDS);

                                List<Node> nodes = result.getNodes();
                                // With no connected node the message is dropped and not queued.
                                if (nodes == null || nodes.size() == 0) {
                                    if (Util.DEBUG) Log.d(TAG, "can't send msg: no connected nodes");
                                } else {
                                    for (Node node : nodes) {
                                        if (Util.DEBUG) Log.d(TAG, "sending wear msg: " + path);
                                        // Sent to every connected node. The per-node results are
                                        // not awaited. data may be null.
                                        Wearable.MessageApi.sendMessage(
                                                mGoogleApiClient, node.getId(), path, data);
                                    }
                                }
                            }
                        }
                    };
            msg.start();
        }
    }

    /** @param data A valid instance of {@link PutDataRequest}. */
    public synchronized void sendData(final PutDataRequest data) {
        if (mGoogleApiClient.isConnected()) {
            Thread msg =
                    new Thread() {
                        public void run() {
                            synchronized (GoogleServicesClient.this) {
                                if (Util.DEBUG) Log.d(TAG, "sending wear data");
                                Wearable.DataApi.putDataItem(mGoogleApiClient, data);
                            }
                        }
                    };
            msg.start();
        }
    }

    /**
     * @param path A valid path.
     * @param data (optional) A byte array data, if any. It will only be attempted to send it,
     *     assuming {@link GoogleServicesClient} is either ready to transmit or active state.
     */
    public synchronized void sendMsgWhenConnected(final String path, final byte[] data) {
        // If not connected, the send is deferred until onConnected. Entries are removed once
        // onConnected runs them, or when disconnect() clears the list.
        if (isConnected()) {
            sendMsg(path, data);
        } else {
            mConnectionCallbacks.add(
                    new ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            sendMsg(path, data);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {}
                    });
        }
    }

    /** Notifies pending connection callbacks and registers the cached {@link MessageListener}s. */
    @Override
    public synchronized void onConnected(Bundle bundle) {
        // Pending callbacks run first, then the cached listeners are registered. Callbacks that
        // call sendMsg re-enter this monitor on the same thread, which Java allows.
        if (Util.DEBUG) Log.d(TAG, "connected");
        // just treat this as a ConnectionCallback class member. this allows us to add interfaces
        // when or before GoogleApiClient.isConnected returns true.
        for (ConnectionCallbacks callback : mConnectionCallbacks) {
            callback.onConnected(bundle);
        }
        mConnectionCallbacks.clear();
        if (Util.DEBUG) Log.d(TAG, "registering message listeners");
        // closer to the above, register message listeners only after we're connected
        for (MessageListener listener : mMsgListeners) {
            Wearable.MessageApi.addListener(mGoogleApiClient, listener);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {}
}
