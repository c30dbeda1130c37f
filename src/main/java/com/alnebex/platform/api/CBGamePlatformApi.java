/*
 * Static bridge between the game activity and Android services, mostly handing results back as
 * strings. initChannelHandle must run first: it stores the activity and telephony manager in
 * static fields that the device, intent and SMS methods read, and initSDK then builds the payment
 * handler and listener from that activity. Device queries read the telephony, package,
 * connectivity and display services. sendSMS sends a message in parts and reports the outcome
 * through CBGameJniCallback.nativePayCallback. Level and payment events go to UMGameAgent. Many
 * platform hooks are empty or return fixed values.
 */
package com.alnebex.platform.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.alnebex.xiaoxiaole.crazy.Zuma;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class CBGamePlatformApi
{
	private static final String	TAG			= "CBGamePlatformApi";

	/** 资源的类型为未知 */
	public static final int		SIM_TYPE_UNKNOW	= 0x0000;
	/** 资源的类型为移动资源 */
	public static final int		SIM_TYPE_CMCC	= 0x0001;
	/** 资源类型为电信资源 */
	public static final int		SIM_TYPE_CTCC	= 0x0002;
	/** 资源类型为联通资源 */
	public static final int		SIM_TYPE_CUCC	= 0x0003;

	/**
	 * Starts as unknown; checkWhatsTheSIMType returns its result without writing it here.
	 */
	public static int			SIM_TYPE		= SIM_TYPE_UNKNOW;

	/**
	 * payCodes, payPrices and payGoodsNum are parallel: one index picks a code, its price and its
	 * goods count, so all three must keep the same length (12) and order; e.g. index 4 gives price
	 * 4.0 and goods count 60.0.
	 */
	public static String[]		payCodes		= { "20150105755201", "20150105755204", "20150105755204",
			"20150105755204", "20150105755203", "20150105755204", "20150105755203", "20150105755204", "20150105755204",
			"20150105755204", "20150105755203", "20150105755202"				};

	public static double[]		payPrices		= { 1.0, 10.0, 10.0, 10.0, 4.0, 10.0, 4.0, 10.0, 10.0, 10.0, 4.0, 2.0	};

	public static double[]		payGoodsNum		= { 20.0, 1.0, 1.0, 1.0, 60.0, 250.0, 5.0, 1.0, 1.0, 1.0, 1.0, 1.0		};

	public static IAPListener	mListener;
	private static Zuma			activity;
	/**
	 * Counts exit requests for exitGame's two-step exit; it only changes on the UI thread.
	 */
	private static int			exitTimes		= 0;
	private static final String	APPID			= "6h3xI3CLV+i3cdG6o1Lepw==";
	private static final String	APPKEY			= "tG7wCplUMyz+c8rFXT1Y5bN+Est33Fsy";

	public static IAPHandler	iapHandler;

	private static TelephonyManager telephonyManager;

	/**
	 * 初始化接口
	 * 
	 * @param activity
	 */
	public static void initChannelHandle(Zuma activity)
	{
		// This must run before initSDK and before the methods that read activity or
		// telephonyManager, since most of them use these fields without a null check.
		CBGamePlatformApi.activity = activity;
		telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The IMSI begins with a country and network code, and each prefix group maps to one constant;
	 * e.g. an IMSI starting with 46001 returns SIM_TYPE_CUCC (3), while a null IMSI or an
	 * unmatched prefix returns SIM_TYPE_UNKNOW.
	 */
	public static int checkWhatsTheSIMType(Activity activity)
	{
		int type = SIM_TYPE_UNKNOW;

		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = telManager.getSubscriberId();

		if (imsi != null)
		{
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
			{
				type = SIM_TYPE_CMCC;
			}
			else if (imsi.startsWith("46001") || imsi.startsWith("46006"))
			{
				type = SIM_TYPE_CUCC;
			}
			else if (imsi.startsWith("46003") || imsi.startsWith("46005"))
			{
				type = SIM_TYPE_CTCC;
			}
		}

		return type;
	}

	/**
	 * SDK初始化接口
	 * 
	 * @param appId
	 *            游戏ID
	 * @param appKey
	 *            游戏密钥
	 */
	public static void initSDK(String appId, String appKey)
	{
		Log.d("oomic", "开始初始化。。。。。。。。。。。");
		// Neither argument is read; both objects are built from the activity stored by
		// initChannelHandle, so that call must come first.
		iapHandler = new IAPHandler(activity);
		// init payment listener
		mListener = new IAPListener(activity, iapHandler);
	}

	/**
	 * 登陆方法
	 */
	public static void login(boolean guest)
	{}

	/**
	 * 注销方法
	 */
	public static void logout()
	{}

	/**
	 * 支付方法
	 */
	public static void doPay(float amount, String roleId, String roleName, String grade, String payId,
			String payInfo, String payPrice)
	{}

	/**
	 * 获取会话id
	 */
	public static String getSessionId()
	{
		return "";
	}

	/**
	 * 创建悬浮按钮
	 */
	public static void createFloatButton()
	{}

	/**
	 * 显示或隐藏悬浮按钮
	 * 
	 * @param isDisplay
	 *            true为显示该按钮，false为隐藏该按钮
	 */
	public static void showFloatButton(boolean isDisplay)
	{}

	/**
	 * 销毁悬浮按钮
	 */
	public static void destroyFloatButton()
	{}

	/**
	 * 告知平台玩家区服信息
	 * 
	 * @param zoneInfo
	 *            区服名称
	 * @param roleId
	 *            角色id
	 * @param roleName
	 *            角色名称
	 */
	public static void notifyZone(String zoneInfo, String roleId, String roleName)
	{}

	/**
	 * 退出游戏
	 */
	public static void quit()
	{}

	/**
	 * 销毁SDK
	 */
	public static void destroy()
	{}

	/**
	 * 获取自定义字段
	 * 
	 * @param key
	 *            字段KEY，自定义
	 * @return 字段内容，自定义
	 */
	public static String getDefinedInfo(String key)
	{
		return "";
	}

	/**
	 * 设置自定义字段
	 * 
	 * @param key
	 *            字段KEY，自定义
	 * @param value
	 *            字段内容，自定义
	 */
	public static void setDefinedInfo(String key, String value)
	{}

	public static void enforceUpadte(String newVersion, String updateURL)
	{
	}

	public static void openWeb(String url)
	{
		// The URL goes to whichever installed app handles ACTION_VIEW for it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		CBGamePlatformApi.activity.startActivity(i);
	}

	public static void getFileList(String argv)
	{
	}

	public static void shareToApp(String content, String imagePath)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// A null or empty path, or one that names no regular file, sends plain text. An existing
		// regular file is attached as an image stream.
		if (null == imagePath || imagePath.equals(""))
		{
			sendIntent.setType("text/plain");
		}
		else
		{
			File file = new File(imagePath);
			if (file != null && file.exists() && file.isFile())
			{
				sendIntent.setType("image/*");
				Uri uri = Uri.fromFile(file);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else
			{
				sendIntent.setType("text/plain");
			}
		}

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "小伙伴的分享");
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.putExtra("Kdescription", content);

		activity.startActivity(Intent.createChooser(sendIntent, activity.getTitle()));
	}

	public static String getPhoneNum()
	{
		// 获取手机号码
		String phoneNumber = telephonyManager.getLine1Number();

		// A null number skips the stripping and is returned as null. Otherwise a leading 86 or +86
		// is removed, then any remaining plus signs; e.g. "+86123" becomes "123".
		if (phoneNumber != "" && phoneNumber != null)
		{
			// 去掉+86
			phoneNumber = phoneNumber.replaceFirst("^\\+?86", "");
			phoneNumber = phoneNumber.replace("+", "");
		}
		Log.d("zuma", "------------------------------phoneNumber" + phoneNumber);
		return phoneNumber;
	}

	public static String getPhoneImei()
	{
		String imei = telephonyManager.getDeviceId();
		Log.d("zuma", "------------------------------imei" + imei);
		return imei;
	}

	public static String getPhoneImsi()
	{
		String imsi = telephonyManager.getSubscriberId();
		Log.d("zuma", "------------------------------imsi" + imsi);
		return imsi;
	}

	public static String getAppId()
	{
		return "";
	}

	public static String getVersionCode()
	{
		PackageManager packageManager = activity.getPackageManager();
		String packageName = activity.getPackageName();
		// If the lookup throws, packageInfo stays null when it is read below.
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// The integer version code is returned as decimal text, e.g. 12 becomes "12".
		return packageInfo.versionCode + "";
	}

	public static void pay(int payGoods)
	{
		// payGoods is 1-based: 1 selects payCodes[0] and 12 selects payCodes[11]. The method only
		// logs the code.
		Log.d("oomic", "开始支付，支付代码为" + payCodes[payGoods - 1]);
	}

	/**
	 * 音乐是否开启
	 */
	public static String isMusicEnabled()
	{
		// The answer is fixed at "1" whatever the game's settings.
		return "1";
	}

	public static void startLevel(String level)
	{
		UMGameAgent.startLevel(level);
	}

	public static void failLevel(String level)
	{
		UMGameAgent.failLevel(level);
	}

	public static void finishLevel(String level)
	{
		UMGameAgent.finishLevel(level);
	}

	public static void viewMoreGames()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.oomic.com/"));
		activity.startActivity(i);
	}

	public static void exitGame()
	{
		// The first call shows a farewell toast; the second finishes the activity and ends the
		// process. Running on the UI thread keeps the counter updates in order.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				exitTimes++;
				if (exitTimes == 1)
				{
					Toast.makeText(activity, "记得下次再来哦，大把的惊喜等着你~", Toast.LENGTH_SHORT).show();
				}
				else if (exitTimes == 2)
				{
					activity.finish();
					System.exit(0);
				}
			}
		});
	}

	public static String getDisplayMetrics()
	{

		// The result is width then height in pixels joined by "*", e.g. "720*1280".
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wid = dm.widthPixels;
		int hei = dm.heightPixels;
		return wid + "*" + hei;
	}

	public static String encrypt(String data)
	{
		return "";
	}

	public static String decrypt(String data)
	{
		return "";
	}

	public static void sendSMS(String phoneNumber, String message)
	{

		System.out.println("oomic.......................phoneNumber" + phoneNumber);
		System.out.println("oomic.......................message" + message);
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(activity, "正在发送请求", Toast.LENGTH_LONG).show();
			}
		});

		SmsManager smsManager = SmsManager.getDefault();
		// A random suffix gives each send its own action, so two sends in flight never deliver to
		// each other's receiver.
		String sentAction = "SMS_SEND_ACTIOIN." + UUID.randomUUID().toString();
		Intent sentIntent = new Intent(sentAction);
		// setPackage keeps the sent broadcast inside this app.
		sentIntent.setPackage(activity.getPackageName());
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(activity, 0, sentIntent, 0);
		// The receiver is registered before any part is sent, so the first result cannot arrive
		// unheard.
		activity.registerReceiver(new SmsSentReceiver(), new IntentFilter(sentAction));
		// Every part shares one PendingIntent. This send's own receiver unregisters on the first
		// result it gets, so only that result reaches the native callback.
		List<String> divideContents = smsManager.divideMessage(message);
		for (String text : divideContents)
		{
			smsManager.sendTextMessage(phoneNumber, null, text, sentPendingIntent, null);
		}
	}

	/**
	 * Maps the SMS send result onto the native payment callback and then unregisters itself.
	 */
	private static class SmsSentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// RESULT_OK reports 0; any other result code reports -500. Both branches pass the same
			// label string.
			switch (getResultCode())
			{
				case Activity.RESULT_OK:
					CBGameJniCallback.nativePayCallback(0, "微米");
					activity.unregisterReceiver(this);
					break;
				default:
					CBGameJniCallback.nativePayCallback(-500, "微米");
					activity.unregisterReceiver(this);
					break;
			}
		}
	}

	public static String getVmChannel()
	{
		ApplicationInfo appInfo = null;
		try
		{
			// Reads the UMENG_CHANNEL entry from the manifest's application meta-data.
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		String msg = appInfo.metaData.getString("UMENG_CHANNEL");
		Log.e("oomic", msg);
		return msg;
	}

	public static void setPayStatistics(String payCode)
	{
		// payCode is a decimal 0-based index into the parallel arrays, e.g. "4" reports price 4.0,
		// payCodes[4], count 1 and goods count 60.0.
		int i = Integer.parseInt(payCode);
		System.out.println("oomic.............." + i);
		UMGameAgent.pay(payPrices[i], payCodes[i], 1, payGoodsNum[i], 5);
	}

	public static String getNetworkState()
	{
		// Without an activity or an active network the result stays "close"; otherwise it is
		// "open" only when the active network reports itself available.
		boolean state = false;
		if (activity != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				state = mNetworkInfo.isAvailable();
			}
		}
		return state ? "open" : "close";
	}

	public static String getOperatorChannel()
	{
		// The value is fixed at "3" and does not depend on checkWhatsTheSIMType.
		return "3";
	}
}
