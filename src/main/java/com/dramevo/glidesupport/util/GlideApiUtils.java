/*
 * Ties the inherited API helper to one fixed base URL, passing false as its second argument.
 */
package com.dramevo.glidesupport.util;

import api.ApiUtils;

public final class GlideApiUtils extends ApiUtils {
    public GlideApiUtils() {
        super("https://api.appserver.example/v1/", false);
    }
}
