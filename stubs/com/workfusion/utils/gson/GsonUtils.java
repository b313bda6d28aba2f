/*
 * A default Gson, plus the type of a String-to-Object map for reading JSON objects.
 */
package com.workfusion.utils.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Stand-in for the maker's Gson utilities.
 */
public class GsonUtils {

    public static final Gson GSON = new Gson();
    public static final Type TYPE_MAP_STRING_OBJECT = new TypeToken<Map<String, Object>>() { }.getType();
}
