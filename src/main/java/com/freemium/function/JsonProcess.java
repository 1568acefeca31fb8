/*
 * Converts raw HashMaps to JSON text and back with one shared Gson instance; decoded JSON numbers
 * come back as Double.
 */
package com.freemium.function;

import com.google.gson.Gson;

import java.util.HashMap;

public class JsonProcess {

    private static final Gson GSON = new Gson();

    public static String generateJson(HashMap data) {
        return GSON.toJson(data);
    }

    public static HashMap decodeJson(String json) {
        return GSON.fromJson(json, HashMap.class);
    }
}
