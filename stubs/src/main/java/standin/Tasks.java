// Stand-in host runtime: background tasks: a task number maps to its class (classpath bgtask/tasks.properties); each task runs on a thread with its params, its progress and status are kept and can be waited for.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.formplugin.web.bgtask.AbstractBizTaskClick;

/**
 * Registration file bgtask/tasks.properties (of the product): one line per task number,
 * {@code <number>=<task class extending AbstractTask>}, and optionally
 * {@code <number>.click=<class extending AbstractBizTaskClick>} that handles a click on the task in the task list.
 */
public final class Tasks {

    public static final String RESOURCE = "bgtask/tasks.properties";
    public static final String RUNNING = "RUNNING";
    public static final String COMPLETED = "COMPLETED";
    public static final String FAILED = "FAILED";

    /** One started task. */
    public static final class Task {
        final String id;
        final String number;
        final String name;
        final String rootPageId;
        final String pageId;
        final Map<String, Object> params;
        final AbstractTask body;
        volatile Thread thread;
        volatile String status = RUNNING;
        volatile int progress;
        volatile String desc;
        volatile boolean end;
        volatile boolean confirmed;
        volatile boolean inTaskList;
        volatile String progressPageId;

        Task(String id, String number, String name, String rootPageId, String pageId, Map<String, Object> params,
                AbstractTask body) {
            this.id = id;
            this.number = number;
            this.name = name;
            this.rootPageId = rootPageId;
            this.pageId = pageId;
            this.params = params;
            this.body = body;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public String getProgressPageId() {
            return progressPageId;
        }

        public TaskInfo toInfo() {
            TaskInfo info = new TaskInfo(id, status, progress, end);
            info.setDesc(desc);
            return info;
        }
    }

    private static final Map<String, Task> TASKS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();
    private static Properties registry;

    private Tasks() {
    }

    private static synchronized Properties registry() {
        if (registry == null) {
            Properties p = new Properties();
            try (InputStream in = Tasks.class.getClassLoader().getResourceAsStream(RESOURCE)) {
                if (in != null) {
                    p.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new KDBizException("cannot read " + RESOURCE + ": " + e.getMessage());
            }
            registry = p;
        }
        return registry;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("cannot create " + className + ": " + e);
        }
    }

    /** Creates the task of the number and starts it on its own thread; returns the task id. */
    public static String start(String taskNumber, String name, String rootPageId, String pageId,
            Map<String, Object> params) {
        String className = registry().getProperty(taskNumber);
        if (className == null) {
            throw new KDBizException("no background task registered for " + taskNumber + " in " + RESOURCE);
        }
        AbstractTask body = (AbstractTask) create(className);
        String id = "task" + IDS.incrementAndGet();
        body.setTaskId(id);
        final Task task = new Task(id, taskNumber, name, rootPageId, pageId, params, body);
        body.setProgressListener(p -> task.progress = p);
        synchronized (TASKS) {
            TASKS.put(id, task);
        }
        final RequestContext ctx = RequestContext.get();
        // Each task runs on a daemon thread in this process and ends with it, unlike the platform,
        // which hands background tasks to its schedule service.
        Thread thread = new Thread(() -> run(task, ctx), "bgtask-" + id);
        thread.setDaemon(true);
        task.thread = thread;
        thread.start();
        return id;
    }

    private static void run(Task task, RequestContext ctx) {
        RequestContext.set(ctx);
        try {
            task.body.execute(RequestContext.get(), task.params);
            task.status = COMPLETED;
            task.progress = 100;
        } catch (Throwable e) {
            task.status = FAILED;
            task.desc = String.valueOf(e.getMessage());
        } finally {
            task.end = true;
        }
    }

    public static Task get(String taskId) {
        synchronized (TASKS) {
            return taskId == null ? null : TASKS.get(taskId);
        }
    }

    /** A snapshot of the task's state, or null for an unknown id. */
    public static TaskInfo getTaskInfo(String taskId) {
        Task task = get(taskId);
        return task == null ? null : task.toInfo();
    }

    public static List<Task> all() {
        synchronized (TASKS) {
            return new ArrayList<>(TASKS.values());
        }
    }

    /** Progress reported by a task (or by its workers) through the task helper. */
    public static void feedback(String taskId, int progress, String desc) {
        Task task = get(taskId);
        if (task != null) {
            task.progress = progress;
            if (desc != null && !desc.isEmpty()) {
                task.desc = desc;
            }
        }
    }

    public static void setProgressPageId(String taskId, String progressPageId) {
        Task task = get(taskId);
        if (task != null) {
            task.progressPageId = progressPageId;
        }
    }

    /** The user acknowledged the end of the task: it leaves the task list. */
    public static void confirmEnd(String taskId) {
        Task task = get(taskId);
        if (task != null) {
            task.confirmed = true;
            task.inTaskList = false;
        }
    }

    /** A running task is handed to the task list (the user can click it later). */
    public static void showInTaskList(String taskId) {
        Task task = get(taskId);
        if (task != null) {
            task.inTaskList = true;
        }
    }

    /** Waits until every started task has ended. */
    public static void waitAll() {
        for (Task task : all()) {
            Thread t = task.thread;
            if (t != null) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Clicks the latest task in the task list: creates its click class and lets it act on the main view. */
    public static void clickLatest(IFormView mainView) {
        List<Task> tasks = all();
        if (tasks.isEmpty()) {
            throw new KDBizException("no background task");
        }
        click(tasks.get(tasks.size() - 1).id, mainView);
    }

    public static void click(String taskId, IFormView mainView) {
        Task task = get(taskId);
        if (task == null) {
            throw new KDBizException("unknown background task " + taskId);
        }
        String className = registry().getProperty(task.number + ".click");
        if (className == null) {
            throw new KDBizException("no click class registered for " + task.number + " in " + RESOURCE);
        }
        AbstractBizTaskClick click = (AbstractBizTaskClick) create(className);
        click.init(task.id, task.params, mainView);
        click.click();
    }
}
