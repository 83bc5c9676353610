/*
 * Static helpers for arrangement forms. Some build list filters that limit examiner pickers to one
 * certification group, drop people already chosen, and read the ids picked when the list dialog
 * closes. Others group wait-start arrangement bills under a name/number/standard/level key, or
 * keep only not-started arrangement and appeal arrangement bills. The rest switch which
 * examiner/reviewer field pair a form shows and requires, or copy certification member data into
 * examiner rows. No state is shared beyond three service and helper instances created once when
 * the class loads.
 */
package kd.tdc.caqm.bussiness.formservice.examine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.ExternalDataService;
import kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealArrangeApplicationService;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealArrangeStatusEnum;
import kd.tdc.caqm.bussiness.formservice.common.CertificationService;
import kd.tdc.caqm.common.utils.CommUtils;

public class ArrangeService {

    /**
     * Shared, stateless service and query helper instances, fetched once and reused by every
     * static method below.
     */
    private static final ArrangeApplicationService ARRANGE_SERVICE = ServiceFactory.getService(ArrangeApplicationService.class);
    private static final AppealArrangeApplicationService APPEALRRANGE_SERVICE = ServiceFactory.getService(AppealArrangeApplicationService.class);
    private static final HRBaseServiceHelper CERMEM_HELPER = new HRBaseServiceHelper("tdcs_certmemberentry");

    /**
     * The filter is appended to the show parameter's own filter list, so it applies when the list
     * opens: rows must belong to the group (boid) and have a boentryid among the ids that
     * CertificationService returns for that group.
     */
    public static void filterExamer(Long cerGroupId, ListShowParameter showParameter) {
        List<Long> existsBosUserCerId = CertificationService.queryExistsBosUserIdCertificationEitityId(cerGroupId);
        QFilter qFilter = new QFilter("boid", "in", cerGroupId);
        QFilter existsBosFilter = new QFilter("boentryid", "in", existsBosUserCerId);
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        qFilters.add(qFilter.and(existsBosFilter));
    }

    /**
     * Returns only the boentryid condition and no boid condition, so a caller that needs the group
     * restriction must add it.
     */
    public static QFilter filterExamer(Long cerGroupId) {
        List<Long> existsBosUserCerId = CertificationService.queryExistsBosUserIdCertificationEitityId(cerGroupId);
        return new QFilter("boentryid", "in", existsBosUserCerId);
    }

    /**
     * Combines four conditions with AND: same group, boentryid not in selfIds, boentryid in the
     * ids CertificationService returns, and, when any apply, the unique-key exclusions from the
     * given entries.
     */
    public static void filterExamerAndSelf(Long cerGroupId, List<Long> selfIds, ListShowParameter showParameter, DynamicObjectCollection entries) {
        List<Long> existsBosUserCerId = CertificationService.queryExistsBosUserIdCertificationEitityId(cerGroupId);
        QFilter filterGroup = new QFilter("boid", "=", cerGroupId);
        QFilter filterSelf = new QFilter("boentryid", "not in", selfIds);
        QFilter existsBosFilter = new QFilter("boentryid", "in", existsBosUserCerId);
        QFilter qFilter = filterGroup.and(filterSelf).and(existsBosFilter);
        // Null means no entry had both a judge number and a unique key, so no exclusion is added.
        QFilter empNumberFilter = buildFilterByEmpNameAndNumber(entries);
        if (null != empNumberFilter) {
            qFilter = qFilter.and(empNumberFilter);
        }
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        qFilters.add(qFilter);
    }

