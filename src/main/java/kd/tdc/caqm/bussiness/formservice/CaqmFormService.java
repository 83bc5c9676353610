/*
 * Helper methods that form plugins call to open pages and to adjust form data. Most methods build
 * a FormShowParameter or a subclass, set form id, status, open style, custom params and sometimes
 * a close callback, then pass it to IFormView.showForm. The in-container variants take a targetKey
 * naming where the page is embedded. buildStandInfo writes values looked up through the
 * qualification service and then calls setPropertyNotDataChanged, which clears business-changed
 * flags on the header and on entry rows through the recursive removePropertyChanged. The remaining
 * helpers format list cells, fix list columns, colour grid results and read base-data
 * configuration for status and editability.
 */
package kd.tdc.caqm.bussiness.formservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.ReportTimeZoneUtil;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.QualificationApplicationService;
import kd.tdc.caqm.bussiness.domain.apply.enums.ApplyTypeEnum;
import kd.tdc.caqm.bussiness.formservice.common.CerStandardInfoService;
import kd.tdc.caqm.common.exception.NoDataException;
import kd.tdc.caqm.common.utils.CommUtils;

import org.apache.commons.lang.StringUtils;

/**
 * @apiNote 表单相关的服务类
 */
public class CaqmFormService {

    /**
     * Service instance looked up once per CaqmFormService object; buildStandInfo uses it to load
     * the qualification standard record by id.
     */
    private final QualificationApplicationService QUALSTAND_SERVICE = ServiceFactory.getService(QualificationApplicationService.class);


    /**
     * 在容器中以查看状态打开单据头信息卡片
     *
     * @param view 当前页面
     * @param billPageId 用于获取单据类型服务的页面ID
     */
    public void showHeadbillCard(IFormView view, String targetFlexName, String billPageId, String targetKey) {
        //打开页面参数
        FormShowParameter formShowParameter = new FormShowParameter();
        //设置打开页面的表单Id
        formShowParameter.setFormId(targetFlexName);
        //设置打开页面的状态，查看
        formShowParameter.setStatus(OperationStatus.VIEW);
        // 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 获取当前单据，设置相关参数值
        formShowParameter.setCustomParams(buildCustomParams(view, billPageId));
        // Together with the InContainer show type set above, the target key selects the container
        // in the current view where the card is embedded.
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        //view页面显示
        view.showForm(formShowParameter);
    }


    /**
     * 展示人员信息的卡片
     *
     * @param view 当前页面
     */
    public void showPersonInfoCard(IFormView view, String targetFlexName, String targetKey) {
        // The ids come from the bill currently loaded in this view; the dotted paths such as
        // record.empposrel.id read id fields through referenced objects on that bill.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        //打开页面参数
        FormShowParameter formShowParameter = new FormShowParameter();
        //设置打开页面的表单Id
        formShowParameter.setFormId(targetFlexName);
        //设置打开页面的状态，查看
        formShowParameter.setStatus(OperationStatus.VIEW);
        // 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 获取当前单据，设置相关参数值
        formShowParameter.setCustomParam("personid", dataEntity.getLong("person.id"));
        formShowParameter.setCustomParam("record", dataEntity.getLong("record.empposrel.id"));
        formShowParameter.setCustomParam("employeeId", dataEntity.getLong("employee.id"));
        formShowParameter.setCustomParam("cerapply", dataEntity.getLong("id"));
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        //view页面显示
        view.showForm(formShowParameter);
    }


    /**
     * 展示人员信息的卡片
     *
     * @param view 当前页面
     */
    public void showPersonInfoCard(IFormView view, String targetFlexName, DynamicObject applyBill,String targetKey) {
        //打开页面参数
        FormShowParameter formShowParameter = new FormShowParameter();
        //设置打开页面的表单Id
        formShowParameter.setFormId(targetFlexName);
        //设置打开页面的状态，查看

        formShowParameter.setStatus(OperationStatus.VIEW);
        // 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 获取当前单据，设置相关参数值
        formShowParameter.setCustomParam("personid", applyBill.getLong("person.id"));
        // Unlike the other keys, employeeId is passed with get rather than getLong, so it keeps
        // whatever type the bill property holds. This overload sends no record parameter and reads
        // from the applyBill argument instead of the view's own data entity.
        formShowParameter.setCustomParam("employeeId", applyBill.get("employee.id"));
        formShowParameter.setCustomParam("cerapply", applyBill.getLong("id"));
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        //view页面显示
        view.showForm(formShowParameter);
    }



