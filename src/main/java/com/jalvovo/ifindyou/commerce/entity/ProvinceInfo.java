/*
 * A province's name and code, written through setters. The class has no getters.
 */
package com.jalvovo.ifindyou.commerce.entity;

/**
 * 省份：名称和代码（两位）
 */
public class ProvinceInfo {
	private String provinceName;
	private String code;

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
