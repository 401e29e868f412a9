/*
 * Checks a CPF or CNPJ number before an action runs, picking the check by the value's length and
 * the error text by which input masks are active. The check runs only when the validation flag is
 * set and the value is not empty; otherwise the action passes.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CNPJFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CPFFunctionOperand;

public class CheckCPFOrCNPJIsValidConstraint implements ActionConstraint
{

    private String value;
    private boolean shouldValidateCPFCNPJ;

    /**
     * The two mask flags only choose the error message; they never change which check is run.
     */
    private boolean usingMaskCPF;

    private boolean usingMaskCNPJ;

    public CheckCPFOrCNPJIsValidConstraint(boolean shouldValidateCPFCNPJ, String value, boolean usingMaskCPF, boolean usingMaskCNPJ)
    {
        this.shouldValidateCPFCNPJ = shouldValidateCPFCNPJ;
        this.value = value;
        this.usingMaskCPF = usingMaskCPF;
        this.usingMaskCNPJ = usingMaskCNPJ;
    }

    /**
     * Leaves the flag false and the value null, so validate always returns a passing result.
     */
    public CheckCPFOrCNPJIsValidConstraint()
    {
    }

    /**
     * Returns true when the value is invalid, which is the inverse of the operand checks. Values
     * shorter than 14 characters go to the CPF check, and longer ones to the CNPJ check. For
     * example, an 11-digit value is checked as a CPF and a 14-digit value as a CNPJ.
     */
    private boolean validateCPFAndCNPJ(String value)
    {
        if (value.length() < 14)
            return !new CPFFunctionOperand().validateCPF(value);
        else
            return !new CNPJFunctionOperand().validateCNPJ(value);

    }

    public ActionConstraintResult validate(LinkedAction action)
    {
        String errorMessage = "";

        // The emptiness test must come before validateCPFAndCNPJ, because that method calls
        // length() on the value.
        if (this.shouldValidateCPFCNPJ && !TextUtils.isEmpty(value) && validateCPFAndCNPJ(value))
        {

            // With both masks on, the generic message is used. With only the CPF mask, the CPF
            // message is used. With only the CNPJ mask, or with neither mask, the CNPJ message is
            // used.
            if(usingMaskCPF && usingMaskCNPJ) { //usando as duas mascaras
                errorMessage = action.getActivity().getResources().getString(R.string.cpfCnpjInvalidOnSignup); //mensagem generica
            } else {
                 if (usingMaskCPF) { //usando a mascara de cpf
                    errorMessage = action.getActivity().getResources().getString(R.string.cpfInvalidOnSignup); //mensagem de cpf
                } else { //senao usa a mascara do cnpj
                    errorMessage = action.getActivity().getResources().getString(R.string.cnpjInvalidOnSignup); //mensagem de cnpj
                }
            }

            return new ActionConstraintResult(false, errorMessage);

        }
        return new ActionConstraintResult(true);
    }
}
