/*
 * Singleton wrapper over the lsv native library that links to a LoginClient's native handle and
 * drives a native object through initialize, start, stop, report and release calls. setContent
 * must run before Initialize, because Initialize passes the stored handle to native code and the
 * field stays 0 until then.
 */
package com.obrilor.player.core;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSString;

public class LoginServerVisitor {

    private static String TAG = "LoginServerVisitor";
    private static String ServerLibName = "lsv";
    private static LoginServerVisitor mInstance = null ;
    private long mClientnative;
    private LoginClient mLoginclient;
    static {
        // A load failure is logged rather than thrown, so the class still initializes, but later
        // native calls throw UnsatisfiedLinkError.
        try{
            System.loadLibrary(ServerLibName);
        }catch (UnsatisfiedLinkError ule) {
            FSLogcat.e(TAG, " Exception : " + FSString.wrap(ule.getMessage()));
        } catch (Exception e){
            FSLogcat.e(TAG, " Exception : " + FSString.wrap(e.getMessage()));
        }
    }
    private LoginServerVisitor() {

    }

    public static LoginServerVisitor getIntance() {
        if(mInstance == null) {
            mInstance = new LoginServerVisitor();
        }
        return mInstance;
    }

    public void setContent(LoginClient loginclient) {
        mLoginclient = loginclient;
        mClientnative = loginclient.getNativeContext();
    }

    public void Initialize() {
        try{
            // The port argument is 8080 cast to char, which fits in char's 16-bit unsigned range;
            // only Exception is caught, so an UnsatisfiedLinkError still propagates.
            Lsv_initialize(mClientnative, (char) 8080);
        }catch (Exception e) {
            FSLogcat.e(TAG, " Exception : " + FSString.wrap(e.getMessage()));
        }
    }

    public void Start() {
        Lsv_start();
    }

    public void Stop() {
        Lsv_stop();
    }
    public void Release() {
        release_lsv_obj();
    }

    /**
     * The native int result is discarded and 0 is always returned; reportInfo does the same.
     */
    public int updateAckCmd(int cmdid,int task_state) {
        Lsv_update_ack_cmd(cmdid, task_state);
        return 0;
    }

    public int reportInfo(int type, String info, int ctflux, int cuflux) {
        Lsv_report_info(type, info, ctflux, cuflux);
        return 0;
    }
    private native void Lsv_initialize(long clientjni, char port);
    private native void Lsv_start();
    private native void Lsv_stop();
    private native int Lsv_report_info(int type, String info, int ctflux, int cuflux);
    private native int Lsv_update_ack_cmd(int cmdid,int task_state);
    private native void release_lsv_obj();
}
