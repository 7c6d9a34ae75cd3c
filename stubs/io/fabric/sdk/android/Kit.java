// Stand-in for the Fabric SDK (io.fabric.sdk.android, not served by Maven Central): only what the app calls.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
