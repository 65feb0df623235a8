/*
 * Annotation with a from and a to name; without @Retention it cannot be read through reflection at
 * run time.
 */
package com.zalritra.appframework.core.lib.parse;

public @interface ParseProperty {
    String from();

    String to();
}
