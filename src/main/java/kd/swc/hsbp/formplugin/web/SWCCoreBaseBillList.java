package kd.swc.hsbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 列表基类
 */
public class SWCCoreBaseBillList extends AbstractListPlugin {
}
