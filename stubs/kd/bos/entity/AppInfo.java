// Stand-in for the platform class kd.bos.entity.AppInfo: an installed app's id and number.
package kd.bos.entity;

/**
 * An app: its id and number.
 */
public class AppInfo {

    private final String id;
    private final String number;

    public AppInfo(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
