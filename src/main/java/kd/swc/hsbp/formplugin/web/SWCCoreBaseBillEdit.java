package kd.swc.hsbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 单据基类
 */
public class SWCCoreBaseBillEdit extends AbstractBillPlugIn {
}
