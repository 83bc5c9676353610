/*
 * Turns an application bill into a saved record and passes other record queries and updates
 * straight through to the record domain service. generate loads the bill by id and hands it to
 * setRecordField. That method builds the record and takes the result from dynamicGeneCerResult. On
 * a pass result it first calls disableRecord for the employee's older records of the same
 * standard, then works out the enable and disable dates. The domain services sit in static fields
 * shared by all instances; the qualification service is fetched per instance.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerResultEnum;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerStatusEnum;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.domain.audit.service.RecordDomainService;
import kd.tdc.caqm.bussiness.domain.examine.service.ResolutionDomainService;
import kd.tdc.caqm.bussiness.domain.qualification.QualiStandardDomainService;
import kd.tdc.caqm.bussiness.domain.qualification.enums.ExpiryDateUnitEnum;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * 记录对外接口
 *
 */
public class RecordApplicationService {

    private static final RecordDomainService CER_RECORD_SERVICE = DomainServiceFactory
            .getService(RecordDomainService.class);

    private static final ApplyDomainService CER_APPLY_SERVICE = DomainServiceFactory
            .getService(ApplyDomainService.class);

    private static final ResolutionDomainService CER_RESO_SERVICE = DomainServiceFactory
            .getService(ResolutionDomainService.class);

    private final static Log logger = LogFactory.getLog(RecordApplicationService.class);

    private final QualificationApplicationService qualificationApplicationService = ServiceFactory
            .getService(QualificationApplicationService.class);

    /**
     * 生成档案
     */
    private void setRecordField(DynamicObject applyBill) {
        // Starts from an empty record and copies the person, the employee, the bill id and the
        // historical department and position version ids from the bill.
        DynamicObject processRecord = CER_RECORD_SERVICE.generateEmptyDynamicObject();
        processRecord.set("person", applyBill.getLong("person.id"));
        processRecord.set("employee", applyBill.getLong("employee.id"));
        processRecord.set("applyid", applyBill.getLong("id"));
        processRecord.set("departmentid",CommUtils.getHisVersionId(applyBill,"adminorghis"));
        processRecord.set("positionid", CommUtils.getHisVersionId(applyBill,"positionhis"));
        processRecord.set("cerstandtxt", applyBill.getLocaleString("cerstand.name"));
        processRecord.set("cerleveltxt", applyBill.getString("cerlevel.name"));
        Long standId = applyBill.getLong("cerstand.id");
        processRecord.set("cerstandid", standId);
        Long cerlevelId = applyBill.getLong("cerlevel.id");
        // The level id is stored as a string, while the standard id is stored as a Long.
        processRecord.set("cerlevelid", cerlevelId.toString());
        QualiStandardDomainService qualiStandardDomainService = new QualiStandardDomainService();
        // The requirement row for this standard and level supplies the assessment form id written
        // to the record.
        DynamicObject requireEntityObj = qualiStandardDomainService.queryQualiRequireEntity(standId, cerlevelId);
        DynamicObject assessForm = requireEntityObj.getDynamicObject("assessform");
        processRecord.set("assessform", HRDyObjectPropUtil.getId(assessForm));
        //动态获取资格认定审核结果
        String cerResult = dynamicGeneCerResult(applyBill, processRecord);
        //生成管控节点
        if (CerResultEnum.CER_PASS.getNumber().equals(cerResult)) {
            //失效原有的节点
            disableRecord(applyBill);
            // Only a pass result reaches here. Older records of the same standard were just
            // disabled, so this record becomes the enabled one, and the same timestamp goes to
            // both the record and the bill.
            processRecord.set("isenable", "1");
            Date nowDate = new java.util.Date();
            processRecord.set("enabledate", nowDate);
            applyBill.set("enabledate", nowDate);
            // 根据是否限定有效期及有效期单位设置失效日期
            DynamicObject standDymObj = qualificationApplicationService.quaryQualiById(standId);
            // If the standard is not found, no disable date is set and the record stays enabled
            // with no end date.
            if (standDymObj != null) {
                DynamicObjectCollection qualirequireentity = standDymObj.getDynamicObjectCollection("qualirequireentity");
                // The standard must hold a requirement row whose qualirankinfoid equals the level
                // id; otherwise get() throws NoSuchElementException.
                DynamicObject requireObj = qualirequireentity.stream().filter(d -> cerlevelId.equals(d.getLong("qualirankinfoid"))).findFirst().get();
                // When islimitexdate is false, the end date comes from expirydate and its unit;
                // when it is true, the fixed 2199-12-31 date in the else branch is used.
                if (!requireObj.getBoolean("islimitexdate")) {
                    BigDecimal duraDec = requireObj.getBigDecimal("expirydate");
                    // An empty duration leaves the disable date unset on both objects.
                    if (!HRObjectUtils.isEmpty(duraDec)) {
                        // The fraction is dropped, so a duration of 1.5 becomes 1.
                        int size = duraDec.intValue();
                        // size等于0,时间设置为2199-12-31
                        if (size == 0) {
                            Calendar calendar = Calendar.getInstance();
                            // Calendar months are zero-based, so 11 is December. The time of day
                            // stays the current time taken by getInstance.
                            calendar.set(2199, 11, 31);
                            processRecord.set("disenabledate", calendar.getTime());
                            applyBill.set("disenabledate", calendar.getTime());
                        } else {
                            // Any unit other than year counts as months. For example, size 6 with
                            // a month unit sets the end date six months after nowDate.
                            if (ExpiryDateUnitEnum.YEAR.getNumber().equals(requireObj.getString("expirydateunit"))) {
                                processRecord.set("disenabledate", HRDateTimeUtils.addYear(nowDate, size));
                                applyBill.set("disenabledate", HRDateTimeUtils.addYear(nowDate, size));
                            } else {
                                processRecord.set("disenabledate", HRDateTimeUtils.addMonth(nowDate, size));
                                applyBill.set("disenabledate", HRDateTimeUtils.addMonth(nowDate, size));
                            }
                        }
                    }
                } else {
                    // 无需限定有效期，有效期设置为2199-12-31
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(2199, 11, 31);
                    processRecord.set("disenabledate", calendar.getTime());
                    applyBill.set("disenabledate", calendar.getTime());
                }
            }
        }
        // These steps run for every result, pass or not. The record is saved before the bill is
        // marked done.
        processRecord.set("submittime", applyBill.getDate("createtime"));
        CER_RECORD_SERVICE.saveOne(processRecord);
        applyBill.set("cerresult", cerResult);
        applyBill.set("cerstatus", CerStatusEnum.CER_DONE.getNumber());
        // The bill's activity status is cleared to an empty string once it is finished.
        applyBill.set("actvstatus", "");
        applyBill.set("terminatetime", new Date());
        CER_APPLY_SERVICE.updateOne(applyBill);
    }

