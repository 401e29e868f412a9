package com.cyvavik.umovandroid.type;

import com.cyvavik.reatop.R;

/** Tipos de validaçoes de senhas */
public enum PasswordValidation {
    /** Tanto letras como números */
    LETTERS_OR_NUMBERS(0, 0),

    /** Apenas letras */
    LETTERS_ONLY(1, R.string.change_password_must_have_letters_only),

    /** Apenas números */
    NUMBERS_ONLY(2, R.string.change_password_must_have_numbers_only)

    ;

    /**
     * Numeric identifier used by parseByIdentifier; each constant must keep a distinct value or
     * the first match in declaration order wins.
     */
    private int identifier;
    /**
     * String resource for the error message; 0 for LETTERS_OR_NUMBERS means there is no message to
     * show.
     */
    private int validationMessageId;

    PasswordValidation(int identifier, int validationMessageId) {
        this.identifier = identifier;
        this.validationMessageId = validationMessageId;
    }

    /**
     * Busca o tipo de validação apartir de seu identificador
     * @return Tipo de validação
     */
    public static PasswordValidation parseByIdentifier(int identifier) {
        // Linear scan over values() in declaration order; with three constants this is cheap.
        for (PasswordValidation type : values())
        {
            if (type.getIdentifier() == identifier)
                return type;
        }

        // Any unknown identifier, such as 7 or -1, falls back to the least restrictive rule
        // instead of failing.
        return LETTERS_OR_NUMBERS;
    }

    /** Retorna identificador do tipo de validação */
    public int getIdentifier() {
        return identifier;
    }

    /** Retorna a mensagem que deve ser apresentada quando houver erro de validação para o usuário */
    public int getValidationMessageId() {
        return validationMessageId;
    }
}
