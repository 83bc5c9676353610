/*
 * Application service for appeal arrangement bills. Most methods pass queries and saves straight
 * to the arrangement domain service. trigerActv builds a new arrangement bill when a workflow
 * activity fires for an appeal. It copies the appeal's fields and the activity's handlers into an
 * empty bill, takes the SLA from the appeal's workflow, and copies examiner and result settings
 * from the arrangement made for the original application. It then saves the bill together with the
 * appeal's new activity status and notifies the handlers. The form-header methods turn the
 * arrangement status into a tip code and a label.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.actv.IAcivityInterface;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.ActvGenerateExtService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.external.WorkFlowService;
import kd.tdc.caqm.bussiness.application.service.workBench.PremInfoInterface;
import kd.tdc.caqm.bussiness.application.service.workBench.SlaInterface;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealArrangeStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.service.AppealArrangeDomainService;
import kd.tdc.caqm.bussiness.domain.appeal.service.EmpAppealDomainService;
import kd.tdc.caqm.bussiness.domain.examine.enums.ArrangeResoContentEnum;
import kd.tdc.caqm.bussiness.domain.examine.service.ArrangeDomainService;
import kd.tdc.caqm.bussiness.formservice.CaqmEntitySafeValue;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * Service实现:应用层负责业务间的调用
 */
public class AppealArrangeApplicationService implements IHeadFormInterface, IAcivityInterface, PremInfoInterface, SlaInterface{

	private static final Log logger = LogFactory.getLog(AppealArrangeApplicationService.class);

	/**
	 * Domain and external services are looked up once, when the class loads, and are shared by
	 * every instance.
	 */
	private static final AppealArrangeDomainService APPEALARR_SERVICE = DomainServiceFactory.getService(AppealArrangeDomainService.class) ;

	private static final EmpAppealDomainService EMPAPPPEAL_SERVICE = DomainServiceFactory.getService(EmpAppealDomainService.class) ;

	private static final ArrangeDomainService APPLYARR_SERVICE = DomainServiceFactory.getService(ArrangeDomainService.class) ;

