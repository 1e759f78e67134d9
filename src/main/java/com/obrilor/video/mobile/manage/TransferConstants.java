/*
 * Enums shared by the task manager and the engine bridge; for SetGlobalParamType and
 * ManageTaskCmdType the ordinal is the engine's code, while NetType carries explicit values.
 */
package com.obrilor.video.mobile.manage;

import com.obrilor.video.logger.FSLogcat;

/**
 * p2p任务管理模块的常量定义
 */
public class TransferConstants {

    /** 任务状态 */
    public enum TaskState {
        WAITING, DOWNLOADING, PAUSE, NO_USER_PAUSE, COMPLETE
    }

    /** 网络类型，getValue()的值传给p2p引擎 */
    public enum NetType {
        /**
         * The values are explicit, so reordering these constants does not change what the engine
         * receives.
         */
        ERROR(0), WIFI(1), MOBILE(2);

        private final int value;

        NetType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 全局参数类型，序号传给p2p引擎，顺序不能改变 */
    public enum SetGlobalParamType {
        LOCAL_IP, MAX_DOWNLOAD_RATE, MAX_UPLOAD_RATE
    }

    /** 任务操作类型，序号传给p2p引擎，顺序不能改变 */
    public enum ManageTaskCmdType {
        START, STOP, DELETE, PLAY_STATE, BITRATE
    }

    /**
     * 输出p2p任务管理的调试日志
     */
    public static void debug_log(String tag, String msg) {
        FSLogcat.d(tag, msg);
    }
}
