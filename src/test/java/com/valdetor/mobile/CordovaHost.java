/*
 * Builds a Cordova plugin host without a web page. config.xml, read from the activity's resources,
 * supplies the preferences and the plugin entries. A Proxy implements CordovaWebView, so every
 * result a plugin sends is collected in results. Tests call exec and then read the newest result
 * through last().
 */
package com.valdetor.mobile;

import android.app.Activity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Runs plugins as Cordova's bridge does: entries from res/xml/config.xml, results to the web view. */
public class CordovaHost {
    /**
     * setupActivity takes the activity through create, start and resume, so it has the resources
     * that config parsing reads.
     */
    public final Activity activity = Robolectric.setupActivity(Activity.class);
    public final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    public final List<PluginResult> results = new ArrayList<>();
    public final PluginManager plugins;

    public CordovaHost() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaPreferences preferences = parser.getPreferences();
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendPluginResult": results.add((PluginResult) args[0]); return null;
                        case "getPreferences": return preferences;
                        case "getContext": return activity;
                        default: return null;
                    }
                });
        plugins = new PluginManager(webView, cordova, parser.getPluginEntries());
        // cordova was needed to build plugins, so it can only be given them now, after both exist.
        cordova.onCordovaInit(plugins);
    }

    public void exec(String service, String action, String rawArgs) {
        // Callback ids are "callback" plus the current result count, for example "callback0" for
        // the first call. Ids therefore differ only while each call adds a result.
        plugins.exec(service, action, "callback" + results.size(), rawArgs);
    }

    public PluginResult last() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