    /**
     * Looks up the resolution bill for this application. It copies the resolution's item rows into
     * the record, and it returns the resolution result and opinion when the result is non-empty;
     * otherwise it returns the pass number. The returned value is also written to the record's
     * cerresult.
     */
    private String dynamicGeneCerResult(DynamicObject applyBill, DynamicObject processRecord) {
        DynamicObject cerResoBill = CER_RESO_SERVICE.queryByApplyIds("id,resoresult,opinion,itemresoentry.resoitem,itemresoentry.option",
                applyBill.getLong("id"));
        if (!HRObjectUtils.isEmpty(cerResoBill)){
            DynamicObjectCollection itemResoEntry = cerResoBill.getDynamicObjectCollection("itemresoentry");
            // The record's item entry is replaced only when the resolution has rows; a resolution
            // with no rows leaves the record's entry as it is.
            if (itemResoEntry.size()>0){
                DynamicObjectCollection recordCol = processRecord.getDynamicObjectCollection("itemresoentry");
                // Clearing before copying stops rows from piling up if the same record object is
                // filled more than once.
                recordCol.clear();
                for(DynamicObject itemResoRow : itemResoEntry){
                    DynamicObject newItemResoRow = recordCol.addNew();
                    newItemResoRow.set("resoitem", itemResoRow.get("resoitem"));
                    newItemResoRow.set("option", itemResoRow.get("option"));
                }
            }
            // Item rows are copied even when resoresult is empty; the result then falls back to
            // CER_PASS.
            if (!HRStringUtils.isEmpty(cerResoBill.getString("resoresult"))) {
                processRecord.set("cerresult",cerResoBill.getString("resoresult"));
                processRecord.set("ceropinion",cerResoBill.getString("opinion"));
                return cerResoBill.getString("resoresult");
            }
        }
       // Reached when no resolution bill exists or its result is empty.
       processRecord.set("cerresult",CerResultEnum.CER_PASS.getNumber());
        return CerResultEnum.CER_PASS.getNumber();
    }

