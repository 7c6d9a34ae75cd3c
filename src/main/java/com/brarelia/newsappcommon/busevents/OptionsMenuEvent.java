/*
 * Carries which of four options menu entries was picked, in a public mutable field that the
 * constructor sets.
 */
package com.brarelia.newsappcommon.busevents;

public class OptionsMenuEvent {
    public enum OptionsMenuItem {
        HOME,
        SETTINGS,
        SAVED,
        HISTORY
    }

    public OptionsMenuItem itemSelected;

    public OptionsMenuEvent(OptionsMenuItem item){
        itemSelected = item;
    }

}
