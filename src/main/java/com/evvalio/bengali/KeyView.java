package com.evvalio.bengali;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One saved text in the advanced list. selected starts false, and the other fields start null
 * or zero by Java defaults.
 */
public class KeyView {
    TextView labelView;
    LinearLayout container;
    boolean selected = false;
    String fileName;
    String savedAt;
    Paragraph document;
    int fontSize;
    int defaultColorIndex;
    int defaultBgIndex;
    int backgroundIndex;
    long lastModified;
}
