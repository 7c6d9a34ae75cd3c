// Stand-in for the Helio player's TextTrack type (not served by Maven Central); no member is called.
package com.comcast.helio.track;

public interface TextTrack extends Track {
}
