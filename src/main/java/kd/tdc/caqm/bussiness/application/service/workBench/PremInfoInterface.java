package kd.tdc.caqm.bussiness.application.service.workBench;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;

/**
 * 描述：权限查询
 */
public interface PremInfoInterface {
    /**
     * 根据权限信息，查询权限范围内的数据
     * @param selectProperties
     * @param permInfo
     * @return
     */
    DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo permInfo);
}
