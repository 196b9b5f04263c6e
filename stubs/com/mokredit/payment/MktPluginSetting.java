/*
 * STAND-IN for the mo9 pay plugin's settings (outside SDK that can't be had): the order's pay
 * address handed to MktPayment.
 */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {
	private final String url;

	public MktPluginSetting(String url) {
		this.url = url;
	}
}
