/*
 * Holds the voltage thresholds used to judge test readings, grouped for idling, cranking, running,
 * wave (ripple) and battery tests, plus a test-version flag. The fields are static and not final,
 * so a value written anywhere is seen by all code in the process. Each field is separate, so equal
 * values in different groups do not change together.
 */
package com.dalsatro.ba200.tools;

public class Constants {
	/**
	 * 怠速时的合理的电压值
	 */
	public static float idling_max_vol = 16.0f;//怠速最高电压
	public static float idling_normal_min_vol = 13.5f;// 怠速最低正常电压
	public static float idling_normal_max_vol = 14.7f;// 怠速最高正常电压
	
	

	/**
	 * 启动时合理电压值
	 */
	public static float startup_max_vol = 16.0f;// 启动最高电压
	public static float startup_normal_min_vol = 9.6f;// 启动时最低正常电压
	public static float startup_normal_max_vol = 16.0f;// 启动时最高正常电压
	
	


	/**
	 * 运行电压值
	 */
	public static float loading_high_vol = 14.7f;// 运行时高电压值
	public static float loading_max_vol = 16.0f;// 运行时最高电压
	public static float loading_normal_vol = 13.5f;// 运行时正常电压


	/**
	 * 波纹电压值
	 */
	public static float wave_vol_normal_min = 0;// 波纹时最低电压
	public static float wave_vol_normal_max = 200f;// 波动时最大正常电压
	public static float wave_vol_max = 300;// 波动时最高电压


	public static String ANDROID_BM2="ANDROID_ID_PLACEHOLDER";//android id and code


	public static boolean isTestVersion = false;



	//以下是蓄电池各相关标准值
	public static float BTEST_VOL_SEVERE_LOW = 11f;//极低电压容错值
	public static float BTEST_VOL_LOW_VALUE = 12f;//电瓶极低电压值
	public static float BTEST_VOL_NORMAL_MAX_VALUE = 16f;//电瓶最高电压值
	public static float BTEST_VOL_RESIST_BROKEN = 1000f;//电瓶完全问题电阻值
	public static float BTEST_VOL_RESIST_BAD = 20f;//电瓶问题电阻值1
	public static float BTEST_VOL_RESIST_NORMAL = 10f;//电瓶正常电阻值1
	public static float BTEST_VOL_HEALTH_GOOD_MAX = 100f;//电瓶健康度99 - 100
	public static float BTEST_VOL_HEALTH_GOOD = 80f;//电瓶健康度80 - 99
	public static float BTEST_VOL_HEALTH_MIDDLE = 60f;//电瓶健康度60 - 79
	/**
	 * Equal to BTEST_VOL_HEALTH_MIDDLE, so 60 is both the middle band's low end and the bad band's
	 * limit.
	 */
	public static float BTEST_VOL_HEALTH_BAD = 60f;//电瓶健康度<60
	public static float BTEST_VOL_QUAN_MAX_GOOD = 100f;//电瓶优
	public static float BTEST_VOL_QUAN_MIN_GOOD = 80f;//电瓶优
	public static float BTEST_VOL_QUAN_BAD = 60f;

	/**
	 * 电压变化率：电压最大值及最小值
	 */
	public static float LOAD_HIGH_MAX = 16;//最大本地电压值
	/**
	 * These repeat numbers from the running group above: 14.7 as in loading_high_vol and 13.5 as
	 * in loading_normal_vol, stored again under these names.
	 */
	public static float LOAD_HIGH_MIN= 14.7f;//最小本地电压值
	public static float LOAD_NORMAL = 14.7f;
	public static float LOAD_LOW = 13.5f;

	/**
	 * 波纹最大值及最小值
	 */
	public static float WAVE_HIGH_MAX = 300;
	public static float WAVE_HIGH_MIN= 200f;
	public static float WAVE_NORMAL = 0;




}
