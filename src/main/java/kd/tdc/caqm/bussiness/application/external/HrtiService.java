/*
 * Forwards a parameter map to the hrti service's queryCapacityStorage method and returns its list
 * of records, logging both the request and the reply.
 */
package kd.tdc.caqm.bussiness.application.external;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * HR 支持人力云hrti相关接口服务类
 */
public class HrtiService {

    private static final Log logger = LogFactory.getLog(HrtiService.class);

    /**
     * 调用hrti查询能力存储信息
     *
     * @param params 请求参数
     * @return 查询结果，调用失败时返回空集合
     */
    public List<DynamicObject> queryCapacityStorage(Map<String, Object> params) {
        // Any exception, including one from calling toString on a null params map or a null reply,
        // is logged and turned into an empty list, so callers never receive null here.
        try {
            logger.info("queryCapacityStorage params : " + params.toString());
            List<DynamicObject> allStorages = (List<DynamicObject>) HRMServiceHelper.invokeHRMPService("hrti",
                    "IHRTIService", "queryCapacityStorage", new Object[]{params});
            logger.info("queryCapacityStorage return data : " + allStorages.toString());
            return allStorages;
        } catch (Exception e) {
            logger.error("call queryCapacityStorage fail", e);
        }
        return new ArrayList<>();
    }

}
