/*
 * Kinds of request source a handler parameter can be bound to.
 */
package com.ibm.norbevia.rs.resource;

enum ParameterType {
    PATH,
    QUERY,
    HEADER,
    CONTEXT,
    COOKIE
}
