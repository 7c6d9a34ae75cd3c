// Stand-in for the FreeWheel ad SDK (not served by Maven Central): registry of SDK extensions.
package tv.freewheel.extension;

public final class ExtensionManager {
    public static void registerExtension(String name, Class<?> extensionClass) {}
}
