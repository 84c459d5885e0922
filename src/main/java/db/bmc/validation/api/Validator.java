package db.bmc.validation.api;

import org.netbeans.validation.api.Problems;

/**
 * It performs validation of a feature specified by path property of a model.
 *
 * @param <T>
 */
public interface Validator<T> {

    /**
     * This method performs validation of a feature specified by feature
     * property and adds such violations to the passed
     * <code>problems</code> object
     *
     * @param problems the repository for validation messages
     * @param feature the identifier of the feature of the model to be validated
     * @param model the model to be validated
     *
     */
    public void validate(Problems problems, String feature, T model);

    /**
     * Returns the class of supported model of the validator.
     *
     * @return the class of supported model of the validator
     */
    public Class<T> modelType();
}
