// Stand-in for the platform class kd.bos.list.plugin.AbstractListPlugin: a list plugin bound to a view.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A list plugin; the host sets a list view on it.
 */
public abstract class AbstractListPlugin extends AbstractFormPlugin {
}
