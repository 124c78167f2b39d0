/*
 * Form factor values parsed from the dynamic fields formFactor attribute.
 */
package telroRo.swingDynamicFields.classes;

public enum SwingFormFactorType {
    Tablet, Mobile
}