    /**
     * Only rows with a non-empty judgenum contribute their examerukview; rows with a key but no
     * judge number stay selectable.
     */
    public static QFilter buildFilterByEmpNameAndNumber(DynamicObjectCollection entries) {
        List<String> empNameAndNumbers = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            if (!HRStringUtils.isEmpty(entries.get(i).getString("judgenum"))) {
                String empUk = entries.get(i).getString("examerukview");
                if (StringUtils.isNotEmpty(empUk)) {
                    empNameAndNumbers.add(empUk);
                }
            }
        }
        // An empty list returns null rather than an empty filter, and callers must check for it.
        if (CollectionUtils.isEmpty(empNameAndNumbers)) {
            return null;
        }
        QFilter ukFilter1 = new QFilter("uniquekey", "not in", empNameAndNumbers);
        // Also excludes rows whose uniquekey is a single space. For example, rows {judgenum "J1",
        // key "A001"} and {judgenum "", key "B002"} yield uniquekey not in ["A001"] and not in "
        // ".
        QFilter ukFilter2 = new QFilter("uniquekey", "not in", " ");
        return ukFilter1.and(ukFilter2);
    }


    /**
     * The dialog's return data must be a ListSelectedRowCollection or null; any other type fails
     * the cast.
     */
    public static List<Object> getCallBackSelectIds(ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // A dialog closed without a selection gives an empty list, so callers can iterate without
        // a null check.
        if (returnData == null) {
            return new ArrayList<>();
        }
        // Keeps the selection order and any repeated keys exactly as returned.
        List<Object> primaryIds = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        return primaryIds;
    }


    /**
     * Bills whose person name, person number, standard name and level name append to the same
     * string share one list. No bills gives an empty mutable map.
     */
    public static Map<String, List<DynamicObject>> arrangeWaitStartMap() {
        DynamicObject[] arrangeBill = ARRANGE_SERVICE.queryWaitStartArrangeBill("id,person,person.name,person.number,cerstand.name,cerlevel.name");
        if (arrangeBill == null || arrangeBill.length == 0) {
            return new HashMap<>();
        }
        return Arrays.stream(arrangeBill)
                .collect(Collectors.groupingBy(k -> CommUtils.appendStr(k.getString("person.name"), k.getString("person.number"), k.getString("cerstand.name"), k.getString("cerlevel.name"))));
    }

    /**
     * Loads the listed fields for the given ids, then keeps only bills whose examinestatus equals
     * the START_NO number. The query result's order is kept.
     */
    public static DynamicObject[] getNoStartArrangeData(Collection<Long> arrangeIds) {
        DynamicObject[] arrangeByIdObj = ARRANGE_SERVICE.queryArrByIds("id,cerapply,billno,cerplan,org,resocontent,actvid,instanceid,applytype,cerstand,cerlevel,empresoer,cttresoer,createtime,examinestatus,judgeseval,handler,handletime,billstatus,examer,cergroup,resoer,person,examerentity,examerentity.ctteeper,examerentity.examperson,examerentity.examemployee,examerentity.examername,examerentity.examernum,examerentity.cergroupviewid,examerentity.isemp,examerentity.entityexamerbosuser,cttresoer,resoertxt,examertxt,reviewform,reviewbegintime,reviewduration,reviewlocation,bos_resoer", arrangeIds);
        return Arrays.stream(arrangeByIdObj)
                .filter(obj -> AppealArrangeStatusEnum.START_NO.getNumber().equals(obj.getString("examinestatus")))
                .collect(Collectors.toList())
                .toArray(new DynamicObject[0]);
    }

    /**
     * Same as the method above, but appeal bills keep their state in arrangestatus rather than
     * examinestatus.
     */
    public static DynamicObject[] getNoStartAppealArrangeData(Collection<Long> arrangeIds) {
        DynamicObject[] arrangeByIdObj = APPEALRRANGE_SERVICE.queryArrByIds("id,arrangestatus,handletime,judgeseval,resocontent,billstatus,auditstatus,modifier,modifytime,billno,person,appealgroup,org,cerapply,cerappeal,cerstand,cerlevel,actvid,instanceid,cttresoer,examerentity.ctteeper,examerentity.examperson,examerentity.examemployee,examerentity.examername,examerentity.examernum,examerentity.cergroupviewid,examerentity.isemp,empresoer,examertxt,resortxt,resoerf7,bos_examerf7,examerentity.entityexamerbosuser,reviewform,reviewbegintime,reviewduration,reviewlocation,bos_resoerf7", arrangeIds);

        return Arrays.stream(arrangeByIdObj)
                .filter(obj -> AppealArrangeStatusEnum.START_NO.getNumber().equals(obj.getString("arrangestatus")))
                .collect(Collectors.toList())
                .toArray(new DynamicObject[0]);
    }

    /**
     * A form with no group set reads cergroup.id as 0, and that selects the bos_ pair of fields.
     * For example, groupId 0 shows bos_examer and bos_resoer and makes them required, while examer
     * and resoer are hidden and optional. A non-zero id reverses this.
     */
    public static void headBasedataEditVisibleAndMustInput(IDataModel model, AbstractFormPlugin plugin) {
        DynamicObject dataEntity = model.getDataEntity();
        Long groupId = dataEntity.getLong("cergroup.id");
        boolean bosControlVisible = (groupId == 0);

        plugin.getView().setVisible(bosControlVisible, new String[]{"bos_examer", "bos_resoer"});
        plugin.getView().setVisible(!bosControlVisible, new String[]{"examer", "resoer"});

        // The required flags follow the visibility flags, so only the pair on screen is required.
        MulBasedataEdit bosExamer = (MulBasedataEdit) plugin.getControl("bos_examer");
        bosExamer.setMustInput(bosControlVisible);

        BasedataEdit bosResoer = (BasedataEdit) plugin.getControl("bos_resoer");
        bosResoer.setMustInput(bosControlVisible);

        MulBasedataEdit examer = (MulBasedataEdit) plugin.getControl("examer");
        examer.setMustInput(!bosControlVisible);

        BasedataEdit resoer = (BasedataEdit) plugin.getControl("resoer");
        resoer.setMustInput(!bosControlVisible);
    }

    /**
     * Works in two steps: load the member rows, then query ExternalDataService by their ctteeper
     * ids to map employee number to person name for setParam.
     */
    public static void setCerMemberInfo(List<Long> pkIds, DynamicObjectCollection empExamerColl, DynamicObject empResoerObj) {
        DynamicObject[] cerMemberObjects = CERMEM_HELPER.query("id,person,person.id,person.person,person.person.id,person.person.name,person.person.number,ctteeper,ctteeper.name,ctteeper.person.person,ctteeper.person.person.id,ctteeper.person.person.name,ctteeper.person.empnumber,ctteeper.isemp,source,isemp,ctteeper.bosuser", new QFilter[]{new QFilter("id", "in", pkIds)});
        List<Long> ctterId = Arrays.stream(cerMemberObjects).map(cermem -> cermem.getLong("ctteeper.id")).collect(Collectors.toList());
        DynamicObject[] commDy = ExternalDataService.query("id,person,person.person,person.person.name,person.empnumber,bosuser", new QFilter[]{new QFilter("id", "in", ctterId)});
        Map<String, String> nameAndNumMap = new HashMap<>();

        // If two records share an employee number, the later one's name wins.
        Arrays.stream(commDy).forEach(comm ->
                nameAndNumMap.put(comm.getString("person.empnumber"), comm.getString("person.person.name")));

        for (DynamicObject cerMemberObj : cerMemberObjects) {
            // With no empResoerObj, each member gets a new row in empExamerColl. With one, every
            // member writes into that same object, so the last member's values remain.
            DynamicObject empExamer = null == empResoerObj ? empExamerColl.addNew() : empResoerObj;
            setParam(nameAndNumMap, cerMemberObj, empExamer);
        }
    }

    /**
     * Fills one examiner row from a member record by isemp: "0" takes committee-person data and
     * "1" takes employee data. Any other value leaves empExamer unchanged.
     */
    public static void setParam(Map<String, String> nameAndNumMap, DynamicObject cerMemberObj, DynamicObject empExamer) {

        if ("0".equals(cerMemberObj.getString("isemp"))) {
            // The committee person id is stored for both branches below.
            empExamer.set("ctteeper", cerMemberObj.getString("ctteeper.id"));
            // This check and the one that follows are exact opposites, so exactly one of them
            // runs. An employee committee person gets the person id and a name looked up by
            // employee number. Otherwise the row gets the committee name and an empty number.
            if (cerMemberObj.getBoolean("ctteeper.isemp")) {
                empExamer.set("examperson", getPersonIdFromEmployeeId(cerMemberObj.getString("ctteeper.person.id")));
                empExamer.set("examername", nameAndNumMap.get(cerMemberObj.getString("ctteeper.person.empnumber")));
                empExamer.set("examernum", cerMemberObj.getString("ctteeper.person.empnumber"));
            }
            if (!cerMemberObj.getBoolean("ctteeper.isemp")) {
                empExamer.set("examername", cerMemberObj.getString("ctteeper.name"));
                empExamer.set("examernum", "");
            }
            empExamer.set("cergroupviewid", cerMemberObj.getString("id"));
            empExamer.set("isemp", "0");
        }
        // The member's own person field decides the source. When it is empty, employee, person,
        // name and number come through ctteeper. When it is set, they come from person and its
        // linked person.
        if ("1".equals(cerMemberObj.getString("isemp"))) {
//            判断为当前服务中心的人员  否则为别的中心人员
            if (HRObjectUtils.isEmpty(cerMemberObj.getDynamicObject("person"))) {
                empExamer.set("examemployee", cerMemberObj.getString("ctteeper.person.id"));
                empExamer.set("examperson", getPersonIdFromEmployeeId(cerMemberObj.getString("ctteeper.person.id")));
                empExamer.set("examername", nameAndNumMap.get(cerMemberObj.getString("ctteeper.person.empnumber")));
                empExamer.set("examernum", cerMemberObj.getString("ctteeper.person.empnumber"));
            }else {
                empExamer.set("examemployee", cerMemberObj.getString("person.id"));
                empExamer.set("examperson", cerMemberObj.getString("person.person.id"));
                empExamer.set("examername", cerMemberObj.getString("person.person.name"));
                empExamer.set("examernum", cerMemberObj.getString("person.person.number"));
            }
            // Both branches also record the member id as cergroupviewid, which ties the row back
            // to its group member.
            empExamer.set("cergroupviewid", cerMemberObj.getString("id"));
            empExamer.set("isemp", "1");
        }
    }

    /**
     * Creates a new hrpi_employee helper on every call and loads one row by the numeric employee
     * id. A non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    public static String getPersonIdFromEmployeeId(String employeeId) {
        HRBaseServiceHelper HRPI_EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject person = HRPI_EMPLOYEE.queryOne("id,person.id", Long.valueOf(employeeId));
        // A linked person id of 0 becomes an empty string, and any other id its decimal text. For
        // example, 1024 gives "1024".
        return person.getLong("person.id") == 0 ? "" : String.valueOf(person.getLong("person.id"));
    }
}
