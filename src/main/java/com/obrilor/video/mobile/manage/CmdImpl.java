/*
 * Defines the concrete commands sent to the P2P downloader. Each nested class captures its
 * arguments at construction, passes a fixed code to the Cmd constructor, and in run turns itself
 * into one FSP2P call. Task-based commands read the hash id, media name and other fields from the
 * Task when run, not when built.
 */
package com.obrilor.video.mobile.manage;

import android.app.ActivityManager;
import android.content.Context;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PUtils;

public class CmdImpl {

	/**
	 * Task操作
	 */
	public static class ManageTaskCmd extends Cmd {
		Task task;
		int value;
		TransferConstants.ManageTaskCmdType cmd;

		public ManageTaskCmd(Task task, TransferConstants.ManageTaskCmdType cmd, int value) {
			super(289);
			this.task = task;
			this.cmd = cmd;
			this.value = value;
		}

		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "p2pManageTask."+task.getMedianame()+task.getTaskname()+" status:" + task.getStatus()+" type:"+task.getPlayDownloadState()+" cmd:"+cmd+" value:"+value);			
			// The enum is sent as its ordinal, so reordering the ManageTaskCmdType constants
			// changes the numbers the downloader receives; the last argument is always false.
			downloader.p2pManageTask(task.getHashid(), cmd.ordinal(), value, false);
		}

	}

	/**
	 * 全局参数设置
	 */
	public static class SetGlobalParamCmd extends Cmd {
		TransferConstants.SetGlobalParamType cmd;
		int value;

		public SetGlobalParamCmd(TransferConstants.SetGlobalParamType cmd, int value) {
			super(291);
			this.cmd = cmd;
			this.value = value;
		}

		@Override
		public void run(FSP2P downloader) {
			// As with task commands, the parameter type is sent as its enum ordinal.
			downloader.p2pSetGlobeParam(cmd.ordinal(), value);
		}

	}

	/**
	 * 直播
	 */
	public static class AddLiveTaskCmd extends Cmd {
		Task task;

		public AddLiveTaskCmd(Task task) {
			super(286);
			this.task = task;
		}

		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "AddLiveTaskCmd."+task.getMedianame()+task.getTaskname()+" status:" + task.getStatus()+" type:"+task.getPlayDownloadState());
			String downloadUrl = "fsp://" + task.getHashid()
					+ "|vt=2" + "|mn=" + task.getMedianame();
			String downloadPath = Transfer.getInstance().getMediaPath() + "/"
					+ task.getMedianame() + task.getClarityName();
			downloader.p2pAddLiveTask(downloadUrl, downloadPath,
					1,
					getSystemAvaialbeMemorySize());
		}
	}

	/**
	 * 虚拟任务
	 */
	public static class AddVirtualTaskCmd extends Cmd {
		Task task;

		public AddVirtualTaskCmd(Task task) {
			super(289);
			this.task = task;
		}

		@Override
		public void run(FSP2P downloader) {
			// The file size fills both the ts and sz fields, c is left empty and torrent is fixed.
			String downloadUrl = "fsp://" + task.getHashid()
					+ "|auto=4" + "|vt=" + 0 + "|c=" + "|m=" + task.getMid()
					+ "|ts=" + task.getFileSize() + "|sz=" + task.getFileSize()
					+ "|td=0" + "|crt=0" + "|torrent=" + "null.fsp" + "|mn="
					+ task.getMedianame();

			String downloadPath = Transfer.getInstance().getMediaPath() + "/"
					+ task.getMedianame() + task.getClarityName();
			TransferConstants.debug_log("TransferImpl", "p2pAddVirtualTask."+task.getHashid()+task.getMedianame()+" status:" + task.getStatus()+" type:"+task.getPlayDownloadState());
			// Only a task that is not a download and lacks disk space for its full size gets 1 and
			// the free system memory as the last two arguments; every other case passes 0 and 0.
			if (!task.isDownload()
					&& !P2PUtils.isSpaceAvailable(downloadPath,
							task.getFileSize())) {
				downloader.p2pAddVirtualTask(downloadUrl, downloadPath, 0, 1,
							getSystemAvaialbeMemorySize());
			} else {
				downloader.p2pAddVirtualTask(downloadUrl, downloadPath, 0,
						0, 0);
			}

		}
	}
	
	/**
	 * 设置下载位置
	 */
	public static class SetTaskDownloadPositionCmd extends Cmd {
		Task task;
		int position;
		public SetTaskDownloadPositionCmd(Task task, int position) {
			super(289);
			this.task = task;
			this.position = position;
		}

		@Override
		public void run(FSP2P downloader) {
			// The middle argument is always 0; only the stored position varies.
			downloader.p2pSetDownloadPosition(task.getHashid(), 0, this.position);
		}
		
	}

	/**
	 * 网络类型
	 */
	public static class SetNetTypeCmd extends Cmd {
		int netType;

		public SetNetTypeCmd(int netType) {
			super(291);
			this.netType = netType;
		}

		@Override
		public void run(FSP2P downloader) {
			downloader.p2pSetNetType(netType);
		}

	}

	/**
	 * HTTP
	 */
	public static class AddHttpTaskCmd extends Cmd {
		Task task;

		public AddHttpTaskCmd(Task task) {
			super(297);
			this.task = task;
		}

		@Override
		public void run(FSP2P downloader) {
			TransferConstants.debug_log("TransferImpl", "p2pAddHttpTask."+task.getMedianame()+task.getTaskname()+" status:" + task.getStatus()+" type:"+task.getPlayDownloadState());
			downloader.p2pAddHttpTask(task.getHashid(), task.getTaskname());
		}

	}

	
	
	/**
	 * Reads free system RAM in bytes through ActivityManager, using the context held by Transfer,
	 * so Transfer must hold a context before any command that calls this runs.
	 */
	private static long getSystemAvaialbeMemorySize() {
		// 获得MemoryInfo对象
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 获得系统可用内存，保存在MemoryInfo对象上
		Context context = Transfer.getInstance().getContext();
		Transfer.getInstance().getContext();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		mActivityManager.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;

		return memSize;
	}



}
