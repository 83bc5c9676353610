/*
 * Wraps person data from the hrpi application. Some methods call its remote services through
 * HRMServiceHelper.invokeHRMPService and cast the untyped reply. Others query the
 * hrpi_empposorgrel, hrpi_perserlen and hrpi_pereduexp entities through shared static
 * HRBaseServiceHelper instances, which hold no per-call state, so the methods can be called in any
 * order. getSupervisor chains two of them: it finds the primary position-relation id with
 * getPrimaryEmposorgrels, then looks up direct superiors with getDirectSuperiorByDepempId.
 * getUserIdFromPersonId builds the type-to-ids map that getUserIdByPersonInfo expects.
 */
package kd.tdc.caqm.bussiness.application.external;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class HrpiService {

    private static final Log logger = LogFactory.getLog(HrpiService.class);
    /**
     * 全局静态变量：进入组织人员关系表
     */
    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * 全局静态变量：人员服务年限表
     */
    private static final HRBaseServiceHelper HRPI_PERSERLEN_HELPER = new HRBaseServiceHelper("hrpi_perserlen");

    /**
     * 全局静态变量：个人教育经历表
     */
    private static final HRBaseServiceHelper HRPI_EDU_EPX_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");

    private static final HRBaseServiceHelper HRPI_EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");

    /**
     * 入口参数hrpi
     */
    private static final String HRPI = "hrpi";


    /**
     * 获取人员基本信息
     *
     * @param personId 人员ID
     * @return 人员基本信息
     */
    public Map<String, Object> getPersonInfo(long personId) {
        // The remote reply is returned as cast; unlike getPersonInfoByUserId, no success flag or
        // data wrapper is unpacked here.
        Map<String, Object> personBaseInfoMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI,
                "IHRPIPersonService", "getPersonInfo", new Object[]{personId});
        return personBaseInfoMap;
    }

    public Map<String, Object> getPersonInfoByUserId(long userId) {
        Map<String, Object> personBaseInfoMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI,
                "IHRPIPersonService", "getPersonModelIdByUserId", new Object[]{userId});
        // The reply is an envelope with a Boolean "success" entry and a "data" map; a null or
        // empty reply, or success false, gives a fresh empty map rather than null, so callers can
        // read keys directly.
        if (CollectionUtils.isEmpty(personBaseInfoMap) || !(Boolean) personBaseInfoMap.get("success")) {
            logger.info("===========HrpiService=== call getPersonInfoByUserId fail===");
            return new HashMap<>();
        }
        // Only the inner "data" map is handed back, and an empty data map is also replaced by a
        // fresh empty map.
        Map<String, Object> dataMap = (Map<String, Object>) personBaseInfoMap.get("data");
        if (CollectionUtils.isEmpty(dataMap)) {
            logger.info("===========HrpiService=== getPersonInfoByUserId data is null===");
            return new HashMap<>();
        }
        return dataMap;
    }


    /**
     * 根据组织ID获取主管
     *
     * @param orgId 组织ID
     * @return
     */
    public List<Map<String, Object>> getMainChargeInfoByOrg(long orgId) {
        // The single org id is wrapped in a one-element list because the remote method takes a
        // list of org ids.
        List<Map<String, Object>> mainChargeInfoList = (List<Map<String, Object>>) HRMServiceHelper.
                invokeHRMPService(HRPI, "IHRPIWorkRoleService", "getMainChargeByOrg", new Object[]{Lists.newArrayList(orgId)});
        return mainChargeInfoList;
    }

    /**
     * 根据任职记录ID获取部门负责人
     *
     * @param depEmpLongId 任职记录ID
     * @return 获取的结果
     */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(long depEmpLongId) {
        // The depemp id is likewise sent as a one-element list; the reply is keyed by depemp id,
        // which getSupervisor relies on when it reads the entry back with the same id.
        Map<Long, List<Map<String, Object>>> directSuperiorList = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(HRPI,
                "IHRPIWorkRoleService", "getDirectSuperiorByDepempId", new Object[]{Lists.newArrayList(depEmpLongId)});
        return directSuperiorList;
    }

    /**
     * 根据人员id或者personid或者员工id获取对应的bos加密后的userid集合
     *
     * @param idMaps 包含类型及id集合的map。
     * @return 返回对应的bos加密后的userid
     */
    public List<Long> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        // Keys of idMaps name the id type and values hold the ids (MessageService passes
        // "person"); personId2BosUserId makes the same remote call but keeps the id-to-user
        // pairing.
        Map<String, Object> userInfo = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI
                , "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});

        // A false success flag yields an empty list instead of null.
        if (!(Boolean) userInfo.get("success")) {
            return new ArrayList<>();
        }
        // data maps each input id to an inner map of id kinds, of which only the "user" entry is
        // kept.
        HashMap<Long, Object> personMap = (HashMap<Long, Object>) userInfo.get("data");
        List<Long> idList = new ArrayList<>();
        Iterator<Map.Entry<Long, Object>> iterator = personMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map<String, Long> value = (Map<String, Long>) iterator.next().getValue();
            // Filtering entries by key picks at most one value per inner map, so the list gets one
            // user id per input id that has one, in the data map's iteration order; two inputs
            // sharing a user add that user twice.
            List<Long> userList = value.entrySet().stream().filter(x -> "user".equals(x.getKey())).map(a -> a.getValue()).collect(Collectors.toList());
            idList.addAll(userList);
        }
        return idList;
    }


    /**
     * 根据人员ID集合获取其对应的bos加密的用户ID及其对象集合
     *
     * @param idMaps 包含类型及id集合的map。
     * @return bos加密后的人员ID及其包含用户id的集合
     */
    public Map<Long, Long> personId2BosUserId(Map<String, List<Long>> idMaps) {

        // Sized from the number of id types in idMaps, not the number of ids; the HashMap grows as
        // needed.
        Map<Long, Long> resultMap = new HashMap<>(idMaps.size());
        Map<String, Object> userInfo = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI
                , "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        if (!(Boolean) userInfo.get("success")) {
            return resultMap;
        }
        HashMap<Long, Object> personMap = (HashMap<Long, Object>) userInfo.get("data");
        Long pIdOrEmpId;
        Map<String, Long> value;
        Long userId;

        for (Map.Entry<Long, Object> entry : personMap.entrySet()) {
            pIdOrEmpId = entry.getKey();
            value = (Map<String, Long>) entry.getValue();
            // An inner map without a "user" entry stores null for that id, so callers must handle
            // null values as well as missing keys.
            userId = value.get("user");

            resultMap.put(pIdOrEmpId, userId);
        }
        return resultMap;
    }

    /**
     * 根据进入组织人员关系id获取主任职信息
     *
     * @param fields
     * @param pkValue
     * @return
     */
    public DynamicObject getEmpJobRelByEmpProsel(String fields, long pkValue) {
        // Reads one hrpi_empposorgrel record by primary key, loading only the comma-separated
        // fields requested.
        return HRPI_EMPPOSORGREL.queryOne(fields, pkValue);
    }

    /**
     * 人员服务年限查询
     *
     * @param selectProperties 字段
     * @param qFilters         查询条件
     * @return 查询对象
     */
    public DynamicObject perSerLenQueryOne(String selectProperties, QFilter[] qFilters) {
        // Returns a single service-length record for the filters; getCompanyServiceAge is the
        // caller in this class.
        return HRPI_PERSERLEN_HELPER.queryOne(selectProperties, qFilters);
    }

    /**
     * 教育经历查询
     *
     * @param selectProperties 需要查询的字段
     * @param qFilters         查询条件
     * @return 单条记录
     */
    public DynamicObject queryEducation(String selectProperties, QFilter[] qFilters) {
        return HRPI_EDU_EPX_HELPER.queryOne(selectProperties, qFilters);
    }

    /**
     * 获取公司工作年限
     *
     * @param employeeId 员工id
     * @return 公司工作年限
     */
    public double getCompanyServiceAge(long employeeId) {
        QFilter idFilter = new QFilter("employee", QCP.equals, employeeId);
        // adjustcomtime and firstjoincomdate drive the result below.
        DynamicObject dynamicObject = perSerLenQueryOne("firstjoincomdate,joinworktime,adjustcomtime",
                new QFilter[]{idFilter});
        // An employee with no service-length record gets 0 years.
        if (ObjectUtils.isEmpty(dynamicObject)) {
            return 0;
        }
        Date firstJoinComDate = dynamicObject.getDate("firstjoincomdate");
        // With no first-join date the elapsed part is zero and only the adjustment counts;
        // otherwise it is the "yyyy" difference that HRDateTimeUtils.dateDiff reports between that
        // date and now.
        BigDecimal diffCom = (firstJoinComDate == null) ? BigDecimal.ZERO :
                BigDecimal.valueOf(HRDateTimeUtils.dateDiff("yyyy", firstJoinComDate, new Date()));
        // The adjustment is added to the elapsed years; for example an adjustment of 1.255 plus 3
        // elapsed years gives 4.255.
        BigDecimal comSerCount = dynamicObject.getBigDecimal("adjustcomtime").add(diffCom);
        // Rounding half-up to two decimals turns 4.255 into 4.26 before conversion to double.
        return comSerCount.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 根据人员id获取最高学历
     *
     * @return 学历
     */
    public DynamicObject getEducation(long personId) {
        // The three filters together narrow the query to this person's current-version record
        // flagged as highest degree, loading its id, education reference and education name.
        QFilter personIdFilter = new QFilter("person", QCP.equals, personId);
        QFilter highestEduFilter = new QFilter("ishighestdegree", QCP.equals, "1");
        QFilter isCurrentVersion = new QFilter("iscurrentversion", QCP.equals, '1');
        return queryEducation("id,education,education.name", new QFilter[]{personIdFilter, highestEduFilter, isCurrentVersion});
    }

    /**
     * 获取员工主职信息
     *
     * @param personId 人员id
     * @return
     */
    public String getPrimaryEmposorgrels(final long personId) {
        // The reply is a list of the person's position-relation records as maps.
        List<Map<String, Object>> mainChargeInfoList = (List<Map<String, Object>>) HRMServiceHelper.
                invokeHRMPService(HRPI, "IHRPIPersonService", "listEmpposorgrels", new Object[]{personId});
        // No records gives "", which getSupervisor treats as having no primary job.
        if (CollectionUtils.isEmpty(mainChargeInfoList)) {
            return "";
        }
        // The first record whose isprimary is the string "1" wins and its depemp_id is returned as
        // text; records without a primary one also give "". Example: records with isprimary
        // "0"/depemp_id 5 and "1"/depemp_id 9 give "9".
        String deptId = mainChargeInfoList.stream()
                .filter(charInfo -> "1".equals(charInfo.get("isprimary")))
                .map(charInfo -> charInfo.get("depemp_id"))
                .findFirst()
                .orElse("").toString();
        return deptId;
    }

    /**
     * 获取直接上级
     *
     * @param personId 人员id
     * @return 获取直接上级
     */
    public Map<String, Object> getSupervisor(long personId) {
        String deptId = getPrimaryEmposorgrels(personId);
        logger.info("deptId ====" + deptId);
        Map<String, Object> dsrMap = new HashMap<>(16);
        if (HRStringUtils.isEmpty(deptId)) {
            return dsrMap;
        }
        // The depemp id text is parsed as a long, so it must be numeric; the same long is the key
        // read from the reply below.
        Map<Long, List<Map<String, Object>>> directSuperMap = getDirectSuperiorByDepempId(Long.parseLong(deptId));
        logger.info("direct ====" + directSuperMap);
        if (CollectionUtils.isEmpty(directSuperMap)) {
            return dsrMap;
        }
        // Each miss along the chain returns the same empty map, never null.
        List<Map<String, Object>> dsrList = directSuperMap.get(Long.parseLong(deptId));
        if (CollectionUtils.isEmpty(dsrList)) {
            return dsrMap;
        }
        // With several direct superiors only the first in the returned list is used.
        return dsrList.get(0);
    }

    /**
     * 获取人员对应的用户id
     *
     * @param personId   人员id
     * @param selectType 类型
     * @return bos用户id
     */
    public List<Long> getUserIdFromPersonId(long personId, String selectType) {
        // selectType becomes the single key of idMaps, paired with a one-element id list.
        Map<String, List<Long>> idMaps = new HashMap<>(16);
        List<Long> pids = new ArrayList<>();
        pids.add(personId);
        idMaps.put(selectType, pids);
        return getUserIdByPersonInfo(idMaps);
    }
}
