/*
 * A city's name and code, written through setters. The class has no getters.
 */
package com.jalvovo.ifindyou.commerce.entity;

/**
 * 城市：名称和代码（四位，前两位是省份代码）
 */
public class CityInfo {
	private String cityName;
	private String code;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
