/*
 * Exports the entry rows of a loaded record to an xlsx file through the export config dialog, then
 * reads the workbook back with POI. An empty record is refused with a tip; otherwise a confirm
 * states the row count, and only OK opens the dialog. The dialog's progress bar stops both when
 * the file is stored and when storing fails. The sheet has a group head row, a caption row and
 * formatted values, minus columns hidden by a user's grid config or excluded from export.
 */
package kd.swc.hsbp.formplugin.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.form.FormView;
import standin.FileStore;
import standin.Store;
import standin.TestShell;
import standin.Views;

class EntryExportTest {

    /**
     * Shared steps for one full export: open record 9201, run the export, confirm it and wait for
     * it to finish.
     */
    private static final String[] EXPORT = {"open example_entryexport pkId=9201", "op donothing_export", "answer OK", "wait"};

    @Test
    void exportsTheRowsWithCaptionsAndFormattedValuesOnlyAfterTheConfirm() throws Exception {
        TestShell shell = new TestShell();
        String out = shell.run("load example/data/export.json", "open example_entryexport", "op donothing_export", "show");
        // Opened without pkId the form has no entry rows, so only a tip appears and no confirm is
        // asked.
        assertTrue(out.contains("tip: 暂无数据可以导出。") && !out.contains("confirm"), out);

        out = shell.run("close", "open example_entryexport pkId=9201", "op donothing_export", "show");
        assertTrue(out.contains("本次将导出3行数据"), out);
        // Counting open views before Cancel proves that the answer opens no export dialog.
        int opened = Views.opened().size();
        shell.run("answer Cancel");
        assertEquals(opened, Views.opened().size());

        shell.run("op donothing_export", "answer OK", "wait");
        FormView dialog = shell.view();
        assertEquals("hsbp_exportentryconfig", dialog.getFormShowParameter().getFormId());
        List<List<String>> rows = sheet(dialog);
        // remark is hidden by the user's grid config, innercode dropped by its ignoreexport feature
        assertEquals(Arrays.asList("", "", "金额", "", "", ""), rows.get(0));
        assertEquals(Arrays.asList("姓名", "出勤天数", "应发工资", "个税", "发放日期", "部门"), rows.get(1));
        // Values arrive formatted: amounts with two decimals, tax with three and dates in the
        // display pattern.
        assertEquals(Arrays.asList("张三", "22", "8500.50", "120.457", "2026年11月30日", "财务部"), rows.get(2));
        assertEquals(Arrays.asList("李四", "20", "7200.00", "66.000", "2026年11月30日", "人力资源部"), rows.get(3));
        assertEquals(Arrays.asList("王五", "21", "10000.00", "0.000", "2026年12月01日", "财务部"), rows.get(4));
        assertEquals(5, rows.size());
        assertFalse(((ProgressBar) dialog.getControl("progressbarap")).isRunning());
    }

    @Test
    void columnsTheUserHidesGoAndAGroupLeftEmptyTakesItsHeadRowAlong() throws Exception {
        TestShell shell = new TestShell();
        shell.run("load example/data/export.json");
        // Hiding salary and tax leaves the group empty, so its head row is dropped and the
        // captions move to row 0.
        gridConfig(1, "salary");
        gridConfig(1, "tax");
        // another user's configuration does not apply
        gridConfig(2, "empname");
        shell.run(EXPORT);
        List<List<String>> rows = sheet(shell.view());
        assertEquals(Arrays.asList("姓名", "出勤天数", "发放日期", "部门"), rows.get(0));
        assertEquals(Arrays.asList("张三", "22", "2026年11月30日", "财务部"), rows.get(1));
        assertEquals(4, rows.size());
    }

    @Test
    void aFileThatCannotBeStoredStopsTheProgressWithAnError() throws Exception {
        TestShell shell = new TestShell();
        shell.run("load example/data/export.json");
        File notAFolder = File.createTempFile("standin-files", ".txt");
        String folder = System.getProperty("standin.files");
        // Points the file folder property at a plain file so that storing the export must fail;
        // finally restores or clears it so later tests are unaffected.
        System.setProperty("standin.files", notAFolder.getPath());
        try {
            shell.run(EXPORT);
        } finally {
            if (folder == null) {
                System.clearProperty("standin.files");
            } else {
                System.setProperty("standin.files", folder);
            }
            notAFolder.delete();
        }
        FormView dialog = shell.view();
        assertFalse(((ProgressBar) dialog.getControl("progressbarap")).isRunning());
        assertTrue(dialog.getDownloads().isEmpty());
        // On failure no download is offered and the user gets a generic error notification.
        assertTrue(dialog.getRecords().contains("error notification: 导出失败，详情请查日志分析。"), String.valueOf(dialog.getRecords()));
    }

    /**
     * Saves one bos_gridconfig row that hides the field in this form's entry grid for that user
     * only.
     */
    private static void gridConfig(long user, String field) {
        JSONObject row = new JSONObject();
        row.put("formid", "example_entryexport");
        row.put("entrykey", "entryentity");
        row.put("userid", user);
        row.put("fieldkey", field);
        row.put("hide", true);
        Store.get().save(Store.fromJson(Store.typeOf("bos_gridconfig"), row));
    }

    private static List<List<String>> sheet(FormView view) throws Exception {
        // Exactly one download must be offered, named with a fixed prefix, six digits and the xlsx
        // suffix.
        assertEquals(1, view.getDownloads().size(), String.valueOf(view.getDownloads()));
        File file = FileStore.localFile(view.getDownloads().get(0));
        assertTrue(file.getName().matches("导出分录_薪资明细_\\d{6}\\.xlsx"), file.getName());
        List<List<String>> rows = new ArrayList<>();
        DataFormatter format = new DataFormatter();
        try (Workbook wb = WorkbookFactory.create(file)) {
            Sheet sheet = wb.getSheetAt(0);
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                // getLastCellNum is one past the last cell, so every cell is read, and
                // DataFormatter gives the displayed text, or "" for a missing cell.
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    cells.add(format.formatCellValue(row.getCell(i)));
                }
                rows.add(cells);
            }
        }
        return rows;
    }
}
