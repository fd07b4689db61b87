// Stand-in for the host platform API: the design of a label; its name is the label text.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<LabelAp> {

    @Override
    protected Control createRuntimeControl() {
        Label label = new Label();
        if (name != null) {
            label.setText(name.getLocaleValue());
        }
        return label;
    }
}
