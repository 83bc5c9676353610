/*
 * Holds a default description, a resource id and a system type for one multilingual enum value,
 * all set by the constructor. loadKDString resolves the localized text through ResManager each
 * time it is called.
 */
package kd.tdc.caqm.bussiness.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * title: 多语言枚举类中间桥
 *
 */
public class MultiLangEnumBridge {
    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(getDescription(), getResourceID(), getSystemType(), new Object[0]);
    }

    public String getDescription() {
        return description;
    }

    public String getResourceID() {
        return resourceID;
    }

    public String getSystemType() {
        return systemType;
    }
}
