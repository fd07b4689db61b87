package kd.swc.hsbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 基础资料列表基类
 */
public class SWCDataBaseList extends AbstractListPlugin {
}
