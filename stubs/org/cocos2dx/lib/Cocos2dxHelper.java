package org.cocos2dx.lib;

/**
 * Plain stand-in for the Cocos2d-x engine's helper: there is no GL thread here, so the task runs
 * on the caller's thread.
 */
public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        // Cocos2d-x queues the task for the GL thread and returns at once; here the task has
        // finished before this call returns.
        runnable.run();
    }
}
