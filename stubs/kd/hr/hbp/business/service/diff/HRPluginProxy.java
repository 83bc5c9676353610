// Stand-in for the platform class kd.hr.hbp.business.service.diff.HRPluginProxy: calls the registered extensions.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The extensions of one extension point.
 */
public class HRPluginProxy<T> {

    private final List<T> plugins;

    public HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /**
     * Calls the function once per extension, in registration order; none registered: no call.
     */
    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
