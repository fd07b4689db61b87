/*
 * Holds an error level and a success flag that starts true; failed() is the only code that changes
 * the flag, so after it is called the result stays failed.
 */
package kd.swc.hsbp.business.imports;

import kd.bos.entity.validate.ErrorLevel;

/**
 * 导入模板校验结果，初始为通过
 */
public class ValidateResults {

    private ErrorLevel errorLevel;

    private boolean success = true;

    public ValidateResults(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public void failed() {
        this.success = false;
    }

    public boolean isSuccess() {
        return success;
    }
}
