// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: gives the default text with {n} filled.
package kd.bos.dataentity.resource;

/**
 * Resource texts: the default text is returned, {0}, {1}... replaced by the arguments.
 */
public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        String result = text;
        if (result != null && args != null) {
            for (int i = 0; i < args.length; i++) {
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return result;
    }
}
