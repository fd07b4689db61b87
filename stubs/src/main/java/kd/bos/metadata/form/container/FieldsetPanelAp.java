// Stand-in for the host platform API: the design of a field set panel (a titled group of fields).
package kd.bos.metadata.form.container;

public class FieldsetPanelAp extends ContainerAp<FieldsetPanelAp> {
}
