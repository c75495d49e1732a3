// Stand-in for the Egret native runtime's player interface (not rebuilt): only the callback type
// the app registers for calls from the game's script.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String msg);
    }
}
