/*
 * Base class that adds text tips to controls before data binding. A subclass supplies TipsInfo
 * items; each item's key selects a view control, and when that control supports tips, the item's
 * contents are loaded, joined with its delimiter and added as one text tip.
 */
package kd.swc.hsbp.formplugin.web.tips;

import java.util.EventObject;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.ITipsSupport;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.tips.TipsInfo;
import kd.swc.hsbp.common.entity.SWCI18NParam;

public abstract class AbstratSetTipsPlugin extends AbstractFormPlugin {

    protected abstract List<TipsInfo> getAllTipsInfo();

    @Override
    public void beforeBindData(EventObject eventObject) {
        List<TipsInfo> allTipsInfo = getAllTipsInfo();
        // No tips are added when the list is empty.
        if (CollectionUtils.isEmpty(allTipsInfo)) {
            return;
        }

        for (TipsInfo tipsInfo : allTipsInfo) {
            String key = tipsInfo.getKey();
            Control control = getView().getControl(key);
            // A key with no control gives null, which fails instanceof, so such keys and controls
            // without tip support are skipped.
            if(control instanceof ITipsSupport){
                Tips tips = createTips(tipsInfo);
                ((ITipsSupport) control).addTips(tips);
            }
        }
    }


    private Tips createTips(TipsInfo tipsInfo){
        List<SWCI18NParam> values = tipsInfo.getContents();
        // With delimiter ", " and contents loading to "A" and "B", the content is "A, B"; an empty
        // contents list gives "".
        StringJoiner sj = new StringJoiner(tipsInfo.getDelimiter());
        for (SWCI18NParam value:values) {
            sj.add(value.loadKDString());
        }

        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(sj.toString()));
        return tips;
    }


}
