/*
 * Maps each loader style to a spinner class and creates a new instance of it by reflection,
 * printing the error and returning null when instantiation throws.
 */
package com.raltara.dialog;

public enum LoaderStyle {
    DOUBLE_CIRCLE(CircleIndicator.class), TEXT(TextIndicator.class);

    private final Class<?> mBuilderClass;

    LoaderStyle(Class<?> builderClass) {
        this.mBuilderClass = builderClass;
    }

    <T extends AnimatedSpinnerBase> T newInstance() {
        T builder = null;
        try {
            builder = (T) mBuilderClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }
}
