package com.lc.ibps.common.file.persistence.entity;

/**
 * Stand-in for the file server's attachment record (the platform's file service is not rebuilt
 * here): one stored upload, a row of IBPS_FILE_ATTACHMENT. fileName has no extension; ext holds it.
 */
public class AttachmentPo {

	private String id;
	private String fileName;
	private String ext;
	private String md5;
	private String filePath;
	private String storeType;
	private Long totalBytes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public Long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(Long totalBytes) {
		this.totalBytes = totalBytes;
	}

}
