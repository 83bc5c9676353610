/*
 * Loads qualification standards (caqm_qualistandard) and their entry entities through
 * BusinessDataServiceHelper. Each method first builds a QFilter list for its lookup: by id, by
 * creating organisation and number, by source version, or by standard and rank. Where a version
 * flag is filtered on, only the current version matches. Methods that return a single object use
 * loadSingle, and the array methods use load.
 */
package kd.tdc.caqm.bussiness.domain.qualification;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 资质标准Service
 */
public class QualiStandardDomainService {


    /**
     * 查询资质标准数据
     */
    public DynamicObject[] queryQualificationDataById(Long id) {
        List<QFilter> filter  = new ArrayList<>();
        // 查询基础资料
        filter.add(new QFilter("id", QCP.equals, id));
        // Only the current version is returned, so an id that belongs to a superseded version
        // gives an empty array.
        filter.add(new QFilter("iscurrentversion", QCP.equals, "1"));
        return BusinessDataServiceHelper.load("caqm_qualistandard",
                "id,name,number,description,qualicaprankentry.itemid,qualicaprankentry.itemgradeid,qualicaprankentry.gradeid",  filter.toArray(new QFilter[0]));
    }

    /**
     * 根据创建组织和编码查询资质标准
     */
    public DynamicObject[] queryQualiStandardByCreateOrgAndNumber(Long createOrgId, String number, Long boid, String isCurrentVersion) {
        // Filters on creating organisation and number are always applied; the boid and version
        // filters below are added only when their arguments are non-null.
        List<QFilter> filter  = new ArrayList<>();
        // 创建组织编码过滤
        filter.add(new QFilter("createorg", QCP.equals, createOrgId));
        filter.add(new QFilter("number", QCP.equals, number));
        if (boid != null) {
            // Excludes rows with the given boid, so the standard's own versions do not count when
            // looking for others with the same number.
            filter.add(new QFilter("boid", "!=", boid));
        }
        if (isCurrentVersion != null) {
            // With a null isCurrentVersion, every version matching the organisation and number is
            // returned.
            filter.add(new QFilter("iscurrentversion", QCP.equals, isCurrentVersion));
        }
        return BusinessDataServiceHelper.load("caqm_qualistandard", "id",  filter.toArray(new QFilter[0]));
    }

    public DynamicObject queryById(String properties, Long id) {
        List<QFilter> filter  = new ArrayList<>();
        filter.add(new QFilter("id", QCP.equals, id));
        // properties names the fields to load; the result holds only those fields.
        return BusinessDataServiceHelper.loadSingle("caqm_qualistandard", properties, filter.toArray(new QFilter[0]));
    }

    public DynamicObject loadById(Long id) {
        List<QFilter> filter  = new ArrayList<>();
        filter.add(new QFilter("id", QCP.equals, id));
        // With no property list, loadSingle loads the full object rather than selected fields.
        return BusinessDataServiceHelper.loadSingle("caqm_qualistandard", filter.toArray(new QFilter[0]));
    }

    public DynamicObject[] queryItemIds(Long standId, Long qualirankinfoid) {
        List<QFilter> filter  = new ArrayList<>();
        filter.add(new QFilter("standid", QCP.equals, standId));
        filter.add(new QFilter("qualirankinfoid", QCP.equals, qualirankinfoid));
        // Loads capability rank entries for one standard and rank, ordered by seqno ascending so
        // callers see entries in their configured sequence.
        return BusinessDataServiceHelper.load("caqm_qualicaprankentry",
                "id,standid,itemid,itemlevelid,qualirankinfoid,rootgroup,groupinheritpath,isexaminerassess,isselfassess",  filter.toArray(new QFilter[0]), "seqno asc");
    }

    public DynamicObject queryBySourceId(String properties, Long sourceId) {
        List<QFilter> filter  = new ArrayList<>();
        // 根据原版本ID 查询资质标准数据
        filter.add(new QFilter("sourcevid", QCP.equals, sourceId));
        return BusinessDataServiceHelper.loadSingle("caqm_qualistandard", properties, filter.toArray(new QFilter[0]));
    }

    /**
     * 根据资质ID 获取 资质标准
     */
    public DynamicObject quaryQualiById(Long standId) {
        List<QFilter> filter  = new ArrayList<>();
        filter.add(new QFilter("id", QCP.equals, standId));
        // The selected fields cover the standard's direct-apply, low-tenure and expiry checks plus
        // the qualirequireentity rows, which hold each rank's tenure, expiry, assessment form and
        // rule condition.
        return BusinessDataServiceHelper.loadSingle("caqm_qualistandard", "qualirankinfoid.qualirankinfoid,qualirequireentity.standid" +
                        ",directapplycheck" + ",lowtenurecheck" + ",expirydatecheck"
                        + ",qualirequireentity.isdirectapply" + ",qualirequireentity.islimitlowtenure" + ",qualirequireentity.lowesttenure"
                        + ",qualirequireentity.lowtenureunit" + ",qualirequireentity.islimitexdate" + ",qualirequireentity.expirydate"
                        + ",qualirequireentity.expirydateunit"
                        + ",qualirequireentity.assessform" + ",qualirequireentity.requiredes" + ",qualirequireentity.rulecondition"
                        + ",qualirequireentity.rulecondition_tag,qualirequireentity.qualirankinfoid,qualirequireentity",
                filter.toArray(new QFilter[0]));
    }

    public DynamicObject loadSingle(Long quaStdId) {
        // The primary key comes first and the entity name second, and all fields are loaded.
        return BusinessDataServiceHelper.loadSingle(quaStdId,
                        "caqm_qualistandard");
    }

    public DynamicObject queryQualiRequireEntity(Long standId, Long randId) {
        List<QFilter> filter  = new ArrayList<>();
        // The boid field is matched against standId, and qualirankinfoid against randId, to pick
        // one requirement row.
        filter.add(new QFilter("boid", QCP.equals, standId));
        filter.add(new QFilter("qualirankinfoid", QCP.equals, randId));
        return BusinessDataServiceHelper.loadSingle("caqm_qualirequireentity", "id,assessform,standid,qualirankinfoid,requiredes,rulecondition" +
                        ",rulecondition_tag,islimitexdate,expirydate,expirydateunit",  filter.toArray(new QFilter[0]));
    }
}
