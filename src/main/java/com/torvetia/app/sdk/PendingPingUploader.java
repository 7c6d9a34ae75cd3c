/*
 * Picks at most one stored ping per scheduled run from the pending store, turns it into a final
 * URL and starts a PingSender for it. execute first checks the AppApi and the store, config,
 * request manager and processor manager it supplies. Then, holding an instance lock, it deletes
 * the rows whose ids sit in pendingIds, reads the remaining rows, orders them by sortOrder and
 * takes the first one whose id is not in activeSenders. Type 7 records are expanded through their
 * processor's URL template; other records use their stored payload. The three collections go to
 * every PingSender created here and this class never adds to them, so they carry state from the
 * senders into later runs.
 */
package com.torvetia.app.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Scheduled task that picks one ping from the PENDING table on every run, builds its final URL and hands it to a
 * PingSender.
 */
class PendingPingUploader extends TaskScheduler.ScheduledTask
{
    // The task name which is passed to the base ScheduledTask class
    public static final String TASK_NAME = "AppPendingUpload";

    // The minimum period of this task (input should not have a lower value than this)
    public static final int MIN_PERIOD_MS = 1000;

    // An exclusive lock held while processing pending pings
    private Lock lock = new ReentrantLock();

    // IDs of previously sent pings, removed from the database on the next run
    private List<Long> pendingIds = null;

    // The shared JsonHelper instance obtained from the AppApi
    private JsonHelper pingUtil = null;

    // A map of ping id's and references to their PingSender instance
    private Map<Long, PingSender> activeSenders = null;

    // A map of ping priorities
    private Map<Long, Integer> sortOrder = null;

    /** The related AppApi instance. */
    private AppApi api = null;

    /**
     * A default constructor of the object
     *
     * @param scheduler The associated task scheduler used to run this task
     * @param period The period for this task
     * @param appApi The related application tracker
     */
    public PendingPingUploader(TaskScheduler scheduler, long period, AppApi appApi)
    {
        // The initial delay is 0 and the period is clamped: 500 becomes 1000, 1000 stays 1000, and
        // 5000 stays 5000.
        scheduler.super(PendingPingUploader.TASK_NAME, 0, (period > MIN_PERIOD_MS) ? period : MIN_PERIOD_MS);

        api = appApi;

        // Initialize internal objects and members
        pingUtil = api.getJsonHelper();
        // These three collections are allocated once and handed to every PingSender, so senders
        // from earlier runs and later runs all share them.
        activeSenders = new HashMap<Long, PingSender>();
        sortOrder = new HashMap<Long, Integer>();
        pendingIds = new ArrayList<Long>();
    }

