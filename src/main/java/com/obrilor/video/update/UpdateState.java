/*
 * Singleton holding the current update step, starting at PRECHECK, and at most one observer.
 * setCurState changes the step silently, while setCurStateAndNotify also calls the observer's
 * updateView. Registering an observer replaces the previous one.
 */
package com.obrilor.video.update;

/**
 * 升级流程的状态，状态改变时通知观察者(一个页面)
 */
public class UpdateState {

    public enum UpdateStateType {
        PRECHECK, CHECKING, CHECKED, DOWNLOADING, DOWNLOADED, INSTALLFAILLED, NOUPDATE
    }

    public interface UpdateObserver {
        void updateView();
    }

    private static UpdateState mInstance = new UpdateState();

    private UpdateStateType mCurState = UpdateStateType.PRECHECK;
    private UpdateObserver mObserver;

    public static UpdateState getInstance() {
        return mInstance;
    }

    public void registerObserver(UpdateObserver observer) {
        mObserver = observer;
    }

    public void unregisterObserver() {
        mObserver = null;
    }

    public UpdateStateType getCurState() {
        return mCurState;
    }

    public void setCurState(UpdateStateType state) {
        mCurState = state;
    }

    public void setCurStateAndNotify(UpdateStateType state) {
        mCurState = state;
        if (mObserver != null) {
            mObserver.updateView();
        }
    }
}
