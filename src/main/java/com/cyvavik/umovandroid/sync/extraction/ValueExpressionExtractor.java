package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ValueExpressionService;

/**
 * Reads value expression records: id, expression, the object it belongs to (type and id), the
 * moment it runs and the field that receives its value.
 */
public class ValueExpressionExtractor extends EntityExtractor {
    private final ValueExpressionService valueExpressionService;

    public ValueExpressionExtractor(Context context) {
        valueExpressionService = new ValueExpressionService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ValueExpressionVO valueExpression = new ValueExpressionVO();
        // Same leading layout as the validation expression records (id, expression, object type,
        // object id, moment); the field that receives the value follows, read as a long.
        valueExpression.setId(record.getNextLong());
        valueExpression.setExpression(record.getNextString());
        valueExpression.setObjectType(record.getNextInt());
        valueExpression.setObjectId(record.getNextLong());
        valueExpression.setMoment(record.getNextInt());
        valueExpression.setFieldId(record.getNextLong());
        valueExpressionService.createOrUpdate(valueExpression);
    }

    @Override
    public CrudService getService() {
        return valueExpressionService;
    }
}
