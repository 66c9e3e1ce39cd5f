package com.evvalio.bengali;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundles one suggestion with its grid position and selection state.
 */
public class SuggestionBox {
    List<FormattedChar> entries;
    int startIndex;
    int defaultColorIndex;
    int defaultBgIndex;
    int backgroundIndex;
    boolean selected;
    String text;
    String label;
    long timestamp;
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
