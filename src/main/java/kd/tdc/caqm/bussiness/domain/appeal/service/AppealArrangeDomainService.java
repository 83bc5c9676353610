/*
 * Wraps a helper bound to the appeal arrangement entity, caqm_appealarrange, to query, create and
 * persist arrangement bills. Permission-aware queries combine fixed status and handler filters
 * with function and data-rule filters from PremQFilter. The person-sync methods load every bill
 * whose reviewer rows reference a person. They then rewrite the reviewer number or name on those
 * rows, or the resolution recorder text on whole bills, and save only when something changed.
 */
package kd.tdc.caqm.bussiness.domain.appeal.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealArrangeStatusEnum;
import kd.tdc.caqm.bussiness.domain.workbench.service.PremQFilter;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 申诉安排单
 */
public class AppealArrangeDomainService {

    private static final Log logger = LogFactory.getLog(AppealArrangeDomainService.class);

    /**
     * Unlike the other appeal services, this helper is an instance field, so each service object
     * builds its own.
     */
    private final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_appealarrange");

    /**
     * 根据id查询（单个id）
     *
     * @param properties
     * @param pk
     * @return
     */
    public DynamicObject queryOneById(String properties, Object pk) {
        return HELPER.queryOne(properties, pk);
    }

    /**
     * 根据id查询（多个）
     * @param selectProperties
     * @param pks
     * @return
     */
    public DynamicObject[] queryOne(String selectProperties, List<Object> pks){
        // Returns every bill whose id is in pks as an array; an id with no bill is simply absent
        // from the result.
        QFilter filter = new QFilter("id", "in", pks);
        return HELPER.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * 获取空对象
     *
     * @return
     */
    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    /**
     * 批量更新
     *
     * @param dynamicObjects
     */
    public void updateDatas(DynamicObject[] dynamicObjects) {
        HELPER.updateDatas(dynamicObjects);
    }


    /**
     * 单个更新
     *
     * @param data
     */
    public void updateData(DynamicObject data) {
        HELPER.updateOne(data);
    }

    /**
     * 根据用户权限信息查询申诉安排单
     * @param selectProperties
     * @param infoBo
     * @return
     */
    public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {
        // Keeps only arrangements still in the START_NO status whose handler list contains the
        // user of the current request.
        QFilter statusFilter = new QFilter("arrangestatus","=",AppealArrangeStatusEnum.START_NO.getNumber());
        QFilter handlerFilter = new QFilter("arrangehandlers.fbasedataid" ,"in", RequestContext.get().getCurrUserId());
        // 功能权限
        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        // 数据权限
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);
        // All filters are merged into one array, so a bill must pass the status, handler, function
        // and data-rule conditions together.
        return HELPER.query(selectProperties, CommUtils.appendAllFilter(dataRuleQFilters,
                new QFilter[] {statusFilter,handlerFilter,functionQFilter}));
    }

