/*
 * Handles a small dialog for entering a display scheme's name and description. It shows the values
 * passed by the opener after binding. On OK, the name must be non-empty, within the field's
 * maximum length and not used by another scheme; only then are the name and description returned
 * to the parent and the dialog closed. The list of existing schemes is read from an application
 * cache entry tied to this page, falling back to the parent page's cache, and that entry is
 * removed when the page is released.
 */
package kd.swc.hsbp.formplugin.report;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class RptDisplaySchemeEditPlugin extends AbstractFormPlugin {
    private static final String BTN_OK = "btnok";
    private static final String KEY_SCHEME_NAME = "name";
    private static final String KEY_SCHEME_DESC = "schemedesc";
    private static final String FORM_PLUGIN_PROJECT_ROOT = "swc-hsbp-formplugin";

    @Override
    public void registerListener(EventObject eventObject)
    {
        super.registerListener(eventObject);
        addClickListeners(new String[]
        { BTN_OK });
    }

    @Override
    public void afterBindData(EventObject eventObject)
    {
        // Copies the opener's name and schemedesc custom parameters into the model and refreshes
        // both fields. A parameter that was not passed is set as null.
        FormShowParameter formParam = this.getView().getFormShowParameter();
        Map<String,Object> params = formParam.getCustomParams();
        Object schemename = params.get(KEY_SCHEME_NAME);
        Object schemedesc = params.get(KEY_SCHEME_DESC);
        IDataModel model = getModel();
        model.setValue(KEY_SCHEME_NAME, schemename);
        model.setValue(KEY_SCHEME_DESC, schemedesc);
        this.getView().updateView(KEY_SCHEME_NAME);
        this.getView().updateView(KEY_SCHEME_DESC);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                // The checks run in order and stop at the first failure, which leaves the dialog
                // open with a message shown.
                if (!checkNameLength()) {
                    return;
                }
                // 方案名称唯一性检查
                if(!checkNameExists()){
                    return;
                }
                Map<String,Object> returnData = Maps.newHashMapWithExpectedSize(16);
                IDataModel model = getModel();
                // Only these two values are returned, under the keys name and schemedesc.
                returnData.put("name",model.getValue("name"));
                returnData.put("schemedesc",model.getValue("schemedesc"));
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
            default:
                break;
        }

    }

    /**
     * 校验方案名称长度
     *
     * @return true-正常，false-异常
     */
    private boolean checkNameLength() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String currName = dataEntity.getString(KEY_SCHEME_NAME);
        TextEdit nameControl = this.getView().getControl(KEY_SCHEME_NAME);
        TextProp prop = (TextProp) nameControl.getProperty();
        if (StringUtils.isEmpty(currName)) {
            // 方案名称不能为空！
            String tip = ResManager.loadKDString("方案名称不能为空。", "RptDisplaySchemeEditPlugin_2", FORM_PLUGIN_PROJECT_ROOT, new Object[0]);
            this.getView().showErrorNotification(tip);
            return false;
        }
        // 实际值是否大于最大值
        if (currName.length() > prop.getMaxLenth()) {
            // 方案名称长度必须介于{0}和{1}之间。
            String tip = MessageFormat.format(ResManager.loadKDString("方案名称长度必须介于{0}和{1}之间。", "RptDisplaySchemeEditPlugin_0", FORM_PLUGIN_PROJECT_ROOT, new Object[0]),
                prop.getMinLenth(), prop.getMaxLenth());
            this.getView().showErrorNotification(tip);
            return false;
        }
        return true;
    }

    /**
     * 检查方案名称唯一性
     *
     * @return
     */
    private boolean checkNameExists(){
        FormShowParameter formParam = this.getView().getFormShowParameter();
        Map<String,Object> params = formParam.getCustomParams();
        // The scheme being edited is identified by the id custom parameter, turned into text so it
        // can be compared with tree node ids. Without that parameter, the text is "null".
        String pkId = String.valueOf(params.get("id"));
        DynamicObject dataEntity = getModel().getDataEntity();
        String currName = dataEntity.getString(KEY_SCHEME_NAME);
        ISWCAppCache cache = SWCAppCache.get("hsbp");
        // The app cache entry is keyed by this page's id. When it is absent, the parent page's
        // schmNodes cache is used; when neither exists, the name is accepted.
        String schmNodeStr = cache.get(this.getView().getPageId() + "_schmNodes",String.class);
        if(schmNodeStr == null) {
            schmNodeStr = this.getView().getParentView().getPageCache().get("schmNodes");
        }
        if(schmNodeStr == null){
            return true;
        }
        List<TreeNode> schmNodes = (List<TreeNode>) SerializationUtils.deSerializeFromBase64(schmNodeStr);
        TreeNode schmNode=null;
        for (int i = 0; i < schmNodes.size(); i++){
            schmNode = schmNodes.get(i);
            // A node with the same id is the scheme itself, so keeping its current name passes.
            // Any other node with exactly the same text blocks saving.
            if (!schmNode.getId().equals(pkId)) {
                if(schmNode.getText().equals(currName)){
                    this.getView().showTipNotification(ResManager.loadKDString("已存在相同名称的方案，请修改方案名称。", "RptDisplaySchemeEditPlugin_1",FORM_PLUGIN_PROJECT_ROOT, new Object[0]));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void pageRelease(EventObject eventObject) {
        ISWCAppCache cache = SWCAppCache.get("hsbp");
        // Removes the per-page app cache entry so that it does not outlive the dialog.
        cache.remove(this.getView().getPageId() + "_schmNodes");
    }
}
