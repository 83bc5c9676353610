package kd.tdc.caqm.bussiness.domain.qualification;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 方案业务领域服务类。
 */
public class RankSchemeDomainService {

    /**
     * 定义常量。
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_qualirankscheme");
    /**
     * Entries have their own helper, so they can be queried directly by entry id without loading
     * the parent scheme.
     */
    private static final HRBaseServiceHelper ENTRY_HELPER = new HRBaseServiceHelper("caqm_qualirankschemeentry");

    /**
     * Instantiates a new Rank scheme domain service.
     */
    public RankSchemeDomainService() {
    }

    /**
     * 根据方案ID和属性信息查询方案。
     *
     * @param properties 查询属性信息，如：id,number,name
     * @param id         方案ID
     * @return the {@link DynamicObject}
     */
    public DynamicObject queryById(final String properties, final Long id) {
        // Filters on the scheme id only. Which fields are filled depends on the properties passed
        // in.
        return HELPER.queryOne(properties, new QFilter[]{new QFilter("id", QCP.equals, id)});
    }

    /**
     * 根据方案明细ID和属性信息查询方案明细。
     *
     * @param properties 查询属性信息，如：id,number,name
     * @param entryId    方案明细ID
     * @return the {@link DynamicObject}
     */
    public DynamicObject queryEntryByEntryId(final String properties, final Long entryId) {
        // Looks up a single entry by its own id, not by the scheme id.
        return ENTRY_HELPER.queryOne(properties, new QFilter[]{new QFilter("id", QCP.equals, entryId)});
    }

    /**
     * 根据方案明细ID集合和属性信息查询相关方案明细。
     *
     * @param properties 查询属性信息，如：id,number,name
     * @param entryIds   方案明细ID集合
     * @return the {@link DynamicObjectCollection}
     */
    public DynamicObjectCollection queryEntryByEntryIds(final String properties, final Collection<Long> entryIds) {
        // Results are sorted by rankindex ascending, so callers get entries in rank order rather
        // than in the order of entryIds.
        return ENTRY_HELPER.queryOriginalCollection(properties, new QFilter[]{new QFilter("id", QCP.in, entryIds)}, "rankindex asc");
    }
}
