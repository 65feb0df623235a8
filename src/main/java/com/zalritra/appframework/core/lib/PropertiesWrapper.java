/*
 * Wraps a Properties object and trims whitespace from its values when built and on each trim()
 * call, then reads trimmed values as strings, ints or floats. Reads and trims use the wrapped
 * object, not the table this instance inherits.
 */
package com.zalritra.appframework.core.lib;

import java.util.Enumeration;
import java.util.Properties;

public class PropertiesWrapper extends Properties {
    private static final long serialVersionUID = 1L;
    private Properties mProp;

    public PropertiesWrapper(Properties prop) {
        mProp = prop;
        trim();
    }

    @SuppressWarnings("rawtypes")
    public PropertiesWrapper trim() {
        Enumeration en = mProp.propertyNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String value = mProp.getProperty(key).trim();
            if (value != null) {
                // Writes the trimmed value back, which changes the caller's Properties object.
                mProp.put(key, value);
            }
        }
        return this;
    }

    public int getInt(String name) {
        // A missing key makes getProperty return null and throws NullPointerException; text that
        // is not a number throws NumberFormatException.
        return Integer.valueOf(getStringValue(name));
    }

    public float getFloat(String name) {
        return Float.valueOf(getStringValue(name));
    }

    public String getStringValue(String name) {
        return mProp.getProperty(name).trim();
    }
}
