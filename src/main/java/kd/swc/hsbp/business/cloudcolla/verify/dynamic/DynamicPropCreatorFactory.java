package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 按字段类型编码取动态属性创建器。编码：text、localetext、boolean、integer、long、decimal、
 * date、datetime、basedata:实体标识；不支持的编码返回的创建器总是返回 null
 */
public class DynamicPropCreatorFactory {

    private static final Log LOGGER = LogFactory.getLog(DynamicPropCreatorFactory.class);

    private static final IDynamicPropHandler UNSUPPORTED = (fieldNumber, displayName, refEntityNumber, defValue) -> null;

    private DynamicPropCreatorFactory() {
    }

    public static IDynamicPropHandler create(String fieldType) {
        if (SWCStringUtils.isEmpty(fieldType)) {
            return UNSUPPORTED;
        }
        String[] parts = fieldType.trim().split(":", 2);
        switch (parts[0].toLowerCase()) {
            case "text":
                return new TextPropHandler();
            case "localetext":
                return new MuliLangTextPropHandler();
            case "boolean":
                return new BooleanPropHandler();
            case "integer":
                return new IntegerPropHandler();
            case "long":
                return new LongPropHandler();
            case "decimal":
                return new DecimalPropHandler();
            case "date":
                return new DatePropHandler();
            case "datetime":
                return new DateTimePropHandler();
            case "basedata":
                return new BasedataPropHandler(parts.length > 1 ? parts[1].trim() : null);
            default:
                LOGGER.info("[colla] unsupported dynamic field type [{}]", fieldType);
                return UNSUPPORTED;
        }
    }
}
