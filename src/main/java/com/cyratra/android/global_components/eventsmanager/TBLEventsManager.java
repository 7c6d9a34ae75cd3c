/*
 * Queues events and sends them one after another on a serial executor. An event that fails to
 * send stays queued for the next flush; when the queue is full the oldest event is dropped.
 * When the manager is toggled off, events are neither queued nor sent.
 */
package com.cyratra.android.global_components.eventsmanager;

import com.cyratra.android.global_components.eventsmanager.events.TBLEvent;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.threading.TBLSerialExecutor;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * All queue and flag access is guarded by this object's monitor; sending runs on the serial
 * executor outside the lock, so network calls never hold it.
 */
public class TBLEventsManager {
    private static final String TAG = TBLEventsManager.class.getSimpleName();
    /**
     * Cap used until setsQueueMaxSize changes it.
     */
    private static final int DEFAULT_QUEUE_MAX_SIZE = 1000;

    private final TBLNetworkManager mTBLNetworkManager;
    private final Deque<TBLEvent> mQueue = new ArrayDeque<>();
    private final TBLSerialExecutor mExecutor = new TBLSerialExecutor();
    private boolean mIsEnabled = true;
    private int mQueueMaxSize = DEFAULT_QUEUE_MAX_SIZE;

    public TBLEventsManager(TBLNetworkManager tblNetworkManager) {
        mTBLNetworkManager = tblNetworkManager;
    }

    /**
     * Turning off also discards queued events, so turning on again starts with an empty queue.
     */
    public synchronized void toggleEventsManager(boolean enable) {
        mIsEnabled = enable;
        if (!enable) mQueue.clear();
    }

    public synchronized boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Shrinking drops from the head, oldest first: with 5 queued and a new max of 3, the two
     * oldest go.
     */
    public synchronized void setsQueueMaxSize(int queueMaxSize) {
        mQueueMaxSize = queueMaxSize;
        while (mQueue.size() > mQueueMaxSize) mQueue.pollFirst();
    }

    public synchronized int getQueueMaxSize() {
        return mQueueMaxSize;
    }

    public synchronized int getQueueSize() {
        return mQueue.size();
    }

    /**
     * Events are appended under the lock, and one oldest event is evicted per new event while the
     * queue is at its cap; at max 1000 with 1000 queued, adding 2 events drops the 2 oldest.
     */
    public void sendEvents(TBLEvent... events) {
        synchronized (this) {
            if (!mIsEnabled) {
                TBLLogger.d(TAG, "sendEvents | events manager is disabled, events dropped.");
                return;
            }
            for (TBLEvent event : events) {
                if (mQueue.size() >= mQueueMaxSize) mQueue.pollFirst();
                mQueue.addLast(event);
            }
        }
        // Called outside the lock; each call schedules one flush task, which sends at most one
        // event.
        flush();
    }

    /**
     * The task takes the oldest event and sends it; a success schedules the next flush, so the
     * queue drains one event at a time in order, while a failure stops the chain until the next
     * sendEvents.
     */
    private void flush() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final TBLEvent event;
                synchronized (TBLEventsManager.this) {
                    event = mQueue.pollFirst();
                }
                // An empty queue ends the chain.
                if (event == null) return;
                event.sendEvent(mTBLNetworkManager, new TBLEvent.SendEventCallback() {
                    @Override
                    public void onSuccess() {
                        flush();
                    }

                    @Override
                    public void onFailure() {
                        synchronized (TBLEventsManager.this) {
                            // Put back at the head so it goes first next time, but only if the
                            // manager is still on, the event reports itself valid and there is
                            // room; otherwise it is lost.
                            if (mIsEnabled && event.isValid() && mQueue.size() < mQueueMaxSize) mQueue.addFirst(event);
                        }
                        TBLLogger.d(TAG, "sendEvents | event not sent, kept for a later flush.");
                    }
                });
            }
        });
    }
}
