// Stand-in for the HR base platform: metadata ids: a form's metadata id is its form id when the form's metadata exists.
package kd.hr.hbp.business.servicehelper;

import standin.Meta;

public class HRMetaDataServiceHelper {

    /** The metadata id of the form (its form id), or null when no such form exists. */
    public static String getFormMetaId(String formNumber, String appId) {
        return Meta.find(formNumber) == null ? null : formNumber;
    }
}
