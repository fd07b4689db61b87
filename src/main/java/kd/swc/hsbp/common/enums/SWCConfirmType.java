package kd.swc.hsbp.common.enums;

/**
 * Button sets of the general confirm dialog, passed to it as custom param "confirmType". Any other
 * value, or none, shows OK and Cancel.
 */
public enum SWCConfirmType {

    /**
     * 是、否、取消
     */
    YESNOCANCEL(1),

    /**
     * 新增、删除、取消
     */
    INSERTDELETECANCEL(2),

    /**
     * 是、否
     */
    YESNO(3);

    private final int value;

    SWCConfirmType(int value) {
        this.value = value;
    }

    /**
     * This number, not the constant, is what the dialog receives.
     */
    public int getValue() {
        return value;
    }
}
