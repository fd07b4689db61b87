// Stand-in for the host platform API: a button; a click reaches the plug-ins through Control.click().
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.ITipsSupport;

public class Button extends Control implements ITipsSupport {

    public void setCaption(String caption) {
        state.put("caption", caption);
    }

    @Override
    public void addTips(Tips tips) {
        @SuppressWarnings("unchecked")
        List<Tips> list = (List<Tips>) state.computeIfAbsent("tips", k -> new ArrayList<Tips>());
        list.add(tips);
    }
}
