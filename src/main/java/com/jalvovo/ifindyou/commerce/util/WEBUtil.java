/*
 * Calls SOAP 1.0 web services through ksoap2. Each method builds a SoapObject for SERVICE_NS and
 * the method, puts all arguments into a single "json" property as a JSON string, and posts it to
 * SERVICE_URL. It returns property 0 of the response body as a string. A null response or any
 * exception yields null, so callers must check for null rather than catch errors.
 */
package com.jalvovo.ifindyou.commerce.util;

import com.google.gson.Gson;
import com.jalvovo.ifindyou.base64.BASE64Encoder;
import com.jalvovo.ifindyou.commerce.entity.UploadImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 
 *  调取WebService接口
 */

public class WEBUtil {
	
	/**
	  * 调用静态带文件服务
	  * @param method
	  * @param fileinfo
	  * @return String
	 */
	
	public static String getFileService(String method, UploadImage fileinfo, String SERVICE_NS, String SERVICE_URL) {
	 String reply = null;
	 HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
	 // Debug mode keeps the request and response dumps on the transport, but ht is local and the
	 // dumps are never read here.
	 ht.debug = true;// 开启调试模式，取请求 SOAP XML 数据包
	 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
	 BASE64Encoder encoder = new BASE64Encoder();
  	 // The file's bytes are Base64 encoded and sent inside the JSON alongside type and userid.
  	 String fileStr = encoder.encode(fileinfo.getFile());
	 Map<String, String> map = new HashMap<String, String>();
	 map.put("file", fileStr);
	 map.put("type", fileinfo.getType());
	 map.put("userid", fileinfo.getUserid());

	 SoapObject request = new SoapObject(SERVICE_NS, method);
	 // Uses Gson here, while the other methods use JSONObject; both produce a flat JSON object of
	 // string values.
	 request.addProperty("json", new Gson().toJson(map));
	 // 方法请求设置，告诉envelope请求的SOAP包内容
	 envelope.bodyOut = request;
	 try {
	  // Passes a null SOAPAction, so the server identifies the call only from the namespace and
	  // method in the body.
	  ht.call(null, envelope);
	 
	  if (envelope.getResponse() != null) {

	   // The body is cast to SoapObject. If the call or the cast throws, the catch leaves reply
	   // null.
	   SoapObject result = (SoapObject) envelope.bodyIn;
	    
	   // Only property 0 is read; any further properties are dropped.
	   reply = result.getProperty(0).toString();
	   DLog.log(reply);
	  } else {
	   DLog.log("无返回");
	  }
	 } catch (Exception e) {
	  e.printStackTrace();
	 }
	 return reply;
	}

	
	/**
	  * 调用静态服务
	  * @param method
	  * @return String
	 */
	public static String getService(String method,String SERVICE_NS, String SERVICE_URL) {
	 String reply = null;
	 HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
	 ht.debug = true;// 开启调试模式，取请求 SOAP XML 数据包
	 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
	 SoapObject request = new SoapObject(SERVICE_NS, method);
	 // Methods without parameters still send the "json" property, with a null value.
	 request.addProperty("json", null);
	 // 方法请求设置，告诉envelope请求的SOAP包内容
	 envelope.bodyOut = request;
	 try {
	  ht.call(null, envelope);
	   if (envelope.getResponse() != null) {
		   SoapObject result = (SoapObject) envelope.bodyIn;
		   reply = result.getProperty(0).toString();
		  } else {
		  DLog.log("无返回");
		 }
	  
	 } catch (Exception e) {
	 }
	 return reply;
	}
	
	/**
	  * 调用静态带参数服务
	  * @param method
	  * @param map
	  * @return String
	 */
	public static String getService(String method,Map<String, String> map, String SERVICE_NS, String SERVICE_URL) {
	 String reply = null;
	
	 HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
	 ht.debug = true;// 开启调试模式，取请求 SOAP XML 数据包
	 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
	 // Turns the map into JSON, for example userId "7" and score "2" become
	 // {"userId":"7","score":"2"}. Values are strings, so numbers arrive quoted, as UserScore's
	 // String.valueOf calls produce them.
	 JSONObject json = new JSONObject(map);
	 SoapObject request = new SoapObject(SERVICE_NS, method);
	 request.addProperty("json",json.toString());
	 // 方法请求设置，告诉envelope请求的SOAP包内容
	 envelope.bodyOut = request;
	 try {
	  ht.call(null, envelope);
	 
	  if (envelope.getResponse() != null) {

	   SoapObject result = (SoapObject) envelope.bodyIn;
	    
	   reply = result.getProperty(0).toString();
	  } else {
	   DLog.log("无返回");
	  }
	 } catch (Exception e) {
	  e.printStackTrace();
	 }
	 return reply;
	}
	
	/**
	 * 上传图片至服务器
	 * @param method
	 * @param values
	 * @return
	 */
	public static  String getImgService(String method,Map<String, String> values, String SERVICE_NS, String SERVICE_URL) {
		 // Same request and reply handling as the map overload of getService.
		 String reply = null;
		 HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		 ht.debug = true;// 开启调试模式，取请求 SOAP XML 数据包
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		 JSONObject json = new JSONObject(values);
		 SoapObject request = new SoapObject(SERVICE_NS, method);
		 request.addProperty("json",json.toString());
		 // 方法请求设置，告诉envelope请求的SOAP包内容
		 envelope.bodyOut = request;
		 try {
		  ht.call(null, envelope);
		 
		  if (envelope.getResponse() != null) {

		   SoapObject result = (SoapObject) envelope.bodyIn;
		    
		   reply = result.getProperty(0).toString();
		  } else {
		   DLog.log("无返回");
		  }
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
		 return reply;
		}
}