    /**
     * 根据单据编号查询
     * @param selectProperties
     * @param billnos
     * @return
     */
    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        QFilter billnoFilter = new QFilter("billno","in",billnos);
        return HELPER.query(selectProperties, new QFilter[] {billnoFilter});
    }


    /**
     * 根据人员Id，更新所有申诉安排单的复核人工号
     * @param number
     * @param personId
     */
    public void updateExamerNumByPersonId(String number,Long personId) {
        // 更新条数
        AtomicInteger sum = new AtomicInteger(0);

        // Matches bills where any reviewer row holds this person, so each bill still needs a
        // per-row check.
        QFilter idQFilter = new QFilter("examerentity.examperson_id", "=", personId);
        DynamicObject[] result = HELPER.query("id,examerentity.examperson_id,examerentity.examernum", new QFilter[]{idQFilter});
        for (DynamicObject examSchedule : result) {
            DynamicObjectCollection examerEntity = examSchedule.getDynamicObjectCollection("examerentity");
            // Only rows of this person whose number differs are changed; number must be non-null.
            // With personId 5, rows (5,"A01") and (7,"B02") and number "A02", only the first row
            // changes and sum becomes 1.
            examerEntity.stream().filter(p -> personId.equals(p.getLong("examperson_id")) && !number.equals(p.getString("examernum")))
                    .forEach(p -> {
                        p.set("examernum",number);
                        sum.getAndIncrement();
                    });
        }
        // 需要更新
        if (sum.get() > 0) {
            // The save is skipped when every matching row already held the number, which avoids a
            // write that changes nothing.
            HELPER.save(result);
        }
    }

    /**
     * 人员姓名发生变化时，更新复核人的姓名以及名称文本
     * @param beforeName
     * @param afterName
     * @param personId
     */
    public void updateExamerNameByPersonId(String beforeName,String afterName,Long personId) {
        logger.info("begin updateExamerNameByPersonId, personId={}, beforeName={}, afterName={}",personId,beforeName,afterName);
        // 更新条数
        AtomicInteger sum = new AtomicInteger(0);

        QFilter idQFilter = new QFilter("examerentity.examperson_id", "=", personId);
        // examertxt is selected because the loop below rebuilds it from the reviewer names.
        DynamicObject[] result = HELPER.query("id,examertxt,examerentity.examperson_id,examerentity.examername", new QFilter[]{idQFilter});
        for (DynamicObject examSchedule : result) {
            DynamicObjectCollection examerEntity = examSchedule.getDynamicObjectCollection("examerentity");
            // afterName must be non-null; rows that already carry afterName are not counted, so
            // renaming to the same name triggers no save.
            examerEntity.stream().filter(p -> personId.equals(p.getLong("examperson_id")) && !afterName.equals(p.getString("examername")))
                .forEach(p -> {
                    p.set("examername",afterName);
                    sum.getAndIncrement();
                });
            // The text joins the names of all reviewer rows on the bill, not only the renamed one,
            // in row order, for example "Li;Wang".
            List<String> examernames = examerEntity.stream().map(p -> p.getString("examername")).collect(Collectors.toList());
            String examerTxt = StringUtils.join(examernames , ";");
            logger.info("examertxt = {}",examerTxt);
            // The text is set on every queried bill but is written only if at least one name
            // changed; beforeName is used only in the logs.
            examSchedule.set("examertxt",examerTxt);
        }
        // 需要更新
        if (sum.get() > 0) {
            HELPER.save(result);
            logger.info("updateExamerNameByPersonId update success. personId={}, beforeName={}, afterName={}",personId,beforeName,afterName);
        }
    }

    /**
     * 根据申请单id，查询申诉安排单
     * @param selectProperties
     * @param applyId
     * @return
     */
    public DynamicObject queryByApplyId(String selectProperties, long applyId) {
        // Expects at most one arrangement per application and returns a single object.
        QFilter[] filters = {new QFilter("cerapply", "=", applyId)};
        return HELPER.queryOne(selectProperties, filters);
    }

    /**
     * 根据过滤器查询
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public DynamicObject[] queryByFilters(String selectProperties, QFilter[] qFilters) {
        return HELPER.query(selectProperties, qFilters);
    }

    /**
     * 根据id集合查询
     * @param selectProperties
     * @param ids
     * @return
     */
    public DynamicObject[] queryArrByIds(String selectProperties, Collection<Long> ids) {
        QFilter filter = new QFilter("id", "in", ids);
        return HELPER.query(selectProperties,new QFilter[]{filter});

    }

    /**
     * 人员姓名发生变化时，更新决议记录人姓名文本
     * @param afterName
     * @param personId
     */
    public void updateResoerNameByPersonId(String afterName, Long personId) {
        logger.info("updateResoerNameByPersonId personId={}, afterName={}",personId, afterName);
        // The whole resortxt value is replaced with afterName, not merged, on every bill whose
        // resolution recorder is this person.
        QFilter idQFilter = new QFilter("empresoer.person.id", "=", personId);
        DynamicObject[] result = HELPER.query("id,resortxt", new QFilter[]{idQFilter});
        if(result.length > 0){
            // Unlike the reviewer updates, this writes without checking whether the text already
            // matches.
            Arrays.stream(result).forEach(p -> p.set("resortxt",afterName));
            HELPER.save(result);
            logger.info("updateResoerNameByPersonId update success.  afterName={}", afterName);
        }
    }

    /**
     * 查询设置了申诉组的安排单
     * @return
     */
    public DynamicObject[] queryIsCerGroupExamer() {
       // A group value of 0 means no appeal group is set, so only bills with a group are returned,
       // together with their reviewer rows.
       return HELPER.query("id,appealgroup,examerentity,examerentity.exameruk,examerentity.cergroupviewid"
                , new QFilter[]{new QFilter("appealgroup","!=",0L)});
    }

    /**
     * 保存
     * @param dynamicObjects
     */
    public void save(DynamicObject[] dynamicObjects){
        HELPER.save(dynamicObjects);
    }
}
