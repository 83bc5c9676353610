// Stand-in for the platform class kd.bos.list.ListFilterParameter: the filters a list opens with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The filters a list opens with.
 */
public class ListFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();

    /**
     * The live, mutable filter list.
     */
    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
