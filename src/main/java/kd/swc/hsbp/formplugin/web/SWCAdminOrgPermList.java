package kd.swc.hsbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * description 模板组织列表权限插件
 **/
public class SWCAdminOrgPermList extends AbstractListPlugin {
}
