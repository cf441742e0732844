package com.game.count.platform.http;

/**
 * One request parameter; a parameter with a file type is sent as a file part of a multipart body.
 */
public class HttpRequestParam {
	private String key;
	private String value;
	private String fileType;
	private String filePath;
	private byte[] fileByte;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns the stored array itself, not a copy. The setter stores the caller's array the same
	 * way, so later changes to it show through.
	 */
	public byte[] getFileByte() {
		return fileByte;
	}

	public void setFileByte(byte[] fileByte) {
		this.fileByte = fileByte;
	}
}
