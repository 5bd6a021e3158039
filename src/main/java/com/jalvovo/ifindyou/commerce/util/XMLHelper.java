/*
 * Parses the region XML with a pull parser into lists of provinces, cities or areas. Each method
 * walks the events once, creates the list at START_DOCUMENT and adds one entry per matching start
 * tag. Cities and areas are filtered by the leading characters of their code, so only children of
 * the chosen parent are kept. Each call reads up to END_DOCUMENT and does not close the stream, so
 * every call needs a fresh stream.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.util.Log;
import android.util.Xml;

import com.jalvovo.ifindyou.commerce.entity.AreaInof;
import com.jalvovo.ifindyou.commerce.entity.CityInfo;
import com.jalvovo.ifindyou.commerce.entity.ProvinceInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XMLHelper {

	public static List<AreaInof> getAreas(InputStream is,String cityCode)throws Exception {
		// Stays null only if no START_DOCUMENT event is seen; otherwise the result is an empty
		// list when nothing matches.
		List<AreaInof> infos = null;
		AreaInof info = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				infos = new ArrayList<AreaInof>();
				break;
			case XmlPullParser.START_TAG:
				if ("area".equals(parser.getName())) {
					// Attributes are read by position, with index 0 the name and index 1 the code,
					// so the XML must keep that order.
					String code = parser.getAttributeValue(1);//area_code
					// A code shorter than four characters throws StringIndexOutOfBoundsException
					// out of the method.
					String parentId = code.substring(0,4);//例: code = "110102" parentId = "1101"
					if(parentId.equals(cityCode)){
						info = new AreaInof();
						info.setCode(code);
						info.setAreaName(parser.getAttributeValue(0));
						Log.i("TAG  AREA", code+"-----"+parser.getAttributeValue(0));
						infos.add(info);
					}
				}
				break;
			default:
				break;
			}
			// TEXT and END_TAG events reach default and are skipped here.
			eventType = parser.next();
		}

		return infos;

	}
	public static List<CityInfo> getCitys(InputStream is,String provinceCode)throws Exception {
		List<CityInfo> infos = null;
		CityInfo info = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				infos = new ArrayList<CityInfo>();
				break;
			case XmlPullParser.START_TAG:
				if ("city".equals(parser.getName())) {
					String cityCode = parser.getAttributeValue(1);//city_code
					// The parent is the first two characters, so provinceCode must be exactly two
					// characters to match anything.
					String parentId = cityCode.substring(0,2);//例: cityCode = "1101" parentId = "11"
					if(parentId.equals(provinceCode)){
						info = new CityInfo();
						info.setCode(cityCode);
						info.setCityName(parser.getAttributeValue(0));
						Log.i("TAG CITY",cityCode+"------"+parser.getAttributeValue(0));
						infos.add(info);
					}
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}

		return infos;
	}

	public static List<ProvinceInfo> getProvinces(InputStream is)throws Exception {
		List<ProvinceInfo> infos = null;
		ProvinceInfo info = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				infos = new ArrayList<ProvinceInfo>();
				break;
			case XmlPullParser.START_TAG:
				// Every "sheng" element is kept without filtering, reading the name from index 0
				// and the code from index 1.
				if ("sheng".equals(parser.getName())) {
					info = new ProvinceInfo();
					info.setProvinceName(parser.getAttributeValue(0));
					info.setCode(parser.getAttributeValue(1));
					Log.i("TAG  sheng", parser.getAttributeValue(0)+"-----"+parser.getAttributeValue(1));
					infos.add(info);
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}

		return infos;
	}
}
