/*
 * Assessment form lookup behind a shared instance: queryOneById builds a single id filter and
 * returns the one form the static domain query finds.
 */
package kd.tdc.caqm.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.caqm.bussiness.domain.assessform.AssessFormDomainService;

public class AssessFormApplicationService {
    /**
     * Created when the class loads; no constructor is declared, so the implicit public one still
     * allows other instances.
     */
    private static final AssessFormApplicationService ASSESS_FORM_APPLICATION_SERVICE = new AssessFormApplicationService();

    public static AssessFormApplicationService getInstance() {
        return ASSESS_FORM_APPLICATION_SERVICE;
    }

    /**
     * 根据id查询考核表
     *
     * @param selectFields 查询字段
     * @param id           id
     * @return 考核表
     */
    public DynamicObject queryOneById(String selectFields, Long id) {
        QFilter idQFilter = new QFilter("id", "=", id);
        return AssessFormDomainService.queryOne(selectFields, new QFilter[]{idQFilter});
    }
}
