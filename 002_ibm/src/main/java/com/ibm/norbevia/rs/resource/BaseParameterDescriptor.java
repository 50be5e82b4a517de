package com.ibm.norbevia.rs.resource;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * Base implementation of a ParameterDescriptor, optionally URI-decoding the raw value before parsing it.
 *
 * @param <T> the type of the parsed parameter value
 */
class BaseParameterDescriptor<T> implements ParameterDescriptor<T> {
    /**
     * Decoding is on unless the caller passes false, as the builder does for parameters marked
     * Encoded.
     */
    private final int paramIdx;
    private final ParameterType parameterType;
    private final T defaultValue;
    private final ValueParser<T> valueParser;
    private final String annotatedName;
    private final boolean isDecodeEnabled;

    public BaseParameterDescriptor(int paramIdx, String annotatedName,
            ParameterType parameterType, T defaultValue, ValueParser<T> valueParser) {
        this(paramIdx, annotatedName, parameterType, defaultValue, valueParser, true);
    }

    public BaseParameterDescriptor(int paramIdx, String annotatedName,
            ParameterType parameterType, T defaultValue, ValueParser<T> valueParser, boolean decode) {
        this.paramIdx = paramIdx;
        this.annotatedName = annotatedName;
        this.parameterType = parameterType;
        this.defaultValue = defaultValue;
        this.valueParser = valueParser;
        this.isDecodeEnabled = decode;
    }

    @Override
    public int parameterIndex() {
        return this.paramIdx;
    }

    @Override
    public ParameterType getType() {
        return this.parameterType;
    }

    @Override
    public String getAnnotatedName() {
        return this.annotatedName;
    }

    @Override
    public T getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public T parseValue(String value) {
        T parsedValue = null;
        
        // A null value skips decoding but still reaches the parser, so a missing parameter gets
        // the parser's own fallback.
        if(value != null && isDecodeEnabled)
            value = decodeValue(value);
        
        parsedValue = valueParser.parse(value);
        
        //override parsed value with default one
        if(defaultValue != null && valueParser.isParserDefault(parsedValue) && !String.valueOf(parsedValue).equals(value)) {
            // A missing or unparsable value is replaced, but an explicit "0" for an int
            // parameter with a default of 5 yields 0.
            parsedValue = getDefaultValue();
        }
        return parsedValue;
    }
    
    private String decodeValue(String value){
        try {
            // If decoding throws, the undecoded text is returned and parsed as is.
            value = URIUtil.decode(value);
        } catch (URIException e) {
            //TODO Log it otherwise doesnt do anything
            e.printStackTrace();
        }
        return value;
    }
}
