/*
 * Turns JSON text into objects with one shared Gson instance. The Type overload serves generic
 * types, such as the one JsonCallback reads from its subclass.
 */
package com.gl.education.helper;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to objects, with Gson.
 */
public class Convert {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
