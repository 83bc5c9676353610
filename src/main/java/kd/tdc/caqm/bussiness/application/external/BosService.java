/*
 * Reads bos_user records through one shared helper, either a single user by primary key or several
 * users by id or by number, returning only the requested properties.
 */
package kd.tdc.caqm.bussiness.application.external;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 获取用户信息
 */
public class BosService {
    private static final HRBaseServiceHelper BOS_USER = new HRBaseServiceHelper("bos_user");

    /**
     * 获取用户信息
     */
    public DynamicObject getNameByUserId(long bosUserId) {
        // Loads only the name field; the two-argument overload takes any other property list.
        return BOS_USER.queryOne("name", bosUserId);
    }

    /**
     * 获取用户信息
     */
    public DynamicObject getNameByUserId(String selectProperties, long bosUserId) {
        return BOS_USER.queryOne(selectProperties, bosUserId);
    }

    /**
     * 获取用户信息
     */
    public DynamicObject[] getPropertyByUserId(String selectProperties, Collection<Long> bosUserIds) {
        QFilter filter = new QFilter("id", "in", bosUserIds);
        return BOS_USER.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * 获取用户信息
     */
    public DynamicObject[] getPropertyByUserNumber(String selectProperties, Collection<String> bosUserNumber) {
        QFilter filter = new QFilter("number", "in", bosUserNumber);
        // Besides matching the numbers, only users with status C and enable 1 are returned, while
        // the lookup by id applies no such condition.
        QFilter qSource = new QFilter("status", "in", "C");
        QFilter qService = new QFilter("enable", "in", "1");
        return BOS_USER.query(selectProperties, new QFilter[]{filter,qSource,qService});
    }
}
