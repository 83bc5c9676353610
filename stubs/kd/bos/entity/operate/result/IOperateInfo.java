// Stand-in for the platform class kd.bos.entity.operate.result.IOperateInfo: one message of an operation about a bill.
package kd.bos.entity.operate.result;

/**
 * A validation or error message of an operation, for one bill.
 */
public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
