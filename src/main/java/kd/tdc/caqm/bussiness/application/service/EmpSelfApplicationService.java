/*
 * Runs the employee self-assessment step of an application's workflow, and supplies the display
 * parameters for the self-assessment form header. trigerActv is the workflow callback. It reloads
 * the application bill and appends the self-assessment node to its activity chain. It resets the
 * status fields, seeds the self-assessment entry rows once, stores the step's SLA and saves the
 * bill in a single update. It then resolves the applicant's user, assigns the task and either
 * consents the activity at once or sends a template message through sendMess. buildCustomParams
 * works on its own, reading the open form's data entity.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.actv.ActvUtils;
import kd.tdc.caqm.bussiness.actv.IAcivityInterface;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.ActvGenerateExtService;
import kd.tdc.caqm.bussiness.application.external.HrpiService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.external.WorkFlowService;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.apply.enums.ActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.domain.selfass.enums.EmpSelfStatusEnum;
import kd.tdc.caqm.bussiness.domain.selfass.service.EmpSelfDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * Implements both the header-form contract (buildCustomParams, matchStatus) and the activity
 * contract (trigerActv); the service and domain handles are shared static fields fetched from
 * factories.
 */
public class EmpSelfApplicationService implements IHeadFormInterface, IAcivityInterface {

	private static final Log logger = LogFactory.getLog(EmpSelfApplicationService.class);

