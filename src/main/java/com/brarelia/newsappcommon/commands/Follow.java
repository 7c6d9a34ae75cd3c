package com.brarelia.newsappcommon.commands;

import android.util.Log;

import com.brarelia.newsappcommon.adsupport.utilities.TwitterUtility;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.renravel.zbi.ZBi;
import com.renravel.zbi.webplayer.command.interfaces.Executable;

import java.util.Map;

/**
 * Client command that allows webapps to follow the account on Twitter,
 * asking the user for authorization first if needed. An empty callback is
 * sent for the given {@code requestId} once the account is followed.
 */
public class Follow implements Executable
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
        // Without a requestId nothing is followed, even for an authorized user.
        final String callbackId = requestId != null ? requestId.toString() : null;
        Log.d(TAG, "Recieved callback requestId: " + callbackId);
        if (callbackId != null)
        {
            // Check authorization status
            final TwitterUtility twitter = new TwitterUtility(NBCApplication.getInstance()
                    .getApplicationContext());

            // If user is not authorized, ask for authorization...
            if (!twitter.isAuthorized())
            {
                // The listener must be set before authorize() so a success during that call is not
                // missed.
                twitter.setAuthListener(new TwitterUtility.AuthListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Follow and callback happen only after authorization succeeds; on failure
                        // no callback is ever sent, so the webapp waits indefinitely. The listener
                        // is called on the UI thread, so the follow request runs on a thread of its own.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                twitter.follow("exampleaccount");
                                ZBi.getInstance().sendClientCallback(callbackId, null, null);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure()
                    {
                        // fail silently
                    }
                });
                // The callback for this path is sent from onSuccess, not here.
                twitter.authorize();
                // If they're authorized, take action and send callback
            }
            else
            {
                // The callback is sent right after follow() is called; it does not report whether
                // the follow took effect.
                twitter.follow("exampleaccount");
                ZBi.getInstance().sendClientCallback(callbackId, null, null);
            }
        }
    }
}
