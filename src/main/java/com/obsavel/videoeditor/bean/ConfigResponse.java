/*
 * Response holder with public mutable fields: a result code and message, a guide type, strings for
 * ordinary and new-user week, month, year and forever options, a cache code and a status int.
 */
package com.obsavel.videoeditor.bean;

public class ConfigResponse {
	public int retCode;
	public String retMsg;

	public int guideType;

	public String ordinaryWeek;
	public String ordinaryMonth;
	public String ordinaryYear;
	public String ordinaryForever;

	public String newuserPromotionMonth;
	public String newuserPromotionYear;
	public String newuserPromotionForever;

	public String cacheCode;

	public int subscribe_config_status;
}