    /**
     * 打开申报单信息页面
     */
    public void showCerApplyInfo(IFormView view, String targetFlexName, String targetKey,String cerApplyResult) {
        //打开页面参数
        FormShowParameter formShowParameter = new FormShowParameter();
        // Keys are added only for the references that are set, so the opened page receives no
        // cerApplyNo, cerApplyDate, cerStandName or cerLevelName for an empty reference.
        // applyResultName is always put, even when the argument is null.
        Map<String, Object> customParams = new HashMap<>(32);
        //设置打开页面的表单Id
        formShowParameter.setFormId(targetFlexName);
        //设置打开页面的状态，查看
        formShowParameter.setStatus(OperationStatus.VIEW);
        // 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 获取当前单据，设置相关参数值

        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject cerApplyDyn = dataEntity.getDynamicObject("cerapply");
        DynamicObject cerStandDyn = dataEntity.getDynamicObject("cerstand");
        DynamicObject cerLevelDyn = dataEntity.getDynamicObject("cerlevel");
        if (null != cerApplyDyn) {
            customParams.put("cerApplyNo", cerApplyDyn.getString("billno"));
            // The submission time is turned into text with the user date-time format from
            // ReportTimeZoneUtil, so the target page receives a display string rather than a Date.
            String applyDate = ReportTimeZoneUtil.getUserDateTimeFormat().format(cerApplyDyn.getDate("submittime"));
            customParams.put("cerApplyDate", applyDate);
        }
        if (null != cerStandDyn) {
            customParams.put("cerStandName", cerStandDyn.getString("name"));
        }
        if (null != cerLevelDyn) {
            customParams.put("cerLevelName", cerLevelDyn.getString("name"));
        }
        customParams.put("applyResultName",cerApplyResult);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        //view页面显示
        view.showForm(formShowParameter);
    }


    /**
     * 在容器中以查看状态打开页面，并传入指定参数
     */
    public void showResoInfo(IFormView view, String targetFlexName, String targetKey,Map<String, Object> customParams) {
        //打开页面参数
        FormShowParameter formShowParameter = new FormShowParameter();
        //设置打开页面的表单Id
        formShowParameter.setFormId(targetFlexName);
        //设置打开页面的状态，查看
        formShowParameter.setStatus(OperationStatus.VIEW);
        // 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 设置相关参数值

        formShowParameter.setCustomParams(customParams);
        // The caller's map is handed over as it is; buildNeedShowResoInfo is the companion that
        // builds it.
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        //view页面显示
        view.showForm(formShowParameter);
    }

    /**
     * Colours the cell in column colFlag of every row of entry entryFlag by its value. COLOR_MAP
     * gives a colour for the values "10" and "20"; any other value yields a null fore colour. Each
     * row gets its own one-element style list and its own setCellStyle call, with the loop index i
     * as the target row.
     */
    public void setResultColor(IFormView view, String entryFlag, String colFlag) {
        EntryGrid grid = view.getControl(entryFlag);
        DynamicObjectCollection dynS = view.getModel().getEntryEntity(entryFlag);
        for (int i = 0; i < dynS.size(); i++) {
            DynamicObject dyn = dynS.get(i);
            String color = COLOR_MAP.get(dyn.getString(colFlag));
            List<CellStyle> csList = new ArrayList<>(10);
            CellStyle cs = new CellStyle();
            cs.setForeColor(color);
            cs.setFieldKey(colFlag);
            cs.setRow(i);
            csList.add(cs);
            grid.setCellStyle(csList);
        }
    }

    /**
     * Packs the three display strings under fixed keys for showResoInfo. A fresh map is built on
     * each call, so callers may add entries, as the five-argument overload does.
     */
    public Map<String, Object> buildNeedShowResoInfo(String cerResultStr, String resoerStr, String opinionStr) {
        Map<String, Object> customParams = new HashMap<>(32);
        customParams.put("cerResultStr", cerResultStr);
        customParams.put("resoerStr", resoerStr);
        customParams.put("opinionStr", opinionStr);
        return customParams;
    }



    /**
     * Extends the three-key map with type and billId, giving five entries; billId is boxed to a
     * Long.
     */
    public Map<String, Object> buildNeedShowResoInfo(String cerResultStr, String resoerStr, String opinionStr, String type, long billId) {
        Map<String, Object> customParams = this.buildNeedShowResoInfo(cerResultStr, resoerStr, opinionStr);
        customParams.put("type", type);
        customParams.put("billId", billId);
        return customParams;
    }

