package net.sf.lanrania.validator;

import java.util.Map;

/**
 * Validates and converts the input of one method: the path id and the body.
 */
public interface InputValidator {

	InputValidationResponse validate(String id, Map<String, Object> body);

	InputValidationResponse validate(Map<String, Object> body);

}
