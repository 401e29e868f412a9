package external.document.validation.core.validator;

/**
 * Stand-in for the document validation library's common base (not served by any registry): a
 * Brazilian tax number is accepted unformatted (digits only) or with its usual punctuation, and
 * is checked by its two modulo-11 check digits.
 */
abstract class DocumentValidator {

    private final int length;
    private final String formattedPattern;

    DocumentValidator(int length, String formattedPattern) {
        this.length = length;
        this.formattedPattern = formattedPattern;
    }

    /**
     * Throws InvalidDocumentException when the value is not a valid document number.
     */
    public void validate(String value) {
        if (value == null) {
            throw new InvalidDocumentException("null value");
        }
        String digits = value.matches(formattedPattern) ? value.replaceAll("[^0-9]", "") : value;
        if (digits.length() != length || !digits.matches("[0-9]+")) {
            throw new InvalidDocumentException("invalid format: " + value);
        }
        if (digits.chars().distinct().count() == 1) {
            throw new InvalidDocumentException("repeated digits: " + value);
        }
        int first = checkDigit(digits.substring(0, length - 2));
        int second = checkDigit(digits.substring(0, length - 1));
        if (digits.charAt(length - 2) - '0' != first || digits.charAt(length - 1) - '0' != second) {
            throw new InvalidDocumentException("invalid check digits: " + value);
        }
    }

    /**
     * The check digit of the given leading digits: weights applied from the right, sum modulo 11,
     * a remainder below 2 giving 0 and any other r giving 11 - r.
     */
    private int checkDigit(String base) {
        int sum = 0;
        for (int i = 0; i < base.length(); i++) {
            int positionFromRight = base.length() - 1 - i;
            sum += (base.charAt(i) - '0') * weight(positionFromRight);
        }
        int remainder = sum % 11;
        return remainder < 2 ? 0 : 11 - remainder;
    }

    /**
     * Weight of the digit at the given position counted from the right, starting at 0.
     */
    abstract int weight(int positionFromRight);
}
