// Stand-in for the host platform API: a control that shows tips.
package kd.bos.form;

import kd.bos.entity.Tips;

public interface ITipsSupport {

    void addTips(Tips tips);
}
