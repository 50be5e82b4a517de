/*
 * Describes where one handler parameter comes from and how it is parsed.
 */
package com.ibm.norbevia.rs.resource;

interface ParameterDescriptor<T> {

    int parameterIndex();

    ParameterType getType();

    String getAnnotatedName();

    T parseValue(String value);

    T getDefaultValue();

}
