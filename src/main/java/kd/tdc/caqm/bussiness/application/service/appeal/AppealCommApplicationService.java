/*
 * Application service for appeal communication bills. It passes queries, saves and deletes to the
 * communication domain service, and it creates one communication bill for each handler of an
 * appeal. It also fills the form header with status and handler details. Those details come from
 * the communication bill itself, except for an abandoned bill. For an abandoned bill, the handler,
 * handling time and refusal reason are read from the appeal bill it points to.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealCommStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.service.AppealCommDomainService;
import kd.tdc.caqm.bussiness.domain.appeal.service.EmpAppealDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * Service实现:应用层负责业务间的调用
 */
public class AppealCommApplicationService implements IHeadFormInterface{

	private static final Log logger = LogFactory.getLog(AppealCommApplicationService.class);

	private static final AppealCommDomainService APPEALCOMM_SERVICE = DomainServiceFactory.getService(AppealCommDomainService.class) ;

	/**
	 * Used only to read the appeal bill when an abandoned communication bill is shown.
	 */
	private static final EmpAppealDomainService APPEAL_SERVICE =
			DomainServiceFactory.getService(EmpAppealDomainService.class) ;


    public DynamicObject queryOneById(String properties,Object pk){
		return APPEALCOMM_SERVICE.queryOneById(properties, pk);
	}

	public void deleteOneById(Object pk) {
		APPEALCOMM_SERVICE.deleteOneById(pk);
	}

	public void updateDates(DynamicObject[] bills) {
		APPEALCOMM_SERVICE.updateDates(bills);
	}
	
	public void delete(Object[] pks) {
		APPEALCOMM_SERVICE.delete(pks);
	}

	public DynamicObject[] queryCommByAppealId(String selectProperties, long id) {
		return APPEALCOMM_SERVICE.queryCommByAppealId(selectProperties, id);
	}

	public DynamicObject[] queryCommByAppealIds(String selectProperties, List<Long> appealIds) {
		// Finds the communication bills whose cerappeal is any of the given appeal ids.
		QFilter filter = new QFilter("cerappeal", "in", appealIds);
		return APPEALCOMM_SERVICE.queryCommByFilters(
				selectProperties, new QFilter[] {filter});
	}

	/**
	 *  为申诉单的每个处理人生成沟通处理单
	 * @param appealBill 申诉单
	 * @param users 处理人
     * @return 生成的沟通处理单；申诉单为空或处理人为空时返回null
	 */
	public DynamicObject[] trigerComm(DynamicObject appealBill, List<Long> users) {
		if (appealBill == null) {
			logger.error("AppealCommApplicationService == appealbill is null");
			return null;
		}
        if (CollectionUtils.isEmpty(users)) {
		    return null;
        }
		logger.info("AppealCommApplicationService###trigerComm###appealBill:{}", appealBill);
		// Every bill gets the same appeal fields and the SUBMIT_NO status and differs only in
		// handler. For users [a, b], two bills are built in that order.
		DynamicObject[] dynamicObjects = new DynamicObject[users.size()];
		for (int index = 0; index < users.size(); index++) {
			DynamicObject dynamicObject = APPEALCOMM_SERVICE.generateEmptyDynamicObject();
			dynamicObject.set("billno", appealBill.getString("billno"));
			dynamicObject.set("person", appealBill.get("person"));
			dynamicObject.set("org", appealBill.get("org"));
			dynamicObject.set("cerapply", appealBill.get("cerapply"));
			dynamicObject.set("cerappeal", appealBill.getPkValue());
			dynamicObject.set("cerstand", appealBill.get("cerstand"));
			dynamicObject.set("cerlevel", appealBill.get("cerlevel"));
			dynamicObject.set("commstatus", AppealCommStatusEnum.SUBMIT_NO.getNumber());
			dynamicObject.set("creator", RequestContext.get().getCurrUserId());
			dynamicObject.set("billstatus", "A");
			dynamicObject.set("auditstatus", "A");
			dynamicObject.set("createtime", new Date());
      dynamicObject.set("handler", users.get(index));
			dynamicObjects[index] = dynamicObject;
		}
		// All bills are saved in one batch call, and the same objects are then returned to the
		// caller.
		APPEALCOMM_SERVICE.updateDates(dynamicObjects);
		return dynamicObjects;
	}

	@Override
	public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
		DynamicObject bill = view.getModel().getDataEntity();
		String billStatus = bill.getString("commstatus");
		String headTipStatus = matchStatus(billStatus);
		customParams.put("statusTip", headTipStatus);
		customParams.put("status", HRStringUtils.isEmpty(billStatus) ? "-" : AppealCommStatusEnum.getEnumNameByVal(billStatus));
		customParams.put("billtypename", CommUtils.getBillName(billPageId));
		// For an abandoned bill, the header shows the appeal's handler, and terreason carries the
		// appeal's refusal opinion. If the appeal cannot be found, the header gets no handler
		// fields.
		if (AppealCommStatusEnum.HAS_ABANDON.getNumber().equals(billStatus)) {
			DynamicObject appealBill =
          APPEAL_SERVICE.queryAppealById("id,handler,handletime,refuseopinion",
              bill.getLong("cerappeal.id"));
			if (appealBill == null) {
				return customParams;
			}
			String handlerName = appealBill.getString("handler.name");
			String handlerNum = appealBill.getString("handler.number");
			// The name and number are joined by CommonUtils.constructName, and an empty result is
			// shown as "-".
			handlerName = CommonUtils.constructName(handlerName, handlerNum);
			customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
			customParams.put("handletime",
              appealBill.getDate("handletime") == null ? "-" : appealBill.getDate("handletime"));
			customParams.put("terreason", appealBill.get("refuseopinion"));
		} else {
			// Any other status shows the handler and handling time stored on the communication
			// bill, with "-" for a missing value.
			String handlerName = bill.getString("handler.name");
			String handlerNum = bill.getString("handler.number");
			handlerName = CommonUtils.constructName(handlerName, handlerNum);
			customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
			customParams.put("handletime", bill.getDate("handletime") == null ? "-" : bill.getDate("handletime"));
		}

		return customParams;
	}

	@Override
	public String matchStatus(String billStatus) {
		String status = "";
		//10-流程未开始,20-处理中,30-已处理-流程结束,40-已处理-本地结束
		if (AppealCommStatusEnum.SUBMIT_NO.getNumber().equals(billStatus)) {
			status = "10";
		}
		if (AppealCommStatusEnum.HAS_ABANDON.getNumber().equals(billStatus)) {
			status = "40";
		}
		if (AppealCommStatusEnum.APPEAL_DONE.getNumber().equals(billStatus)) {
			status = "30";
		}
		return status;
	}
}
