/*
 * Starts the game. The native game library is loaded when the class loads. On creation the
 * activity is passed to the platform API, device data is stored and Umeng game analytics is
 * started. Resume and pause are forwarded to Umeng.
 */
package com.alnebex.xiaoxiaole.crazy;

import android.app.Activity;
import android.os.Bundle;

import com.alnebex.platform.api.CBGamePlatformApi;
import com.alnebex.platform.api.DefinedData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

public class Zuma extends Activity
{
	static
	{
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Comes before anything else: the platform calls use the activity it stores.
		CBGamePlatformApi.initChannelHandle(this);
		DefinedData.setDate(this);
		// The scenario type is set before init.
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
		UMGameAgent.init(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UMGameAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UMGameAgent.onPause(this);
	}
}
