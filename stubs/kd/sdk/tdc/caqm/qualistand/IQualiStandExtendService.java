// Stand-in for the platform class kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService: extension point of qualification standards.
package kd.sdk.tdc.caqm.qualistand;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Extension of the qualification standard: may change the capacity item ids and the job filters
 * passed in. Every method does nothing unless overridden.
 */
public interface IQualiStandExtendService {

    default void setCapItemId(DynamicObject standObj, Set<Long> itemIds) {
    }

    default void setScmAndSeqQFilter(DynamicObject standObj, List<QFilter> filters) {
    }

    default void setSeqAndFamilyQFilter(DynamicObject standObj, List<QFilter> filters) {
    }

    default void setFamilyAndClassQFilter(DynamicObject standObj, List<QFilter> filters) {
    }
}
