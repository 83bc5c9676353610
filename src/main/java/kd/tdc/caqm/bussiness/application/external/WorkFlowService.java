/*
 * Loads a bill by primary key and entity code and asks the workflow service for its
 * submit-category process. It then reads the first process variable's default value as text of the
 * form number, "$$", version, and returns it as a one-entry map from number to version.
 */
package kd.tdc.caqm.bussiness.application.external;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFVariable;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class WorkFlowService {

	/**
	 * 获取流程定义编号和其版本的映射
	 * @param pkId  单据主键 
	 * @param entityName  单据实体编码
	 */
	public Map<String, String> getWorkFlowNumberAndVersion(String pkId, String entityName) {
		Map<String, String> map = Maps.newHashMap();
		DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(pkId, entityName);
		//  流程分类：submit-提交
		WFProcess procInfo = WorkflowServiceHelper.getProcessInfo(billInfo, "submit");
		if (HRObjectUtils.isEmpty(procInfo)) {
			// No submit process yields an empty map, unlike the no-variable case below.
			return map;
		}
		List<WFVariable> variables = procInfo.getVariables();
		String number = "";
		String version = "";
		if (!variables.isEmpty()) {
			String defaultValue = (String) variables.get(0).getDefaultValue();
			if (HRStringUtils.isNotEmpty(defaultValue)) {
				// The text before the first "$$" is the number and everything after those two
				// characters is the version; for example "P001$$2" gives "P001" and "2".
				number = defaultValue.substring(0, defaultValue.indexOf("$$"));
				version = defaultValue.substring(number.length() + 2);
			}
		}
		// With no variables or an empty default value the map still gets one entry, "" to "", so a
		// found process always gives size one.
		map.put(number, version);
		return map;
	}

}
