/*
 * No setters: values come only from deserialization, and both are kept as text.
 */
package com.jalvovo.ifindyou.commerce.entity;

/**
 * 服务时长榜的一行，由 Gson 按 JSON 键 total、user_name 填充
 */
public class HonorOrderInfo {
	/**
	 * 在线时长（分钟）
	 */
	private String total;
	/**
	 * 商户名称
	 */
	private String user_name;

	public String getTotal() {
		return total;
	}

	public String getUser_name() {
		return user_name;
	}
}
