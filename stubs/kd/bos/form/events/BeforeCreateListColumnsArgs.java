// Stand-in for the platform class kd.bos.form.events.BeforeCreateListColumnsArgs: the columns a list is about to get.
package kd.bos.form.events;

import java.util.List;

import kd.bos.list.IListColumn;

/**
 * The columns a list is about to get; changes to them take effect.
 */
public class BeforeCreateListColumnsArgs {

    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
