/*
 * Singleton Java side of a native login client. A static block loads the library and runs
 * native_init, and the private constructor registers the instance through native_setup. The static
 * getters expose device and account values read from PushUtils through a Context that all of them
 * share and that is filled lazily from NotificationService. post_execute_cmd, set_location,
 * notify_task_state and labin_report forward events to an optional LoginServerListener.
 * LoginServerVisitor reads the handle in mNativeContext to link its native object to this one.
 */
package com.obrilor.player.core;

import android.content.Context;

import java.lang.ref.WeakReference;

public class LoginClient {

    private static String TAG = "LoginClient";
    private static String ClientLibName = "loginclient";
    /**
     * Created lazily by getInstance and never cleared in this class.
     */
    private static LoginClient mInstane = null;
    /**
     * Static and shared by every getter; init sets it, and each getter retries the lookup while it
     * is still null.
     */
    private static Context mContext = null;
    private String mPeerid;
    private int mDiffTime;
    private int mCmd;
    private String mCmdParam;
    private int mMid;
    private LoginServerListener mLoginServerListener;
    private boolean mUifschanged;
    private int mCurUi;
    // setup by native code;
    private long mNativeContext;

    /**
     * Lazy singleton: the first call constructs the instance, which triggers native_setup, and
     * later calls return that same object.
     */
    public static LoginClient getInstance(){
        if(mInstane == null){
            mInstane = new LoginClient();
        }
        return mInstane;
    }

    private LoginClient(){
        init();
    }

    /**
     * Any Exception or UnsatisfiedLinkError is swallowed, so construction always succeeds even
     * without the library; if native_setup fails, nothing in Java sets mNativeContext and it keeps
     * its default 0.
     */
    private void init(){
        try{
            mUifschanged = false;
            mContext = NotificationService.getInstance();
            // The native side receives only a weak reference, so holding it does not by itself
            // keep this object alive.
            native_setup(new WeakReference<LoginClient>(this));
        }catch (Exception | UnsatisfiedLinkError e) {

        }
    }

    public static String getHostAddr() {
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getHostAddr(mContext);

    }

    public static String getPeerId(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getPeerId(mContext);
    }

    public static int getUifs(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getUifs(mContext);
    }

    /**
     * Stores the value locally, then pushes it to native code; if the library did not load, the
     * native call throws UnsatisfiedLinkError to the caller.
     */
    public void setCurUi(int curui){
        mCurUi = curui;
        setnative_ui(mCurUi);

    }

    /**
     * Always returns false, regardless of any state.
     */
    public static boolean isUifsChanged(){
        return false;
    }
    public static int getVersion(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getVersion(mContext);
    }

    /**
     * Fixed character value, not read from PushUtils.
     */
    public static char getClientType(){
        return '\u00c6';
    }

    public static int getChannelId(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getChannelid(mContext);
    }

    public static String getMac(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getMac(mContext);
    }

    public static char getNatType(){
        return '\0';
    }

    /**
     * Unlike the other getters it passes no Context, so it does not touch mContext.
     */
    public static int getUploadFlux(){
        return PushUtils.getUploadFlux();
    }

    public static int getDownloadFlux(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getDownFlux(mContext);
    }

    /**
     * An instance method, but it reads only static state: the value is whatever
     * PushUtils.getPeerIdRandomOne returns for the shared Context; the next two methods follow the
     * same pattern with their own PushUtils calls.
     */
    public int getMaxDownloadSpeed(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getPeerIdRandomOne(mContext);
    }

    public int getMaxUploadSpeed(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getPeerIdRandomTwo(mContext);
    }

    public int getDisturb(){
        if(mContext == null)
            mContext = NotificationService.getInstance();
        return PushUtils.getPeerIdRandomDisturb(mContext);
    }


    /**
     * Saves all four values through the setters before notifying, so getCmd, getMid, getDiffTime
     * and getCmdParam reflect the latest command even when no listener is set.
     */
    public void post_execute_cmd(int cmd, int mid, int dif_time, String param){
        setCmd(cmd);
        setMid(mid);
        setDiffTime(dif_time);
        setCmdParam(param);
        if(mLoginServerListener !=null)
            mLoginServerListener.execute_cmd(cmd, mid, dif_time, param);

    }


    /**
     * Forwards to the listener only if one is set and returns 0 either way; notify_task_state and
     * labin_report follow the same rule.
     */
    public int set_location(int location){

        if(mLoginServerListener !=null)
            mLoginServerListener.set_location(location);
        return 0;
    }

    public int notify_task_state(int state){

        if(mLoginServerListener !=null)
            mLoginServerListener.notify_task_state(state);
        return 0;
    }

    public int labin_report(int type, int interval, long downflux, int uploadflux, int peer_count){
        if(mLoginServerListener !=null)
            mLoginServerListener.labin_report(type, interval, downflux, uploadflux, peer_count);
        return 0;
    }



    static {
        // Runs once at class load, before any instance exists, so native_init precedes
        // native_setup; load errors are caught and ignored, which leaves the class usable but its
        // native methods unbound.
        try{
            System.loadLibrary(ClientLibName);
            native_init();
        }catch (Exception | UnsatisfiedLinkError e){

        }
    }

    private final native void native_setup(Object weakPlayer);
    private native void setnative_ui(int curui);
    private static final native void native_init();
    private native void native_release();
    /**
     * @return the mLoginServerListener
     */
    public LoginServerListener getListener() {
        return mLoginServerListener;
    }

    /**
     * @param listener the mLoginServerListener to set
     */
    public void setListener(LoginServerListener listener) {
        this.mLoginServerListener = listener;
    }

    /**
     * @return the mCmd
     */
    public int getCmd() {
        return mCmd;
    }

    /**
     * @param cmd the mCmd to set
     */
    public void setCmd(int cmd) {
        this.mCmd = cmd;
    }

    /**
     * @return the mMid
     */
    public int getMid() {
        return mMid;
    }

    /**
     * @param mid the mMid to set
     */
    public void setMid(int mid) {
        this.mMid = mid;
    }

    /**
     * @return the mDiffTime
     */
    public int getDiffTime() {
        return mDiffTime;
    }

    /**
     * @param diffTime the mDiffTime to set
     */
    public void setDiffTime(int diffTime) {
        this.mDiffTime = diffTime;
    }

    /**
     * @return the mCmdParam
     */
    public String getCmdParam() {
        return mCmdParam;
    }

    /**
     * @param cmdParam the mCmdParam to set
     */
    public void setCmdParam(String cmdParam) {
        this.mCmdParam = cmdParam;
    }
    /**
     * Returns the handle written by native code, 0 until then; LoginServerVisitor.setContent
     * copies it.
     */
    public long getNativeContext(){
        return mNativeContext;
    }
}
