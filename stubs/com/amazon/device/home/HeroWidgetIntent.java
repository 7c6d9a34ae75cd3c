// Stand-in for the Amazon Fire home-screen widget SDK (not served by Maven Central): the broadcast a widget entry sends to the app's receiver when tapped.
package com.amazon.device.home;

public class HeroWidgetIntent {
    private final String className;
    private String data;

    public HeroWidgetIntent(String className) { this.className = className; }

    public void setData(String data) { this.data = data; }

    public String getData() { return data; }
}
