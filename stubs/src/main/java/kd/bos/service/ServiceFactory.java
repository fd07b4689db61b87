// Stand-in for the host platform API: service lookup by interface; the code rule service numbers bills from a counter per entity.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ICodeRuleService.class, new CounterCodeRuleService());
    }

    private ServiceFactory() {
    }

    /** The service implementing the interface, or null when none is registered. */
    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    private static final class CounterCodeRuleService implements ICodeRuleService {

        private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

        @Override
        public String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
            long next = counters.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
            return String.format("%s-%06d", entityNumber, next);
        }
    }
}
