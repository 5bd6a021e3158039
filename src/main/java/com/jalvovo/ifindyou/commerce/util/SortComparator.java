package com.jalvovo.ifindyou.commerce.util;

import com.jalvovo.ifindyou.commerce.entity.LinkManInfo;

import java.util.Comparator;

public class SortComparator implements Comparator<Object> {
	
	public final static String TYPE_NAME = "name";
	public final static String TYPE_SIZE = "size";
	public final static String TYPE_TIME = "time";
	
	private String comparatorType;
	
	public SortComparator() {
		
	}
	
	public SortComparator(String comparatorType) {
		this.comparatorType = comparatorType;
	}

	@Override
	public int compare(Object appBase1, Object appBase2) {
		int flag=0;
		LinkManInfo appBase_1 = (LinkManInfo)appBase1;
		LinkManInfo appBase_2 = (LinkManInfo)appBase2;
		if(TYPE_TIME.equals(comparatorType)) {
			
		}else if(TYPE_NAME.equals(comparatorType)) {
			Character chInt1 = appBase_1.getFirstSpell();
			Character chInt2 = appBase_2.getFirstSpell();
			String temp1 = Character.toString(chInt1);//字符转字符串
			String temp2 = Character.toString(chInt2);
			int intTemp=-1;
			intTemp=temp1.compareTo(temp2);
			return intTemp;
			
		}else if(TYPE_SIZE.equals(comparatorType)) {
			
		}
		return flag;
	}

}
