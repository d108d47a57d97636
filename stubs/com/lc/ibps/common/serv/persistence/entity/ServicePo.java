package com.lc.ibps.common.serv.persistence.entity;

/**
 * Stand-in for the platform's service definition: key, name, IS_DIR_ (Y for a folder of services),
 * URL_ and METHOD_ of the call, FIELDS_ the JSON array of its result fields [{"name":..,"label":..,"type":..}].
 */
public class ServicePo {

	private String id;
	private String key;
	private String name;
	private String isDir;
	private String url;
	private String method;
	private String fields;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsDir() {
		return isDir;
	}

	public void setIsDir(String isDir) {
		this.isDir = isDir;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

}
