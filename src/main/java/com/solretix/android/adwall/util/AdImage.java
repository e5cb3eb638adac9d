package com.solretix.android.adwall.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class AdImage {

    public final String name;

    public final WeakReference viewRef;

    public Drawable drawable;

    public Context context;

    public boolean cacheable;
    
    public int loadCount = 0;

    public AdImage(String name, View view, Context context, boolean cacheable) {
        this.name = name;
        this.viewRef = new WeakReference(view);
        this.drawable = null;
        this.context = context;
        this.cacheable = cacheable;
    }

}
