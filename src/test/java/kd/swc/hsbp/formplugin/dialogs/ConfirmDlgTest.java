/*
 * Exercises the generic confirm dialog opened from the caller page. For each confirmType it checks
 * which of the six buttons are visible and what the clicked button returns to the caller. It also
 * checks that the label-hiding param hides the label and that a non-numeric confirmType throws
 * while opening.
 */
package kd.swc.hsbp.formplugin.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import standin.TestShell;

class ConfirmDlgTest {

    private static final String[] BUTTONS = {"btnok", "btncancel", "btnyes", "btnno", "btninsert", "btndelete"};

    @Test
    void eachConfirmTypeShowsItsButtonsAndReturnsTheClickedOne() {
        TestShell shell = new TestShell();
        shell.run(DialogSupport.CALLER, "open example_dialogcaller");
        // Each row holds confirmtype, the expected visible buttons in BUTTONS order, the button to
        // click and the returned text; "null" and the unknown type 7 both fall back to OK and
        // cancel, and cancel returns null.
        String[][] cases = {{"null", "[btnok, btncancel]", "btnok", "String Yes"},
            {"1", "[btncancel, btnyes, btnno]", "btnno", "String No"},
            {"2", "[btncancel, btninsert, btndelete]", "btninsert", "String insert"},
            {"2", "[btncancel, btninsert, btndelete]", "btndelete", "String delete"},
            {"3", "[btnyes, btnno]", "btnyes", "String Yes"},
            {"7", "[btnok, btncancel]", "btncancel", "null"}};
        for (String[] c : cases) {
            shell.run("set confirmtype " + c[0], "click btnconfirmdlg");
            List<String> shown = new ArrayList<>();
            for (String key : BUTTONS) {
                if (Boolean.TRUE.equals(shell.view().getVisible(key))) {
                    shown.add(key);
                }
            }
            assertEquals(c[1], shown.toString(), c[0]);
            String out = shell.run("click " + c[2], "show");
            assertTrue(out.contains("btnconfirmdlg returned " + c[3]), out);
        }
    }

    @Test
    void anyHideLabelValueHidesTheLabelAndAConfirmTypeThatIsNoNumberFails() {
        new TestShell();
        // ishidelabel is the text "false" here, yet the label is hidden, so only the presence of
        // the param counts.
        FormView view = DialogSupport.open("example_confirmdlg", "ishidelabel", "false", "message", "m");
        assertEquals(Boolean.FALSE, view.getVisible("labelap"));
        assertThrows(NumberFormatException.class, () -> DialogSupport.open("example_confirmdlg", "confirmType", "YESNO"));
    }
}
