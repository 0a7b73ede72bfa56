/*
 * WebView subclass whose three constructors all pass the context through getFixedContext first. On
 * API 17 and later, that method swaps the context for a configuration context built from a new
 * Configuration.
 */
package com.welnelio.exchange2.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWebView extends WebView {
    public XWebView(Context context) {
        super(getFixedContext(context));
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs, 0);
    }

    public XWebView(Context context, AttributeSet attrs, int defStyle) {
        // The fourth argument, false, is the privateBrowsing flag of this WebView constructor.
        super(getFixedContext(context), attrs, defStyle, false);
    }

    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            context = context.createConfigurationContext(new Configuration());
        }
        // Below API 17 the caller's context is returned unchanged.
        return context;
    }
}
