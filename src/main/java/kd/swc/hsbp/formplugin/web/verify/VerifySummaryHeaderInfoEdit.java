/*
 * Fills the summary header before binding by copying the org team name, creator name, create time,
 * bill number and name into the "summary" fields, and points the QR code at the bill number. It
 * then shows the status label matching billstatus and hides the other status labels, so at most
 * one of them is visible.
 */
package kd.swc.hsbp.formplugin.web.verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.QRCode;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillEdit;

public class VerifySummaryHeaderInfoEdit extends SWCCoreBaseBillEdit {
    /**
     * Maps billstatus codes to the keys of their status label controls; the map cannot be modified
     * after the static block.
     */
    private static final Map<String, String> LABELS;

    static {
        Map<String, String> labels = new HashMap<>(16);
        labels.put("A", "labeltmpsave");
        labels.put("B", "labelsubmit");
        labels.put("C", "labelapprovepass");
        labels.put("D", "labelapproving");
        labels.put("E", "labelapprovenotpass");
        labels.put("G", "labelresubmit");
        labels.put("F", "labelabandon");
        LABELS = Collections.unmodifiableMap(labels);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String orgName = dataEntity.getString("orgteam.name");
        getModel().setValue("summaryorg", orgName);
        String creatorName = dataEntity.getString("creator.name");
        getModel().setValue("summarycreator", creatorName);
        Date createDate = dataEntity.getDate("createtime");
        getModel().setValue("summarycreatetime", createDate);
        String billNo = dataEntity.getString("billno");
        getModel().setValue("summarybillno", billNo);
        String name = dataEntity.getString("name");
        getModel().setValue("summaryname", name);
        QRCode qrCode = (QRCode)getView().getControl("qrcodeap");
        qrCode.setUrl(billNo);
        this.refreshStatus();
    }

    /**
     * Each label goes to the shown or the hidden list; e.g. billstatus "c" matches "C"
     * case-insensitively, so "labelapprovepass" is shown and the other six are hidden, while an
     * unknown status hides all seven.
     */
    private void refreshStatus() {
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        List<String> shownLabels = new ArrayList<>(10);
        List<String> hiddenLabels = new ArrayList<>(10);
        LABELS.forEach((status, labelName) -> {
            if (billStatus.equalsIgnoreCase(status)) {
                shownLabels.add(labelName);
            } else {
                hiddenLabels.add(labelName);
            }

        });
        // The empty checks skip the setVisible call when a list has nothing in it.
        if (!CollectionUtils.isEmpty(shownLabels)) {
            getView().setVisible(Boolean.TRUE, shownLabels.toArray(new String[0]));
        }

        if (!CollectionUtils.isEmpty(hiddenLabels)) {
            getView().setVisible(Boolean.FALSE, hiddenLabels.toArray(new String[0]));
        }
    }
}
