/*
 * Opens the Cordova shell; super.onCreate must run first, because it reads the configuration that
 * sets launchUrl before loadUrl uses it.
 */
package com.velridex.eyuanding;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The web-app shell: loads the start page that res/xml/config.xml names, with its plugins.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
