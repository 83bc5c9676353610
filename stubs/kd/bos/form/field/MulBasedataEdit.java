// Stand-in for the platform class kd.bos.form.field.MulBasedataEdit: a multi-select reference field editor.
package kd.bos.form.field;

/**
 * Editor of a multi-select reference field.
 */
public class MulBasedataEdit extends BasedataEdit {
}
