// The caller's part: the tips of the controls of a form.
package example.verify;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.swc.hsbp.business.tips.TipsInfo;
import kd.swc.hsbp.common.entity.SWCI18NParam;
import kd.swc.hsbp.formplugin.web.tips.AbstratSetTipsPlugin;

public class VerifyTipsPlugin extends AbstratSetTipsPlugin {

    @Override
    protected List<TipsInfo> getAllTipsInfo() {
        // Four tips are keyed by control. salary joins its two texts with ；, and the second text's
        // {0} is given 50000. The other three carry one text each and no separator. Each text has
        // its own resource id of the form VerifyTipsPlugin_n. The last tip names the key
        // nosuchcontrol.
        return Arrays.asList(
                new TipsInfo("salary", Arrays.asList(new SWCI18NParam("调整后的月薪", "VerifyTipsPlugin_0", "example"),
                        new SWCI18NParam("上限{0}元", "VerifyTipsPlugin_1", "example", 50000)), "；"),
                new TipsInfo("labeltip", Collections.singletonList(
                        new SWCI18NParam("变动核定后生效", "VerifyTipsPlugin_2", "example")), null),
                new TipsInfo("btnok", Collections.singletonList(
                        new SWCI18NParam("确认并关闭", "VerifyTipsPlugin_3", "example")), null),
                new TipsInfo("nosuchcontrol", Collections.singletonList(
                        new SWCI18NParam("无此控件", "VerifyTipsPlugin_4", "example")), null));
    }
}
