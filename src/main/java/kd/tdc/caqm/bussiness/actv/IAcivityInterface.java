/*
 * Contract for handlers that carry out a workflow activity for a business bill.
 */
package kd.tdc.caqm.bussiness.actv;

import java.util.List;

import kd.bos.mq.MessageAcker;

public interface IAcivityInterface {
    void trigerActv(Long bizBillId, Long activityId, Long instanceId, List<Long> approverIds, MessageAcker messageAcker, String messageId);
}
