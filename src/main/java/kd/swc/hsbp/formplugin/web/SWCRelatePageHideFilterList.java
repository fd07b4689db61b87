/*
 * Adds custom control metadata to a list page: an entry for "filtercontainerap" with "vi" set to
 * 0, holding one item for "fastsearchgridview" with the same "vi" value.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @Description 关联数据页面隐藏过滤面板
 */
public class SWCRelatePageHideFilterList extends AbstractListPlugin {

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // The nested "items" list lets one metadata entry cover both the container and its
        // fast-search grid view.
        Map<String, Object> ctl = new HashMap<String, Object>();
        ctl.put("id", "filtercontainerap");
        ctl.put("vi", 0);
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> ctlItem = new HashMap<String, Object>();
        ctlItem.put("id", "fastsearchgridview");
        ctlItem.put("vi", 0);
        listItems.add(ctlItem);
        ctl.put("items", listItems);
        List<Map<String, Object>> list = args.getItems();
        // The entry is only appended when the event supplies a list; with null, the page metadata
        // is left unchanged.
        if (list != null) {
            list.add(ctl);
        }
    }
}
