// Stand-in for the host platform API: the design of a flex panel.
package kd.bos.metadata.form.container;

public class FlexPanelAp extends ContainerAp<FlexPanelAp> {
}
