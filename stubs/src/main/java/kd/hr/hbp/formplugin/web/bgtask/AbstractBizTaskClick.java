// Stand-in for the HR base platform: handles a click on a background task in the task list (running or ended).
package kd.hr.hbp.formplugin.web.bgtask;

import java.util.Map;

import kd.bos.form.IFormView;
import standin.Tasks;

public abstract class AbstractBizTaskClick {

    /** The job a task was started with. */
    public static class JobFormInfo {
        private final Map<String, Object> params;

        public JobFormInfo(Map<String, Object> params) {
            this.params = params;
        }

        public Map<String, Object> getParams() {
            return params;
        }
    }

    private String taskId;
    private IFormView mainView;
    private JobFormInfo jobFormInfo;

    /** Stand-in runtime: called by standin.Tasks before click(). */
    public void init(String taskId, Map<String, Object> params, IFormView mainView) {
        this.taskId = taskId;
        this.mainView = mainView;
        this.jobFormInfo = new JobFormInfo(params);
    }

    /** The task was clicked: acts on the main view as the task is running or ended. */
    public void click() {
        Tasks.Task task = Tasks.get(taskId);
        if (task != null && task.toInfo().isTaskEnd()) {
            excuteOnEndTask(mainView);
        } else {
            excuteOnRunningTask(mainView);
        }
    }

    protected void excuteOnRunningTask(IFormView view) {
    }

    protected void excuteOnEndTask(IFormView view) {
    }

    public String getTaskId() {
        return taskId;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    /** Whether a progress form of the task is open on the main view. */
    public boolean isExistProgressForm() {
        Tasks.Task task = Tasks.get(taskId);
        String pageId = task == null ? null : task.getProgressPageId();
        return pageId != null && mainView != null && mainView.getView(pageId) != null;
    }

    public void setProgressPageId(String progressPageId) {
        Tasks.setProgressPageId(taskId, progressPageId);
    }
}
