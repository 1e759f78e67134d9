/*
 * Stands in for the JNI sink through which the native p2p engine calls back into Java: the
 * engine reports here that a task's play URL is ready, and it goes to that task's play callback.
 */
package com.obrilor.video.mobile.manage;

public class NativeCallback {
    private static final NativeCallback INSTANCE = new NativeCallback();

    public static NativeCallback getIntance() {
        return INSTANCE;
    }

    /** the native side registers its sink here; nothing to register in the stand-in */
    public void init() {
    }

    public void onPlayURL(String hash, String url) {
        Task task = Transfer.getInstance().get(hash);
        if (task != null && task.getPlayCallback() != null) {
            task.getPlayCallback().onRecievePlayURL(task.getHashid(), url);
        }
    }
}
