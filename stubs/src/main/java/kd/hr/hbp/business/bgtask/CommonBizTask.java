// Stand-in for the HR base platform: base of HR background task bodies; the runner (standin.Tasks) sets the task id and takes the progress.
package kd.hr.hbp.business.bgtask;

import kd.bos.schedule.executor.AbstractTask;

public abstract class CommonBizTask extends AbstractTask {
}
