// Stand-in for the host platform API: serializes an object (e.g. an OperationResult) to JSON text.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class DataEntitySerializer {

    private DataEntitySerializer() {
    }

    public static String serializerToString(Object obj, DataEntitySerializerOption option) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }
}