    /*
     * (non-Javadoc)
     * @see com.torvetia.app.sdk.TaskScheduler.ScheduledTask#execute()
     */
    @Override
    public boolean execute()
    {
        // Ensure parameters are valid
        AppApi eApi = this.api;
        // Missing dependencies return false. Every other path, including caught failures and runs
        // that send nothing, returns true.
        if (eApi == null)
        {
            AppLogger.log('E', "Could not send pings from PENDING table! AppApi object is null.");
            return false;
        }

        PendingPingStore pPingDb = eApi.getPendingPingStore();
        AppConfig cfg = eApi.getConfig();
        RequestManager reqManager = eApi.getRequestManager();
        ProcessorManager processorManager = eApi.getProcessorManager();
        if (pPingDb == null || cfg == null || reqManager == null || processorManager == null || pingUtil == null)
        {
            eApi.log(10, 'E', "Could not send pings from PENDING table. Missing cache, config, request " +
                    "manager or processor manager objects");
            return false;
        }

        long lPendingId = -1;
        PendingPingStore.PendingPing pendingInfo = null;
        try
        {
            // The lock serialises runs of this instance over the shared collections. The finally
            // block below releases it on every exit path, including a caught Error.
            lock.lock();

                // Only operate if there are pending pings, the network is available and sending is allowed
                if (pPingDb.getCount() > 0 &&
                    NetworkStatus.getInstance().isNetworkAvailable() &&
                    !pingUtil.isSendingDisabled() &&
                    cfg.isReady() &&
                    !pingUtil.isSendingSuspended())
                {
                    // When the store is not writable or the delete fails, nothing is read or sent
                    // this run. The ids stay in pendingIds and the delete is retried on the next
                    // run.
                    if (pPingDb.isWritable())
                    {
                        // Remove the previously sent pings before picking the next one
                        if (pPingDb.deleteRows(pendingIds, 2))
                        {
                            // Acquire a list of all items we should be looking for and sends
                            List<PendingPingStore.PendingPing> pElements = pPingDb.getRows(2, -1, -1, 0, true);

                            // Sort the list by the stored ping priorities
                            Collections.sort(pElements, new Comparator<PendingPingStore.PendingPing>()
                            {
                                // Sorts in ascending priority, and an id without an entry counts
                                // as 0. With priorities {A:5, B:2} and C unlisted, the order is
                                // C(0), B(2), A(5).
                                @Override
                                public int compare(PendingPingStore.PendingPing lhs, PendingPingStore.PendingPing rhs)
                                {
                                    Integer o1 = null,o2 = null;

                                    if (sortOrder != null && lhs != null && rhs != null)
                                    {
                                        o1 = sortOrder.get(lhs.getId());
                                        o2 = sortOrder.get(rhs.getId());
                                    }

                                    return (o1 != null ? o1 : 0) - (o2 != null ? o2 : 0);
                                }
                            });

                            // Walk through the list heavy with pending id's
                            for(PendingPingStore.PendingPing pinger : pElements)
                            {
                                // What is the row id in the database that is being sent (so we can use it in callbacks)
                                lPendingId = pinger.getId();

                                // Currently active id's?
                                if (activeSenders == null || !activeSenders.containsKey(lPendingId))
                                {
                                    // Only the first row that is not already being sent is taken,
                                    // so each run starts at most one new sender.
                                    pendingInfo = pinger;
                                    break;
                                }
                            }

                            // Is there any pending ID not being sent currently?
                            if (pendingInfo != null)
                            {
                                // Starts as an empty string so the error logs below always have a
                                // value. It stays empty when no processor is found for the row.
                                String strResultUrl = "";
                                try
                                {
                                    // Look for a processor so we can use its URL template and dictionary
                                    AssetInfo mediaInfo = null;
                                    PingTemplate processor = processorManager.findProcessor(pendingInfo.getProcessorId());
                                    if (processor != null)
                                    {
                                        strResultUrl = processor.getUrlTemplate();
                                        mediaInfo = processor.getDictionary();
                                    }

                                    // For type 7 the payload is a JSON dictionary. For other types
                                    // it is already a URL.
                                    String strUrl = pendingInfo.getPayload();
                                    int iOpCode = pendingInfo.getType();
                                    String strParsedUrl = "";

                                    // A type 7 record holds a dictionary that has to be parsed into a ping URL first
                                    if (iOpCode == 7)
                                    {
                                        // A template and a dictionary are both required. Without
                                        // them the opcode stays 7 and the row gets no sender this
                                        // run.
                                        if (mediaInfo != null && strResultUrl != null && !strResultUrl.isEmpty())
                                        {
                                            if (strUrl != null && !strUrl.isEmpty())
                                            {
                                                // The payload values are merged over the processor's
                                                // dictionary before parsing. A malformed payload
                                                // throws a JSONException, which the outer catch of
                                                // this block logs.
                                                mediaInfo.putAll(new JSONObject(strUrl));
                                            }
                                            JsonHelper.populate(api, mediaInfo);
                                            strParsedUrl = mediaInfo.parseUrl(strResultUrl);
                                            if (strParsedUrl.isEmpty())
                                            {
                                                api.log('W', "parsing failed. Can't send PING from PENDING");
                                            }
                                            else
                                            {
                                                // The opt-out flag is appended only when both values
                                                // exist. A limit-ad value that is not an integer is
                                                // logged, and the URL is still sent without the
                                                // flag.
                                                String limitAd = mediaInfo.getValue("nol_limitad");
                                                String optOut = mediaInfo.getValue("nol_useroptout");
                                                if (limitAd != null && optOut != null)
                                                {
                                                    try
                                                    {
                                                        strParsedUrl = pingUtil.addOptOutFlag(strParsedUrl, optOut, Integer.parseInt(limitAd));
                                                    }
                                                    catch (NumberFormatException ex)
                                                    {
                                                        api.log(ex, 'E', "Error while adding optout flag to parsed ping");
                                                    }
                                                }
                                                api.log('D', "generate PING from PENDING");
                                                // Changing the opcode lets the parsed URL fall
                                                // through to the send branch below. A failed parse
                                                // keeps the opcode at 7, so nothing is sent.
                                                iOpCode = 3;
                                            }
                                        }
                                        else
                                        {
                                            api.log('W', "no dictionary or URL to parse. Can't send PING from PENDING");
                                        }
                                    }

                                    if (iOpCode != 7)
                                    {
                                        // A non-empty parsed URL replaces the raw payload.
                                        // Otherwise the stored payload is sent as it is.
                                        if (!strParsedUrl.isEmpty())
                                        {
                                            strUrl = strParsedUrl;
                                        }
                                        if (strUrl != null && !strUrl.isEmpty())
                                        {
                                            int processorId = pendingInfo.getProcessorId();
                                            long timestamp = pendingInfo.getTimestamp();
                                            PingTemplate sendProcessor = processorManager.getProcessor(processorId);

                                            // Fill in the send time and append the offset from the ping's timestamp
                                            if ((sendProcessor != null && sendProcessor.getType() != 9) || iOpCode == 13)
                                            {
                                                // Example: with now 1000500 and a stored timestamp
                                                // of 1000000, the offset is 500 and "&vtoff=500" is
                                                // appended. A timestamp later than now gives a
                                                // negative offset, and then no vtoff is added.
                                                long now = JsonHelper.getCurrentTime();
                                                long offset = now - timestamp;
                                                strUrl = strUrl.replace("DEFAULTSENDTIME", String.valueOf(now));
                                                if (offset >= 0)
                                                {
                                                    strUrl = strUrl + "&vtoff=" + offset;
                                                }
                                            }
                                            // Type 15 records are sent without the common URL
                                            // suffix.
                                            if (iOpCode != 15)
                                            {
                                                strUrl = strUrl + JsonHelper.getUrlSuffix();
                                            }
                                            // Replaces any DEFAULTSENDTIME placeholder still
                                            // present, for example when the send-time branch above
                                            // was skipped, so no placeholder is left in the URL.
                                            String strSendUrl = strUrl.contains("DEFAULTSENDTIME")
                                                    ? strUrl.replace("DEFAULTSENDTIME", String.valueOf(JsonHelper.getCurrentTime()))
                                                    : strUrl;
                                            // No reference to the sender is kept here. Results
                                            // come back only through activeSenders, which skips
                                            // in-flight ids; pendingIds, which is deleted at the
                                            // start of the next run; and sortOrder, which drives
                                            // the ordering.
                                            new PingSender(reqManager, strSendUrl, lPendingId, iOpCode, processorId, timestamp,
                                                    pendingInfo.getSendStatus(), pendingInfo.getSendAttempts(), api,
                                                    activeSenders, pendingIds, sortOrder).send();
                                        }
                                    }
                                }
                                catch(RuntimeException ex)
                                {
                                    // Failures while building or starting this one ping are logged
                                    // with the template URL. The run still returns true, and the
                                    // row remains eligible for a later run.
                                    api.log(ex, 10, 'E', "RuntimeException occurred. Failed sending pending ping from PENDING: %s", strResultUrl);
                                }
                                catch(Exception ex)
                                {
                                    api.log(ex, 10, 'E', "Exception occurred. Failed sending pending ping from PENDING: %s", strResultUrl);
                                }
                            }
                        }
                        else
                        {
                            // Sending is skipped so that rows already sent cannot be chosen and
                            // sent again before their deletion succeeds.
                            api.log('W', "Unable to delete all the previously sent pings from database ! Skipping the pending pings.");
                        }
                    }
                    else
                    {
                        api.log('W', "Database not writable ! Skipping the pending pings.");
                    }
                }
            }
            catch(RuntimeException ex)
            {
                // These handlers cover the store, network and config checks and the row query.
                // They log the failure without rethrowing.
                api.log(ex, 'E', "RuntimeException occurred. Error while sending pending pings from PENDING to Census");
            }
            catch(Exception ex)
            {
                api.log(ex, 'E', "Exception occurred. Error while sending pending pings from PENDING to Census");
            }
            catch(Error er) {
                // Even an Error is logged and swallowed. After the lock is released, execute still
                // returns true.
                api.log(er, 'E', "An unrecoverable error encountered inside AppTaskPendingUploader#execute : %s ", er.getMessage());
            }
            finally {
                if (lock != null) {
                    lock.unlock();
                }
            }

        // A true result is returned even when no ping was sent, for example when the store is
        // empty, the network is unavailable or sending is disabled.
        return true;
    }
}
