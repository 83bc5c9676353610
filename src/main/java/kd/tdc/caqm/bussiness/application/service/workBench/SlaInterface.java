/*
 * Declares a lookup of SLA records by a list of bill numbers, returning the selected properties.
 */
package kd.tdc.caqm.bussiness.application.service.workBench;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 描述：SLA相关表单服务类
 */
public interface SlaInterface {

    DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos);
}
