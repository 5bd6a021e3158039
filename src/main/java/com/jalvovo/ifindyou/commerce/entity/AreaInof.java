/*
 * A district's name and code, written through setters. The class has no getters.
 */
package com.jalvovo.ifindyou.commerce.entity;

/**
 * 区县：名称和代码（六位，前四位是城市代码）
 */
public class AreaInof {
	private String areaName;
	private String code;

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
