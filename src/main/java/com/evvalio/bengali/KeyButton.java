/*
 * A Button that carries the KeyDef it was created for.
 */
package com.evvalio.bengali;

import android.content.Context;
import android.widget.Button;

public class KeyButton extends Button {
    KeyDef keyDef;
    public KeyButton(Context context) {
        super(context);
    }
}
