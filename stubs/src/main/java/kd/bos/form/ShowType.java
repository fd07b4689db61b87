// Stand-in for the host platform API: how a form is shown (tab, modal, floating, inside a container).
package kd.bos.form;

public enum ShowType {
    Floating, InContainer, MainNewTabPage, Modal;
}
