/*
 * Builds the parameters for opening the standard list page of a given bill entity in a new main
 * tab. It marks the request as coming from the workbench and passes the status list along.
 */
package kd.tdc.caqm.bussiness.domain.workbench.service;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 *
 * @description 工作台-资证申请
 */
public class CerAppHomeDomainService {


    private static final String BOS_LIST = "bos_list";

    public ListShowParameter showNumHyperClick(String entityNum, Map<String, Object> customMap, List<String> statusList, IFormView view){
        // 打开列表
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setFormId(BOS_LIST);
        listShowParameter.setBillFormId(entityNum);
        // customMap is changed in place before being set, so the caller's own map also gains these
        // three keys.
        customMap.put("entityNum", entityNum);
        // 标识从工作台进入
        customMap.put("fromWorkBench", "fromWorkBench");
        customMap.put("cerstatus", statusList);
        listShowParameter.setCustomParams(customMap);
        return listShowParameter;
    }
}
