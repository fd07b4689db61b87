// The caller's part: the verify bill's own entry rows (each with its sub-entry of field values) are the sub-cards.
package example.verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.formplugin.web.verify.AbstractVerifyBillLoadSubCardEdit;

public class VerifyBillLoadSubCardEdit extends AbstractVerifyBillLoadSubCardEdit {

    @Override
    protected List<DynamicObject> getSubCardData() {
        // A new list of the same row objects, so changing the list leaves the entry collection as
        // it is.
        return new ArrayList<>(getModel().getEntryEntity("entryentity"));
    }

    /** A changed remark alone is no reason to ask before closing. */
    @Override
    protected List<String> getIgnoreCheckFiled() {
        return Collections.singletonList("remark");
    }
}
