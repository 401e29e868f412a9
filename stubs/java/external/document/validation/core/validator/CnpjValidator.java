package external.document.validation.core.validator;

/**
 * Stand-in for the document validation library's CNPJ validator (not served by any registry).
 * Accepts 14 digits or the form 00.000.000/0000-00; weights run 2 to 9 from the right and then
 * start again at 2.
 */
public class CnpjValidator extends DocumentValidator {

    public CnpjValidator() {
        super(14, "\\d{2}\\.\\d{3}\\.\\d{3}/\\d{4}-\\d{2}");
    }

    @Override
    int weight(int positionFromRight) {
        return positionFromRight % 8 + 2;
    }
}
