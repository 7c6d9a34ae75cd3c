package com.brarelia.newsappcommon.commands;

import android.util.Log;

import com.brarelia.newsappcommon.adsupport.utilities.TwitterUtility;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.renravel.zbi.ZBi;
import com.renravel.zbi.webplayer.command.interfaces.Executable;

import java.util.Map;

/**
 * Client command that allows webapps to unfollow the account on Twitter
 * if the user is authorized. An empty callback is sent for the given
 * {@code requestId} in either case.
 */
public class Unfollow implements Executable
{
    // =========================================================================
    // CONSTANTS
    // =========================================================================

    private static final String TAG = Follow.class.getSimpleName();

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================

    @Override
    public void execute(Map<String, Object> params)
    {
        Object requestId = params.get("requestId");
        // A null requestId skips the unfollow entirely as well as the callback.
        final String callbackId = requestId != null ? requestId.toString() : null;
        Log.d(TAG, "Recieved callback requestId: " + callbackId);
        if (callbackId != null)
        {
            // Check authorization status
            final TwitterUtility twitter = new TwitterUtility(NBCApplication.getInstance()
                    .getApplicationContext());
            // If user is not authorized, just send callback
            if (!twitter.isAuthorized())
            {
                // The webapp gets the same empty callback whether or not anything was unfollowed,
                // so it cannot tell the two cases apart.
                ZBi.getInstance().sendClientCallback(callbackId, null, null);
                // If they're authorized, take action and send callback
            }
            else
            {
                // Unfollow is called before the callback, which does not report its outcome.
                twitter.unfollow("exampleaccount");
                ZBi.getInstance().sendClientCallback(callbackId, null, null);
            }
        }
    }
}
