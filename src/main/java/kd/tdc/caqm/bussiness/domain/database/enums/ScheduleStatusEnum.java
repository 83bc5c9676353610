/*
 * Maps the certificate plan status codes "10" (not started), "20" (started) and "30" (ended) to
 * constants that carry localized names. getName(String) finds the name by scanning values() and
 * returns null for a null or unknown code. getEnumByVal returns the constant from a map filled in
 * the static block.
 */
package kd.tdc.caqm.bussiness.domain.database.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description   证书计划状态
 */
public enum ScheduleStatusEnum {

	NO_START("10", new MultiLangEnumBridge("待启动", "ScheduleStatusEnum_0", "tdc-caqm-business")),

	HAS_START("20", new MultiLangEnumBridge("已启动", "ScheduleStatusEnum_1", "tdc-caqm-business")),

	HAS_STOP("30", new MultiLangEnumBridge("已结束", "ScheduleStatusEnum_2", "tdc-caqm-business"));


	private String code;

	private MultiLangEnumBridge bridge = null;

	ScheduleStatusEnum(String code, MultiLangEnumBridge bridge)  {
		this.code = code;
		this.bridge = bridge;
	}

	public String getCode() {
		return this.code;
	}

	/**
	 * Linear scan over the three constants. Both a null code and a code such as "99" produce null.
	 */
	public static String getName(String code) {
		if (null == code) {
			return null;
		}

		for (ScheduleStatusEnum se : ScheduleStatusEnum.values()) {
			if (code.equals(se.getCode())) {
				return se.getName();
			}
		}

		return null;
	}

	public String getName() {
		return this.bridge.loadKDString();
	}

	/**
	 * Built after the constants by the static block and keyed by code, so getEnumByVal("20")
	 * returns HAS_START and a missing key returns null.
	 */
	private static final Map<String, ScheduleStatusEnum> SCHEME_PERIOD_ENUM_MAP =
			Maps.newHashMapWithExpectedSize(ScheduleStatusEnum.values().length);

	static {
		for (ScheduleStatusEnum item : ScheduleStatusEnum.values()) {
			SCHEME_PERIOD_ENUM_MAP.put(item.getCode(), item);
		}
	}

	public static ScheduleStatusEnum getEnumByVal(String val) {
		return SCHEME_PERIOD_ENUM_MAP.get(val);
	}
}
