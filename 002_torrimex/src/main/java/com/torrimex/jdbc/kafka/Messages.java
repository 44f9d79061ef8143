/*
 * Static lookup of localized text by key from one resource bundle for the default locale; the
 * private constructor leaves getString as the only way in.
 */
package com.torrimex.jdbc.kafka;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.torrimex.jdbc.kafka.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once at class initialization; a missing bundle makes that
     * initialization fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            // ResourceBundle falls back through its parent chain, so a key defined only in the
            // base bundle still answers.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives "!X!" for key X instead of an exception.
            return '!' + key + '!';
        }
    }
}
