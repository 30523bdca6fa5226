/*
 * Holds configurable rules as a two-level map from a condition code and a sub-condition code to an
 * int value, such as one of the V_ACTION or V_BOOL constants. add creates the inner map the first
 * time a condition is used, and get falls back to the caller's default when either level is
 * missing.
 */
package com.mm.pc.playerManager;

import java.util.HashMap;
import java.util.Map;

public class Strategy {
	public static final int V_BOOL_TRUE = 0x1;
	public static final int V_BOOL_FALSE = 0x0;

	public static final int V_ACTION_PLAY = 0x0;
	public static final int V_ACTION_STOP = 0x1;
	public static final int V_ACTION_PAUSE = 0x2;
	public static final int V_ACTION_RESUME = 0x3;
	public static final int V_ACTION_DISPLAY_NOT = 0x4;
	public static final int V_ACTION_DISPLAY_YES = 0x5;
	public static final int V_ACTION_PAUSE_AND_STOP_RECORDING = 0x6;

	public static final int C_INIT_MODEL = 0x0;
	public static final int C_PAGE_CHAGE_LEAF_PAGE = 1000;
	public static final int C_PAGE_CHAGE_ENTER_PAGE = 1001;
	public static final int C_MAXIMINE_WINDOW = 1002;
	public static final int C_RESUME_WINDOW = 1003;
	public static final int C_SPLITE_LEAF_PLAYER = 1004;
	public static final int C_SPLITE_ENTER_PLAYER = 1005;

	/**
	 * Sub-condition codes overlap in value, for example SUB_C_INIT_MODEL_HSSDK and SUB_C_DEFAULT
	 * are both 0, so a sub-condition only has meaning together with its condition.
	 */
	public static final int SUB_C_INIT_MODEL_HSSDK = 0x0;
	public static final int SUB_C_INIT_MODEL_DEVSDK = 0x1;
	public static final int SUB_C_INIT_MODEL_DPSDK = 0x2;

	public static final int SUB_C_DEFAULT = 0x0;
	public static final int SUB_C_PLAYER_IS_RECORDING = 0x1;

	private Map<Integer, Map<Integer, Integer>> strategyKV = new HashMap<Integer, Map<Integer, Integer>>();
	public Strategy() {

	}

	/**
	 * 
	 * 添加可执行规则
	 * 
	 * @param condition
	 * @param subCondition
	 *            子条件。 可以是 SUB_C_INIT_MODEL_XXX 也可以是
	 *            SUB_C_DEFAULT 或 SUB_C_PLAYER_XXX_XXX
	 * @param value
	 *            可执行规则的值 可以是任意的，比如V_ACTION_XXX或者V_BOOL_XXX
	 */
	public void add(int condition, int subCondition, int value) {
		// A second add for the same pair replaces the value: add(C_MAXIMINE_WINDOW, SUB_C_DEFAULT,
		// V_ACTION_STOP) followed by the same call with V_ACTION_PLAY leaves 0.
		if (!strategyKV.containsKey(condition)) {
			Map<Integer, Integer> subKV = new HashMap<Integer, Integer>();
			subKV.put(subCondition, value);
			strategyKV.put(condition, subKV);
		} else {
			Map<Integer, Integer> subKV = strategyKV.get(condition);
			subKV.put(subCondition, value);
		}
	}

	/**
	 * 获取可执行规则
	 * 
	 * @param condition
	 *            条件
	 * @param subCondition
	 *            子条件
	 * @param defaultVal
	 *            默认值。当规则不存在时，将返回此默认值
	 * @return 可执行规则的值
	 */
	public Integer get(int condition, int subCondition, int defaultVal) {
		// With only (1002, 1) stored, get(1002, 0, 5) passes this check but returns 5 from the
		// inner one.
		if (!strategyKV.containsKey(condition))
			return defaultVal;
		Map<Integer, Integer> subKV = strategyKV.get(condition);
		if (!subKV.containsKey(subCondition))
			return defaultVal;
		return subKV.get(subCondition);
	}

	/**
	 * 清空规则
	 */
	public void clear() {
		strategyKV.clear();
	}

}
