package kd.swc.hsbp.common.enums;

/**
 * Kinds of history base data, passed to operations as option "baseDataType".
 */
public enum SWCHisBaseDataType {

    /**
     * 时序分块历史基础资料
     */
    TSHISBLOCKBASEDATA("tshisblockbasedata");

    private final String code;

    SWCHisBaseDataType(String code) {
        this.code = code;
    }

    /**
     * The code, not the constant name, is the option value.
     */
    public String getCode() {
        return code;
    }
}
