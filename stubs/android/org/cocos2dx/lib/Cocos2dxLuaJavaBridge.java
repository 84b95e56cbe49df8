/*
 * Stand-in for the Cocos2d-x engine's Java-to-Lua bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge).
 * There is no Lua engine here: each call is logged and recorded in CALLS (the latest MAX_CALLS),
 * so a caller can read what Lua would have received.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    private static final String TAG = "Cocos2dxLuaJavaBridge";
    public static final int MAX_CALLS = 100;

    /**
     * The latest calls, oldest first; synchronize on the list to read it from another thread.
     */
    public static final List<Call> CALLS = new ArrayList<>();

    /**
     * Returns nothing here, unlike the real bridge, which is a native call into Lua that returns
     * an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
        record(new Call(Call.CALL, luaFunctionId, value));
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "releaseLuaFunction(" + luaFunctionId + ")");
        record(new Call(Call.RELEASE, luaFunctionId, null));
    }

    private static void record(Call call) {
        synchronized (CALLS) {
            CALLS.add(call);
            if (CALLS.size() > MAX_CALLS) {
                CALLS.remove(0);
            }
        }
    }

    /**
     * One call into the bridge: which method, the Lua function id and the string handed to Lua
     * (null for a release).
     */
    public static class Call {
        public static final String CALL = "callLuaFunctionWithString";
        public static final String RELEASE = "releaseLuaFunction";

        public final String method;
        public final int luaFunctionId;
        public final String value;

        Call(String method, int luaFunctionId, String value) {
            this.method = method;
            this.luaFunctionId = luaFunctionId;
            this.value = value;
        }

        @Override
        public String toString() {
            return method + "(" + luaFunctionId + (RELEASE.equals(method) ? "" : ", " + value) + ")";
        }
    }
}
