/*
 * Declares what a module must implement. NorroViaManager calls onInitModule once from init, then
 * passes each command's JSON text to onJsonAPI and returns that method's string to the game.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * The base of the SDK's modules: NorroViaManager creates each module, starts it and hands it the game's commands.
 */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    /** A JSON command from the game: {"cmd": ..., "data": {...}}. */
    public abstract String onJsonAPI(String str);

    public abstract String onJsonRpcCall(String str);

    public abstract JsonObject onResultChannelInfo(JsonObject channelInfo);

    public abstract void onDisposeModule();
}
