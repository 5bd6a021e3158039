/*
 * Callback contract for reacting to an order event, given a context and a type string.
 */
package com.jalvovo.ifindyou.commerce.service;

import android.content.Context;

/**
 * @ClassName: IOrderReceiver
 * @Description: 订单通知接口
 */
public interface IOrderReceiver {

	public void handleReceiverEvent(Context context, final String type);
}
