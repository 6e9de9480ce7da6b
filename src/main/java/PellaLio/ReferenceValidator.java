package PellaLio;

/**
 * Checks a reference and throws when it is invalid.
 */
public interface ReferenceValidator {

    void validate(Object reference, ValidationContext context) throws Exception;
}