    /**
     * Ends the employee's currently enabled records for the bill's standard by setting isenable to
     * "0" and the disable date to now.
     */
    private void disableRecord(DynamicObject applyBill) {
        DynamicObject[] dynamicObjects = CER_RECORD_SERVICE.querypPassRecordByEmpId("id,cerstandid,cerlevelid,isenable,disenabledate",
                applyBill.getLong("employee.id"));
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return;
        }
        final Date date = new Date();
        // Matching uses the standard id and the enabled flag only, so enabled records of any level
        // under the same standard are ended.
        Arrays.stream(dynamicObjects)
                .filter(record -> record.getLong("cerstandid") == applyBill.getLong("cerstand.id"))
                .filter(record -> "1".equals(record.getString("isenable")))
                .forEach(record -> {
                    record.set("isenable", "0");
                    record.set("disenabledate", date);
                });
        logger.info("RecordApplicationService disable cerstand=====" + dynamicObjects.length);
        // The whole queried array is passed on, including records the filters left unchanged.
        CER_RECORD_SERVICE.updateDates(dynamicObjects);
    }

    /**
     * Delegates directly to the record domain service.
     */
    public DynamicObject[] querypPassRecordByPersonId(String properties, Long personId){
        return CER_RECORD_SERVICE.querypPassRecordByPersonId(properties, personId);
    }

    public void updateDates(DynamicObject[] dynamicObject) {
        CER_RECORD_SERVICE.updateDates(dynamicObject);
    }

    /**
     * 生成存档
     */
    public void generate(Long applyId){
        // A missing id is logged and ignored, not thrown.
        if (HRObjectUtils.isEmpty(applyId) ) {
            logger.info("applyId is null");
            return;
        }
        //根据applyid查询申请单
        DynamicObject applyBill = CER_APPLY_SERVICE.queryOne(applyId);
        // If no bill exists for the id, nothing is generated and the call returns quietly.
        if (HRObjectUtils.isEmpty(applyBill) ) {
            logger.info("applybill is null");
            return;
        }
        //生成电子档案
        setRecordField(applyBill);
    }

    /**
     * Results come newest first by createtime.
     */
    public DynamicObject[] queryRecordByEmpId(String properties, Long employeeId){
        return CER_RECORD_SERVICE.queryRecordByEmpId(properties, employeeId, "createtime desc");
    }

    public DynamicObject[] queryNoOpinionRecoredData(String selectProperties) {
        return CER_RECORD_SERVICE.queryNoOpinionRecoredData(selectProperties);
    }

    public DynamicObject[] queryRecordByPersonId(String properties, Long personId){
        return CER_RECORD_SERVICE.queryRecordByPersonId(properties, personId);
    }

    public DynamicObject querypRecordByApplyId(String properties, Long applyId){
        return CER_RECORD_SERVICE.querypRecordByApplyId(properties,applyId);
    }

    public DynamicObject[] queryRecordByApplyIds(String properties, List<Long> applyIds){
        // The in-filter on applyid compares against the string form of each id, for example 42L
        // becomes "42".
        List<String> applyIdStrList = applyIds.stream().map(Object::toString).collect(Collectors.toList());
        return CER_RECORD_SERVICE.queryRecordByFilters(properties,new QFilter[]{new QFilter("applyid", "in",applyIdStrList)});
    }

    /**
     * Delegates the update to the record domain service and returns its result unchanged.
     */
    public Object updateOne(DynamicObject dynamicObject){
        return  CER_RECORD_SERVICE.updateOne(dynamicObject);
    }

    /**
     * The repeat-submission check for a person, standard and level is done entirely by the record
     * domain service.
     */
    public boolean checkCreApplyIsRepeatSubmit(long personId, long standId, long levelId) {
        return  CER_RECORD_SERVICE.checkCreApplyIsRepeatSubmit(personId, standId, levelId);
    }
}
