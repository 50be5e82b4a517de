package com.norbevia.logging;

/**
 * Common type of the typed loggers of this package.
 */
public interface LogConstants
{
}
