/*
 * Keeps the set of debug mode ids that are turned on. enableDebug adds to it, ignoring a null
 * array and collapsing duplicates, and isModeExists tests membership, both under the instance
 * lock.
 */
package com.cyratra.android;

import java.util.HashSet;
import java.util.Set;

/** The debug modes that the publisher enabled through Taboola.enableDebugModes. */
public class TBLDebugController {
    private final Set<Integer> mModes = new HashSet<>();

    public synchronized void enableDebug(int... debugModeIDs) {
        if (debugModeIDs == null) return;
        for (int id : debugModeIDs) mModes.add(id);
    }

    public synchronized boolean isModeExists(int debugModeId) {
        return mModes.contains(debugModeId);
    }
}
