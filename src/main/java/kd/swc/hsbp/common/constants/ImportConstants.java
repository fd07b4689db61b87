/*
 * Supplies the localized texts of the entry import, each looked up by resource id in this
 * project's resources, with the Chinese text as the default.
 */
package kd.swc.hsbp.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the entry import.
 */
public class ImportConstants {

    /**
     * Resource project passed with every lookup; ids ImportConstants_0 to ImportConstants_2 are
     * resolved within it.
     */
    private static final String PROJECT = "swc-hsbp-common";

    private ImportConstants() {
    }

    /**
     * A method rather than a constant, so the text is loaded on each call instead of once when the
     * class loads.
     */
    public static String IMPORT_TEMPLATE_ERROR() {
        return ResManager.loadKDString("导入模板格式错误", "ImportConstants_0", PROJECT, new Object[0]);
    }

    public static String PARSED_INVALID_DATA() {
        return ResManager.loadKDString("未解析到有效数据", "ImportConstants_1", PROJECT, new Object[0]);
    }

    public static String LOGGING_DATA() {
        return ResManager.loadKDString("请在导入模板中录入数据后再上传。", "ImportConstants_2", PROJECT, new Object[0]);
    }
}
