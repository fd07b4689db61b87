package kd.swc.hsbp.common.cache;

import kd.bos.entity.cache.IAppCache;

/**
 * The application cache of the product: shared by every page, request and thread of the app.
 */
public interface ISWCAppCache extends IAppCache {
}
