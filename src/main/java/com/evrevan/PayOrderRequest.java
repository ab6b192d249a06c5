/*
 * Package-private and final; the reference is set once in the constructor and there are no
 * methods.
 */
package com.evrevan;

/**
 * 支付订单请求（只保存 activity，不发出请求）
 */
final class PayOrderRequest {
	final UserMarketActivity activity;

	PayOrderRequest(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}
}
