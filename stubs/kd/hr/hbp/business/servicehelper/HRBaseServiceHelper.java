// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: queries and saves one entity in the store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Data access for one entity. Queries give copies; saves insert records without id and update
 * the others, writing the new ids into the objects passed.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(DataStore.type(entityName));
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne(null, pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(selectProperties, new QFilter("id", "=", pk));
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] found = query(selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, selectProperties, filters, orderBy);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectProperties, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters, String orderBy) {
        return DataStore.queryFlat(entityName, selectProperties, filters, orderBy);
    }

    public boolean isExists(QFilter[] filters) {
        return DataStore.count(entityName, filters) > 0;
    }

    public int count(String entityName, QFilter[] filters) {
        return DataStore.count(entityName, filters);
    }

    public Object saveOne(DynamicObject data) {
        return save(new DynamicObject[]{data})[0];
    }

    public Object[] save(DynamicObject[] data) {
        DataStore.save(entityName, data);
        return data;
    }

    public Object[] save(DynamicObjectCollection data) {
        return save(data.toArray(new DynamicObject[0]));
    }

    public Object updateOne(DynamicObject data) {
        return saveOne(data);
    }

    public Object[] update(DynamicObject[] data) {
        return save(data);
    }

    public void updateDatas(DynamicObject[] data) {
        save(data);
    }

    public void deleteOne(Object pk) {
        delete(new Object[]{pk});
    }

    public void delete(Object[] pks) {
        DataStore.delete(entityName, pks);
    }
}
