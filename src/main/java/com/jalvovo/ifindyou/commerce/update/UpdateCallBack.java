/*
 * Declares one no-argument hook, doAfterUpdate, that implementers supply as a callback.
 */
package com.jalvovo.ifindyou.commerce.update;

public interface UpdateCallBack {
	public void doAfterUpdate();
}
