package com.evvalio.bengali;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved text in the classic list: its first letters, numeric fields, file name, time and row.
 */
public class SuggestionBox {
    List<FormattedChar> entries;
    int fontSize;
    int defaultColorIndex;
    int defaultBgIndex;
    int backgroundIndex;
    boolean selected;
    String fileName;
    String savedAt;
    long lastModified;
    LinearLayout container;

    /**
     * The entry list starts empty and unselected; the other fields keep Java defaults until
     * assigned.
     */
    public SuggestionBox() {
        entries = new ArrayList<>();
        selected = false;
    }
}
