// Stand-in for AMap's search exception (AMap search SDK): a lookup that could not be made.
package com.amap.api.search.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
