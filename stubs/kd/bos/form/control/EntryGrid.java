// Stand-in for the platform class kd.bos.form.control.EntryGrid: the grid of an entry.
package kd.bos.form.control;

/**
 * The grid showing an entry's rows.
 */
public class EntryGrid extends AbstractGrid {
}
