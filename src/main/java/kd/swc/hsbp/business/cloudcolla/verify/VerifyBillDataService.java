/*
 * Turns a sub-entry field code into a page field key. It drops a leading business-object prefix,
 * matched without regard to case, then replaces the remaining dots with underscores and
 * lower-cases the result. It is held as a stateless singleton.
 */
package kd.swc.hsbp.business.cloudcolla.verify;

import java.util.Locale;

import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 核定单数据服务
 */
public class VerifyBillDataService {

    private static final VerifyBillDataService INSTANCE = new VerifyBillDataService();

    private VerifyBillDataService() {
    }

    public static VerifyBillDataService getInstance() {
        return INSTANCE;
    }

    /**
     * 扩展字段的编码带有所属业务对象的前缀（业务对象编码.字段编码），页面上的字段标识不能带前缀和“.”：
     * 去掉业务对象前缀，其余的“.”换成“_”，并转为小写
     *
     * @param fieldNumber 子分录中的字段编码
     * @param entityObjectNumber 协作触发配置的业务对象编码
     * @return 页面字段标识
     */
    public String formatFieldNumber(String fieldNumber, String entityObjectNumber) {
        // Null or empty input comes back unchanged, untrimmed.
        if (SWCStringUtils.isEmpty(fieldNumber)) {
            return fieldNumber;
        }
        String number = fieldNumber.trim();
        if (SWCStringUtils.isNotEmpty(entityObjectNumber)) {
            String prefix = entityObjectNumber.trim() + ".";
            // The prefix includes the dot. With object hr_emp, HR_Emp.Base.Salary becomes
            // base_salary, while hr_empx.a keeps its head and becomes hr_empx_a.
            if (number.regionMatches(true, 0, prefix, 0, prefix.length())) {
                number = number.substring(prefix.length());
            }
        }
        return number.replace('.', '_').toLowerCase(Locale.ROOT);
    }
}
