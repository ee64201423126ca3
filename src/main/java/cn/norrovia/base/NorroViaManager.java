/*
 * Routes the game's JSON commands to its one rank-list module and passes that module's results
 * back to the game's listener. init must run before JsonAPICall, which uses the module that init
 * creates, and the config is loaded before that module exists. The listener may be set before or
 * after init; until it is set, JsonRpcCall only logs each result.
 */
package cn.norrovia.base;

import android.content.Context;

import cn.norrovia.module.sdk.ULRankList;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.util.function.BiConsumer;

/**
 * The SDK's entry: the game starts it, hands it its JSON commands and gets each result through its listener.
 */
public class NorroViaManager {

    private static final String TAG = "NorroViaManager";

    private static ULModuleBase rankList;

    private static BiConsumer<String, JsonObject> jsonRpcListener;

    /** Loads the config from the app's assets, then creates and starts the modules. */
    public static void init(Context context) throws IOException {
        ULConfig.load(context);
        rankList = new ULRankList();
        rankList.onInitModule();
    }

    /** The game's listener: it gets each result's command and data. */
    public static void setJsonRpcListener(BiConsumer<String, JsonObject> listener) {
        jsonRpcListener = listener;
    }

    /** A command from the game, {"cmd": ..., "data": {...}}, handed to the module. */
    public static String JsonAPICall(String json) {
        // Returns whatever the module returns; for text that is not JSON, that is null.
        return rankList.onJsonAPI(json);
    }

    /** Hands a module's result to the game. */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        ULLog.e(TAG, "JsonRpcCall:" + cmd + ":" + data);
        if (null != jsonRpcListener) {
            jsonRpcListener.accept(cmd, data);
        }
    }
}
