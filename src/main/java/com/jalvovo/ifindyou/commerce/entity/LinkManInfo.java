/*
 * Plain holder for one contact's phone number, name and initial, with getters, setters and a
 * toString that prints all three.
 */
package com.jalvovo.ifindyou.commerce.entity;

public class LinkManInfo {
	/**
	 * 联系人电话
	 */
	private String linkManphoneNumber;
	/**
	 * 联系人名字
	 */
	private String linkManName;
	/**
	 * 联系人首字母
	 */
	private char firstSpell;
	
	/**
	 * Leaves both strings null and firstSpell as the char zero until the setters run.
	 */
	public LinkManInfo(){
		
	}

	public LinkManInfo(String linkManphoneNumber, String linkManName,
			char firstSpell) {
		super();
		this.linkManphoneNumber = linkManphoneNumber;
		this.linkManName = linkManName;
		this.firstSpell = firstSpell;
	}

	@Override
	public String toString() {
		return "LinkManInfo [linkManphoneNumber=" + linkManphoneNumber
				+ ", linkManName=" + linkManName + ", firstSpell=" + firstSpell
				+ "]";
	}

	public String getLinkManphoneNumber() {
		return linkManphoneNumber;
	}

	public void setLinkManphoneNumber(String linkManphoneNumber) {
		this.linkManphoneNumber = linkManphoneNumber;
	}

	public String getLinkManName() {
		return linkManName;
	}

	public void setLinkManName(String linkManName) {
		this.linkManName = linkManName;
	}

	public char getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(char firstSpell) {
		this.firstSpell = firstSpell;
	}


}
