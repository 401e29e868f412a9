package external.document.validation.core.validator;

/**
 * Stand-in for the document validation library's CPF validator (not served by any registry).
 * Accepts 11 digits or the form 000.000.000-00; weights run 2, 3, 4, ... from the right.
 */
public class CpfValidator extends DocumentValidator {

    public CpfValidator() {
        super(11, "\\d{3}\\.\\d{3}\\.\\d{3}-\\d{2}");
    }

    @Override
    int weight(int positionFromRight) {
        return positionFromRight + 2;
    }
}
