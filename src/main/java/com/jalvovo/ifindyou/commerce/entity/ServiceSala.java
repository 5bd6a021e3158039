/*
 * Plain holder for one open order as ServiceSalaAdaptey shows it: seventeen String fields with
 * getters, setters, two constructors and a toString. All values stay as text, and the adapter
 * gives some of them meaning: distance is parsed as a whole number of metres, orderType "1"
 * selects the instant label, transmissionType "1" shows the text content, orderPrice "0" hides the
 * price, and a positive pOrderId shows a marker. On a successful take, the adapter copies most of
 * these fields into intent extras.
 */
package com.jalvovo.ifindyou.commerce.entity;

public class ServiceSala {
	
	/**
	 * id and orderId are the two values that the take-order request sends.
	 */
	private String id;
	private String orderId;
	private String userId;
	/**
	 * Must hold an integer string whenever a row is bound, since the adapter parses it without
	 * checking it first.
	 */
	private String distance;
	private String orderTime;
	private String orderArea;
	private String orderAddr;
	private String contactMobile;
	private String userName;
	private String orderDemo;
	/**
	 * Passed, together with transmissionType, to SoundUtil when the row's play control is tapped.
	 */
	private String voiceUrl;
	private String transmissionType;
	private String orderType;
	private String orderPrice;
	private String subOrderNum;
	private String content;
	/**
	 * Read through getpOrderId, with a lower-case p after get; the adapter shows the img marker
	 * only when this parses to a number above zero.
	 */
	private String pOrderId;
	public ServiceSala() {
	}
	/**
	 * Every parameter is a String, so arguments must match positions exactly; the order follows
	 * the field declarations, ending with subOrderNum, content and pOrderId.
	 */
	public ServiceSala(String id, String orderId, String userId,
			String distance, String orderTime, String orderArea,
			String orderAddr, String contactMobile, String userName,
			String orderDemo, String voiceUrl, String transmissionType,
			String orderType, String orderPrice, String subOrderNum,
			String content, String pOrderId) {
		super();
		this.id = id;
		this.orderId = orderId;
		this.userId = userId;
		this.distance = distance;
		this.orderTime = orderTime;
		this.orderArea = orderArea;
		this.orderAddr = orderAddr;
		this.contactMobile = contactMobile;
		this.userName = userName;
		this.orderDemo = orderDemo;
		this.voiceUrl = voiceUrl;
		this.transmissionType = transmissionType;
		this.orderType = orderType;
		this.orderPrice = orderPrice;
		this.subOrderNum = subOrderNum;
		this.content = content;
		this.pOrderId = pOrderId;
	}
	
	
	/**
	 * Prints all seventeen fields in declaration order, with unset fields shown as null.
	 */
	@Override
	public String toString() {
		return "ServiceSala [id=" + id + ", orderId=" + orderId + ", userId="
				+ userId + ", distance=" + distance + ", orderTime="
				+ orderTime + ", orderArea=" + orderArea + ", orderAddr="
				+ orderAddr + ", contactMobile=" + contactMobile
				+ ", userName=" + userName + ", orderDemo=" + orderDemo
				+ ", voiceUrl=" + voiceUrl + ", transmissionType="
				+ transmissionType + ", orderType=" + orderType
				+ ", orderPrice=" + orderPrice + ", subOrderNum=" + subOrderNum
				+ ", content=" + content + ", pOrderId=" + pOrderId + "]";
	}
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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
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
	
	public String getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}
	public String getSubOrderNum() {
		return subOrderNum;
	}
	public void setSubOrderNum(String subOrderNum) {
		this.subOrderNum = subOrderNum;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getpOrderId() {
		return pOrderId;
	}
	public void setpOrderId(String pOrderId) {
		this.pOrderId = pOrderId;
	}
	
	
	

}
