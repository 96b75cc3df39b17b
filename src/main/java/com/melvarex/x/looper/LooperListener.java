/*
 * Receives notice when a LooperThread's looper is prepared and when its run ends.
 */
package com.melvarex.x.looper;

public interface LooperListener {

    void onPrepared();

    void onQuit();
}
