// The caller's part for the entry import: the import service (IDataPort) of a business form that writes imported rows into its entry, and a caller of the progress dialog ImportProcessPlugin.
package example.imports;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.formplugin.imports.EntryImportContext;
import kd.swc.hsbp.formplugin.imports.IDataPort;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

/**
 * Acts both as the form plugin and as the IDataPort handed to the import window, so the import
 * callbacks below write straight into this form's model and entry grid.
 */
public class EntryImportExamplePlugin extends AbstractFormPlugin implements IDataPort {

    private static final String ENTRY = "entryentity";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        if ("donothing_import".equals(e.getOperateKey())) {
            // Passes this plugin as the data port; the third argument is left null.
            IDataPort.openImportWindow(getView(), this, null);
        } else if ("donothing_check".equals(e.getOperateKey())) {
            checkRows();
        }
    }

    @Override
    public void onGetImportConfig(OnGetImportConfigEvent evt) {
        ImportConfig config = new ImportConfig();
        // The config is keyed to the current form's entity id, so the template follows whichever
        // form hosts this plugin.
        config.setModelName(getView().getEntityId());
        config.setTemplateFileName("薪资明细引入模板");
        config.setTemplateCaption("薪资明细");
        config.setTemplateWarningInfo("金额须为数字，带*的列必填。");
        // head height left at 0: it follows the grid's column groups
        evt.setImportConfig(config);
    }

    @Override
    public void loadCustomEntryMetas(LoadCustomEntryMetasEvent evt) {
        // Template columns come from the entryentity grid's column info.
        evt.setEntryColumnWrapper(SWCExportEntryHelper.readEntryColumnInfo(getView(), ENTRY));
    }

    /** The template's field-key row must name fields of this form, among them the number and the amount. */
    @Override
    public void onValidateTemplate(DataImportEvent evt) {
        ValidateResults results = new ValidateResults(ErrorLevel.Error);
        List<Map<Integer, String>> head = evt.getDataHead();
        // The first head row holds field keys. It must contain both empnumber and amount, and
        // every key in it must be a property of the model. For example, a head of empnumber,
        // amount, bonus fails if the model has no bonus property. An empty head fails at once, and
        // the loop runs over nothing.
        boolean known = !head.isEmpty() && head.get(0).values().containsAll(Arrays.asList("empnumber", "amount"));
        for (String key : head.isEmpty() ? Collections.<String>emptyList() : head.get(0).values()) {
            // The non-short-circuit &= still looks up every key, but the flag stays false once any
            // key is unknown.
            known &= getModel().getProperty(key) != null;
        }
        if (!known) {
            // The notification goes to the view of the event source, which is cast to
            // AbstractFormPlugin.
            results.failed();
            ((AbstractFormPlugin) evt.getSource()).getView().showErrorNotification("不是薪资明细的引入模板。");
        }
        evt.setValidateResults(results);
    }

    @Override
    public void dataImport(DataImportEvent evt) {
        // Inverts the first head row into a map from field key to column index, so values are read
        // by field rather than by position. If two columns name the same key, the one iterated
        // last wins.
        Map<String, Integer> columns = new HashMap<>();
        for (Map.Entry<Integer, String> key : evt.getDataHead().get(0).entrySet()) {
            columns.put(key.getValue(), key.getKey());
        }
        ProgressHandler handler = evt.getProcessHandler();
        IDataModel model = getModel();
        int success = 0;
        int failed = 0;
        for (Map<Integer, String> row : evt.getDataRow()) {
            // Errors are reported against the spreadsheet row number carried in each row under
            // EXCEL_ROW_NUMBER, not against the loop position.
            Integer rowNum = Integer.valueOf(row.get(EntryImportContext.EXCEL_ROW_NUMBER));
            String empNumber = row.get(columns.get("empnumber"));
            String amount = row.get(columns.get("amount"));
            // An amount that fails the number check replaces the missing-number message, so a row
            // with both faults reports only the amount.
            String error = empNumber == null ? "工号必填。" : null;
            // After trimming, accepts an optional minus sign, digits and an optional fraction:
            // 12.50 and -3 pass, while +5, .5, 1e3 and a blank string are rejected. A missing
            // amount is allowed and stored as null.
            if (amount != null && !amount.trim().matches("-?\\d+(\\.\\d+)?")) {
                error = "金额不是数字：" + amount;
            }
            if (error != null) {
                handler.putRowError(rowNum, error);
                failed++;
                continue;
            }
            // Rejected rows never get here, so no entry rows are created for them.
            int index = model.createNewEntryRow(ENTRY);
            model.setValue("empnumber", empNumber, index);
            model.setValue("empname", row.get(columns.get("empname")), index);
            model.setValue("amount", amount == null ? null : new BigDecimal(amount.trim()), index);
            model.setValue("remark", row.get(columns.get("remark")), index);
            success++;
        }
        // Progress is reported once for the whole batch, so ten rows with two errors give
        // incrByProgress(8, 2).
        handler.incrByProgress(success, failed);
    }

    /** Checks the entry rows with the progress dialog of its own, fed through a ProgressHandler on that view. */
    private void checkRows() {
        DynamicObjectCollection rows = getModel().getEntryEntity(ENTRY);
        if (rows.isEmpty()) {
            getView().showTipNotification("没有可校验的分录行。");
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("example_importprogress");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("ListName", "校验薪资分录");
        getView().showForm(parameter);
        // The handler is bound to the progress view, looked up by the page id of the form just
        // shown, so showForm must come first. Its total is the entry row count.
        ProgressHandler handler = new ProgressHandler(rows.size(), getView().getView(parameter.getPageId()));
        for (int i = 0; i < rows.size(); i++) {
            BigDecimal amount = rows.get(i).getBigDecimal("amount");
            // A null, zero or negative amount fails. Errors are keyed by the zero-based entry
            // index.
            if (amount == null || amount.signum() <= 0) {
                handler.putRowError(i, "金额须大于0。");
                handler.incrByProgress(0, 1);
            } else {
                handler.incrByProgress(1, 0);
            }
        }
    }
}
