/*
 * Gathers static helpers for the app's Android side: choosing storage folders and timestamped
 * image files, decoding a scaled-down head image, reading and writing flags and settings in the
 * default SharedPreferences, health arithmetic (BMI, age, healthy weight range) with locale-fixed
 * number formatting, time-window and meal-period checks, asset and stream reading, view capture
 * and a reflective notification tweak. The only state shared between methods is the cached
 * typeface and the default preference store, where every write is committed synchronously. No call
 * order is required, though isFirst keeps reporting true until endFirstInit stores false.
 */
package com.lorvatro.jn100.lemeng.utils;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsApplication;
import com.ixrelix.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LSUtil {
	/**
	 * Loaded on the first getTypefaceLsnum call and reused afterwards; the asset is read through
	 * whichever Context reaches that method first.
	 */
	private static Typeface appTypefaceLsnum;
	public static String LOADPAGEFILE = "loadpage";

	public static Typeface getTypefaceLsnum(Context ctx) {
		if (appTypefaceLsnum == null) {
			appTypefaceLsnum = Typeface.createFromAsset(ctx.getAssets(),
					"fonts/en_num.otf");
		}
		return appTypefaceLsnum;
	}
	
	/**
	 * Returns the "lorvatro" folder on external storage when it is mounted, else the app cache
	 * dir, always with a trailing separator so callers can append a file name; unlike the two file
	 * helpers below it does not create the folder.
	 */
	public static String getDirectPath(Context ctx){
		File dir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "lorvatro");
		} else{
			 dir = ctx.getCacheDir();
		}
		String destpath = dir.getAbsolutePath() + File.separator;
		return destpath;
	}

	/**
	 * Picks a "lorvatro/photo" folder on mounted external storage or falls back to the cache dir
	 * itself, creates it if missing, and names a .jpg after the current time to the second, so two
	 * calls within one second return the same File.
	 */
	public static File getNewPhotoFile(Context ctx) {
		File dir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsoluteFile(), "lorvatro" + File.separator + "photo"
					+ File.separator);
		} else {
			dir = ctx.getCacheDir();
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd_HH_mm_ss");
		return new File(dir, format.format(d) + ".jpg");
	}

	/**
	 * Same scheme as getNewPhotoFile, but with a "head" folder, a "head" prefix and a .png
	 * extension.
	 */
	public static File getNewHeadPath(Context ctx) {
		File dir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsoluteFile(), "lorvatro" + File.separator + "head"
					+ File.separator);
		} else {
			dir = ctx.getCacheDir();
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("'head'_yyyy-MM-dd_HH_mm_ss");
		return new File(dir, format.format(d) + ".png");
	}

	/**
	 * Decodes in two passes: first only the bounds, then the pixels with a sample size so the
	 * bitmap comes out reduced; any exception is printed and null is returned.
	 */
	public static Bitmap decodeHeadIconFile(String filepath) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(filepath, boundsOptions);
			// Integer division happens before the float conversion, so a 450x300 image gives 4 and
			// 3, and the smaller value, 3, becomes the sample size.
			float width_tmp = boundsOptions.outWidth / 100;
			float height_tmp = boundsOptions.outHeight / 100;

			int sampleSize = 0;
			if (width_tmp > height_tmp) {
				sampleSize = (int) height_tmp;
			}else {
				sampleSize = (int) width_tmp;
			}
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = sampleSize;
			b = BitmapFactory.decodeFile(filepath, decodeOptions);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Defaults to true when the flag has never been written, so a fresh install reports first run
	 * until endFirstInit stores false.
	 */
	public static boolean isFirst(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		boolean is_first = sp.getBoolean("is_first", true);
		return is_first;
	}

	public static void endFirstInit(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_first", false);
		edit.commit();
	}

	/** 判断是否是测试版本 */
	public static boolean isTesting(Context ctx) {
		// An unset flag counts as testing (true) until setTesting writes a value.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		boolean is_testing = sp.getBoolean("is_testing", true);
		return is_testing;
	}

	/** 设置是否是测试版本，true：测试版本,false:正式上线版本 */
	public static void setTesting(Context ctx, boolean istesting) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_testing", istesting);
		edit.commit();
	}

	/** 判断是否还没有饮食计划并且是会员 */
	public static boolean getNewVipHasNoPlan(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Reads false when nothing has been stored yet.
		boolean newvipHasNoPlan = sp.getBoolean("is_newviphasnoplan", false);
		return newvipHasNoPlan;
	}

	/** 設置:最後一次判斷是否還沒有饮食计划并且是会员 */
	public static void setNewVipHasNoPlan(Context ctx, boolean hasNoPlan) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_newviphasnoplan", hasNoPlan);
		edit.commit();
	}

	/** 取出測試開始日期 */
	public static String getTestStartDate(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// If no date was stored, a fixed fallback string in the same year-month-day form is
		// returned rather than null.
		String date = sp.getString("start_test_date", "1970-01-01");
		return date;
	}

	/** 設定試用開始日期 */
	public static void setTestStartDate(Context ctx, String date) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("start_test_date", date);
		edit.commit();
	}

	/**
	 * 判断 mac 地址是否合法
	 * 
	 * @param mac
	 *            转换后的 mac 地址
	 *            
	 */
	public static boolean checkDeviceMac(String mac) {
		// Dashes become colons first, so both "AA-BB-CC-DD-EE-FF" and the colon form pass; only
		// the shape is checked (17 characters, six parts), and a null argument throws.
		String macStr = mac;
		macStr = macStr.replace("-", ":");
		String[] macAddress = macStr.split(":");
		boolean isMacOk = false;
		if (macStr.length() == 17 && macAddress.length == 6) {
			isMacOk = true;
		}
		return isMacOk;

	}

	/**
	 * 判断是否支持蓝牙
	 * @param context
	 * @return true:支持，false:不支持
	 */
	public static boolean isSupportBluetooth(Context context){
		return context.getPackageManager ().hasSystemFeature (PackageManager.FEATURE_BLUETOOTH);
	}
	

	/*
	 * 判断是否支持蓝低功耗连接
	 */
	public static boolean isSupportBle(Context context) {
		 return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE); 
	}
	/**
	 * 能否使用webview加载网页
	 * 
	 * @return
	 */
	public static boolean webViewEnable(){
		boolean enable=false;
		// API level 18 and above count as enabled.
		if(Build.VERSION.SDK_INT>17){
		  enable=true;
		}
		return enable;
	}

	/**
	 * 推送到此时间时，是否相差的在1小时内
	 * 
	 * @param timestr
	 *            时间 HH:mm形式 --24小时制
	 * @param time
	 *            格林时间形式
	 * @return 在一小时内:true，不在一小时内:false
	 */
	public static boolean isOnTime(String timestr, long time) {
		// Expects "H:mm" or "HH:mm"; a missing colon or a non-number throws.
		String[] strs = timestr.split(":");
		int h = Integer.parseInt(strs[0]);
		int m = Integer.parseInt(strs[1]);

		Calendar c1 = Calendar.getInstance();
		// The window lies on today's date, from one hour before to one hour after the given time,
		// clamped to hours 0 and 23, with both ends exclusive; "08:30" gives 07:30 to 09:30, while
		// "00:15" gives only 00:15 to 01:15.
		c1.set(Calendar.HOUR_OF_DAY, (h > 0 ? h - 1 : 0));
		c1.set(Calendar.MINUTE, m);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);

		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, (h < 23 ? h + 1 : 23));
		c2.set(Calendar.MINUTE, m);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);

		if (time > c1.getTimeInMillis() && time < c2.getTimeInMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 推送到此时间时，是否在给定的两个时间内
	 * 
	 * @param timestr1
	 *            时间 HH:mm形式 --24小时制
	 * @param time
	 *            格林时间形式
	 * @return 在两个时间之内时:true，否则:false
	 */
	public static boolean isBetweenTime(String timestr1, String timestr2,
			long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		String[] strs1 = timestr1.split(":");
		String[] strs2 = timestr2.split(":");
		int h1 = Integer.parseInt(strs1[0]);
		int m1 = Integer.parseInt(strs1[1]);
		int h2 = Integer.parseInt(strs2[0]);
		int m2 = Integer.parseInt(strs2[1]);

		// Both bounds sit on today's date with no wrap past midnight, so a pair such as "22:00"
		// and "06:00" yields an empty window and false; time must lie strictly between them.
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY, h1);
		c1.set(Calendar.MINUTE, m1);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);

		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, h2);
		c2.set(Calendar.MINUTE, m2);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);

		if (time > c1.getTimeInMillis() && time < c2.getTimeInMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得BMI的指数
	 * 
	 * @param weight
	 *            体重KG
	 * @param height
	 *            身高CM
	 */
	public static float getBMI(float weight, float height) {
		float bmi = 0;
		// A zero height returns 0 instead of dividing by zero.
		if (height != 0) {
			// Height goes from centimetres to metres; 70 kg at 175 cm gives 70 / (1.75 × 1.75) ≈
			// 22.86, which the one-decimal format turns into 22.9.
			bmi = weight / ((height / 100) * (height / 100));
			DecimalFormat df = new DecimalFormat("#0.0");
			// US symbols keep the decimal separator a '.', which Float.parseFloat needs whatever
			// the device locale is.
			df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
			bmi = Float.parseFloat(df.format(bmi));
		}
		return bmi;
	}

	public static int getAge(String birthDate) {
		int age = 0;
		try {
			Calendar curCal = Calendar.getInstance();
			Calendar birthCal = Calendar.getInstance();
			String[] birthdateStrs = birthDate.split("-");
			int year = Integer.parseInt(birthdateStrs[0]);
			int month = Integer.parseInt(birthdateStrs[1]);
			int day = Integer.parseInt(birthdateStrs[2]);
			// Calendar months are zero-based, hence month - 1; the input must be numeric
			// "year-month-day", otherwise the exception is printed and 0 is returned.
			birthCal.set(year, month - 1, day);

			// Starts as the plain year difference and is lowered by one below when this year's
			// birthday has not yet come.
			age = curCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
			// the birthday in this year: a leap birth year counts one day more from March 1
			birthCal.set(Calendar.YEAR, curCal.get(Calendar.YEAR));
			if (curCal.get(Calendar.DAY_OF_YEAR) < birthCal
					.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return age;
	}

	/**
	 * One-decimal values such as those from getBMI always land in one band (23.9 is normal, 24.0
	 * is the heavier band); other inputs between the bands match none and give the empty string.
	 */
	public static String getBMIDsc(float bmi) {
		String bmidsc = "";
		if (bmi < 18.5)
			bmidsc = "偏瘦";
		else if (bmi >= 18.5 && bmi <= 23.9)
			bmidsc = "正常";
		else if (bmi >= 24 && bmi <= 27.9)
			bmidsc = "偏胖";
		else if (bmi >= 28)
			bmidsc = "超重";

		return bmidsc;
	}

	/**
	 * 获取合理的健康范围，保留一位小数
	 * 
	 * @param height
	 *            CM
	 * @return
	 */
	public static String getHealthWeightScope(float height) {
		// Inverts the BMI formula for the bounds 18.5 and 24, with height in centimetres; 160 cm
		// gives 47.36 and 61.44, returned as "47.4-61.4".
		float weight_min = (float) (18.5 * height * height) / 10000;
		float weight_max = (float) (24 * height * height) / 10000;

		String s = getNumberStr(weight_min, 1);
		String rs = s + "-" + getNumberStr(weight_max, 1);
		return rs;
	}

	public static String getHealthWeightMIN(float height) {
		float weight_min = (float) (18.5 * height * height) / 10000;
		String s = getNumberStr(weight_min, 1);
		return s;
	}

	public static String getHealthWeightMAX(float height) {
		// Uses 23.9 as the upper BMI rather than the 24 in getHealthWeightScope, so for 160 cm
		// this returns "61.2" while the scope ends at "61.4".
		float weight_max = (float) (23.9 * height * height) / 10000;
		String s = getNumberStr(weight_max, 1);
		return s;
	}

	/**
	 * 获取规定位数处理后的数字
	 * 
	 * @param v
	 *            待格式化数据
	 * @param scale
	 *            几位小数
	 * @return
	 */
	public static String getNumberStr(float v, int scale) {
		// Scales 0 to 4 map to that many fixed decimal places; any other scale falls back to at
		// most two decimals, with trailing zeros dropped.
		String pattern = "#.##";
		switch (scale) {
		case 0:
			pattern = "#";
			break;
		case 1:
			pattern = "#.0";
			break;
		case 2:
			pattern = "#.00";
			break;
		case 3:
			pattern = "#.000";
			break;
		case 4:
			pattern = "#.0000";
			break;
		default:
			pattern = "#.##";
			break;
		}
		DecimalFormat df = new DecimalFormat(pattern);
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		// Explicit HALF_UP replaces DecimalFormat's default half-even rounding.
		df.setRoundingMode(RoundingMode.HALF_UP);
		String str = "0";
		
		// With "#" or "#.0", zero would print as "0" or, after the leading-zero fix below, "0.0";
		// the early return makes both scales give "0".
		if (v == 0 && scale <= 1) {
			return "0";
		}

		// The float passes through its shortest decimal string, so a value printed as 2.45 is
		// formatted from the double 2.45 instead of the float's widened binary expansion.
		BigDecimal decimal = new BigDecimal(String.valueOf(v));
		
		str = df.format(decimal.doubleValue());
		//对小于1的浮点数的特殊处理，如果结果是“.123”，返回"0.123"
		if (str.startsWith(".")) {
			return "0"+str;
		}else if(str.startsWith("-.")){
			return	str.replace("-.", "-0.");
		}
		
		return str;
	}
	/**
	 * 获取规定位数处理后的数字
	 * 
	 * @param v
	 *            待格式化数据
	 * @param scale
	 *            几位小数
	 * @return
	 */
	public static float getNumberFloat(float v, int scale) {
		String pattern = "#.##";
		switch (scale) {
		case 0:
			pattern = "#";
			break;
		case 1:
			pattern = "#.0";
			break;
		case 2:
			pattern = "#.00";
			break;
		case 3:
			pattern = "#.000";
			break;
		case 4:
			pattern = "#.0000";
			break;
		default:
			pattern = "#.##";
			break;
		}
		DecimalFormat df = new DecimalFormat(pattern);
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);

		// Unlike getNumberStr, the float is formatted directly and parsed back; a result such as
		// ".5" needs no fix because parseFloat accepts it, and US symbols keep the parse valid.
		float rs = Float.parseFloat(df.format(v));
		return rs;
	}

	/**
	 * Returns the empty string when the asset cannot be opened or read.
	 */
	public static String getFromAssets(Context ctx, String fileName) {
		String resultStr = "";
		try {
			InputStream inputstream = ctx.getAssets().open(fileName);
			resultStr = readTextFile(inputstream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * Read TextFile ( InputStream )
	 * 
	 * @param inputStream
	 * @return String
	 */
	public static String readTextFile(InputStream inputStream) {
		// Copies in 1024-byte chunks and decodes the bytes with the platform default charset; on
		// an IOException, whatever was read so far is returned.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream.toString();
	}

	/**
	 * 根据Meta的name获取value
	 * 
	 * @param context
	 * @return 如果没有，返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		// Returns null when either argument is null, the package lookup fails, the app has no
		// meta-data, or the key is absent or not stored as a string.
		Bundle metaData = null;
		String value = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				value = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return value;
	}

	/** 是否已经绑定设备 true:已经绑定 false:没有绑定 */
	public static boolean hasBind(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Stored as the text "ok" or "not" rather than a boolean; a missing key reads as "" and
		// counts as unbound, and the comparison ignores case.
		String flag = sp.getString("bind_flag", "");
		return ("ok".equalsIgnoreCase(flag));
	}

	/** 保存手机是否已经绑定过设备 */
	public static void setBind(Context ctx, boolean bound) {
		String flag = "not";
		if (bound) {
			flag = "ok";
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bind_flag", flag);
		editor.commit();
	}

	/**
	 * 
	 * @param originalText
	 *            标签列表 tag1,tag2,tag3,tag4
	 * @return
	 */
	public static List<String> getTagsList(String originalText) {
		// Splits on every comma and keeps empty pieces, so "a,,b" gives [a, , b] and "a," gives
		// [a, ]; null or empty input returns null, not an empty list.
		if (originalText == null || originalText.equals("")) {
			return null;
		}
		List<String> tags = new ArrayList<String>();
		int indexOfComma = originalText.indexOf(',');
		String tag;
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);

			originalText = originalText.substring(indexOfComma + 1);
			indexOfComma = originalText.indexOf(',');
		}

		tags.add(originalText);

		return tags;
	}

	public static String getPushId(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Returns the empty string when nothing has been stored under this key.
		return sp.getString("pushid", "");
	}

	/*
	 * 获取渠道Id
	 */
	public static String getChannelId(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return sp.getString("channelid", "");
	}

	/*
	 * 保存基础代码版本
	 */
	public static void setBascCodeVersion(Context ctx, int version) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("basiccode_ver", version);
		editor.commit();
	}

	/*
	 * 获得引导页版本
	 */
	public static int getGuidePageVersion(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Reads 0 when no version has been stored.
		return sp.getInt("guidepage_ver", 0);

	}

	/*
	 * 设置引导页版本
	 */
	public static void setGuidePageVersion(Context ctx, int version) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("guidepage_ver", version);
		editor.commit();
	}

	/*
	 * 设置服务器的状态
	 */
	public static void setServerHost(Context ctx, int appstate) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("serverhost", appstate);
		editor.commit();
	}

	/**
	 * 获取服务器状态，默认为1
	 * 
	 * @param ctx
	 */
	public static int getServerHost(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// An unset state reads as 1.
		return sp.getInt("serverhost", 1);
	}

	/**
	 * 自定义服务器地址
	 */
	public static void setCustomsServerHost(Context ctx, String host) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("customserverhost", host);
		editor.commit();
	}

	/**
	 * 获取自定义服务器地址
	 */
	public static String getCustomsServerHost(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Falls back to a fixed local host string when no custom host has been saved.
		String uri = sp.getString("customserverhost", "http://192.168.100.90:8080");
		return uri;
	}

	/**
	 * 描述：文件存储到SharedPreferences 间存储
	 * 
	 * @param key
	 *            文件名称
	 * @param value
	 *            存储数据
	 */
	public static void setParams2SP(Context ctx, String key, String value) {
		// Writes under the caller's key into the same default preference file that holds the fixed
		// keys used above, so a caller key equal to one of them overwrites that setting.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 描述：文件存储到SharedPreferences 取出存储
	 * 
	 * @return
	 */
	public static String getParams4SP(Context ctx, String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return sp.getString(key, "");
	}

	/**
	 * 获取屏幕截图
	 * 
	 * @param activity
	 * @return
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// Returns the decor view's own drawing-cache bitmap rather than a copy, and leaves caching
		// enabled afterwards, so the result depends on that cache.
		View view = activity.getWindow().getDecorView(); // 获取DecorView对象
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * 获取View的截图
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap getViewBitmap(View view) {
		if (view == null) {
			return null;
		}
		// Clearing focus and pressed state keeps highlight states out of the capture.
		view.clearFocus();
		view.setPressed(false);

		// Caching, background colour and alpha are saved and forced to usable values, then put
		// back at the end; alpha 1 keeps a faded view from producing a faded image.
		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);
		float alpha = view.getAlpha();
		view.setAlpha(1.0f);

		// A non-zero background colour means an existing cache may hold that colour, so it is
		// dropped before rebuilding with the cleared background.
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap == null) {
			LogUtils.v("LsUtile", "failed getViewBitmap(" + view + ")");
			return null;
		}

		// The bitmap is created before destroyDrawingCache below frees the cache it was built
		// from.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		view.destroyDrawingCache();
		view.setAlpha(alpha);
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}

	/**
	 * 对float数据进行四舍五入取精度.
	 * 
	 * @param value
	 *            float数据.
	 * @param scale
	 *            精度位数(保留的小数位数).
	 * @return 精度计算后的数据.
	 */
	public static float getRoundNumber(float value, int scale) {
		// new BigDecimal(float) uses the exact binary value, so 2.45f, stored as 2.4500000476...,
		// rounds to 2.5 at one decimal.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * 获取饮食的类别：早中晚
	 */
	public static int getMealTypeByTime(Calendar c) {
		// Hours 6-10 give 0 and 11-15 give 1; every other hour, including 0-5, gives 2, which is
		// also the initial value.
		int type = 2;
		int h = c.get(Calendar.HOUR_OF_DAY);
		if (h >= 6 && h < 11) {
			type = 0;
		} else if (h >= 11 && h < 16) {
			type = 1;
		} else if (h >= 16 && h <= 23) {
			type = 2;
		}
		return type;
	}
	
	
	/**
	 * 获取不同饮食类型的时间描述
	 * 
	 * @param mealType
	 *            0:早饭，1:午饭，2:晚饭
	 */
	public static String getMealTimeDsc(int mealType) {
		// Codes 0-2 match getMealTypeByTime; any other code returns the overnight range.
		String timeRange = "23:00-06:00";
		if (mealType == 0) {
			timeRange = "06:00-11:00";
		} else if (mealType == 1) {
			timeRange = "11:00-16:00";
		} else if (mealType == 2) {
			timeRange = "16:00-23:00";
		}
		return timeRange;
	}
	/**
	 * 根据不同的饮食类型，获取相应的图标数字
	 * 
	 * @param mealType
	 * @return
	 */
	public static int getMealLogoByMealType(int mealType) {
		int resid = 0;
		switch (mealType) {
		case 0:

			break;
		case 1:

			break;
		case 2:

			break;

		}
		return resid;
	}


	//判断两个时间是否为同一个月
	public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
		// Compares calendar fields, so each Calendar is read in its own time zone.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
	}
	
	//判断两个时间是否为同一天
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH); 
	}

	//判断两个时间的天数差值
	public static int getDaysBetween2Dates(Calendar cal1,Calendar cal2){
		// Counts 24-hour blocks, rounded. 36 hours gives 2. Order of the arguments does
		// not matter.
		long diff = cal1.getTimeInMillis() - cal2.getTimeInMillis();		
		return (int) Math.abs(Math.round(diff/(24*60*60*1000.0)));
	}
	
	/** 是否存在SmartBar */
	public static boolean hasSmartBar() {
	    return false;
	}
	
	/**
	 * Through reflection, creates an instance of a vendor notification class loaded by name, sets
	 * its private message count and attaches it to notice's public field; if the class or a field
	 * is missing, the exception is printed and notice comes back without the extra object, while
	 * unlisted runtime exceptions still propagate.
	 */
	public static Notification getMiUiNotification(Context context,Notification notice,int unReadCount){
		try {
            Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field messageCount = miuiNotification.getClass().getDeclaredField("messageCount");
            messageCount.setAccessible(true);
            messageCount.set(miuiNotification, unReadCount); 
            Field field = notice.getClass().getField("extraNotification");
            field.set(notice, miuiNotification);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
		return notice;
	}
	/**
	 * 得到当前时间的餐的类型
	 * 
	 * @return
	 */
	public static int getMealType() {
		// Numbering differs from getMealTypeByTime: hours 6-10 give 1, 11-15 give 2, 16-22 give 3,
		// and hour 23 and hours 0-5 give 0.
		int type = 0;
		Calendar mCalendar = Calendar.getInstance();
		int h = mCalendar.get(Calendar.HOUR_OF_DAY);

		if (h >= 6 && h < 11) {
			type = 1;
		} else if (h >= 11 && h < 16) {
			type = 2;
		}else if (h >= 16 && h < 23) {
			type = 3;
		} else{
			type = 0;
		}
		return type;
	}

	/** 获取当前餐的类型描述 */
	public static String getMealTypeDsc() {
		String mealdsc="早餐";
		// Both 0 and 1 map to the breakfast label.
		int mealType = getMealType();
		switch (mealType) {
		case 0:
			//没有,默认为早餐
			mealdsc="早餐";
			break;
		case 1:
			mealdsc="早餐";
			break;
		case 2:
			mealdsc="午餐";
			break;
		case 3:
			mealdsc="晚餐";
			break;

		default:
			break;
		}
		return mealdsc;
	}
	
	/** 获取运动等级描述 */
	public static String getSportLevel(String actLevel) {
		String sportslv="";
		// Codes "10" to "50" pick the five level strings from the application's resources; any
		// other code gives the empty string, and a null code throws because a switch on a String
		// dereferences it.
		switch (actLevel) {
		case "10":
			sportslv=LsApplication.getApp().getResources().getString(R.string.dialog_sportslevel_lv0);
			break;
		case "20":
			sportslv=LsApplication.getApp().getResources().getString(R.string.dialog_sportslevel_lv1);
			break;
		case "30":
			sportslv=LsApplication.getApp().getResources().getString(R.string.dialog_sportslevel_lv2);
			break;
		case "40":
			sportslv=LsApplication.getApp().getResources().getString(R.string.dialog_sportslevel_lv3);
			break;
		case "50":
			sportslv=LsApplication.getApp().getResources().getString(R.string.dialog_sportslevel_lv4);
			break;

		default:
			break;
		}
		return sportslv;
	}
	
	
	/**
	 * 是否需要更新
	 * @param curCode
	 * @return
	 */
	public static boolean isUpdateApp(int curCode){
		PackageManager manager;
        PackageInfo info = null;
        boolean isUpdate = false;
        try {
        	// True only when curCode exceeds the installed versionCode; a lookup failure is
        	// printed and reported as false.
        	manager = LsApplication.getApp().getPackageManager();
            info = manager.getPackageInfo(LsApplication.getApp().getPackageName(), 0);
            int code = info.versionCode;
            if(curCode > code){
            	isUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return isUpdate;
	}
}
