/*
 * Robolectric tests that run CBGamePlatformApi through a real Zuma activity, so Zuma.onCreate has
 * already registered the activity before each test. Device facts are faked through shadow
 * telephony and connectivity managers. Started intents, toasts and logs are read back from the
 * shadows. SMS payment results are delivered by firing the SMS sent PendingIntent and idling the
 * main looper, then read from DefinedData's "nativePayCallback" entry. Umeng events are checked by
 * polling Umeng's own database.
 */
package com.alnebex.platform.api;

import static com.alnebex.platform.api.CBGamePlatformApi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.alnebex.xiaoxiaole.crazy.Zuma;
import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ISmsImplBase;
import com.umeng.commonsdk.framework.UMModuleRegister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CBGamePlatformApiTest
{
	private ActivityController<Zuma>	zuma;
	private Zuma						activity;
	private ShadowTelephonyManager		telephony;

	@Before
	public void start()
	{
		// setup() runs create, start and resume, so the platform API already holds this activity.
		zuma = Robolectric.buildActivity(Zuma.class).setup();
		activity = zuma.get();
		// Each test sets IMSI, IMEI and line number on this shadow before calling the API.
		telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void startHandsDeviceAndManifestFactsToTheGame()
	{
		// These values were stored by DefinedData.setDate in Zuma.onCreate, not by the test.
		assertEquals(Build.MODEL, DefinedData.getDefinedData("PhoneModel"));
		assertEquals("default", DefinedData.getDefinedData("UMENG_CHANNEL"));
		assertEquals("default", CBGamePlatformApi.getVmChannel());
	}

	@Test
	public void simTypeFollowsTheImsiPrefix()
	{
		// Each IMSI is paired with the type at the same index: 46000/46002/46007 map to CMCC,
		// 46001/46006 to CUCC, 46003/46005 to CTCC, and 46004 or a null IMSI to unknown.
		String[] imsis = { "460001", "460021", "460071", "460011", "460061", "460031", "460051", "460041", null };
		int[] types = { SIM_TYPE_CMCC, SIM_TYPE_CMCC, SIM_TYPE_CMCC, SIM_TYPE_CUCC, SIM_TYPE_CUCC, SIM_TYPE_CTCC,
				SIM_TYPE_CTCC, SIM_TYPE_UNKNOW, SIM_TYPE_UNKNOW };
		for (int i = 0; i < imsis.length; i++)
		{
			telephony.setSubscriberId(imsis[i]);
			// The IMSI is used as the assertion message, so a failure names the input.
			assertEquals(imsis[i], types[i], CBGamePlatformApi.checkWhatsTheSIMType(activity));
		}
	}

	@Test
	public void phoneIdentityComesFromTheDevice()
	{
		telephony.setLine1Number("+8613800138000");
		telephony.setDeviceId("860000000000001");
		telephony.setSubscriberId("460001234567890");
		assertEquals("13800138000", CBGamePlatformApi.getPhoneNum());
		assertEquals("860000000000001", CBGamePlatformApi.getPhoneImei());
		assertEquals("460001234567890", CBGamePlatformApi.getPhoneImsi());
	}

	@Test
	public void phoneNumberLosesCountryCodeAndPluses()
	{
		// A leading "86" is dropped even without a plus, while "+44" loses only the plus, and a
		// null number stays null.
		telephony.setLine1Number("8613800138000");
		assertEquals("13800138000", CBGamePlatformApi.getPhoneNum());
		telephony.setLine1Number("+4413800138000");
		assertEquals("4413800138000", CBGamePlatformApi.getPhoneNum());
		telephony.setLine1Number(null);
		assertNull(CBGamePlatformApi.getPhoneNum());
	}

	@Test
	public void appAndDeviceFactsAnswer()
	{
		assertEquals("1", CBGamePlatformApi.getVersionCode());
		// The display is reported as width*height.
		assertEquals("320*470", CBGamePlatformApi.getDisplayMetrics());
		assertEquals("open", CBGamePlatformApi.getNetworkState());
		// With no active network, the state changes from "open" to "close".
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("close", CBGamePlatformApi.getNetworkState());
	}

	@Test
	public void webPagesOpenInAViewer()
	{
		CBGamePlatformApi.openWeb("http://example.com/a");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/a"), view.getData());
		// viewMoreGames opens a fixed page through the same kind of VIEW intent.
		CBGamePlatformApi.viewMoreGames();
		assertEquals(Uri.parse("http://www.oomic.com/"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void shareSendsTextOrAnImageThroughAChooser() throws Exception
	{
		// A null image path makes a plain-text share, wrapped in a chooser titled with the
		// activity title.
		CBGamePlatformApi.shareToApp("come play", null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getTitle(), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("come play", send.getStringExtra(Intent.EXTRA_TEXT));

		File image = File.createTempFile("share", ".png");
		CBGamePlatformApi.shareToApp("come play", image.getPath());
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void exitNeedsASecondCall()
	{
		// The first call only shows a farewell toast and leaves the activity running.
		CBGamePlatformApi.exitGame();
		assertEquals("记得下次再来哦，大把的惊喜等着你~", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		SecurityManager previous = System.getSecurityManager();
		// This manager turns System.exit into a SecurityException, so the test JVM survives the
		// second call.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}

			// Every other permission check is allowed, including restoring the previous manager in
			// finally.
			@Override
			public void checkPermission(java.security.Permission permission)
			{}
		});
		try
		{
			CBGamePlatformApi.exitGame();
			fail();
		}
		catch (SecurityException e)
		{
			// The second call exits with status 0, and the activity has been finished as well.
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			System.setSecurityManager(previous);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void smsPaymentReportsSuccessToTheGameOnce() throws Exception
	{
		// 200 'a' characters plus "end" make 203 characters, long enough that the text is sent in
		// several parts.
		String message = new String(new char[200]).replace('\0', 'a') + "end";
		TextSmsParams sms = sendSms(message);
		assertEquals("正在发送请求", ShadowToast.getTextOfLatestToast());
		assertEquals("10086", sms.getDestinationAddress());
		// The recorded message is the last part: shorter than the whole message and a suffix of
		// it.
		assertTrue(sms.getText().length() < message.length() && message.endsWith(sms.getText()));
		// Firing the sent intent with RESULT_OK stands for the carrier accepting the SMS, and
		// idling the looper runs the posted result.
		sms.getSentIntent().send(activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The result is recorded as "code:msg", so 0 means success.
		assertEquals("0:微米", DefinedData.getDefinedData("nativePayCallback"));
		// A later failure for the same payment must not overwrite the success already reported.
		sms.getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0:微米", DefinedData.getDefinedData("nativePayCallback"));
	}

	@Test
	public void smsPaymentReportsFailureOfASecondPendingPayment() throws Exception
	{
		// Two payments are sent before either result arrives.
		TextSmsParams first = sendSms("pay");
		TextSmsParams second = sendSms("pay");
		first.getSentIntent().send(activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The second payment still reports its own failure after the first succeeded, with code
		// -500.
		second.getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-500:微米", DefinedData.getDefinedData("nativePayCallback"));
	}

	private TextSmsParams sendSms(String message)
	{
		// The stub is registered on every call: a preferred subscription of 1 and no IMS SMS
		// support let SmsManager send through the shadow.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISmsImplBase()
		{
			@Override
			public int getPreferredSmsSubscription()
			{
				return 1;
			}

			@Override
			public boolean isImsSmsSupportedForSubscriber(int subId)
			{
				return false;
			}
		});
		CBGamePlatformApi.sendSMS("10086", message);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void payLogsTheOneBasedPayCode()
	{
		// Index 12 is expected to log the pay code ending in 202 under the "oomic" tag.
		CBGamePlatformApi.pay(12);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("oomic");
		assertEquals("开始支付，支付代码为20150105755202", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void levelsAreRecordedByUmeng() throws Exception
	{
		CBGamePlatformApi.startLevel("7");
		// SystemClock.sleep advances Robolectric's clock, so each level lasts a second.
		SystemClock.sleep(1000);
		CBGamePlatformApi.finishLevel("7");
		CBGamePlatformApi.startLevel("8");
		SystemClock.sleep(1000);
		CBGamePlatformApi.failLevel("8");
		// Status 0 marks a level start, 1 a finish and -1 a failure.
		assertRecordedByUmeng("\"level\":\"7\",\"status\":0", "\"level\":\"7\",\"status\":1",
				"\"level\":\"8\",\"status\":0", "\"level\":\"8\",\"status\":-1");
	}

	@Test
	public void payStatisticsByIndexReportPriceAndGoods() throws Exception
	{
		CBGamePlatformApi.setPayStatistics("0");
		// Index "0" reports 100 cash and 2000 coin for the code ending in 201.
		assertRecordedByUmeng(bought(100, 2000, "20150105755201"));
	}

	@Test
	public void payStatisticsByCodeTakeTheLastMatchOrTheFirstItem() throws Exception
	{
		// initSDK creates mListener, which the next calls use.
		CBGamePlatformApi.initSDK("appId", "appKey");
		CBGamePlatformApi.mListener.setPayStatistics("20150105755203");
		CBGamePlatformApi.mListener.setPayStatistics("unknown");
		// A known code reports its own price and goods (400, 100); an unknown code reports the
		// first item's numbers (100, 2000) under the unknown code.
		assertRecordedByUmeng(bought(400, 100, "20150105755203"), bought(100, 2000, "unknown"));
	}

	/** Umeng writes a pay event (price and goods, in hundredths) and then a buy event naming the code. */
	private static String bought(int cash, int coin, String code)
	{
		// The braces are escaped for the regex, and [^}]* keeps the item match inside the buy
		// event.
		return "\"cash\":" + cash + ",\"coin\":" + coin + "\\}\\{\"id\":\"buy\"[^}]*\"item\":\"" + code + "\"";
	}

	/** Umeng writes its events to ua.db, in the first application it was given, after onPause. */
	private void assertRecordedByUmeng(String... events) throws Exception
	{
		// Pausing calls UMGameAgent.onPause through Zuma, which makes Umeng write its events.
		zuma.pause();
		File file = UMModuleRegister.getAppContext().getDatabasePath("ua.db");
		StringBuilder recorded = new StringBuilder();
		// Umeng writes on another thread, so the database is polled up to 50 times, 200 ms apart
		// (about 10 seconds), before the test fails.
		for (int tries = 0; tries < 50; tries++, Thread.sleep(200))
		{
			shadowOf(Looper.getMainLooper()).idle();
			// Each try reads all rows again from scratch, so rows read earlier are not counted
			// twice.
			recorded.setLength(0);
			if (file.exists())
			{
				// The database is opened read-only and closed on every try, so Umeng can keep
				// writing between tries.
				try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
						Cursor rows = db.rawQuery("SELECT __s FROM __et ORDER BY id", null))
				{
					while (rows.moveToNext())
					{
						recorded.append(rows.getString(0));
					}
				}
			}
			boolean all = true;
			for (String event : events)
			{
				// Each pattern may match anywhere in the joined rows, so events are checked for
				// presence, not order.
				all &= Pattern.compile(event).matcher(recorded).find();
			}
			if (all)
			{
				return;
			}
		}
		// On timeout the message shows everything that was recorded.
		fail(recorded.toString());
	}
}
