/*
 * Extends the Material TabLayout with addTab(String), which creates a tab through newTab, sets its
 * text and appends it at the end. The three constructors only forward to the superclass.
 */
package com.belvalin.regulation.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout that takes tabs by their title.
 */
public class EnhanceTabLayout extends TabLayout {

    public EnhanceTabLayout(Context context) {
        super(context);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTab(String title) {
        addTab(newTab().setText(title));
    }
}
