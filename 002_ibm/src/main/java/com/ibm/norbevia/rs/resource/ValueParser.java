/*
 * Converts a raw string to a value and recognises its own fallback value.
 */
package com.ibm.norbevia.rs.resource;

interface ValueParser<T> {
    
    T parse(String value);
    
    boolean isParserDefault(T value);
}
