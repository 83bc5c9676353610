/*
 * Forwards to-do message withdrawal and message creation-time lookups, for one bill or a list of
 * bills, to the message-maintenance domain service.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.database.service.MsgMaintainDomainService;

/**
 * 待办消息注销及消息创建时间查询
 */
public class MsgMaintainApplicationService {
    
    private static final MsgMaintainDomainService MSG_DOMAIN_SERVICE = DomainServiceFactory.getService(MsgMaintainDomainService.class);
    
    public void dismissingMsg(Long billId, String entityName, String type) {
        MSG_DOMAIN_SERVICE.dismissingMsg(billId, entityName, type);
    }
    /**
     * Returns, as a long, the creation time of the message with the given template on one bill;
     * batchSelectMsgCreatetime does the same for many bills and returns records.
     */
    public long selectMsgCreatetime(Long billId, String entityName, String msgTemplate) {
        return MSG_DOMAIN_SERVICE.selectMsgCreatetime(billId, entityName, msgTemplate);
    }
    public DynamicObject[] batchSelectMsgCreatetime(List<Long> billIds, String entityName, String msgTemplate) {
        return MSG_DOMAIN_SERVICE.batchSelectMsgCreatetime(billIds, entityName, msgTemplate);
    }
}
