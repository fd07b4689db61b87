// Stand-in for the HR base platform: permission helpers of HR lists: the app a list checks rights in.
package kd.hr.hbp.formplugin.web.util.perm;

import kd.bos.list.ListShowParameter;
import standin.Meta;

public class HRPermUtil {

    /** The service app id of the parameter, else its app id, else the app of the listed bill form's metadata. */
    public static String getAppIdFromShowParam(ListShowParameter parameter) {
        if (parameter == null) {
            return null;
        }
        if (notEmpty(parameter.getServiceAppId())) {
            return parameter.getServiceAppId();
        }
        if (notEmpty(parameter.getAppId())) {
            return parameter.getAppId();
        }
        Meta meta = Meta.find(parameter.getBillFormId());
        return meta == null ? null : meta.getEntityType().getAppId();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
