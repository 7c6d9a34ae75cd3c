// Stand-in for the velnodex SDK basic-authentication credentials (not served by Maven Central); no member is called.
package com.velnodex.util.net;

public interface SecureConnection {
}
