/*
 * Plain data holder for one order: seventeen String fields with matching getters and setters, two
 * constructors and a toString that lists every field. Nothing is parsed or checked here, so
 * numbers such as distance, orderPrice and evaluateLevel, and codes such as orderType and
 * transmissionType, stay as text, and any caller must convert them. Unlike ServiceSala it carries
 * evaluateLevel and both realName and userName, and it has no subOrderNum or pOrderId.
 */
package com.jalvovo.ifindyou.commerce.entity;

public class MyOrderForm {
	/**
	 * id and orderId are separate fields; in ServiceSala the same pair is what the take-order
	 * request sends.
	 */
	private String id;
	private String orderId;
	private String userId;
	/**
	 * Stored as a String, so null and non-numeric values are accepted here without complaint.
	 */
	private String distance;
	private String evaluateLevel;
	private String orderTime;
	private String orderArea;
	private String orderAddr;
	private String contactMobile;
	private String realName;
	private String orderDemo;
	private String voiceUrl;
	private String transmissionType;
	private String orderType;
	private String userName;
	private String orderPrice;
	private String content;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getEvaluateLevel() {
		return evaluateLevel;
	}
	public void setEvaluateLevel(String evaluateLevel) {
		this.evaluateLevel = evaluateLevel;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderArea() {
		return orderArea;
	}
	public void setOrderArea(String orderArea) {
		this.orderArea = orderArea;
	}
	public String getOrderAddr() {
		return orderAddr;
	}
	public void setOrderAddr(String orderAddr) {
		this.orderAddr = orderAddr;
	}
	public String getContactMobile() {
		return contactMobile;
	}
	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getOrderDemo() {
		return orderDemo;
	}
	public void setOrderDemo(String orderDemo) {
		this.orderDemo = orderDemo;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public String getTransmissionType() {
		return transmissionType;
	}
	public void setTransmissionType(String transmissionType) {
		this.transmissionType = transmissionType;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Prints every field in declaration order, with unset fields shown as null.
	 */
	@Override
	public String toString() {
		return "MyOrderForm [id=" + id + ", orderId=" + orderId + ", userId="
				+ userId + ", distance=" + distance + ", evaluateLevel="
				+ evaluateLevel + ", orderTime=" + orderTime + ", orderArea="
				+ orderArea + ", orderAddr=" + orderAddr + ", contactMobile="
				+ contactMobile + ", realName=" + realName + ", orderDemo="
				+ orderDemo + ", voiceUrl=" + voiceUrl + ", transmissionType="
				+ transmissionType + ", orderType=" + orderType + ", userName="
				+ userName + ", orderPrice=" + orderPrice + ", content="
				+ content + "]";
	}
	/**
	 * All seventeen parameters are Strings, so passing them out of order compiles silently; the
	 * order follows the field declarations, with userName after orderType and content last.
	 */
	public MyOrderForm(String id, String orderId, String userId,
			String distance, String evaluateLevel, String orderTime,
			String orderArea, String orderAddr, String contactMobile,
			String realName, String orderDemo, String voiceUrl,
			String transmissionType, String orderType, String userName,
			String orderPrice, String content) {
		super();
		this.id = id;
		this.orderId = orderId;
		this.userId = userId;
		this.distance = distance;
		this.evaluateLevel = evaluateLevel;
		this.orderTime = orderTime;
		this.orderArea = orderArea;
		this.orderAddr = orderAddr;
		this.contactMobile = contactMobile;
		this.realName = realName;
		this.orderDemo = orderDemo;
		this.voiceUrl = voiceUrl;
		this.transmissionType = transmissionType;
		this.orderType = orderType;
		this.userName = userName;
		this.orderPrice = orderPrice;
		this.content = content;
	}
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public MyOrderForm() {
	}
	
	

}
