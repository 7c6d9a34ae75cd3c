// Stand-in for the velnodex SDK proxy request handler (not served by Maven Central); callers pass null.
package com.velnodex.util.net;

public interface RequestHandler {
}
