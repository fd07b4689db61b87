/*
 * Checks the upload step of the import dialog: which files it accepts, what it prints for the ones
 * it refuses, and how reset clears an accepted file. The workbooks are built at test time from the
 * sample or from a downloaded template through Sheets, which writes rows by zero-based index into
 * a copy. They cover the header height, the row limit and files that are broken, empty or made for
 * another form. The row limit test also runs the import at the limit to the end.
 */
package kd.swc.hsbp.formplugin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.mvc.form.FormView;
import standin.TestShell;

/** The upload check of the import dialog (header height, row limit, Partial type, broken files) and reset. */
class ImportUploadTest {

    /**
     * The sample file whose header ends at row index 3 and which has three data rows.
     */
    private static final String SAMPLE = "example/data/imports-sample.xlsx";
    private static final String EMPTY = "example/data/imports-empty.xlsx";
    /**
     * Printed when a workbook has a header but no data rows below it.
     */
    private static final String NO_DATA = "message: 未解析到有效数据";

    /**
     * JUnit gives each test a new temporary directory for the workbooks it builds.
     */
    @TempDir
    File dir;

    /**
     * Opens the form and runs its import operation, leaving the import dialog as the current view.
     */
    private static TestShell dialog(String form) {
        TestShell shell = new TestShell();
        shell.run("open " + form, "op donothing_import");
        return shell;
    }

    @Test
    void filledTemplateIsAcceptedAndResetClearsIt() {
        TestShell shell = dialog("hsbp_dynamicentryimptest");
        shell.run("upload btnupload " + SAMPLE);
        FormView view = shell.view();
        assertEquals("imports-sample.xlsx", view.getModel().getValue("filename"));
        // The stored path ends with the uploaded file's name.
        assertTrue(((String) view.getModel().getValue("filepath")).endsWith("/imports-sample.xlsx"));
        assertEquals(Boolean.TRUE, view.getVisible("filepanel"));
        assertEquals(Boolean.FALSE, view.getVisible("uploadpanel"));

        shell.run("click btnresetfile");
        // Reset sets filepath to an empty string, not null, and swaps the two panels back.
        assertEquals("", view.getModel().getValue("filepath"));
        assertEquals(Boolean.FALSE, view.getVisible("filepanel"));
        assertEquals(Boolean.TRUE, view.getVisible("uploadpanel"));
        // With no file, btnok gives a notification instead of starting an import.
        assertTrue(shell.run("click btnok", "show").contains("error notification: 请上传数据文件后操作。"));
    }

    @Test
    void brokenEmptyOrForeignFilesAreRefused() throws Exception {
        TestShell shell = dialog("hsbp_dynamicentryimptest");
        File text = new File(dir, "data.xlsx");
        // A text file with an .xlsx name cannot be parsed as a workbook and gets the template
        // format message.
        Files.write(text.toPath(), "no workbook".getBytes(StandardCharsets.UTF_8));
        // Both uploads run in one shell call, so the output holds both messages.
        String out = shell.run("upload btnupload " + text, "upload btnupload " + EMPTY, "show");
        assertTrue(out.contains("message: 导入模板格式错误 | 详情请查日志分析。"), out);
        assertTrue(out.contains(NO_DATA), out);
        // a template of another form fails the caller's own check
        out = dialog("example_entryimport").run("upload btnupload " + SAMPLE, "show");
        assertTrue(out.contains("error notification: 不是薪资明细的引入模板。"), out);
        // A refused file never reaches the filepath field.
        assertFalse(out.contains("filepath ="), out);
    }

    @Test
    void headerHeightFollowsTheColumnGroups() throws Exception {
        // the caller's grid has a column group: its template's captions take rows 3 and 4, data starts at row 5
        TestShell shell = dialog("example_entryimport");
        // The downloaded template has captions only, so uploading it unchanged finds no data.
        shell.run("click btndownload");
        File template = Sheets.lastDownloadFile(shell.view());
        assertTrue(shell.run("upload btnupload " + template, "show").contains(NO_DATA));
        // Index 5 is zero-based: the first row after the five template rows (indices 0 to 4), so
        // the file holds exactly one data row.
        File oneRow = Sheets.withRow(template.getPath(), new File(dir, "r.xlsx"), 5, "E009", "", "1");
        assertTrue(shell.run("upload btnupload " + oneRow, "show").contains("filename = r.xlsx"));
    }

    @Test
    void rowLimitIsWhatTheQueueOfTheNonSplitImportHoldsAndAFileAtTheLimitImportsWhole() throws Exception {
        // the sample's header ends at row index 3: its 3 rows and rows 7..3003 are 3000 data rows, the limit
        TestShell shell = dialog("hsbp_dynamicentryimptest");
        // Rows 7 to 3003 give 3003 - 7 + 1 = 2997 rows, plus the sample's three data rows makes
        // 3000.
        File atLimit = Sheets.withRows(SAMPLE, new File(dir, "max.xlsx"), 7, 3003, "d", "E100", "1", "2024-01-01");
        // One more row at index 3004 gives 3001 data rows, one over the limit.
        File over = Sheets.withRow(atLimit.getPath(), new File(dir, "over.xlsx"), 3004, "x");
        String out = shell.run("upload btnupload " + over, "show");
        assertTrue(out.contains("message: 最大行限制3,000，请修改后重新上传。"), out);
        // The file over the limit is not taken as the dialog's file.
        assertFalse(out.contains("filename = over.xlsx"), out);
        // A one-element array lets the lambda hand back the output, since a local captured by the
        // lambda cannot be reassigned.
        String[] result = new String[1];
        assertTimeoutPreemptively(Duration.ofSeconds(60),
            () -> result[0] = shell.run("upload btnupload " + atLimit, "click btnok", "wait", "show"));
        // All 3000 rows are counted, and all of them are imported as one run.
        assertTrue(result[0].contains("control rowcount: text=3000") && result[0].contains("control successall: text=3000"), result[0]);
    }
}
