package com.brarelia.newsappcommon.commands;

import android.util.Log;

import com.brarelia.newsappcommon.adsupport.utilities.TwitterUtility;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.renravel.zbi.ZBi;
import com.renravel.zbi.webplayer.command.interfaces.Executable;

import java.util.HashMap;
import java.util.Map;

/**
 * Client command that allows webapps to check if the user authorized
 * by Twitter is currently following the account. The callback for the
 * given {@code requestId} returns "isFollowing".
 */
public class DoesUserFollow implements Executable
{
    // =========================================================================
    // CONSTANTS
    // =========================================================================

    private static final String TAG = DoesUserFollow.class.getSimpleName();

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================

    @Override
    public void execute(Map<String, Object> params)
    {
        Object requestId = params.get("requestId");
        // A missing requestId ends the command silently, since there is nowhere to send the
        // result.
        final String callbackId = requestId != null ? requestId.toString() : null;
        Log.d(TAG, "Recieved callback requestId: " + callbackId);
        if (callbackId != null)
        {
            TwitterUtility twitter = new TwitterUtility(NBCApplication.getInstance()
                    .getApplicationContext());
            // Return callback with isFollowing status
            Map<String, Object> resultMap = new HashMap<String, Object>();
            // Both calls run on the calling thread and the result is sent immediately, so the
            // answer reflects whatever the utility returns synchronously.
            resultMap.put("isFollowing", twitter.isFollowing(twitter.getAuthorizedScreenName(), "exampleaccount"));
            // The third argument is the description text passed with the callback, not an error
            // marker.
            ZBi.getInstance().sendClientCallback(callbackId,
                    ZBi.Gson_Parser.toJson(resultMap), "Result of follow status check");
        }
    }
}
