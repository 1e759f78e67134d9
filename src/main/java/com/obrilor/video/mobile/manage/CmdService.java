/*
 * Serialises engine work onto one daemon thread: postCmd appends to an unbounded queue from any
 * thread, and the worker takes commands in order and runs each against FSP2P's instance. Between
 * commands the worker fetches the engine's task list about every 200 ms and forwards it to
 * Transfer.updateInfo only when it is non-empty. Command execution and report delivery share this
 * one thread, so they never run at the same time.
 */
package com.obrilor.video.mobile.manage;

import android.content.Context;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 命令服务：一个工作线程按投递顺序对p2p引擎执行命令，并每隔REPORT_INTERVAL毫秒把引擎的任务报告交给Transfer.updateInfo
 */
public class CmdService {
    private static final String TAG = "CmdService";
    /** 任务报告的间隔(毫秒) */
    private static final long REPORT_INTERVAL = 200;

    private static CmdService mInstance = new CmdService();

    private final LinkedBlockingQueue<Cmd> mQueue = new LinkedBlockingQueue<Cmd>();
    /**
     * Volatile so the worker sees the null written by destroy; the loop runs only while this field
     * still names the current thread, so a worker replaced by a later init also stops.
     */
    private volatile Thread mWorker;

    public static CmdService getInstance() {
        return mInstance;
    }

    /**
     * 启动工作线程；已在运行时不做任何事。init之前投递的命令在线程启动后执行
     */
    public synchronized void init(Context ctx) {
        if (mWorker != null) {
            return;
        }
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, TAG);
        mWorker.setDaemon(true);
        mWorker.start();
    }

    /**
     * 停止工作线程，丢弃未执行的命令
     */
    public synchronized void destroy() {
        if (mWorker != null) {
            mWorker.interrupt();
            mWorker = null;
        }
        mQueue.clear();
    }

    public void postCmd(Cmd cmd) {
        mQueue.offer(cmd);
    }

    private void work() {
        // Starting at 0 makes the first pass always report, since now minus 0 is far above 200.
        long lastReport = 0;
        while (mWorker == Thread.currentThread()) {
            try {
                // The timed poll keeps reports going while the queue is idle; with commands
                // arriving, a report still fires once 200 ms have passed since the last one.
                Cmd cmd = mQueue.poll(REPORT_INTERVAL, TimeUnit.MILLISECONDS);
                if (cmd != null) {
                    cmd.run(FSP2P.getInstance());
                }
                long now = System.currentTimeMillis();
                if (now - lastReport >= REPORT_INTERVAL) {
                    lastReport = now;
                    ArrayList<P2PTaskSimpleInfo> infos = FSP2P.getInstance().p2pGetTaskInfo();
                    if (!infos.isEmpty()) {
                        Transfer.getInstance().updateInfo(infos);
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt sent by destroy ends the thread here, normally while it is blocked
                // in poll.
                return;
            } catch (Exception e) {
                // 一条命令或一次报告失败不结束工作线程
                FSLogcat.e(TAG, "work", e);
            }
        }
    }
}
