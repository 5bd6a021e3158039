/*
 * Subclass of the androidpn client NotificationService that adds and overrides nothing.
 */
package com.jalvovo.ifindyou.commerce.service;

import org.androidpn.client.NotificationService;

public class NotificationServiceCommerce extends NotificationService {

}
