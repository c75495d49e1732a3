// Stand-in for the Egret native engine (not rebuilt): no game script runs here. It keeps the game
// url, the handlers the app registers and what the app sends to the game; a run plays the game's
// part through callFromGame and reads the replies through lastSent.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean immersiveMode;
        public boolean clearCache;
    }

    public Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, String> sent = new HashMap<>();
    private String gameUrl;
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        // An engine cannot load without a game url.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        rootLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface handler) {
        interfaces.put(name, handler);
    }

    public void callExternalInterface(String name, String message) {
        sent.put(name, message);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void exitGame() {
    }

    // Test hook: runs the handler registered under name, as the game's script would.
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface handler = interfaces.get(name);
        if (handler != null) {
            handler.callback(message);
        }
    }

    // Test hook: the last message the app sent to the game under name, or null.
    public String lastSent(String name) {
        return sent.get(name);
    }

    // Test hook: the url given to initialize.
    public String getGameUrl() {
        return gameUrl;
    }
}
