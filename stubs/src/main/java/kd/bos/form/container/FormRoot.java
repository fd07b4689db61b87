// Stand-in for the host platform API: the root container of a form's controls.
package kd.bos.form.container;

public class FormRoot extends Container {
}
