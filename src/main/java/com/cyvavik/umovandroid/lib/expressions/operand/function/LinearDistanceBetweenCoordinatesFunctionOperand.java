/*
 * Computes the straight-line distance between two coordinates supplied by nested operands and
 * returns it as text. Each operand's value is parsed into a GeoPosition, and only when both are
 * non-empty and valid does GeoCoordinateCalculator run, in miles or kilometers according to the
 * system parameters. Every other case returns an empty value. The operand references no fields of
 * its own and reports a fixed name as its description.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.model.GeoPosition;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("LINEAR_DISTANCE_BETWEEN_COORDINATES")
public class LinearDistanceBetweenCoordinatesFunctionOperand extends Operand {

    /**
     * Argument 1, an operand whose value, read as text, holds the first coordinate.
     */
    @FormulaOperandArg(1)
    private Operand coordinatesSource1;

    /**
     * Argument 2, the second coordinate in the same form.
     */
    @FormulaOperandArg(2)
    private Operand coordinatesSource2;

    @Override
    public ExpressionValue calculateValue() {
        ExpressionValue result = new ExpressionValue("");
        SystemParametersService systemParametersService = new SystemParametersService(getContext());

        // Read before the inputs are checked, so the system parameters are loaded even when the
        // result ends up empty.
        boolean convertToMiles = systemParametersService.getSystemParameters().isConvertKilometersToMiles();

        // Both nested operands are evaluated on every call and their values compared as strings
        // for emptiness.
        String source1Value = coordinatesSource1.getValue().toString();
        String source2Value = coordinatesSource2.getValue().toString();

        if (!TextUtils.isEmpty(source1Value) && !TextUtils.isEmpty(source2Value)) {
            GeoPosition geoPosition1 = new GeoPosition(source1Value);
            GeoPosition geoPosition2 = new GeoPosition(source2Value);

            // A coordinate string that GeoPosition cannot parse into a valid position leaves the
            // empty result.
            if (geoPosition1.isValid() && geoPosition2.isValid()) {
                GeoCoordinateCalculator geoCoordinateCalculator = new GeoCoordinateCalculator();
                Double distance = geoCoordinateCalculator.calculateDistance(
                        geoPosition1.getLatitute(),
                        geoPosition1.getLongitude(),
                        geoPosition2.getLatitute(),
                        geoPosition2.getLongitude(),
                        convertToMiles);

                // A null distance from the calculator also leaves the empty result; otherwise
                // Double.toString gives text such as "3.2".
                if (distance != null) {
                    result = new ExpressionValue(distance.toString());
                }
            }
        }

        return result;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        return null;
    }

    public Operand getCoordinatesSource1() {
        return coordinatesSource1;
    }

    public Operand getCoordinatesSource2() {
        return coordinatesSource2;
    }

    public void setCoordinatesSource1(Operand coordinatesSource1) {
        this.coordinatesSource1 = coordinatesSource1;
    }

    public void setCoordinatesSource2(Operand coordinatesSource2) {
        this.coordinatesSource2 = coordinatesSource2;
    }

    @Override
    public String getOperandDescription() {
        return "LINEAR_DISTANCE_BETWEEN_COORDINATES";
    }
}
