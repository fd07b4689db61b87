// Stand-in for the host platform API: a label; records its text and tips.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.ITipsSupport;

public class Label extends Control implements ITipsSupport {

    public void setText(String text) {
        state.put("text", text);
    }

    public String getText() {
        return (String) state.get("text");
    }

    @Override
    public void addTips(Tips tips) {
        @SuppressWarnings("unchecked")
        List<Tips> list = (List<Tips>) state.computeIfAbsent("tips", k -> new ArrayList<Tips>());
        list.add(tips);
    }
}