	/**
	 * 消息服务
	 */
	private static final MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class);

	/**
	 * 新环节生成服务
	 */
	private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

	/**
	 * 申请单据领域服务
	 */
	private static final ApplyDomainService APPLY_DOMAIN = DomainServiceFactory.getService(ApplyDomainService.class);

	/**
	 * 员工自评领域服务
	 */
	private static final EmpSelfDomainService EMPSELF_DOMAIN = DomainServiceFactory.getService(EmpSelfDomainService.class);

	/**
	 * 工作流服务
	 */
	private static final WorkFlowService WORK_FLOW_SERVICE = ServiceFactory.getService(WorkFlowService.class);
	/**
	 * 个人信息服务
	 */
	private final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);

	/**
	 * Delegates directly to the self-assessment domain service, passing the comma-separated
	 * property list through unchanged.
	 */
	public DynamicObject queryById(String selectProperties, Long pkValue) {
		return EMPSELF_DOMAIN.queryById(selectProperties, pkValue);
	}

	/**
	 * 业务流程回调
	 * 
	 * @param applyId 申请单id
	 * @param activityId 动作id
	 * @param instanceId 流程实例id
	 * @param messageAcker 消息确认器
	 * @param messageId 消息id
	 */
	@Override
	public void trigerActv(Long applyId, Long activityId, Long instanceId, List<Long> handlers, MessageAcker messageAcker, String messageId) {
		logger.info(MessageFormat.format("EmpSelfApplicationService.trigerSelfAssess ---end---instanceId:{0}", instanceId));

		// 更新申请单数据
		DynamicObject applyBill = APPLY_DOMAIN.queryById("id,actvstatus,actvchain,instanceid,cerstand.qualicaprankentry,cerlevel.qualirankinfo,person.number,isselfemp,isempcer,qualstatus,actvid,selfassstatus,selfassentry,selfassentry.abilityitem,selfassentry.goallevel,selfassentry.selfsummary,sla", applyId);

		// The last node is read before addNode changes the chain; if the chain already ends in the
		// self-assessment node, the step is being re-entered and isReject later suppresses the
		// notification.
		final String lastNode = ActvUtils.getLastNode(applyBill.getString("actvchain"));
		boolean isReject = "caqm_empselfassess".equals(lastNode);

		final String actvChain = ActvUtils.addNode(applyBill.getString("actvchain"), "caqm_empselfassess");

		applyBill.set("actvchain", actvChain);
		applyBill.set("actvstatus", ActvStatusEnum.SELF_ASSESS.getNumber());
		applyBill.set("instanceid", instanceId);
		applyBill.set("actvid", activityId);
		// Each entry into the step resets isselfemp to "0" and the self-assessment status to not
		// yet assessed, even after a return.
		applyBill.set("isselfemp", "0");
		applyBill.set("selfassstatus", EmpSelfStatusEnum.EMPSELF_NO.getNumber());

		logger.info(MessageFormat.format("QuitActivityGenerateServiceImpl.trigerSelfAssess---end---chain:{0}", actvChain));
		// 装载能力项数据，退回修改后再次提交时自评分录已存在，不重复创建
		loadAbilityData(applyBill);

		// 根据申请单id查询自评环节对应的业务流程
		// 添加时效控制
		final Map<String, String> numVersion = WORK_FLOW_SERVICE.getWorkFlowNumberAndVersion(applyBill.getString("id"), "caqm_empselfassess");
		// The SLA is looked up by the workflow number and version bound to this node, then set on
		// the bill so the one updateOne below persists it together with the chain, statuses and
		// seeded entries.
		final Integer sla = ACTV_SERVICE.getSlaByNumberAndVersion(numVersion, "caqm_empselfassess");
		applyBill.set("sla", sla);

		// The bill is saved before any user lookup, so it stays updated even when the method
		// returns early for lack of a user.
		APPLY_DOMAIN.updateOne(applyBill);

		// 信息接口选择数据项和数据项值
		Map<String, List<Long>> idMaps = new HashMap<>(16);
		// The lookup map carries a single key "person" whose list holds only the applicant's
		// person id.
		List<Long> pids = new ArrayList<>();
		pids.add(applyBill.getLong("person.id"));
		idMaps.put("person", pids);
		// 根据人员查找对应的用户
		List<Long> handlerIdList = HRPI_SERVICE.getUserIdByPersonInfo(idMaps);
		// With no user linked to the person, nothing is assigned, consented or messaged.
		if (CollectionUtils.isEmpty(handlerIdList)) {
			logger.info(MessageFormat.format("EmpSelfApplicationService.trigerSelfAssess -- bosuser is null", instanceId));
			return;
		}
		// The task is assigned on the activity instance first; afterwards, the participants of the
		// workflow instance found by business key are replaced with the same user list.
		ACTV_SERVICE.assignTask(instanceId, handlerIdList);
		// 根据申请单id获取流程实例id
		final Long taskId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(applyId));
		logger.info(MessageFormat.format("EmpSelfApplicationService.trigerSelfAssess ---end---work flow taskId:{0}", taskId));
		// The business key is the application id as a string; participants are updated only when
		// an instance is found for it.
		if (taskId != null) {
			WorkflowServiceHelper.updateParticipant(taskId, handlerIdList);
		}
		// isempcer 为 3 或 2 时直接同意当前自评活动，否则发送消息
		if ("3".equals(applyBill.getString("isempcer")) || "2".equals(applyBill.getString("isempcer"))) {
			// This branch skips messaging entirely.
			ACTV_SERVICE.consentActv(instanceId);
		} else {
			// 如果是退回修改，则不再发送消息
			if (!isReject) {
				// 发送消息
				sendMess(applyBill, handlerIdList);
			}
		}
	}

	/**
	 * 能力项数据装载.
	 * 
	 * @param applyBill 申请单
	 */
	private void loadAbilityData(DynamicObject applyBill) {
		// Existing entries mean the bill was seeded before, so the employee's earlier rows and
		// summaries are kept as they are.
		if (!CollectionUtils.isEmpty(applyBill.getDynamicObjectCollection("selfassentry"))) {
			return;
		}
		// 证书标准-资质能力分录
		final DynamicObjectCollection dynamicObjects = applyBill.getDynamicObjectCollection("cerstand.qualicaprankentry");
		if (CollectionUtils.isEmpty(dynamicObjects)) {
			return;
		}
		// The bill's cerlevel reference is read directly here, so seeding expects it to be filled.
		final long cerlevelId = applyBill.getDynamicObject("cerlevel").getLong("id");
		// 过滤出本身专业等级下的自评能力项
		List<DynamicObject> qualCapList = dynamicObjects.stream().filter(qualcap -> qualcap.getLong("gradeid") == cerlevelId && qualcap.getBoolean("isselfassess")).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(qualCapList)) {
			return;
		}
		final DynamicObjectCollection empSelfAssEntrys = applyBill.getDynamicObjectCollection("selfassentry");
		for (DynamicObject qualCap : qualCapList) {
			// One new entry per kept row: the ability item comes from itemid, the target level
			// from itemgradeid, and the summary starts empty for the employee to fill.
			DynamicObject item = empSelfAssEntrys.addNew();
			item.set("abilityitem", qualCap.get("itemid"));
			item.set("goallevel", qualCap.get("itemgradeid"));
			item.set("selfsummary", "");
		}
		// The rows were added to the collection taken from the bill itself; setting it back keeps
		// the bill's selfassentry property pointing at it.
		applyBill.set("selfassentry", empSelfAssEntrys);
	}

	/**
	 * 发送消息.
	 * 
	 * @param applyBill 申请单
	 * @param handlerIdList 处理人
	 */
	public void sendMess(DynamicObject applyBill, List<Long> handlerIdList) {
		// A null bill is only logged; no message is sent.
		if (applyBill == null) {
			logger.info("EmpSelfApplicationService applybill is null");
			return;
		}
		final long applyId = applyBill.getLong("id");
		// The log records both the handler list and the user making the current request.
		logger.info(MessageFormat.format("EmpSelfApplicationService handler list:{0}-----current id: {1}", handlerIdList, RequestContext.get().getCurrUserId()));
		// 发送模板消息
		MESSAGE_SERVICE.sendTemplateMessage(applyId, handlerIdList, "caqm_empselfassess", "caqm_empself");
	}

	@Override
	public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
		// Reads the form's current data entity, not a freshly queried bill.
		final DynamicObject bill = view.getModel().getDataEntity();
		// 设置自评状态
		if (EmpSelfStatusEnum.EMPSELF_NO.getNumber().equals(bill.getString("selfassstatus"))) {
			customParams.put("statusTip", "10");
			customParams.put("status", EmpSelfStatusEnum.EMPSELF_NO.getName());
		} else if (EmpSelfStatusEnum.EMPSELF_DONE.getNumber().equals(bill.getString("selfassstatus"))) {
			customParams.put("statusTip", "30");
			customParams.put("status", EmpSelfStatusEnum.EMPSELF_DONE.getName());
		} else if (EmpSelfStatusEnum.EMPSELF_STOP.getNumber().equals(bill.getString("selfassstatus"))) {
			customParams.put("statusTip", "40");
			customParams.put("status", EmpSelfStatusEnum.EMPSELF_STOP.getName());
		}
		// The bill type name is resolved from the page id, and the raw page id is passed along
		// too.
		customParams.put("billtypename", CommUtils.getBillName(billPageId));
		customParams.put("billtype", billPageId);
		// 自评终止
		final String terReason = bill.getString("terreason");
		// An empty termination reason is shown as "-".
		customParams.put("terreason", HRStringUtils.isEmpty(terReason) ? "-" : terReason);
		// The terminator is shown as a single string built from the terminator's name and number.
		customParams.put("terminater", CommonUtils.constructName(bill.getString("terminater.name"), bill.getString("terminater.number")));
		customParams.put("terminatetime", bill.get("terminatetime"));
		return customParams;
	}

	@Override
	public String matchStatus(String status) {
		return null;
	}

}
