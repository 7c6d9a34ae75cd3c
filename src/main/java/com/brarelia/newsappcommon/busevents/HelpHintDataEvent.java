/*
 * Mutable bag of public fields for a help hint: its text, trigger gesture and counts, animation,
 * offsets and a circular hole centred on a view.
 */
package com.brarelia.newsappcommon.busevents;

public class HelpHintDataEvent {
    public String helpText;
    public String gesture;
    public int frequency;
    public int threshold;
    public boolean performAction;
    public String animation;
    public int longPressCount;
    public int xOffset;
    public int yOffset;

    public int viewCenterX;
    public int viewCenterY;
    public int holeRadius;

    public String triggerMode;
    public int touchCount;
}
