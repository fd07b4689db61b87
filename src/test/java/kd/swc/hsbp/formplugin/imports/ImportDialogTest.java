/*
 * Tests the import dialog hsbp_importstart as it is opened from a business form and as it is
 * opened directly with parameters. The first test checks the modal show type, the title, the
 * import types chosen by showImportType and hideImportType, and the message for a caller without
 * an import service. The template tests read the downloaded workbook back through Sheets and
 * compare its rows cell by cell.
 */
package kd.swc.hsbp.formplugin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import standin.TestShell;

/** The import dialog opened from a business form, its import types and the template download. */
class ImportDialogTest {

    @Test
    void importOperationOpensTheModalDialogAndImportTypesFollowTheParameters() {
        TestShell shell = new TestShell();
        // pageId names the business view so the later direct open can point entryview at it.
        String out = shell.run("open hsbp_dynamicentryimptest pageId=dlgbiz", "op donothing_import", "show");
        // After the import operation the dialog is the shell's current view.
        FormView dialog = shell.view();
        assertEquals("hsbp_importstart", dialog.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, dialog.getFormShowParameter().getOpenStyle().getShowType());
        assertTrue(out.contains("control title: text=将数据导入到动态分录导入测试"), out);
        // Boolean.FALSE means the dialog hid the option; the assertNull further down means the
        // option's visibility was never set.
        assertEquals(Boolean.FALSE, dialog.getVisible("new"));
        assertEquals(Boolean.FALSE, dialog.getVisible("override"));

        // showImportType lists override first, and it becomes the selected importtype; keyfields
        // is hidden and new is left untouched.
        shell.run("close", "open hsbp_importstart entryview=dlgbiz entrykey=entryentity showImportType=override,new "
                + "hideImportType=keyfields");
        dialog = shell.view();
        assertEquals("override", dialog.getModel().getValue("importtype"));
        assertEquals(Boolean.FALSE, dialog.getVisible("keyfields"));
        assertNull(dialog.getVisible("new"));
    }

    @Test
    void aFormWithoutImportServiceGetsTheBindMessage() {
        // example_importprogress is opened as a caller that has no import service, and the dialog
        // is then pointed at it by its pageId.
        String out = new TestShell().run("open example_importprogress pageId=dlgnoport",
                "open hsbp_importstart entryview=dlgnoport entrykey=entryentity", "show");
        assertTrue(out.contains("form hsbp_importstart") && out.contains("message: 请绑定至少一个导入服务插件"), out);
    }

    @Test
    void templateHoldsTheFixedRowsAndTheGridCaptionsUnderTheirGroup() throws Exception {
        TestShell shell = new TestShell();
        // The downloaded template is read back as text rows through Sheets.
        shell.run("open hsbp_dynamicentryimptest", "op donothing_import", "click btndownload");
        List<List<String>> rows = Sheets.lastDownload(shell.view());
        // Rows 0 and 1 hold the fixed caption and warning entries, row 2 the field keys and row 3
        // the field captions.
        assertEquals("TemplateCaption", rows.get(0).get(0));
        assertEquals("TemplateWarningInfo", rows.get(1).get(0));
        assertEquals(Arrays.asList("test", "empnumber", "amount", "effectdate"), rows.get(2));
        assertEquals(Arrays.asList("test", "工号", "金额", "生效日期"), rows.get(3));
        // Exactly four rows: a template with no column group adds no caption row.
        assertEquals(4, rows.size());

        // the caller's grid has a column group: two caption rows, the must-input column marked
        shell.run("open example_entryimport", "op donothing_import", "click btndownload");
        // For a grid with a column group the group caption sits in its own row above the column
        // captions.
        rows = Sheets.lastDownload(shell.view());
        assertEquals("薪资", rows.get(3).get(2));
        // The must-input column gets a leading asterisk, and there are five rows in total.
        assertEquals(Arrays.asList("*工号", "姓名", "金额", "备注"), rows.get(4));
        assertEquals(5, rows.size());
    }
}
