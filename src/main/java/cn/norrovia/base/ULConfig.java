/*
 * Keeps the SDK's settings as one JSON object parsed from ul_config.json in the app's assets;
 * until a load succeeds, getConfigJsonObject gives an empty object.
 */
package cn.norrovia.base;

import android.content.Context;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's config, read from the app's assets.
 */
public class ULConfig {

    private static final String CONFIG_FILE_NAME = "ul_config.json";

    private static JsonObject configJsonObject = new JsonObject();

    static void load(Context context) throws IOException {
        // The reader is closed even if parsing fails, and a failed open or parse leaves the
        // earlier object in place.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE_NAME), StandardCharsets.UTF_8)) {
            configJsonObject = JsonObject.readFrom(reader);
        }
    }

    public static JsonObject getConfigJsonObject() {
        return configJsonObject;
    }
}
