// Stand-in for the HR base platform: starts background tasks by number and answers their state (through standin.Tasks).
package kd.hr.hbp.business.bgtask;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import standin.Tasks;

public class HRBackgroundTaskHelper {

    private static final HRBackgroundTaskHelper INSTANCE = new HRBackgroundTaskHelper();

    public static HRBackgroundTaskHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the task registered under the number with the params; returns the task id, which is also the task's own
     * taskId. showInTaskList puts it into the task list right away.
     */
    public String createBaskgroundTask(String taskNumber, String name, boolean showInTaskList, String rootPageId,
            String pageId, Map<String, Object> params) {
        String taskId = Tasks.start(taskNumber, name, rootPageId, pageId, params);
        if (showInTaskList) {
            Tasks.showInTaskList(taskId);
        }
        return taskId;
    }

    public void feedbackProgress(String taskId, int progress, String desc, Map<String, Object> data) {
        Tasks.feedback(taskId, progress, desc);
    }

    public TaskInfo getTaskInfo(String taskId) {
        return Tasks.getTaskInfo(taskId);
    }

    public void confirmEndTask(String taskId, String status) {
        Tasks.confirmEnd(taskId);
    }

    public void showBaskgroundTask(String taskId) {
        Tasks.showInTaskList(taskId);
    }

    public void setProgressPageId(IFormView mainView, String taskId, String progressPageId) {
        Tasks.setProgressPageId(taskId, progressPageId);
    }

    public void removeProgressPageId(IFormView mainView, String taskId) {
        Tasks.setProgressPageId(taskId, null);
    }
}
