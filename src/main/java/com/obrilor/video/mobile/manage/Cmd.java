/*
 * Base for commands that CmdService queues and runs one at a time on its worker thread, each
 * carrying a message code.
 */
package com.obrilor.video.mobile.manage;

import com.obrilor.video.mobile.p2p.FSP2P;

/**
 * 对p2p引擎的一条命令，由CmdService在其工作线程上执行
 */
public abstract class Cmd {
    /** 命令的消息号 */
    protected final int mCode;

    public Cmd(int code) {
        mCode = code;
    }

    /**
     * 在CmdService的工作线程上对引擎执行该命令
     */
    public abstract void run(FSP2P downloader);
}
