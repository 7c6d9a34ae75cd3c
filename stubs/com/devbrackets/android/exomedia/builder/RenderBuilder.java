// Stand-in for ExoMedia 2.x (not served by Maven Central; 5.x lacks this API): the renderer builder type the app passes on.
package com.devbrackets.android.exomedia.builder;

public class RenderBuilder {
}
