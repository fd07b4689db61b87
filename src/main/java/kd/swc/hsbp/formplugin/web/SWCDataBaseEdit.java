package kd.swc.hsbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

/**
 * 基础资料基类
 */
public class SWCDataBaseEdit extends AbstractBasePlugIn {

}
