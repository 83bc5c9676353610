/*
 * Looks up an employee's talent file records in tdcs_talentfile.
 */
package kd.tdc.caqm.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentService {
    private static final HRBaseServiceHelper TALENT_HELPER = new HRBaseServiceHelper("tdcs_talentfile");

    /**
     * 查询指定员工在组织的人才信息
     *
     * @param empId 员工id
     * @return 集合
     */
    public DynamicObject[] getTalentByEmpId(long empId) {
        QFilter empQfilter = new QFilter("employee", QCP.equals, empId);
        QFilter effQfilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter eQfilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter eposQfilter = new QFilter("isprimary", QCP.equals, "1");
        // All four filters must hold: the employee matches and iscurrentversion, datastatus and
        // isprimary each equal "1"; the array may hold several records or none, with person,
        // position-relation and org references loaded.
        DynamicObject[] objects = TALENT_HELPER.query("id,employee,person,person.id,empposrel.id,org,org.id,isprimary",
                new QFilter[]{empQfilter, effQfilter, eQfilter, eposQfilter});
        return objects;
    }
}
