/*
 * Checks that XMLHelper reads a region table: every province, then only the cities of one province
 * and only the areas of one city, compared as Gson JSON, so field names and order count.
 */
package com.jalvovo.ifindyou.commerce.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLHelperTest {
	/**
	 * Codes add two digits per level: area 130102 lies in city 1301, which lies in province 13.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
			+ "<sheng name=\"北京市\" code=\"11\"/><sheng name=\"河北省\" code=\"13\"/>"
			+ "<city name=\"北京市\" code=\"1101\"/><city name=\"石家庄市\" code=\"1301\"/>"
			+ "<city name=\"唐山市\" code=\"1302\"/>"
			+ "<area name=\"东城区\" code=\"110101\"/><area name=\"长安区\" code=\"130102\"/>"
			+ "<area name=\"路南区\" code=\"130202\"/></root>";

	/**
	 * Gives each XMLHelper call its own stream of the UTF-8 bytes, so a stream one call has read
	 * does not leave the next call at its end.
	 */
	private static InputStream xml() {
		return new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsProvincesAndTheCitiesAndAreasOfACode() throws Exception {
		Gson gson = new Gson();
		assertEquals("[{\"provinceName\":\"北京市\",\"code\":\"11\"},{\"provinceName\":\"河北省\",\"code\":\"13\"}]",
				gson.toJson(XMLHelper.getProvinces(xml())));
		// Province 13 yields 1301 and 1302 in document order, but not 1101.
		assertEquals("[{\"cityName\":\"石家庄市\",\"code\":\"1301\"},{\"cityName\":\"唐山市\",\"code\":\"1302\"}]",
				gson.toJson(XMLHelper.getCitys(xml(), "13")));
		// City 1301 yields only 130102; 130202 belongs to 1302.
		assertEquals("[{\"areaName\":\"长安区\",\"code\":\"130102\"}]",
				gson.toJson(XMLHelper.getAreas(xml(), "1301")));
	}
}
