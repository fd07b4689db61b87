// Stand-in for the host platform API: an operation a view is about to run (key, type, option); the source of the operation events.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public class FormOperate {

    private final String operateKey;
    private final String operationType;
    private final IFormView view;
    private OperateOption option;

    public FormOperate(String operateKey, String operationType, IFormView view, OperateOption option) {
        this.operateKey = operateKey;
        this.operationType = operationType;
        this.view = view;
        this.option = option == null ? OperateOption.create() : option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return operationType;
    }

    public IFormView getView() {
        return view;
    }

    public OperateOption getOption() {
        return option;
    }
}
