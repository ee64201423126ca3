/*
 * Turns absent or mistyped JSON fields into plain Java values without throwing. The string and int
 * readers both go through asString, which takes any non-null value as text, while the object and
 * array readers return the value only when its type matches.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Lenient reads of JSON values: a null object, a missing key or a value of another type gives the default.
 */
public class ULTool {

    /** A string as it is; a number or boolean as its JSON text. */
    public static String asString(JsonValue value, String defaultValue) {
        if (null == value || value.isNull()) {
            return defaultValue;
        }
        // A string comes back without quotes; 42 gives "42", true gives "true", and an object or
        // array gives its JSON text.
        return value.isString() ? value.asString() : value.toString();
    }

    public static String GetJsonVal(JsonObject obj, String key, String defaultValue) {
        // A null obj, an absent key and a JSON null all give the default.
        return null == obj ? defaultValue : asString(obj.get(key), defaultValue);
    }

    /** A number, or a string that holds one. */
    public static int GetJsonValInt(JsonObject obj, String key, int defaultValue) {
        try {
            // Both 300 and "300" give 300, and " 7 " gives 7 after trim. An absent key yields "",
            // and 3.5 or a value past int range also fail to parse, so all of these give the
            // default.
            return Integer.parseInt(GetJsonVal(obj, key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject defaultValue) {
        JsonValue value = null == obj ? null : obj.get(key);
        return null != value && value.isObject() ? value.asObject() : defaultValue;
    }

    public static JsonArray GetJsonValArray(JsonObject obj, String key, JsonArray defaultValue) {
        JsonValue value = null == obj ? null : obj.get(key);
        return null != value && value.isArray() ? value.asArray() : defaultValue;
    }
}
