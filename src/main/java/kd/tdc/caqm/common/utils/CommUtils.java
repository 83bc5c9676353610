/*
 * Static helpers shared by the certification bills. One group looks up bill display names in a map
 * filled once by the static block. Another group merges QFilter lists and arrays while tolerating
 * nulls, joins and matches strings, and diffs map keys. Two helpers read a history-version
 * reference and refresh an apply bill's organization and position history from the person's
 * primary assignment. The last converts hours to milliseconds. No state changes after class
 * loading apart from the DynamicObject passed to setPersonHisMsg.
 */
package kd.tdc.caqm.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 认证通用工具
 */
public class CommUtils {

    private static final String TDC_CAQM_COMMON = "tdc-caqm-common";

    /**
     * Bill page id to display name; the names are the module's own activity and bill names.
     */
    private static final Map<String, MultiLangEnumBridge> BILL_NAME_MAP = new HashMap<>(16);

    /**
     * 3,600,000 = 60 × 60 × 1000; as a long literal it makes calcMilliSecondByHour multiply in
     * long arithmetic.
     */
    private static final long MILLI_SECOND_OF_HOUR = 3600000L;

    static {
        // caqm_cerapplybill and caqm_empapplybill share resource id CommUtils_0, so both show the
        // same name.
        putBillName("caqm_cerapplybill", "认证申请", "CommUtils_0");
        putBillName("caqm_empapplybill", "认证申请", "CommUtils_0");
        putBillName("caqm_empselfassess", "员工自评", "CommUtils_1");
        putBillName("caqm_qualexamine", "资格审查", "CommUtils_2");
        putBillName("caqm_examschedule", "考核安排", "CommUtils_3");
        putBillName("caqm_cerexamine", "考核评价", "CommUtils_4");
        putBillName("caqm_cerresolution", "结果决议", "CommUtils_5");
        putBillName("caqm_cerappealbill", "申诉申请", "CommUtils_6");
        putBillName("caqm_appealdealbill", "申诉受理", "CommUtils_7");
        putBillName("caqm_appealcommbill", "申诉沟通", "CommUtils_8");
        putBillName("caqm_appealarrange", "复核安排", "CommUtils_9");
        putBillName("caqm_appealexambill", "复核评价", "CommUtils_10");
        putBillName("caqm_appealresobill", "申诉决议", "CommUtils_11");
    }

    /**
     * Called only from the static block; a repeated formId would replace the earlier bridge.
     */
    private static void putBillName(String formId, String name, String resId) {
        BILL_NAME_MAP.put(formId, new MultiLangEnumBridge(name, resId, TDC_CAQM_COMMON));
    }

    /**
     * 获取单据名称
     *
     * @param formId 单据页面或实体标识，如：caqm_cerapplybill
     * @return 单据显示名称；未知标识返回空串
     */
    public static String getBillName(String formId) {
        // A null or unregistered id leaves bridge null and gives an empty string; caqm_cerplan,
        // for example, is not registered and returns "".
        MultiLangEnumBridge bridge = formId == null ? null : BILL_NAME_MAP.get(formId);
        return bridge == null ? "" : bridge.loadKDString();
    }

    /**
     * 合并数据规则条件与固定条件，去掉空条件，入参不被修改
     *
     * @param dataRuleFilters 数据规则条件
     * @param filters         固定条件
     * @return 合并后的条件数组
     */
    public static QFilter[] appendAllFilter(List<QFilter> dataRuleFilters, QFilter[] filters) {
        // Copies into a new list, so neither the caller's list nor the array is changed; data-rule
        // filters come first, then the fixed ones.
        List<QFilter> all = new ArrayList<>();
        if (dataRuleFilters != null) {
            all.addAll(dataRuleFilters);
        }
        if (filters != null) {
            all.addAll(Arrays.asList(filters));
        }
        // Drops nulls from both sources, so two rule filters plus {f, null} give an array of
        // three.
        all.removeIf(Objects::isNull);
        return all.toArray(new QFilter[0]);
    }

    /**
     * 拼接字符串，null 视为空串
     */
    public static String appendStr(String... strs) {
        StringBuilder builder = new StringBuilder();
        // A null varargs array, as from appendStr((String[]) null), gives "", and null elements
        // are skipped, so ("a", null, "b") gives "ab".
        if (strs != null) {
            for (String str : strs) {
                if (str != null) {
                    builder.append(str);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 字符串是否与任一候选值相等
     */
    public static boolean anyMatchStr(String str, String... candidates) {
        // Objects.equals lets a null str match a null candidate; a null array, or no candidates at
        // all, returns false.
        return candidates != null && Arrays.stream(candidates).anyMatch(c -> Objects.equals(str, c));
    }

    /**
     * 比较两个Map，返回第二个Map中键不在第一个Map中的条目（值取自第二个Map）
     */
    public static <K, V> Map<K, V> compareMapDiffKey(Map<K, V> original, Map<K, V> target) {
        // LinkedHashMap keeps target's iteration order; a new map is returned every time, empty
        // when target is null.
        Map<K, V> result = new LinkedHashMap<>();
        if (target == null) {
            return result;
        }
        target.forEach((key, value) -> {
            // A null original counts as having no keys, so every target entry is returned; only
            // keys are compared, so a key in both maps is left out even if its values differ.
            if (original == null || !original.containsKey(key)) {
                result.put(key, value);
            }
        });
        return result;
    }

    /**
     * 获取单据上历史版本字段引用的版本id
     *
     * @param bill     单据
     * @param fieldKey 历史版本字段，如：adminorghis
     * @return 引用对象id，未填写时为0
     */
    public static Long getHisVersionId(DynamicObject bill, String fieldKey) {
        // A null bill or an empty reference both give 0, so 0 means "not filled".
        DynamicObject hisObj = bill == null ? null : bill.getDynamicObject(fieldKey);
        return hisObj == null ? 0L : hisObj.getLong("id");
    }

    /**
     * 以人员当前主任职设置申请单的人员历史信息（行政组织adminorghis、岗位positionhis），不保存；
     * 查不到主任职时保留原值
     *
     * @param applyBill 认证申请单
     */
    public static void setPersonHisMsg(DynamicObject applyBill) {
        // Read through the dotted path; the code treats 0 as no person and returns before any
        // query.
        long personId = applyBill.getLong("person.id");
        if (personId == 0L) {
            return;
        }
        // The isprimary = "1" filter picks the person's primary assignment; only adminorg and
        // position are read from it.
        DynamicObject empPosOrgRel = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("id,adminorg,position",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("isprimary", "=", "1")});
        // With no primary assignment found, both history fields keep their previous values.
        if (empPosOrgRel == null) {
            return;
        }
        // Changes the in-memory bill only; the caller must save it for the change to persist.
        applyBill.set("adminorghis", empPosOrgRel.get("adminorg"));
        applyBill.set("positionhis", empPosOrgRel.get("position"));
    }

    /**
     * 小时转毫秒
     *
     * @param hours 小时数，null 视为0
     * @return 毫秒数
     */
    public static long calcMilliSecondByHour(Integer hours) {
        // The Integer unboxes to int and widens to long before the multiply, so 2 hours give
        // 7,200,000, and even Integer.MAX_VALUE hours fits in a long.
        return hours == null ? 0L : hours * MILLI_SECOND_OF_HOUR;
    }
}
