// Stand-in for the Amazon Fire home-screen widget SDK (not served by Maven Central): a widget of grouped entry lists.
package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps groups and entries in plain in-memory lists; the incremental add, remove and update calls
 * throw the checked exception only for an entry index past the group's end, while a bad group
 * index fails with IndexOutOfBoundsException.
 */
public class GroupedListHeroWidget {
    private final List<Group> groups = new ArrayList<>();

    public enum VisualStyle { PEEKABLE }

    public static class IllegalIncrementalChangeException extends Exception { }

    public void addGroup(int index, Group group) throws IllegalIncrementalChangeException { groups.add(index, group); }

    public List<Group> getGroups() { return groups; }

    // A change at an index the group doesn't hold is refused, as an incremental change must fit.
    public void addListEntry(int group, int index, ListEntry entry) throws IllegalIncrementalChangeException {
        List<ListEntry> entries = groups.get(group).getListEntries();
        if (index > entries.size()) throw new IllegalIncrementalChangeException();
        entries.add(index, entry);
    }

    public void removeListEntry(int group, int index) throws IllegalIncrementalChangeException {
        List<ListEntry> entries = groups.get(group).getListEntries();
        if (index >= entries.size()) throw new IllegalIncrementalChangeException();
        entries.remove(index);
    }

    public void updateListEntry(int group, int index, ListEntry entry) throws IllegalIncrementalChangeException {
        List<ListEntry> entries = groups.get(group).getListEntries();
        if (index >= entries.size()) throw new IllegalIncrementalChangeException();
        entries.set(index, entry);
    }

    public static class Group {
        private List<ListEntry> listEntries = new ArrayList<>();

        public void setListEntries(List<ListEntry> listEntries) { this.listEntries = listEntries; }

        public List<ListEntry> getListEntries() { return listEntries; }
    }

    public static class ListEntry {
        private HeroWidgetIntent contentIntent;
        private VisualStyle visualStyle;
        private String secondaryText, tertiaryText;
        private Uri primaryIcon;

        public ListEntry(Context context) { }

        public void setContentIntent(HeroWidgetIntent intent) { contentIntent = intent; }

        public HeroWidgetIntent getContentIntent() { return contentIntent; }

        public void setVisualStyle(VisualStyle style) { visualStyle = style; }

        public void setSecondaryText(String text) { secondaryText = text; }

        public String getSecondaryText() { return secondaryText; }

        public void setTertiaryText(String text) { tertiaryText = text; }

        public String getTertiaryText() { return tertiaryText; }

        public void setPrimaryIcon(Uri icon) { primaryIcon = icon; }
    }
}
