/*
 * Keeps the activity and handler built by CBGamePlatformApi.initSDK, and reports a payment to
 * UMGameAgent by finding the pay code's index in CBGamePlatformApi's parallel price and goods
 * arrays.
 */
package com.alnebex.platform.api;

import com.alnebex.xiaoxiaole.crazy.Zuma;
import com.umeng.analytics.game.UMGameAgent;

public class IAPListener
{
	private final String TAG = "IAPListener";

	private Zuma  context;

	private IAPHandler iapHandler;

	public IAPListener(Zuma  context, IAPHandler iapHandler)
	{
		this.context =  context;

		this.iapHandler = iapHandler;
	}

	public void setPayStatistics(String payCode)
	{
		System.out.println("oomic.............." +  payCode);
		int i = 0;
		// The scan keeps the last matching index, and an unknown code leaves i at 0; e.g. a code
		// stored at indices 4, 6 and 10 resolves to 10, so price 4.0 and goods count 1.0 are
		// reported.
		for(int j = 0; j < CBGamePlatformApi.payCodes.length; j++)
		{
			if(payCode == CBGamePlatformApi.payCodes[j] || payCode.equals(CBGamePlatformApi.payCodes[j]))
			{
				i = j;
			}
		}
		System.out.println("oomic..............i" + i);
		System.out.println("oomic..............CBGamePlatformApi.payPrices[i]" + CBGamePlatformApi.payPrices[i]);
	    UMGameAgent.pay(CBGamePlatformApi.payPrices[i], payCode, 1, CBGamePlatformApi.payGoodsNum[i], 5);
	}
}
