/*
 * Builds one ValidationExpressionVO per incoming record and creates or updates it through
 * ValidationExpressionService, which getService also returns. The record carries twelve fields,
 * read strictly in order by the getNext calls: a long, a string, an int, a long, two ints, a
 * string, four flags and a final string.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;

/**
 * Reads validation expression records: id, expression, the object it belongs to (type and id), the
 * moment it runs, what to do when it is false, its message and how that message is shown.
 */
public class ValidationExpressionExtractor extends EntityExtractor {
    private final ValidationExpressionService validationExpressionService;

    public ValidationExpressionExtractor(Context context) {
        validationExpressionService = new ValidationExpressionService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ValidationExpressionVO validationExpression = new ValidationExpressionVO();
        // The setters must follow the field order of the record; moving one call shifts every
        // later value into the wrong property.
        validationExpression.setId(record.getNextLong());
        validationExpression.setExpression(record.getNextString());
        // Object type, moment and the false action arrive as integer codes and are stored without
        // any range check.
        validationExpression.setObjectType(record.getNextInt());
        validationExpression.setObjectId(record.getNextLong());
        validationExpression.setMoment(record.getNextInt());
        validationExpression.setWhatDoIfReturnsFalse(record.getNextInt());
        validationExpression.setMessage(record.getNextString());
        // The four flags sit between the message and the closing sentence text, each read as 1 or
        // 0.
        validationExpression.setPlayAlertOnError(record.getNextBooleanAs1Or0());
        validationExpression.setExecuteOnlyIfFieldIsVisible(record.getNextBooleanAs1Or0());
        validationExpression.setClearFieldsOfLastShowedPageWhenValidationIsFalse(record.getNextBooleanAs1Or0());
        validationExpression.setShowMessageAsToast(record.getNextBooleanAs1Or0());
        validationExpression.setNegativeOrPositiveSentence(record.getNextString());
        validationExpressionService.createOrUpdate(validationExpression);
    }

    @Override
    public CrudService getService() {
        return validationExpressionService;
    }
}
