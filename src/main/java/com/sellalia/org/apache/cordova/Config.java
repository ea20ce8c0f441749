/*
 * Parses the Cordova XML resource into one shared static Parser. init reads the file, and the host
 * then reads the launch URL and the service-to-class map from Config.parser. A parse error is
 * logged, whatever was read before it is kept, and the resource is closed either way.
 */
package com.sellalia.org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.sellalia.R;
import com.sellalia.utils.L;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Cordova setup read from res/xml/cordova_config.xml: the web app's start page and the plugin
 * class behind each service name.
 */
public class Config {

    public static final Parser parser = new Parser();

    public static void init(Activity activity) {
        // Each call parses into the same Parser again, adding entries to its plugin map.
        parser.parse(activity.getResources().getXml(R.xml.cordova_config));
    }

    public static class Parser {
        private String launchUrl;
        /**
         * LinkedHashMap keeps features in file order; a repeated feature name keeps the last class
         * given.
         */
        private final Map<String, String> pluginEntries = new LinkedHashMap<>();

        /**
         * Reads &lt;content src&gt; and each &lt;feature name value&gt; (service name, plugin
         * class).
         */
        void parse(XmlResourceParser xml) {
            try {
                for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                    if (event != XmlPullParser.START_TAG) continue;
                    if ("content".equals(xml.getName())) {
                        // A later content tag overwrites an earlier one; without any, launchUrl
                        // stays null.
                        launchUrl = xml.getAttributeValue(null, "src");
                    } else if ("feature".equals(xml.getName())) {
                        pluginEntries.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                }
            } catch (Exception e) {
                L.e("Config", e.toString());
            } finally {
                xml.close();
            }
        }

        public String getLaunchUrl() {
            return launchUrl;
        }

        public Map<String, String> getPluginEntries() {
            // Returns the live map, not a copy, so callers see and can change the parsed entries.
            return pluginEntries;
        }

        /**
         * The config declares no preferences.
         */
        public Map<String, String> getPreferences() {
            return Collections.emptyMap();
        }
    }
}
