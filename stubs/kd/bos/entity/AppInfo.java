// Stand-in for the platform class kd.bos.entity.AppInfo: an installed app's id.
package kd.bos.entity;

/**
 * An app: its id.
 */
public class AppInfo {

    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
