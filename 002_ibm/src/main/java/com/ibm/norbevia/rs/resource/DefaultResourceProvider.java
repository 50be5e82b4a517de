/*
 * Supplies a new instance of the given class on each provide call, using its no-argument
 * constructor. Access and instantiation failures are rethrown as RuntimeException with the cause
 * attached. Because the constructor is package-private, getInstance is the way to create one from
 * outside the package.
 */
package com.ibm.norbevia.rs.resource;

import com.ibm.norbevia.rs.core.ResourceProvider;

public class DefaultResourceProvider<T> implements ResourceProvider<T> {

    private final Class<T> providedClazz;

    DefaultResourceProvider(Class<T> providedClazz) {
        this.providedClazz = providedClazz;
    }

    @Override
    public T provide() {
        try {
            return providedClazz.newInstance();
        }
        catch(IllegalAccessException e) {
            throw new RuntimeException("Unable access handler class: " + e.getMessage(), e);
        }
        catch(InstantiationException e) {
            throw new RuntimeException("Unable to instantiate handler: " + e.getMessage(), e);
        }
    }

    @Override
    public Class<T> getProvidedClass() {
        return providedClazz;
    }
    
    public static <T> DefaultResourceProvider<T> getInstance(Class<T> providedClazz) {
        return new DefaultResourceProvider<T>(providedClazz);
    }

}
