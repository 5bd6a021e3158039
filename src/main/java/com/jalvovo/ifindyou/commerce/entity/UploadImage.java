/*
 * Holds a file's bytes, its type and the user id. It has getters but no setters.
 */
package com.jalvovo.ifindyou.commerce.entity;

/**
 * 上传的文件：内容、类型和用户
 */
public class UploadImage {
	private byte[] file;
	private String type;
	private String userid;

	public byte[] getFile() {
		return file;
	}

	public String getType() {
		return type;
	}

	public String getUserid() {
		return userid;
	}
}
