// Stand-in for the platform class kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService: drives a batch-confirm flow.
package kd.tdc.tdcs.bussiness.formservice.batchconfirm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Base of the batch-confirm services. The list plugin hands it the validation result of a batch
 * operation (handleValidateResult), whose hooks show the confirm page, and then the confirm page's
 * close event (handleClosedCallBack), whose return data becomes operation variables.
 */
public abstract class BatchConfirmBaseFormService {

    /**
     * Counts the selected and failed bills, keeps the failed pks in the page cache "failpkid" (a
     * Base64 List) and calls the hook for all-success or some-fail.
     */
    public boolean handleValidateResult(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        List<Object> failPkIds = new ArrayList<>();
        for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
            if (!failPkIds.contains(info.getPkValue())) {
                failPkIds.add(info.getPkValue());
            }
        }
        formPlugin.getPageCache().put("failpkid", SerializationUtils.serializeToBase64(failPkIds));
        if (failPkIds.isEmpty()) {
            return handleValidateResultForAllSuccess(operationResult, operate, formPlugin);
        }
        int allRowsSize = operate.getListSelectedData().size();
        return handleValidateResultForSomeFail(operationResult, operate, allRowsSize, failPkIds.size(), formPlugin);
    }

    /**
     * Passes the confirm page's return data to setClosedCallBackOperateOption; false (nothing set)
     * when the page was closed without data.
     */
    public boolean handleClosedCallBack(ClosedCallBackEvent event, OperateOption option) {
        if (event.getReturnData() == null) {
            return false;
        }
        setClosedCallBackOperateOption(event.getReturnData(), option);
        return true;
    }

    protected abstract boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
            AbstractFormPlugin formPlugin);

    protected abstract boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
            int allRowsSize, int failSize, AbstractFormPlugin formPlugin);

    public abstract void setClosedCallBackOperateOption(Object returnData, OperateOption option);
}
