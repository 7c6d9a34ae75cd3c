/*
 * Monitors ad playback and ties each ad session to the session of the content player monitor. It
 * adds an ad-specific cleanup hook after the base cleanup.
 */
package com.conviva.sdk;

import com.conviva.api.ConvivaException;
import com.conviva.utils.Logger;

class ConvivaLegacyAdPlayerMonitor extends ConvivaLegacyPlayerMonitor{

    ConvivaLegacyAdPlayerMonitor(ClientAPI client, Logger conLogger){
        super(client,conLogger);
    }

    /**
     * Creates an ad session linked to the content session, if none exists yet.
     */
    @Override
    protected void createSession() {
        // Creates a session only once: an internalSessionId of -2 means no session yet, and an
        // existing state manager blocks re-entry. Without a content monitor, the parent id stays
        // -2.
        if(mClient!=null && (internalSessionId == -2) && (playerStateManagerAPI==null)) {
            ConvivaLegacyPlayerMonitor contentPlayerMonitor = (ConvivaLegacyPlayerMonitor)getContentPlayerMonitor();
            int linkedParentSessionId = (contentPlayerMonitor != null) ? contentPlayerMonitor.internalSessionId : -2;
            try {
                playerStateManagerAPI = mClient.getPlayerStateManager();
                onPlayerInfoChanged();

                playerStateManagerAPI.setClientMeasureInterface(this);
                internalSessionId = mClient.createAdSession(linkedParentSessionId, contentMetadata, playerStateManagerAPI, "4.0.33 ");

             } catch (ConvivaException e) {
                /*Clear the state manager so that a later call can create the session*/
                playerStateManagerAPI = null;
            }
        }
    }

    @Override
    protected void cleanupPlayerMonitor(){
        super.cleanupPlayerMonitor();
        // Base cleanup runs before the ad-specific hook.
        onAdPlayerMonitorCleanUp();
    }


}
