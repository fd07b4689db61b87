/*
 * Maps a field type code to an IDynamicPropHandler that builds a DynamicProperty of the matching
 * class. The code is split at its first colon and its head is matched without regard to case. The
 * chosen property class goes through creator, which fills in the name, display name and default
 * value. Empty codes get the shared UNSUPPORTED handler, and unknown codes get it too after a log
 * line. For basedata the entity comes from the caller's refEntityNumber, or else from the code's
 * suffix.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.function.Function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 按字段类型编码取动态属性创建器。编码：text、localetext、boolean、integer、long、decimal、
 * date、datetime、basedata:实体标识；不支持的编码返回的创建器总是返回 null
 */
public class DynamicPropCreatorFactory {

    private static final Log LOGGER = LogFactory.getLog(DynamicPropCreatorFactory.class);

    /**
     * Ignores all its arguments and returns null, so callers must check the result.
     */
    private static final IDynamicPropHandler UNSUPPORTED = (fieldNumber, displayName, refEntityNumber, defValue) -> null;

    private DynamicPropCreatorFactory() {
    }

    public static IDynamicPropHandler create(String fieldType) {
        if (SWCStringUtils.isEmpty(fieldType)) {
            return UNSUPPORTED;
        }
        // Limit 2 keeps any later colons in the suffix, so basedata:bd_a:b gives entity bd_a:b.
        // Suffixes on other types are ignored, so text:x builds a TextProp.
        String[] parts = fieldType.trim().split(":", 2);
        switch (parts[0].toLowerCase()) {
            case "text":
                return creator(refEntityNumber -> new TextProp());
            case "localetext":
                return creator(refEntityNumber -> new MuliLangTextProp());
            case "boolean":
                return creator(refEntityNumber -> new BooleanProp());
            case "integer":
                return creator(refEntityNumber -> new IntegerProp());
            case "long":
                return creator(refEntityNumber -> new LongProp());
            case "decimal":
                return creator(refEntityNumber -> new DecimalProp());
            case "date":
                return creator(refEntityNumber -> new DateProp());
            case "datetime":
                return creator(refEntityNumber -> new DateTimeProp());
            case "basedata":
                // The code's entity is read once here and captured by the handler.
                String baseEntityId = parts.length > 1 ? parts[1].trim() : null;
                return creator(refEntityNumber -> {
                    // A non-empty refEntityNumber wins. For basedata:bd_dept, no reference builds
                    // on bd_dept, while reference bd_org builds on bd_org.
                    String entityId = SWCStringUtils.isEmpty(refEntityNumber) ? baseEntityId : refEntityNumber;
                    // 没有引用实体的基础资料字段无法取值，不支持
                    if (SWCStringUtils.isEmpty(entityId)) {
                        return null;
                    }
                    BasedataProp prop = new BasedataProp();
                    prop.setBaseEntityId(entityId);
                    return prop;
                });
            default:
                LOGGER.info("[colla] unsupported dynamic field type [{}]", fieldType);
                return UNSUPPORTED;
        }
    }

    /**
     * 动态属性创建的公共部分：标识、名称、默认值
     *
     * @param newProp 按引用的基础资料实体（可为空）创建属性对象，不支持时返回 null
     */
    private static IDynamicPropHandler creator(Function<String, DynamicProperty> newProp) {
        // Each call returns a new handler whose property class is fixed by newProp; a null from
        // newProp passes straight through.
        return (fieldNumber, displayName, refEntityNumber, defValue) -> {
            DynamicProperty prop = newProp.apply(refEntityNumber);
            if (prop == null) {
                return null;
            }
            prop.setName(fieldNumber);
            // A null display name falls back to the field number as text.
            prop.setDisplayName(displayName == null ? new LocaleString(fieldNumber) : displayName);
            if (defValue != null) {
                // The default is passed through the property's own convert before being stored. A
                // null default leaves the default unset.
                prop.setDefValue(prop.convert(defValue));
            }
            return prop;
        };
    }
}
