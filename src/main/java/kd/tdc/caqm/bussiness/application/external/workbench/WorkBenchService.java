/*
 * Workbench lookups of administrative organisations. One method lists enabled, valid organisation
 * rows grouped by boid, optionally limited to given boids. The other reads the current-version
 * structure rows for given organisation ids and groups those ids by their level. Each method runs
 * a single query and returns a fresh map, never null.
 */
package kd.tdc.caqm.bussiness.application.external.workbench;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;

public class WorkBenchService {

	/**
     * 功能：查询可用行政组织，按boid分组
     *
     * @param adminOrgIds 直属组织内码，为空时不按组织过滤
     * @return boid到行政组织的映射
     */
	public Map<Long, List<DynamicObject>> queryPermAdminOrg(List<Long> adminOrgIds) {
		// Presized for a large organisation table; when the query finds rows, this map is replaced
		// by the one from groupingBy below.
		Map<Long, List<DynamicObject>> map = new HashMap<>(65000);
		HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorghr");
		QFilter[] qFilterArr = new QFilter[3];
		qFilterArr[0] = new QFilter("datastatus", "=", "1");
		qFilterArr[1] = new QFilter("enable", "=", "1");
		// When no ids are given, the third slot stays null and only the status and enable filters
		// are set.
		if (HRCollUtil.isNotEmpty(adminOrgIds)) {
			qFilterArr[2] = new QFilter("boid", "in", adminOrgIds);
		}
		DynamicObject[] admOrgInfos = orgHelper.queryOriginalArray("id,boid", qFilterArr);
		if (admOrgInfos != null && admOrgInfos.length > 0) {
			// Several rows can share one boid, so each key maps to a list of rows rather than a
			// single row.
			map = Arrays.stream(admOrgInfos).collect(Collectors.groupingBy(v -> v.getLong("boid")));
		}
		return map;
	}
	
	/**
	 * 按层级获取行政组织内码
	 * @param adminOrgIds 行政组织内码
	 * @return 层级到行政组织内码的映射
	 */
	public Map<String, List<Long>> queryAllAdminOrgStructIds(List<Long> adminOrgIds) {
		Map<String, List<Long>> resultMap = new HashMap<>(8);
		// An empty or null id list gives an empty map without querying.
		if (HRCollUtil.isEmpty(adminOrgIds)) {
            return resultMap;
        }
		HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgstruct");
		DynamicObject[] admOrgInfos = orgHelper.queryOriginalArray("adminorg.id,level",
				new QFilter[]{new QFilter("iscurrentversion", "=", "1"),
				new QFilter("datastatus", "=", "1"),
				new QFilter("enable", "=", "1"),
				new QFilter("adminorg.id", "in", adminOrgIds)});		
		if (admOrgInfos != null && admOrgInfos.length > 0) {
			// If an organisation id appears on more than one row, the merge function keeps the
			// first level seen for it.
			Map<Long, String> map = Arrays.stream(admOrgInfos).collect(Collectors.toMap(k -> k.getLong("adminorg.id"), v -> v.getString("level"), (k1, k2) -> k1));
			for (Map.Entry<Long, String> entry : map.entrySet()) {
				// Builds level to ids; for example org 1 at level "3" and org 2 at level "3" give
				// {"3": [1, 2]}. The list from Lists.newArrayList is mutable, so the else branch
				// can append to it.
				List<Long> adminOrgIdList = resultMap.get(entry.getValue());
				if (HRCollUtil.isEmpty(adminOrgIdList)) {
					resultMap.put(entry.getValue(), Lists.newArrayList(entry.getKey()));
				} else {
					resultMap.get(entry.getValue()).add(entry.getKey());
				}
			}
		}		
		return resultMap;
	}
}
