/*
 * Loads the relation rows that link job scm records to job sequences, families and classes, held
 * in hbjm_jobseqscm, hbjm_jobfamilyscm and hbjm_jobclassscm. Most methods filter on jobscm ids.
 * Others start from sequence or family ids, so a caller can walk the chain from either end. The
 * overloads that take a standard object let QualificationApplicationService append extra filters
 * to the same list before loading. They fall back to the plain jobscm filter when that object is
 * empty.
 */
package kd.tdc.caqm.bussiness.application.external;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.QualificationApplicationService;

public class HbjmJobApplicationService {

    /**
     * Obtained once per instance from ServiceFactory and used only to add the standard-based
     * filters.
     */
    private final QualificationApplicationService qualificationApplicationService = ServiceFactory.getService(QualificationApplicationService.class);

    public DynamicObject[] getScmAndSeqRelation(DynamicObject standObj,List<Long> scmIds){
        List<QFilter> filterList = new ArrayList<>(4);
        // The jobscm filter goes in first and the qualification service appends to this same list,
        // so all conditions are applied together when the rows are loaded.
        filterList.add(new QFilter("jobscm","in",scmIds));
        // An empty standard object adds nothing, which makes this call equal to the one-argument
        // overload.
        if(!HRObjectUtils.isEmpty(standObj)){
            qualificationApplicationService.setScmAndSeqQFilter(standObj,filterList);
        }
        return BusinessDataServiceHelper.load("hbjm_jobseqscm", "jobscm,jobseq", filterList.toArray(new QFilter[0]));
    }

    public DynamicObject[] getScmAndSeqRelation(List<Long> scmIds){
        List<QFilter> filterList = new ArrayList<>(4);
        filterList.add(new QFilter("jobscm","in",scmIds));
        return BusinessDataServiceHelper.load("hbjm_jobseqscm", "jobscm,jobseq", filterList.toArray(new QFilter[0]));
    }

    public DynamicObject[] getScmAndSeqRelationBySeqId(List<Long> seqIds){

        // Also loads name, which the scm-based lookups on this table do not select.
        return BusinessDataServiceHelper.load("hbjm_jobseqscm", "jobscm,jobseq,name",
                new QFilter[] { new QFilter("jobseq", "in", seqIds) });
    }

    public DynamicObject[] getSeqAndFamilyRelation(DynamicObject standObj,List<Long> scmIds){
        List<QFilter> filterList = new ArrayList<>(4);
        filterList.add(new QFilter("jobscm","in",scmIds));
        if(!HRObjectUtils.isEmpty(standObj)){
            // Family-level conditions come from setSeqAndFamilyQFilter, which adds them to
            // filterList in place.
            qualificationApplicationService.setSeqAndFamilyQFilter(standObj,filterList);
        }
        return BusinessDataServiceHelper.load("hbjm_jobfamilyscm","jobscm,jobseq,jobfamily",filterList.toArray(new QFilter[0]));
    }

    public DynamicObject[] getSeqAndFamilyRelation(List<Long> scmIds){
        List<QFilter> filterList = new ArrayList<>(4);
        filterList.add(new QFilter("jobscm","in",scmIds));
        return BusinessDataServiceHelper.load("hbjm_jobfamilyscm","jobscm,jobseq,jobfamily",filterList.toArray(new QFilter[0]));
    }

    public DynamicObject[] getSeqAndFamilyRelationBySeqId(List<Long> seqIds){
        return BusinessDataServiceHelper.load("hbjm_jobfamilyscm", "jobscm,jobseq,jobfamily,name",
                new QFilter[] { new QFilter("jobseq", "in", seqIds) });
    }
    /**
     * Both conditions must hold: a row is returned only if its jobscm is in scmIds and its
     * jobfamily is in familyIds.
     */
    public DynamicObject[] getSeqAndFamilyRelation(List<Long> scmIds,List<Long> familyIds){
        return BusinessDataServiceHelper.load("hbjm_jobfamilyscm", "jobscm,jobseq,jobfamily",
                new QFilter[] { new QFilter("jobscm", "in", scmIds), new QFilter("jobfamily", "in", familyIds) });
    }

    public DynamicObject[] getFamilyBySeq(List<Long> seqIds){

        // Same table and filter as getSeqAndFamilyRelationBySeqId, but without the name field.
        return BusinessDataServiceHelper.load("hbjm_jobfamilyscm", "jobscm,jobseq,jobfamily",
                new QFilter[] { new QFilter("jobseq", "in", seqIds) });
    }
    public DynamicObject[] getFamilyAndClassRelation(DynamicObject standObj,List<Long> scmIds){
        List<QFilter> filterList = new ArrayList<>(4);
        filterList.add(new QFilter("jobscm","in",scmIds));
        if(!HRObjectUtils.isEmpty(standObj)){
            // Class-level conditions are added by setFamilyAndClassQFilter on the same list.
            qualificationApplicationService.setFamilyAndClassQFilter(standObj,filterList);
        }
        return BusinessDataServiceHelper.load("hbjm_jobclassscm","jobscm,jobfamily,jobclass",filterList.toArray(new QFilter[0]));
    }

    public DynamicObject[] getFamilyAndClassRelation(List<Long> scmIds){
        List<QFilter> filterList = new ArrayList<>(4);
        filterList.add(new QFilter("jobscm","in",scmIds));
        return BusinessDataServiceHelper.load("hbjm_jobclassscm","jobscm,jobfamily,jobclass",filterList.toArray(new QFilter[0]));
    }

    public DynamicObject[] getFamilyAndClassRelationByFamilyId(List<Long> familyIds){
        // Filters on jobfamily, so this lookup starts from families rather than from scm ids.
        QFilter scmIdsFilter = new QFilter("jobfamily", "in", familyIds);
        return BusinessDataServiceHelper.load("hbjm_jobclassscm","jobscm,jobfamily,jobclass",new QFilter[]{scmIdsFilter});
    }

}
