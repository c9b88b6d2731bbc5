package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The second validators by class name, created and registered when first asked for.
 */
public class OfferSecondValidatorFactory {

    private static final Map<String, SecondValidatorInterface> VALIDATORS = new ConcurrentHashMap<>();

    public static void register(String className, SecondValidatorInterface validator) {
        VALIDATORS.put(className, validator);
    }

    /** The validator of that class, or null when the name is blank, "null" or no such validator. */
    public static SecondValidatorInterface getSecondValidatorInterface(String className) {
        if (className == null || className.trim().isEmpty() || "null".equals(className)) {
            return null;
        }
        SecondValidatorInterface validator = VALIDATORS.get(className);
        if (validator == null) {
            try {
                Object created = Class.forName(className).getDeclaredConstructor().newInstance();
                if (!(created instanceof SecondValidatorInterface)) {
                    return null;
                }
                ((SecondValidatorInterface) created).initInstance();
                validator = VALIDATORS.getOrDefault(className, (SecondValidatorInterface) created);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return validator;
    }
}
