/*
 * Keeps track of message records in caqm_msgmaintain, each keyed by bill id, entity name and type.
 * dismissingMsg retracts those messages from the message center and marks their rows with status
 * "20". The two select methods read only rows still in status "10". All three methods share the
 * static repository.
 */
package kd.tdc.caqm.bussiness.domain.database.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgMaintainDomainService {
	
	private final static HRBaseServiceHelper MSG_MAINTAIN_REPOSITORY = new HRBaseServiceHelper("caqm_msgmaintain");
	
	/**
	 * Retracts every message for one bill, entity and type that is not yet in status "20", then
	 * marks the row "20" and stamps it with the current user and one shared timestamp. Because of
	 * the status check, calling it a second time does nothing to rows already handled.
	 */
	public void dismissingMsg(Long billId,String entityName,String type) {
		QFilter billIdFilter = new QFilter("billid", "=", billId);
		QFilter entityNameFilter = new QFilter("entityname", "=", entityName);
		QFilter typeFilter = new QFilter("type", "=", type);
		// 查询消息单信息
		DynamicObject[] dynObjs = MSG_MAINTAIN_REPOSITORY.query("msgid,status,modifier,modifytime",
				new QFilter[] { billIdFilter, entityNameFilter, typeFilter });
		List<DynamicObject> list = new ArrayList<>();
		Date date = new Date();
		// 撤回消息中心的消息
		for (DynamicObject dynObj : dynObjs) {
			// Rows already in status "20" are skipped, so no message is retracted twice.
			if (!"20".equals(dynObj.getString("status"))) {
				Long msgId = dynObj.getLong("msgid");
				MessageCenterServiceHelper.retractMessage(msgId);
				dynObj.set("status", "20");
				dynObj.set("modifier", RequestContext.get().getCurrUserId());
				dynObj.set("modifytime", date);
				list.add(dynObj);
			}
		}
		// Changed rows are saved together in one call, and the save is skipped when nothing
		// changed.
		if(!list.isEmpty())
			MSG_MAINTAIN_REPOSITORY.save(list.toArray(new DynamicObject[list.size()]));
	}

	/**
	 * Returns the createtime, in epoch milliseconds, of the first matching row still in status
	 * "10", or 0 when there is none. No sort is given, so when several rows match, query order
	 * decides which one is used.
	 */
	public long selectMsgCreatetime(Long billId, String entityName, String msgTemplate) {
		QFilter billIdFilter = new QFilter("billid", "=", billId);
		QFilter entityNameFilter = new QFilter("entityname", "=", entityName);
		QFilter typeFilter = new QFilter("type", "=", msgTemplate);
		QFilter statusFilter = new QFilter("status", "=", "10");
		DynamicObject[] msgObjs = MSG_MAINTAIN_REPOSITORY.query("msgid,status,creator,createtime",
				new QFilter[] { billIdFilter, entityNameFilter, typeFilter, statusFilter });
		return msgObjs.length>0 ? msgObjs[0].getDate("createtime").getTime() : 0L;
	}
	
	/**
	 * Batch form of selectMsgCreatetime. It returns the raw rows with billid included, so the
	 * caller can match each createtime to its bill.
	 */
	public DynamicObject[] batchSelectMsgCreatetime(List<Long> billIds, String entityName, String msgTemplate) {
		QFilter billIdsFilter = new QFilter("billid", "in", billIds);
		QFilter entityNameFilter = new QFilter("entityname", "=", entityName);
		QFilter typeFilter = new QFilter("type", "=", msgTemplate);
		QFilter statusFilter = new QFilter("status", "=", "10");
		return MSG_MAINTAIN_REPOSITORY.query("billid,msgid,status,creator,createtime",
				new QFilter[] { billIdsFilter, entityNameFilter, typeFilter, statusFilter });
	}

}
