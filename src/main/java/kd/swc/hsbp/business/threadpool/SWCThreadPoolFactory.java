/*
 * Holds one lazily created thread pool, named swc-hsbp-commonimport with four threads, shared by
 * all entry imports.
 */
package kd.swc.hsbp.business.threadpool;

import kd.bos.threads.ThreadPool;

/**
 * 薪酬公共线程池
 */
public class SWCThreadPoolFactory {

    /**
     * 分录导入线程池的线程数：文件解析与数据处理各占一个线程，并允许两个导入同时进行
     */
    private static final int COMMON_IMPORT_POOL_SIZE = 4;

    private static volatile ThreadPool commonImportThreadpool;

    private SWCThreadPoolFactory() {
    }

    /**
     * 分录导入使用的线程池，全局共用一个
     */
    public static ThreadPool getCommonImportThreadpool() {
        // Double-checked locking: the volatile field lets callers skip the lock once the pool
        // exists, and the second check inside the lock keeps two first callers from each creating
        // a pool.
        if (commonImportThreadpool == null) {
            synchronized (SWCThreadPoolFactory.class) {
                if (commonImportThreadpool == null) {
                    commonImportThreadpool = new ThreadPool("swc-hsbp-commonimport", COMMON_IMPORT_POOL_SIZE);
                }
            }
        }
        return commonImportThreadpool;
    }
}
