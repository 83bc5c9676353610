/*
 * Static checks that classify how the current page was opened, from the view's show status and its
 * custom params fromPage, isChange and iscopy, so plugins share one source for these decisions.
 * Each method reads getFormShowParameter afresh and keeps no state.
 */
package kd.tdc.caqm.bussiness.formservice;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * @apiNote 获取主要页面的状态值 （统一来源）
 */
public class CaqmPageStatus {

    /**
     * 当前页面是否为变更或修订打开的新增页面
     */
    public static boolean isChangeBtnOrReviseBtn(IFormView view) {
        // True only in add-new status with fromPage equal to fromHisAction (change) or revise
        // (revise). The same fromHisAction value in edit status is detected by
        // isHisMsgNumberHyperLink instead.
        OperationStatus status = view.getFormShowParameter().getStatus();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        Object fromPageValue = customParams.get("fromPage");
        boolean changeBtn = OperationStatus.ADDNEW.equals(status) && fromPageValue != null && "fromHisAction".equals(fromPageValue.toString());
        boolean reviseBtn = OperationStatus.ADDNEW.equals(status) && fromPageValue != null && "revise".equals(fromPageValue.toString());
        return changeBtn || reviseBtn;
    }

    /**
     * 当前页面是否以编辑状态从历史操作打开
     */
    public static boolean isHisMsgNumberHyperLink(IFormView view) {
        OperationStatus status = view.getFormShowParameter().getStatus();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        Object fromPageValue = customParams.get("fromPage");
        boolean hisMsgNumberHyperLink = OperationStatus.EDIT.equals(status) && fromPageValue != null && "fromHisAction".equals(fromPageValue.toString());
        return hisMsgNumberHyperLink;
    }

    /**
     * 当前页面是否为普通新增（非变更、复制或其他页面跳转）
     */
    public static boolean isAddNew(IFormView view) {
        // A plain add-new needs ADDNEW status and none of isChange, iscopy or fromPage among the
        // custom params. A key that is present with any value, even false, rules it out.
        OperationStatus status = view.getFormShowParameter().getStatus();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        Object isChangeValue = customParams.get("isChange");
        Object fromPageValue = customParams.get("fromPage");
        return OperationStatus.ADDNEW.equals(status)

                //变更
                && isChangeValue == null

                //复制
                && customParams.get("iscopy") == null

                //其他页面跳转
                && fromPageValue == null;
    }

    /**
     * 当前是否为编辑或查看状态
     */
    public static boolean isEdit(IFormView view) {
        // VIEW status also returns true, so this holds for any page showing an existing record in
        // either edit or view status.
        OperationStatus status = view.getFormShowParameter().getStatus();
        return OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status);
    }
}
