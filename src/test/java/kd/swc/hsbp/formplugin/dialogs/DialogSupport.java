/*
 * Test helper that opens a form directly from a FormShowParameter filled with alternating key and
 * value custom params, and reads one entry of a control's state.
 */
package kd.swc.hsbp.formplugin.dialogs;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import standin.Views;

/** Opens a dialog form with custom params of any type, as its caller does. */
final class DialogSupport {

    static final String CALLER = "load example/data/dialogs.json";

    private DialogSupport() {
    }

    static FormView open(String formId, Object... keyValues) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        // Reads the arguments as key/value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setCustomParam((String) keyValues[i], keyValues[i + 1]);
        }
        return Views.open(p, null);
    }

    static Object state(FormView view, String key, String name) {
        return view.getControl(key).getState().get(name);
    }
}
