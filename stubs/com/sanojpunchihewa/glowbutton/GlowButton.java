/*
 * Stand-in for the GlowButton library (com.sanojpunchihewa.glowbutton), which no registry reachable
 * here serves. It is a plain Button: the app calls only a Button's own members on it, and its look
 * comes from the layout's background.
 */
package com.sanojpunchihewa.glowbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GlowButton extends Button {

    public GlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
