// Stand-in for the platform class kd.bos.entity.operate.result.OperationResult: outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of an operation per bill.
 */
public class OperationResult {

    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /**
     * Adds a message about the bill.
     */
    public void addError(Object pkValue, String message) {
        allErrorOrValidateInfo.add(new IOperateInfo() {
            @Override
            public Object getPkValue() {
                return pkValue;
            }

            @Override
            public String getMessage() {
                return message;
            }
        });
    }
}