    /**
     * Opens caqm_termination as a modal dialog with the bill id under ids and the person name. On
     * close, the callback identified by callbackClassName receives the action key termination,
     * which its handler checks to recognise this dialog.
     */
    public void showTerminateDialog(IFormView view, long nominateBillId, String personName, String callbackClassName) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("caqm_termination");
        Map<String, Object> customMap = Maps.newHashMap();
        customMap.put("ids", nominateBillId);
        customMap.put("personName", personName);

        showParameter.setCustomParams(customMap);
        showParameter.setCloseCallBack(new CloseCallBack(callbackClassName, "termination"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Opens caqm_datachange modally with the text under textContent. The close callback returns to
     * the given plugin with the caller's action key, so one plugin can tell several uses apart.
     */
    public void showDataChangeForm(String content, AbstractFormPlugin plugin, String action) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("caqm_datachange");
        Map<String, Object> customMap = Maps.newHashMap();
        customMap.put("textContent", content);
        showParameter.setCustomParams(customMap);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, action));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 此方法是通用的跳转页面,当有差异化操作时需要跳转时不得调用该方法
     *
     * @param formId        页面ID
     * @param customMap     参数
     * @param plugin        当前插件(回传给目标方法)
     * @param status        页面状态
     * @param showType      页面打开方式
     * @param action        关闭回调标识
     * @param targetKey     目标容器标识
     * @param showParameter 需要跳转的参数,可利用子类实现多态。
     */
    public void commShowForm(String formId, Map<String, Object> customMap, AbstractFormPlugin plugin, OperationStatus status, ShowType showType, String action, String targetKey, FormShowParameter showParameter) {
        // Each optional argument overrides the parameter only when present. A null status,
        // targetKey or showType, or an empty map or action, leaves whatever the passed
        // showParameter already holds, and no close callback is registered without an action.
        // Example: commShowForm(id, null, plugin, null, ShowType.Modal, "", null, new
        // FormShowParameter()) opens a modal page with no params and no callback.
        showParameter.setFormId(formId);
        if (status != null) {
            showParameter.setStatus(status);
        }
        if (!CollectionUtils.isEmpty(customMap)) {
            showParameter.setCustomParams(customMap);
        }
        if (targetKey != null) {
            showParameter.getOpenStyle().setTargetKey(targetKey);
        }
        if (showType != null) {
            showParameter.getOpenStyle().setShowType(showType);
        }
        if (HRStringUtils.isNotEmpty(action)) {
            showParameter.setCloseCallBack(new CloseCallBack(plugin, action));
        }
        plugin.getView().showForm(showParameter);
    }


    /**
     * 此方法是通用的跳转list页面
     *
     * @param formId    页面ID
     * @param customMap 参数
     * @param plugin    当前插件(回传给目标方法)
     * @param showType  页面打开方式
     */
    public void commShowList(String formId, Map<String, Object> customMap, AbstractFormPlugin plugin, ShowType showType) {
        // A list page is addressed through setBillFormId rather than setFormId. Unlike
        // commShowForm, showType is applied without a null check.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(formId);
        showParameter.getOpenStyle().setShowType(showType);
        if (!CollectionUtils.isEmpty(customMap)) {
            showParameter.setCustomParams(customMap);
        }
        plugin.getView().showForm(showParameter);
    }


