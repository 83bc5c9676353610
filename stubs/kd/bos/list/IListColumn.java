// Stand-in for the platform class kd.bos.list.IListColumn: a column of a list.
package kd.bos.list;

/**
 * A column of a list.
 */
public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);
}
