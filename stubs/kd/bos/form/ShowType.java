// Stand-in for the platform class kd.bos.form.ShowType: the ways a form can open.
package kd.bos.form;

/**
 * Ways a form can open.
 */
public enum ShowType {
    InContainer, Modal, MainNewTabPage
}
