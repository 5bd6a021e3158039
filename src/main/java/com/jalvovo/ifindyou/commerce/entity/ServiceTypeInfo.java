/*
 * A service type whose name is fixed at construction and only read afterwards.
 */
package com.jalvovo.ifindyou.commerce.entity;

/**
 * 服务类型
 */
public class ServiceTypeInfo {
	/**
	 * 服务类型名称
	 */
	private String name;

	public ServiceTypeInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
