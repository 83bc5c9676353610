// Stand-in for the platform class kd.bos.entity.datamodel.AbstractFormDataModel: a model over one bill DynamicObject.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A model over one bill: values are read from and written to the bill itself.
 */
public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    /**
     * Sets a header field as setValue(key, value) does; otherwise the field on the given row of the
     * entry whose rows have it.
     */
    @Override
    public void setValue(String key, Object value, int row) {
        if (dataEntity.getDataEntityType().getProperties().get(key) != null) {
            dataEntity.set(key, value);
            return;
        }
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            Object entry = dataEntity.get(property.getName());
            if (entry instanceof DynamicObjectCollection && row < ((DynamicObjectCollection) entry).size()) {
                DynamicObject rowData = ((DynamicObjectCollection) entry).get(row);
                if (rowData.getDataEntityType().getProperties().get(key) != null) {
                    rowData.set(key, value);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no entry row " + row + " with field " + key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /**
     * Removes all rows of the entry.
     */
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    /**
     * Starts a batch fill; this stand-in raises no change events, so there is nothing to hold back.
     */
    public void beginInit() {
    }

    public void endInit() {
    }

    /**
     * Appends one entry row per row of the setter, its fields set in the setter's order.
     */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (Object[] values : setter.getRows()) {
            DynamicObject rowData = entry.addNew();
            for (int i = 0; i < setter.getFields().length; i++) {
                rowData.set(setter.getFields()[i], i < values.length ? values[i] : null);
            }
        }
    }
}
