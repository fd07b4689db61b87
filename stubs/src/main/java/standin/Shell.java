// Stand-in host runtime: the host's user interface in text; reads commands (file named by the first argument, else standard input) and prints what the user sees.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Commands (one a line; '#' starts a comment line):
 * load FILE [TIMES] | open FORMID [k=v ...] (pkId=, status=VIEW|EDIT|ADDNEW, caption=, pageId=, parent=current: opened
 * from the current page; others are custom params) | set FIELD VALUE [ROW] | click KEY (not a hidden one) | item BAR ITEM | op KEY | upload KEY FILE | select KEY ROW[,ROW] (FROM-TO ranges) |
 * check KEY ID[,ID] (ticks tree nodes) | node KEY ID | search KEY TEXT | answer Yes|No|Cancel|OK | close | wait (then polls started progress bars till they stop) | show (polls a started progress bar once) |
 * task (clicks the latest background task in the task list: it acts on the current page's main page) |
 * in CONTAINER COMMAND.. (runs the command on the page shown in that container of the current view) |
 * user ID (the current user from now on) | openrow ROW (opens a list row's bill) |
 * filter FIELD [f7] (a list's filter column of a base-data field: its choices, or its F7 opened); open takes billFormId= for a list.
 * Rows are 0-based. A value with blanks is written in double quotes; "null" (unquoted) clears a field.
 */
public final class Shell {

    private static final int MAX_ROWS = 20;
    private final PrintStream out;
    private FormView current;

    public Shell(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        // the spreadsheet library logs through log4j-api: its simple logger, errors only
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            new Shell(System.out).run(reader);
        }
        System.exit(0);
    }

    public void run(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            execute(line);
        }
    }

    public FormView getCurrent() {
        return current;
    }

    /** Runs one command line; a failure prints one error line. */
    public void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        int before = Views.opened().size();
        try {
            command(split(trimmed));
        } catch (Throwable e) {
            out.println("error: " + message(e));
        }
        follow(before);
    }

    private void command(List<String> a) throws Exception {
        String cmd = a.get(0).toLowerCase();
        switch (cmd) {
            case "load":
                need(a, 2, "load FILE [TIMES]");
                for (int i = a.size() > 2 ? Integer.parseInt(a.get(2)) : 1; i > 0; i--) {
                    Store.get().load(new File(a.get(1)));
                }
                return;
            case "open":
                need(a, 2, "open FORMID [k=v ...]");
                FormShowParameter p = parameter(a);
                // parent=current: the form is opened from the current page, as a modal child
                boolean child = "current".equals(p.getCustomParams().remove("parent"));
                if (child) {
                    p.getOpenStyle().setShowType(ShowType.Modal);
                }
                current = Views.open(p, child ? view() : null);
                return;
            case "wait":
                Tasks.waitAll();
                tickProgress();
                return;
            case "user":
                need(a, 2, "user ID");
                kd.bos.context.RequestContext.get().setCurrUserId(Long.parseLong(a.get(1)));
                return;
            default:
        }
        FormView view = view();
        switch (cmd) {
            case "task":
                Tasks.clickLatest(view.getMainView() != null ? view.getMainView() : view);
                return;
            case "set":
                need(a, 3, "set FIELD VALUE [ROW]");
                if (view.getStatus() == OperationStatus.VIEW) {
                    throw new KDBizException("field " + a.get(1) + " is locked: the form is in VIEW status");
                }
                Control edit = view.getCreatedControls().get(a.get(1));
                if (edit != null && Boolean.FALSE.equals(edit.getState().get("enable"))
                        || Boolean.FALSE.equals(view.getEnable(a.get(1))) || Boolean.FALSE.equals(view.getVisible(a.get(1)))
                        || a.size() > 3 && Boolean.FALSE.equals(view.getEnable(a.get(1) + "#" + a.get(3)))) {
                    throw new KDBizException("field " + a.get(1) + " is disabled or hidden");
                }
                Object value = "null".equals(a.get(2)) ? null : a.get(2);
                if (a.size() > 3) {
                    view.getModel().setValue(a.get(1), value, Integer.parseInt(a.get(3)));
                } else {
                    view.getModel().setValue(a.get(1), value);
                }
                return;
            case "click": {
                need(a, 2, "click KEY");
                Control control = view.getControl(a.get(1));
                boolean isOp = view.getMeta().getOperations().containsKey(a.get(1));
                if (control == null && !isOp) {
                    throw new KDBizException("no control " + a.get(1));
                }
                if (Boolean.FALSE.equals(view.getVisible(a.get(1)))) {
                    throw new KDBizException("control " + a.get(1) + " is hidden");
                }
                if (isOp && "deleteentry".equals(view.getMeta().getOperations().get(a.get(1)))) {
                    // a button deleting entry rows: the rows go first, then the button's click listeners see the grid
                    if (view.invokeOperation(a.get(1)).isSuccess() && control != null) {
                        control.click();
                    }
                    return;
                }
                if ((control == null || control.click()) && isOp && !view.isClosed()) {
                    view.invokeOperation(a.get(1));
                }
                return;
            }
            case "item": {
                need(a, 3, "item BAR ITEM");
                Toolbar bar = control(view, a.get(1), Toolbar.class);
                String item = a.get(2);
                boolean isOp = view.getMeta().getOperations().containsKey(item);
                bar.fireItemClick(item, isOp ? item : null);
                if (isOp && !view.isClosed()) {
                    view.invokeOperation(item);
                }
                return;
            }
            case "op":
                need(a, 2, "op KEY");
                view.invokeOperation(a.get(1));
                return;
            case "upload": {
                need(a, 3, "upload KEY FILE");
                File file = new File(a.get(2));
                String url;
                try (InputStream in = new FileInputStream(file)) {
                    url = FileStore.store(file.getName(), in);
                }
                control(view, a.get(1), Image.class).fireUpload(url);
                return;
            }
            case "select": {
                need(a, 3, "select KEY ROW[,ROW] (ROW may be a range FROM-TO)");
                List<Integer> list = new ArrayList<>();
                for (String part : a.get(2).split(",")) {
                    String[] range = part.trim().split("-");
                    for (int r = Integer.parseInt(range[0]); r <= Integer.parseInt(range[range.length - 1]); r++) {
                        list.add(r);
                    }
                }
                int[] rows = new int[list.size()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = list.get(i);
                }
                Control control = view.getControl(a.get(1));
                if (control instanceof EntryGrid) {
                    ((EntryGrid) control).selectRows(rows);
                } else {
                    list(view).selectRows(rows);
                }
                return;
            }
            case "node":
                need(a, 3, "node KEY ID");
                control(view, a.get(1), TreeView.class).fireNodeClick(a.get(2));
                return;
            case "openrow":
                need(a, 2, "openrow ROW");
                list(view).openRow(Integer.parseInt(a.get(1)));
                return;
            case "filter":
                need(a, 2, "filter FIELD [f7]");
                if (a.size() > 2 && "f7".equalsIgnoreCase(a.get(2))) {
                    list(view).openFilterF7(a.get(1));
                } else {
                    list(view).filterColumn(a.get(1));
                }
                return;
            case "check":
                need(a, 3, "check KEY ID[,ID]");
                TreeView tree = control(view, a.get(1), TreeView.class);
                for (String id : a.get(2).split(",")) {
                    tree.fireNodeCheck(id.trim(), true);
                }
                return;
            case "search":
                need(a, 2, "search KEY TEXT");
                control(view, a.get(1), Search.class).fireEnter(a.size() > 2 ? a.get(2) : "");
                return;
            case "answer":
                need(a, 2, "answer Yes|No|Cancel|OK");
                Views.answer(confirmView(view), a.get(1));
                return;
            case "close":
                Views.close(view);
                return;
            case "show":
                show(view);
                return;
            case "in": {
                need(a, 3, "in CONTAINER COMMAND [..]");
                current = embedded(view, a.get(1));
                try {
                    command(a.subList(2, a.size()));
                } finally {
                    current = view;
                }
                return;
            }
            default:
                throw new KDBizException("unknown command " + a.get(0));
        }
    }

    private FormView view() {
        if (current == null) {
            throw new KDBizException("no form is open");
        }
        return current;
    }

    /** The open page shown inside the container of the view (the last one shown there). */
    private static FormView embedded(FormView view, String containerKey) {
        List<FormView> all = Views.opened();
        for (int i = all.size() - 1; i >= 0; i--) {
            FormShowParameter p = all.get(i).getFormShowParameter();
            if (!all.get(i).isClosed() && view.getPageId().equals(p.getParentPageId())
                    && p.getOpenStyle().getShowType() == ShowType.InContainer
                    && containerKey.equals(p.getOpenStyle().getTargetKey())) {
                return all.get(i);
            }
        }
        throw new KDBizException("no page is shown in " + containerKey);
    }

    private static void need(List<String> a, int n, String usage) {
        if (a.size() < n) {
            throw new KDBizException("usage: " + usage);
        }
    }

    private static <T extends Control> T control(FormView view, String key, Class<T> type) {
        Control control = view.getControl(key);
        if (!type.isInstance(control)) {
            throw new KDBizException("no " + type.getSimpleName() + " " + key);
        }
        return type.cast(control);
    }

    private static ListView list(FormView view) {
        if (!(view instanceof ListView)) {
            throw new KDBizException(view.getFormShowParameter().getFormId() + " is not a list");
        }
        return (ListView) view;
    }

    /** The view whose message box is open: the current one, else the last opened open view that has one. */
    private FormView confirmView(FormView view) {
        if (view.getPendingConfirm() != null) {
            return view;
        }
        List<FormView> all = Views.opened();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!all.get(i).isClosed() && all.get(i).getPendingConfirm() != null) {
                return all.get(i);
            }
        }
        return view;
    }

    private static FormShowParameter parameter(List<String> a) {
        String formId = a.get(1);
        Meta meta = Meta.get(formId);
        FormShowParameter p;
        switch (meta.getType()) {
            case "bill":
                p = new BillShowParameter();
                break;
            case "base":
                p = new BaseShowParameter();
                break;
            case "list":
                p = new ListShowParameter();
                break;
            default:
                p = new FormShowParameter();
        }
        p.setFormId(formId);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        for (String kv : a.subList(2, a.size())) {
            int eq = kv.indexOf('=');
            if (eq <= 0) {
                throw new KDBizException("parameter " + kv + " is not k=v");
            }
            String k = kv.substring(0, eq);
            String v = kv.substring(eq + 1);
            if ("pkId".equals(k) && p instanceof BillShowParameter) {
                ((BillShowParameter) p).setPkId(v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v);
            } else if ("status".equals(k)) {
                p.setStatus(OperationStatus.valueOf(v.toUpperCase()));
            } else if ("pageId".equals(k)) {
                p.setPageId(v);
            } else if ("caption".equals(k)) {
                p.setCaption(v);
            } else if ("billFormId".equals(k) && p instanceof ListShowParameter) {
                ((ListShowParameter) p).setBillFormId(v);
            } else if ("lookUp".equals(k) && p instanceof ListShowParameter) {
                ((ListShowParameter) p).setLookUp(Boolean.parseBoolean(v));
            } else {
                p.setCustomParam(k, v);
            }
        }
        return p;
    }

    /** Once the pools are idle, polls the current view's started progress bars until they stop (at most 100 polls). */
    private void tickProgress() throws Exception {
        kd.bos.threads.ThreadPool.awaitIdle(60, java.util.concurrent.TimeUnit.SECONDS);
        FormView view = current;
        for (int tick = 0; tick < 100 && view != null && !view.isClosed(); tick++) {
            boolean running = false;
            for (Control c : new ArrayList<>(view.getCreatedControls().values())) {
                if (c instanceof ProgressBar && ((ProgressBar) c).isRunning()) {
                    ((ProgressBar) c).fireProgress();
                    running |= ((ProgressBar) c).isRunning();
                }
            }
            if (!running) {
                return;
            }
            Thread.sleep(10);
        }
    }




    /** The current view after a command: the last page opened by it (not one shown inside another), or back to a parent. */
    private void follow(int before) {
        List<FormView> all = Views.opened();
        for (int i = all.size() - 1; i >= before; i--) {
            FormView v = all.get(i);
            if (!v.isClosed() && v.getFormShowParameter().getOpenStyle().getShowType() != ShowType.InContainer) {
                current = v;
                return;
            }
        }
        if (current != null && current.isClosed()) {
            IFormView parent = current.getParentView();
            current = null;
            if (parent instanceof FormView && !((FormView) parent).isClosed()) {
                current = (FormView) parent;
                return;
            }
            for (int i = all.size() - 1; i >= 0; i--) {
                if (!all.get(i).isClosed()) {
                    current = all.get(i);
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- show

    private void show(FormView view) {
        // the client polls a started progress bar: one poll before the view is printed
        for (Control c : new ArrayList<>(view.getCreatedControls().values())) {
            if (c instanceof kd.bos.form.control.ProgressBar) {
                ((kd.bos.form.control.ProgressBar) c).fireProgress();
            }
        }
        String caption = view.getFormShowParameter().getCaption() != null ? view.getFormShowParameter().getCaption()
                : view.getMeta().getCaption();
        out.println("form " + view.getMeta().getId() + " \"" + caption + "\" status " + view.getStatus()
                + (view.isClosed() ? " (closed)" : ""));
        for (String rec : view.takeNewRecords()) {
            out.println("  " + rec);
        }
        if (view.getPendingConfirm() != null) {
            out.println("  waiting for answer: " + view.getPendingConfirm().getMessage());
        }
        for (Map.Entry<String, Control> e : view.getCreatedControls().entrySet()) {
            Map<String, Object> state = e.getValue().getState();
            if (state != null && !state.isEmpty()) {
                out.println("  control " + e.getKey() + ": " + text(state));
            }
        }
        if (view.getModel() != null && !"list".equals(view.getMeta().getType())) {
            DynamicObject data = view.getModel().getDataEntity();
            for (Object p : view.getModel().getDataEntityType().getProperties()) {
                IDataEntityProperty prop = (IDataEntityProperty) p;
                if (prop instanceof EntryProp) {
                    DynamicObjectCollection rows = data.getDynamicObjectCollection(prop.getName());
                    for (int i = 0; i < rows.size(); i++) {
                        out.println("  " + prop.getName() + "[" + i + "]: " + values(rows.get(i)));
                    }
                } else {
                    Object v = data.get(prop.getName());
                    if (v != null) {
                        out.println("  " + prop.getName() + " = " + text(v));
                    }
                }
            }
        }
        if (view instanceof ListView) {
            List<String> cols = new ArrayList<>();
            for (kd.bos.list.IListColumn col : ((ListView) view).getListColumns()) {
                List<String> ops = new ArrayList<>();
                if (col instanceof kd.bos.list.ListOperationColumn) {
                    for (kd.bos.form.operatecol.OperationColItem item : ((kd.bos.list.ListOperationColumn) col).getOperationColItems()) {
                        ops.add(item.getOperationKey());
                    }
                }
                cols.add(col.getListFieldKey() + (ops.isEmpty() ? "" : ops.toString()));
            }
            out.println("  columns: " + String.join(", ", cols));
        }
        if (view instanceof ListView) {
            List<DynamicObject> rows = ((ListView) view).getListRows();
            out.println("  list rows: " + rows.size());
            List<String> pks = new ArrayList<>();
            for (ListSelectedRow row : ((ListView) view).getSelectedRows()) {
                pks.add(String.valueOf(row.getPrimaryKeyValue()));
            }
            if (!pks.isEmpty()) {
                out.println("  selected: " + (pks.size() > MAX_ROWS ? pks.size() + " rows, first "
                        + String.join(", ", pks.subList(0, MAX_ROWS)) : String.join(", ", pks)));
            }
            for (int i = 0; i < rows.size() && i < MAX_ROWS; i++) {
                out.println("  row[" + i + "]: " + values(rows.get(i)));
            }
            if (rows.size() > MAX_ROWS) {
                out.println("  ... " + (rows.size() - MAX_ROWS) + " more rows");
            }
        }
    }

    private static String values(DynamicObject row) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            if (e.getValue() == null || e.getValue() instanceof DynamicObjectCollection && !isRefs(e.getValue())) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(text(e.getValue()));
        }
        return sb.toString();
    }

    private static boolean isRefs(Object v) {
        DynamicObjectCollection rows = (DynamicObjectCollection) v;
        return !rows.isEmpty() && rows.get(0).containsProperty(kd.bos.entity.property.MulBasedataProp.BASEDATA_ID);
    }

    private static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) v);
            boolean time = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) > 0;
            return new SimpleDateFormat(time ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObjectCollection && isRefs(v)) {
            List<String> names = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                names.add(text(row.get(kd.bos.entity.property.MulBasedataProp.BASEDATA_ID)));
            }
            return String.join(";", names);
        }
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(text(e.getValue()));
            }
            return sb.toString();
        }
        if (v instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                items.add(text(o));
            }
            return "[" + String.join(", ", items) + "]";
        }
        if (v instanceof Object[]) {
            return text(java.util.Arrays.asList((Object[]) v));
        }
        return String.valueOf(v).replace('\n', ' ');
    }

    private static String message(Throwable e) {
        Throwable t = e;
        while (t.getMessage() == null && t.getCause() != null) {
            t = t.getCause();
        }
        String msg = t.getMessage();
        return (msg == null ? t.getClass().getSimpleName() : msg).replace('\n', ' ');
    }

    /** Splits a command line at blanks; double quotes group a value with blanks. */
    static List<String> split(String line) {
        List<String> parts = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char ch : line.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (any) {
                    parts.add(sb.toString());
                    sb.setLength(0);
                    any = false;
                }
            } else {
                sb.append(ch);
                any = true;
            }
        }
        if (any) {
            parts.add(sb.toString());
        }
        return parts;
    }
}
