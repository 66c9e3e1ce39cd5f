package com.evvalio.bengali;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Per-key record. pressed starts false, and the other fields start null or zero by Java defaults.
 */
public class KeyView {
    TextView labelView;
    LinearLayout container;
    boolean pressed = false;
    String label;
    String savedAt;
    Paragraph document;
    int fontSize;
    int defaultColorIndex;
    int defaultBgIndex;
    int backgroundIndex;
    long lastModified;
}
