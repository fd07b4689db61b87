// Stand-in for the host platform API: the state of a background task (id, status, progress, end flag).
package kd.bos.schedule.api;

import java.io.Serializable;

public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String status;
    private int progress;
    private String desc;
    private boolean taskEnd;

    public TaskInfo() {
    }

    public TaskInfo(String id, String status, int progress, boolean taskEnd) {
        this.id = id;
        this.status = status;
        this.progress = progress;
        this.taskEnd = taskEnd;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }
}
