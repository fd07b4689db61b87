// Caller's part: the file detail page's subclass of the abstract display plug-in (its file entity and detail form).
package example.file;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.formplugin.web.file.AbstractFileDetailDisplayPlugin;

public class FileDetailPlugin extends AbstractFileDetailDisplayPlugin {

    @Override
    public void initParam() {
        // Form and flex each use one value as both key and id.
        entityName = "example_file";
        fileDetailFormKey = "example_filedetail";
        fileDetailFormId = "example_filedetail";
        fileDetailFlexKey = "sideflex";
        fileDetailFlexId = "sideflex";
    }

    /** The blocks' new-record pages find the file by this parameter. */
    @Override
    protected Map<String, Object> getCustomParams(DynamicObject fileDyobj) {
        Map<String, Object> params = super.getCustomParams(fileDyobj);
        // Added to the base class's params, not replacing them. The id is passed as a string.
        params.put("key_custom_param_fileid", fileDyobj.getString("id"));
        return params;
    }
}
