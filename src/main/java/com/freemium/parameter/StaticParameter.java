package com.freemium.parameter;

/**
 * url_bniva is read once when the class loads, so bniva.url must be set before first use; unset
 * gives null.
 */
public class StaticParameter {

    /** Address of the bank's virtual-account service, from the setting (system property) bniva.url. */
    public static final String url_bniva = System.getProperty("bniva.url");
}
