/*
 * Pairs a definition's display name with the code that is compared and sent when switching.
 */
package com.obrilor.video.play;

/**
 * 清晰度：显示名称与代码
 */
public class FSResolution {

	private String mName;

	private String mCode;

	public FSResolution(String name, String code) {
		mName = name;
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public String getCode() {
		return mCode;
	}
}
