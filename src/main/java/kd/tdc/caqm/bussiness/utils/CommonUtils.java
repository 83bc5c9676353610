/*
 * Stateless static helpers used by form code. Some rewrite an entry grid or a label control on an
 * IFormView and then refresh it. Others are pure conversions on strings, dates and lists of
 * DynamicObject.
 */
package kd.tdc.caqm.bussiness.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealExamResultEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineResultEnum;

public class CommonUtils {

    /**
     * Replaces every row of the entry. Existing data is deleted, the new rows are batch-created
     * between beginInit and endInit, and updateView then refreshes that entry on the client.
     */
    public static void setDataForEntry(IFormView view, String entryName, String[] fields, List<Map<String, Object>> mapList) {
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        model.deleteEntryData(entryName);
        model.beginInit();
        TableValueSetter vs = new TableValueSetter(fields);
        mapList.stream().forEach(stringObjectMap -> {
            // Each row's values follow the order of fields. A key missing from the map gives null
            // for that column.
            vs.addRow(Stream.of(fields).map(field -> stringObjectMap.get(field)).collect(Collectors.toList()).toArray());
        });
        model.batchCreateNewEntryRow(entryName,vs);
        model.endInit();
        view.updateView(entryName);
    }

    /**
     * Clears all rows of the entry and refreshes it, without adding new ones.
     */
    public static void deleteEntity(IFormView view, String entryName) {
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        model.deleteEntryData(entryName);
        view.updateView(entryName);
    }

    /**
     * Null or empty parts become "", and the single space is always kept: ("Plan", null) gives
     * "Plan ".
     */
    public static String constructName(String name, String number) {
        if (HRStringUtils.isEmpty(name)) {
            name = "";
        }
        if (HRStringUtils.isEmpty(number)) {
            number = "";
        }
        return name + " " + number;
    }

    /**
     * 获取申诉合格率
     * @param examineArrays
     * @return
     */
    public static String caculateAppealRadio(List<DynamicObject> examineArrays) {
        long pass = examineArrays.stream().filter(examine -> AppealExamResultEnum.PASS.getNumber().equals(examine.getString("appealexamresult"))).count();
        BigDecimal b1 = new BigDecimal(pass);
        // The fraction is rounded to 3 decimals, multiplied by 100, then set to scale 1. For
        // example, 2 passes out of 3 gives 0.667, then 66.700, then "66.7%". An empty list gives
        // "0%".
        BigDecimal divide = examineArrays.size() == 0 ? new BigDecimal(0) : b1.divide(new BigDecimal(examineArrays.size()),3,RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(1);
        return divide.toString() + "%";
    }

    /**
     * 获取稽核合格百分比
     * @param examineArrays
     * @return
     */
    public static String caculateRadio(List<DynamicObject> examineArrays) {
        // Same computation as caculateAppealRadio, but it counts examineresult matching
        // ExamineResultEnum.PASS.
        long pass = examineArrays.stream().filter(examine -> ExamineResultEnum.PASS.getNumber().equals(examine.getString("examineresult"))).count();
        BigDecimal b1 = new BigDecimal(pass);
        BigDecimal divide = examineArrays.size() == 0 ? new BigDecimal(0) : b1.divide(new BigDecimal(examineArrays.size()),3,RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(1);
        return divide.toString() + "%";
    }

    /**
     *  获取当年第一天日期
     * @return
     */
    public static Date getFristDayOfCurrYear(){
        Calendar currCal=Calendar.getInstance();
        int currentYear = currCal.get(Calendar.YEAR);
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so after setting only the year the result is midnight on
        // January 1 in the default time zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, currentYear);
        return calendar.getTime();
    }

    /**
     * 字符串组 TO Long组
     * @param strings
     * @return
     */
    public static Long[] StringToLong(String[] strings){
        Long[] large=new Long[strings.length];
        for(int i=0;i<strings.length;i++){
            // A non-numeric element makes Long.parseLong throw NumberFormatException, which stops
            // the whole conversion.
            large[i]=Long.parseLong(strings[i]);
        }
        return large;
    }

    /**
     * 设置Lable组件的值
     * @param view　ｖｉｅｗ
     * @param label 标签key
     * @param val　值
     */
    public static void setLableVal(IFormView view, String label, String val) {
        Label control = view.getControl(label);
        // If the control is not found, nothing happens. An empty val hides the label instead of
        // blanking its text.
        if (!HRObjectUtils.isEmpty(control)) {
            if (HRStringUtils.isNotEmpty(val)){
                control.setText(val);
            } else {
                view.setVisible(false,label);
            }
        }
    }

    /**
     * 设置文本标签
     * @param label
     * @param val
     */
    public static void setLableVal(String label, String val, IFormView view) {
        Label control = view.getControl(label);
        // An empty val leaves the current text unchanged, and the label is never hidden, unlike
        // the other overload.
        if (HRStringUtils.isNotEmpty(val)) {
            control.setText(val);
        }
    }

    /**
     * 获取链的最后一段节点
     * @param actvChain
     * @return
     */
    public static String getLastChainNode(String actvChain, String flag) {
        // If flag is absent, lastIndexOf gives -1 and the whole string is returned. For example,
        // ("a.b.c", ".") gives "c".
        int index = actvChain.lastIndexOf(flag);
        return actvChain.substring(index + 1);
    }
}