	private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class) ;

	private static final WorkFlowService WORK_FLOW_SERVICE = ServiceFactory.getService(WorkFlowService.class) ;

	private static final MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class) ;

    /**
     * Single-bill and batch lookups pass the selected property list unchanged to the arrangement
     * domain service.
     */
    public DynamicObject queryOneById(String properties,Object pk){
		return APPEALARR_SERVICE.queryOneById(properties, pk);
	}

	public DynamicObject[] queryByIds(String properties,List<Object> pkIds){
		return APPEALARR_SERVICE.queryOne(properties, pkIds);
	}

	@Override
	public void trigerActv(Long billId, Long activityId, Long instanceId, List<Long> handlers, MessageAcker messageAcker,
			String messageId) {
		// With no handlers there is nobody to arrange for, so the message is denied and no bill is
		// created.
		if (CollectionUtils.isEmpty(handlers)) {
			logger.info("approverIds is empty, deny message {}");
			messageAcker.deny(messageId);
			return;
		}
		// A zero id is only logged; the appeal lookup below still runs with it.
		if (billId == 0) {
			logger.error("AppealArrangeApplicationService == appealbill is null");
		}
		DynamicObject appealBill = EMPAPPPEAL_SERVICE.queryAppealById(
            "id,billno,person,org,cerapply,actvstatus,cerstand,cerlevel", billId);
		// The copied fields link the new arrangement back to the appeal (cerappeal) and to its
		// original application (cerapply).
		DynamicObject dynamicObject = APPEALARR_SERVICE.generateEmptyDynamicObject();
		dynamicObject.set("billno", appealBill.getString("billno"));
		dynamicObject.set("person", appealBill.get("person"));
		dynamicObject.set("cerapply", appealBill.get("cerapply"));
		dynamicObject.set("cerappeal", appealBill.getPkValue());
    DynamicObjectCollection handlerCol = dynamicObject.getDynamicObjectCollection(
        "arrangehandlers");
		// The handler list is cleared and rebuilt with one entry per handler id in list order, so
		// a repeated id gives a repeated entry.
		handlerCol.clear();
		for (Long handlerId : handlers) {
			DynamicObject item = handlerCol.addNew();
      item.set("fbasedataid", handlerId);
		}
		dynamicObject.set("arrangehandlers", handlerCol);
		dynamicObject.set("cerstand", appealBill.get("cerstand"));
		dynamicObject.set("cerlevel", appealBill.get("cerlevel"));
		// A new arrangement starts as START_NO, which matchStatus shows as tip code 10, with
		// billstatus and auditstatus both set to A.
		dynamicObject.set("arrangestatus", AppealArrangeStatusEnum.START_NO.getNumber());
		dynamicObject.set("org", appealBill.get("org"));
		dynamicObject.set("creator", RequestContext.get().getCurrUserId());
		dynamicObject.set("billstatus", "A");
		dynamicObject.set("auditstatus", "A");
		dynamicObject.set("createtime", new Date());
		dynamicObject.set("actvid", activityId);
		dynamicObject.set("instanceid", instanceId);
//		设置工作流SLA
		Map<String, String> numVersion =
				WORK_FLOW_SERVICE.getWorkFlowNumberAndVersion(appealBill.getString("id"), "caqm_appealdealbill");
		// The SLA is found from the number and version of the workflow running on the appeal bill,
		// read as a caqm_appealdealbill, for the caqm_appealarrange activity.
		Integer sla = ACTV_SERVICE.getSlaByNumberAndVersion(numVersion, "caqm_appealarrange");
		dynamicObject.set("sla", sla);
		// These defaults stay only when the application has no arrangement; otherwise the values
		// copied below replace them.
		dynamicObject.set("judgeseval", true);
		dynamicObject.set("resocontent", ArrangeResoContentEnum.RESULT.getNumber());
//		取申请的安排信息带入
		DynamicObject arrBill = APPLYARR_SERVICE.queryByApplyId(
				"id,cergroup,examerentity,examerentity.examperson,examerentity.examemployee,"
            + "examerentity.examername,examerentity.examernum,examerentity.isemp,"
            + "examerentity.cergroupviewid,examerentity.ctteeper,examerentity.entityexamerbosuser,"
				+ "cttresoer," + "empresoer," + "examertxt," + "resoertxt," + "resoer," + "bos_resoer,"
            + "judgeseval,resocontent", appealBill.getLong("cerapply.id"));
		// When the application has an arrangement, the new bill takes its judgeseval and result
		// content, its group as appealgroup, and its reviewer fields and text fields.
		if (arrBill != null) {
			Boolean judgesEval = (Boolean) arrBill.get("judgeseval");
      dynamicObject.set("judgeseval", judgesEval);
      dynamicObject.set("resocontent", arrBill.get("resocontent"));
      dynamicObject.set("appealgroup", arrBill.get("cergroup"));
      dynamicObject.set("cttresoer",
          arrBill.get("cttresoer"));
      dynamicObject.set("empresoer",
          arrBill.get("empresoer"));
      dynamicObject.set("resoerf7", arrBill.get("resoer"));
      dynamicObject.set("bos_resoerf7", arrBill.get("bos_resoer"));
      dynamicObject.set("examertxt", arrBill.get("examertxt"));
      dynamicObject.set("resortxt", arrBill.get("resoertxt"));
			DynamicObjectCollection examerColl =
					arrBill.getDynamicObjectCollection("examerentity");
      DynamicObjectCollection arrDys =
          dynamicObject.getDynamicObjectCollection("examerentity");
			// Examiner rows are copied only when judgeseval is true and the source has rows;
			// otherwise the new bill keeps an empty examiner list.
			arrDys.clear();
			if (judgesEval && HRCollUtil.isNotEmpty(examerColl)) {
				examerColl.forEach(examer -> {
					DynamicObject arrExamer = arrDys.addNew();
          arrExamer.set("examperson",
              examer.get("examperson"));
          arrExamer.set("examemployee", examer.get("examemployee"));
          arrExamer.set("examername", examer.get("examername"));
          arrExamer.set("examernum", examer.get("examernum"));
          arrExamer.set("isemp", examer.get("isemp"));
          arrExamer.set("cergroupviewid",
              examer.get("cergroupviewid"));
          arrExamer.set("ctteeper", examer.get("ctteeper"));
          arrExamer.set("entityexamerbosuser",
              examer.get("entityexamerbosuser"));
				});
			}
		}
		// The arrangement bill and the appeal status are written in one transaction so that an
		// error rolls back both, denies the message and sends no notice.
		TXHandle txHandle = TX.required();
		try {
			// Both updates run inside the transaction opened just above, and the appeal moves to
			// APPEAL_ARRANGE only if saving the arrangement did not throw.
			APPEALARR_SERVICE.updateDatas(new DynamicObject[] {dynamicObject});
//			修改对应的申诉状态
      appealBill.set("actvstatus", AppealActvStatusEnum.APPEAL_ARRANGE.getNumber());
			EMPAPPPEAL_SERVICE.updateOne(appealBill);
		} catch (Exception exception) {
			logger.error(exception);
			txHandle.markRollback();
			messageAcker.deny(messageId);
			return;
		} finally {
			// The handle is closed on every path, including the early return from the catch block.
			txHandle.close();
		}
//		申诉任务  发送通知到对应安排人
		MESSAGE_SERVICE.sendTemplateMessage(dynamicObject.getLong("id"), handlers,
				"caqm_appealarrange", "caqm_appealarr");
	}

	public void updateDate(DynamicObject bill) {
		APPEALARR_SERVICE.updateData(bill);
	}

	public void updateDates(DynamicObject[] bills) {
		APPEALARR_SERVICE.updateDatas(bills);
	}

	/**
	 * Resends the notice for an appeal examine bill to one user, with the caqm_appealexambill
	 * entity and the caqm_appealexam template.
	 */
	public void resendArrangeMessage(long examineId, long userId) {
		MESSAGE_SERVICE.sendTemplateMessage(Long.valueOf(examineId), Long.valueOf(userId), "caqm_appealexambill", "caqm_appealexam");
	}

	@Override
	public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
		DynamicObject bill = view.getModel().getDataEntity();
		String billStatus = bill.getString("arrangestatus");
		String headTipStatus = matchStatus(billStatus);
		customParams.put("statusTip", headTipStatus);
		// An empty arrangestatus is shown as "-", and any other value as its enum name. actvstatus
		// is always blank for this bill type.
		customParams.put("status", HRStringUtils.isEmpty(billStatus) ? "-" : AppealArrangeStatusEnum.getEnumNameByVal(billStatus));
		customParams.put("billtypename", CommUtils.getBillName(billPageId));
		customParams.put("actvstatus", "");
		return customParams;
	}

	@Override
	public String matchStatus(String billStatus) {
		// The checks are independent, so the last match wins. EXAMINE_IN and RESO_IN both give 20,
		// and an unknown or null status gives an empty string.
		String status = "";
		//10-流程未开始,20-处理中,30-已处理-流程结束,40-已处理-本地结束
		if (AppealArrangeStatusEnum.START_NO.getNumber().equals(billStatus)) {
			status = "10";
		}
		if (AppealArrangeStatusEnum.EXAMINE_IN.getNumber().equals(billStatus)) {
			status = "20";
		}
		if (AppealArrangeStatusEnum.RESO_IN.getNumber().equals(billStatus)) {
			status = "20";
		}
		if (AppealArrangeStatusEnum.HAS_DONE.getNumber().equals(billStatus)) {
			status = "30";
		}
		if (AppealArrangeStatusEnum.APPEAL_TERMINATE.getNumber().equals(billStatus)) {
			status = "40";
		}
		return status;
	}

	@Override
	public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {
		return APPEALARR_SERVICE.queryByPermInfo(selectProperties, infoBo);
	}

	@Override
	public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
		return APPEALARR_SERVICE.querySlaByBillno(selectProperties, billnos);
	}

	public void updateExamerNumByPersonId(String number, Long personId) {
		APPEALARR_SERVICE.updateExamerNumByPersonId(number, personId);
	}

	public void updateExamerNameByPersonId(String beforeName, String afterName, Long personId) {
		APPEALARR_SERVICE.updateExamerNameByPersonId(beforeName, afterName, personId);
	}

	public DynamicObject queryByApplyId(String selectProperties, long applyId) {
		return APPEALARR_SERVICE.queryByApplyId(selectProperties, applyId);
	}

	public DynamicObject[] queryByApplyIds(String selectProperties, List<Long> applyIds) {
		// Finds, in one query, the arrangements whose cerapply is any of the given application
		// ids.
		QFilter[] filters = new QFilter[]{new QFilter("cerapply","in",applyIds)};
		return APPEALARR_SERVICE.queryByFilters(selectProperties, filters);
	}

	public DynamicObject[] queryArrByIds(String selectProperties, Collection<Long> ids) {
		return APPEALARR_SERVICE.queryArrByIds(selectProperties, ids);
	}

	public void updateResoerNameByPersonId(String afterName, Long personId) {
		APPEALARR_SERVICE.updateResoerNameByPersonId(afterName, personId);
	}

	public Boolean queryJudgesevalByApplyId(Long applyId){
		DynamicObject appealArrangeObj = APPEALARR_SERVICE.queryByApplyId("id,judgeseval",
				applyId);
		// Returns false when the application has no arrangement; otherwise judgeseval is read
		// through CaqmEntitySafeValue.
		if (HRObjectUtils.isEmpty(appealArrangeObj)){
			return false;
		}
		return CaqmEntitySafeValue.getBoolean(appealArrangeObj,"judgeseval");
	}
}
