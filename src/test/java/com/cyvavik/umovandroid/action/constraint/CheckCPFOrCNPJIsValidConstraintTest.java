/*
 * Checks CheckCPFOrCNPJIsValidConstraint on right and wrong CPF and CNPJ numbers, bare or
 * punctuated, on an empty value and with validation switched off. The checks run against a
 * LinkedAction whose actions do nothing.
 */
package com.cyvavik.umovandroid.action.constraint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvavik.umovandroid.action.LinkedAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckCPFOrCNPJIsValidConstraintTest {

    /**
     * validate takes an action; this one only provides an activity and does nothing when run.
     */
    private final LinkedAction action = new LinkedAction(Robolectric.buildActivity(Activity.class).get()) {
        @Override
        public void doAction() {
        }

        @Override
        public void saveStateForRestore() {
        }

        @Override
        public void undoAction() {
        }
    };

    /**
     * The first argument switches validation on, and maskCPF and maskCNPJ choose which document
     * kinds the value is checked as.
     */
    private ActionConstraintResult check(String value, boolean maskCPF, boolean maskCNPJ) {
        return new CheckCPFOrCNPJIsValidConstraint(true, value, maskCPF, maskCNPJ).validate(action);
    }

    @Test
    public void documentsWithRightCheckDigitsPass() {
        assertTrue(check("52998224725", true, false).isValidated());
        // A punctuated CNPJ passes, so its dots, slash and dash are accepted.
        assertTrue(check("11.222.333/0001-81", false, true).isValidated());
        // An empty value passes even with both kinds switched on.
        assertTrue(check("", true, true).isValidated());
    }

    @Test
    public void wrongCheckDigitsOrOneRepeatedDigitAreRefusedWithTheMaskMessage() {
        // These are the same digits as the passing CPF, with the last digit one lower.
        ActionConstraintResult cpf = check("52998224724", true, false);
        assertFalse(cpf.isValidated());
        assertEquals("CPF inválido.", cpf.getMessage());

        ActionConstraintResult cnpj = check("11222333000180", false, true);
        assertFalse(cnpj.isValidated());
        assertEquals("CNPJ inválido.", cnpj.getMessage());

        // With both kinds switched on, the refusal message names both.
        ActionConstraintResult repeated = check("11111111111", true, true);
        assertFalse(repeated.isValidated());
        assertEquals("CPF ou CNPJ inválido.", repeated.getMessage());
    }

    @Test
    public void validationSwitchedOffLetsAnythingPass() {
        // With the first argument false, even a three-digit value passes.
        assertTrue(new CheckCPFOrCNPJIsValidConstraint(false, "123", true, false).validate(action).isValidated());
    }
}