    /**
     * Copies the entries of obj into a new HashMap with keys cast to keyClazz. Any non-Map input,
     * including null, yields an empty map. A key of another type makes Class.cast throw
     * ClassCastException. Values are put by reference.
     */
    public <T> Map<T, Object> castMap(Object obj, Class<T> keyClazz) {
        Map<T, Object> maps = new HashMap<>(16);
        if (obj instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) obj;
            map.forEach((key, val) -> {
                maps.put(keyClazz.cast(key), val);
            });
        }
        return maps;
    }

    /**
     * Fills the keys common to every header card: bill type name derived from the entity name,
     * bill number and org name. It then lets the bill-type service registered for billPageId add
     * its own entries and return the final map. The lookup result is cast to IHeadFormInterface,
     * so the id must map to a service of that type.
     */
    private Map<String, Object> buildCustomParams(IFormView view, String billPageId) {
        DynamicObject bill = view.getModel().getDataEntity();
        Map<String, Object> customParams = new HashMap<>(32);
        String entityName = bill.getDataEntityType().getName();
        customParams.put("billtypename", CommUtils.getBillName(entityName));
        customParams.put("billno", bill.getString("billno"));
        customParams.put("org", bill.getString("org.name"));
        IHeadFormInterface headFormInterface = (IHeadFormInterface) BillTypeServiceFactory.getService(billPageId);
        return headFormInterface.buildCustomParams(view, billPageId, customParams);
    }


    /**
     * @apiNote 清除指定字段的脏标记；表头不存在该字段时，清除各分录行中同名字段的脏标记
     */
    public void setPropertyNotDataChanged(IDataModel model, String... propertyNames) {
        // A name found on the header is cleared there. Any other name is tried on every row of
        // every entry collection of the header, and rows that lack the property are skipped inside
        // removePropertyChanged. Example: for cerlevel, which is on the header, only the header
        // flag is cleared; for a field that exists only in entries, each row's flag is cleared.
        DynamicObject dataEntity = model.getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        Arrays.stream(propertyNames).forEach(propertyName -> {
            IDataEntityProperty property = properties.get(propertyName);
            if (property != null) {
                removePropertyChanged(dataEntity, propertyName);
            } else {
                // Only EntryProp collections are walked, one level deep. An empty list or an empty
                // collection ends that branch early through the return inside the lambda.
                List<ICollectionProperty> propertyList = dataEntity.getDataEntityType().getProperties().getCollectionProperties(false);
                if (CollectionUtils.isEmpty(propertyList)) {
                    return;
                }
                List<ICollectionProperty> entryPropertyList = propertyList.stream().filter(collectionProperty -> collectionProperty instanceof EntryProp).collect(Collectors.toList());
                entryPropertyList.forEach(entryProperty -> {
                    DynamicObjectCollection collection = (DynamicObjectCollection) entryProperty.getValueFast(dataEntity);
                    if (CollectionUtils.isEmpty(collection)) {
                        return;
                    }
                    collection.forEach(rowDataEntity -> {
                        removePropertyChanged(rowDataEntity, propertyName);
                    });
                });
            }
        });
    }


    /**
     * @apiNote 把属性的脏标记设为false
     */
    private void removePropertyChanged(DynamicObject dataEntity, String propertyName) {
        // Clears the business-changed flag of one property on one object, chosen by property kind.
        // A missing property is ignored, and a plain field is cleared by its own ordinal.
        // Multi-select base data and entries go on to the row loop below.
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        IDataEntityProperty property = properties.get(propertyName);

        if (HRObjectUtils.isEmpty(property)) {
            return;
        } else if (property instanceof BasedataProp) {
            // The flag of a single base-data reference is tracked on the paired <name>_id
            // property, so that property's ordinal is cleared instead.
            property = properties.get(propertyName + "_id");
            dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            return;
        }
        if (!(property instanceof MulBasedataProp) && !(property instanceof EntryProp)) {
            dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            return;
        }
        if (property instanceof MulBasedataProp) {
            dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
        }
        if (property instanceof EntryProp) {
            // For an entry, the record of removed rows on the owning object is reset, so deleted
            // rows no longer count as a change.
            dataEntity.getDataEntityState().setRemovedItems(Boolean.FALSE);
        }
        // Both remaining kinds hold a DynamicObjectCollection. Each row is marked unchanged as a
        // whole and its removed-items record is reset. Every multi-select base-data property
        // inside the row is cleared by recursion, so nested selections in entry rows lose their
        // flags too.
        DynamicObjectCollection entryEntities = (DynamicObjectCollection) property.getValueFast(dataEntity);

        entryEntities.forEach(entry -> {
            entry.getDataEntityState().setBizChanged(false);
            entry.getDataEntityState().setRemovedItems(Boolean.FALSE);
            DataEntityPropertyCollection entityProperties = entry.getDataEntityType().getProperties();
            entityProperties.forEach(entProp -> {
                if (entProp instanceof MulBasedataProp) {
                    removePropertyChanged(entry, entProp.getName());
                }
            });
        });
    }


    /**
     * 根据资质标准和等级填充申报标准信息，并清除这些字段的脏标记
     */
    public void buildStandInfo(IDataModel dataModel) throws NoDataException {
        // Returns without changes unless both standard and level are chosen, so clearing either
        // one leaves earlier filled values in place.
        DynamicObject standCerObj = dataModel.getDataEntity().getDynamicObject("cerstand");
        DynamicObject levelCerObj = dataModel.getDataEntity().getDynamicObject("cerlevel");
        if (standCerObj == null || levelCerObj == null) {
            return;
        }
        // 获取申报标准信息
        Long standId = standCerObj.getLong("id");
        Long levelId = levelCerObj.getLong("id");
        // Loads the full standard record. CerStandardInfoService combines it with the level id to
        // produce a field-name-to-value map for the form.
        DynamicObject standObj = this.QUALSTAND_SERVICE.quaryQualiById(standId);

        Map<String, Object> map = CerStandardInfoService.setDirectapplyAndLimitlowtenureAndLimitexdate(levelId, standObj);
        // Each value is written through the model, then the same field names have their dirty
        // flags cleared, so the automatic fill is not treated as a user edit. An empty map skips
        // both steps.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            dataModel.setValue(entry.getKey(), entry.getValue());
        }
        if (!CollectionUtils.isEmpty(map)) {
            this.setPropertyNotDataChanged(dataModel, map.keySet().toArray(new String[]{}));
        }
    }


    /**
     * 非计划内申报时隐藏认证计划字段
     */
    public void showCerPlan(IDataModel dataModel, IFormView view) {
        String applyTypeStr = dataModel.getDataEntity().getString("applytype");
        // Only the not-planned apply type hides cerplan; this method never makes the field visible
        // again.
        if (ApplyTypeEnum.NOT_PLAN_APPLY.getNumber().equals(applyTypeStr)) {
            view.setVisible(Boolean.FALSE, new String[]{"cerplan"});
        }
    }


    /**
     * Marks as fixed each list column whose field key appears in fixNames. Null or empty fixNames
     * leaves all columns untouched.
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, List<String> fixNames) {
        if (CollectionUtils.isEmpty(fixNames)){
            return;
        }
        List<IListColumn> columns = args.getListColumns();
        columns.forEach(item -> {
            if (fixNames.contains(item.getListFieldKey())) {
                item.setFixed(true);
            }
        });
    }


    /**
     * 将多选基础资料字段格式化为“名称 编码”，多个值以分号拼接
     */

    public void spliceNameNum(PackageDataEvent eve, String listField) {
        // Each row of the multi-select field holds the chosen record under fbasedataid. Its name
        // and number are joined by a space, and rows are joined by semicolons. Example: selections
        // (Alpha, 001) and (Beta, 002) give "Alpha 001;Beta 002"; an empty field gives an empty
        // string.
        DynamicObject rowData = (DynamicObject) eve.getRowData();
        DynamicObjectCollection listFieldCol = (DynamicObjectCollection) rowData.get(listField);
        List<String> names = new ArrayList<>();
        for (DynamicObject item : listFieldCol) {
            DynamicObject per = item.getDynamicObject("fbasedataid");
            String number = per.getString("number");
            String name = per.getString("name");
            names.add(name + " " + number);
        }
        String peopleName = StringUtils.join(names.toArray(), ";");
        eve.setFormatValue(peopleName);
    }

    /**
     * Opens the record with primary key id in view status on a new main tab; the pk on
     * BaseShowParameter tells the page which record to load.
     */
    public void showDetailForm(IFormView view, String formId, Long id) {
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setPkId(id);
        //view页面显示
        view.showForm(formShowParameter);
    }


    /**
     * Opens a new, empty bill of formId in add-new status on a new main tab.
     */
    public void showAddNewForm(IFormView view, String formId) {
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(formShowParameter);
    }


    /**
     * 未启用审核时将数据状态置为A
     */
    public void setPageStatus(String formId, IDataModel model) {
        // When the base-data config for formId has auditing on, status is left alone; otherwise
        // the record is set straight to status A.
        boolean audit = HRBaseDataConfigUtil.getAudit(formId);
        if (audit) {
            return;
        }
        model.setValue("status", "A");
    }

    /**
     * 配置的启用状态与当前数据的enable值均为10时返回true
     */
    public boolean isEdit(String formId, IDataModel model) {
        // Returns true only when the config map is non-empty, its enablestatus value reads "10",
        // and the model's enable value equals the string "10". Any other type or value for enable
        // gives false.
        Map<String, Object> paramStatusMap = HRBaseDataConfigUtil.getStatus(formId);
        if (CollectionUtils.isEmpty(paramStatusMap) || !"10".equals(paramStatusMap.get("enablestatus").toString()) || !"10".equals(model.getValue("enable"))) {
            return false;
        }
        return true;
    }




    /**
     * Opens the hbss_capacityitemdetail record with primary key itemId as a modal dialog in view
     * status.
     */
    public void showItemDetail(Long itemId,IFormView formView){
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId("hbss_capacityitemdetail");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setPkId(itemId);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formView.showForm(formShowParameter);
    }


    /**
     * Maps a result value to a hex fore colour for setResultColor; only the two keys below are
     * mapped.
     */
    private static final HashMap<String, String> COLOR_MAP = new HashMap<>(3);

    static {
        COLOR_MAP.put("10", "#1BA854");
        COLOR_MAP.put("20", "#FB2323");
    }
}
