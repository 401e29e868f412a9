package external.document.validation.core.validator;

/**
 * Stand-in for the document validation library's failure (not served by any registry): thrown by
 * validate when the value is not a valid document number.
 */
public class InvalidDocumentException extends RuntimeException {

    public InvalidDocumentException(String message) {
        super(message);
    }
}
