package com.ibm.norbevia.rs.resource;

import com.ibm.norbevia.rs.core.RequestContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.Cookie;

/**
 * This class is used to build parser for string values.
 * The parsers for the basic primitive types are built beforehand and shared.
 * 
 */
final class ParserBuilder {
    
    /**
     * Shared by all descriptors; the second argument is what parse returns for null or unparsable
     * input and what isParserDefault compares against.
     */
    private static final ValueParser<Byte> BYTE_PARSER = new DefaultValueParser<Byte>(Byte.class, (byte)0);
    private static final ValueParser<Short> SHORT_PARSER = new DefaultValueParser<Short>(Short.class, (short)0);
    private static final ValueParser<Integer> INTEGER_PARSER = new DefaultValueParser<Integer>(Integer.class, 0);
    private static final ValueParser<Long> LONG_PARSER = new DefaultValueParser<Long>(Long.class, 0L);
    private static final ValueParser<Float> FLOAT_PARSER = new DefaultValueParser<Float>(Float.class, 0F);
    private static final ValueParser<Double> DOUBLE_PARSER = new DefaultValueParser<Double>(Double.class, 0D);
    private static final ValueParser<Boolean> BOOLEAN_PARSER = new DefaultValueParser<Boolean>(Boolean.class, false);
    private static final ValueParser<Character> CHAR_PARSER = new CharacterParser();
    private static final ValueParser<String> STRING_PARSER = new StringValueParser();
    
    /**
     * Only primitives get zero-fallback parsers; boxed types except Character take the last branch
     * with a null fallback, so a missing Integer stays null.
     */
    @SuppressWarnings("unchecked")
    static <T> ValueParser<T> build(Class<T> parameterClazz) {

        //TODO: check for corner cases
        if(String.class.equals(parameterClazz))
            return (ValueParser<T>) STRING_PARSER;
        else if(byte.class.equals(parameterClazz))
            return (ValueParser<T>) BYTE_PARSER;
        else if(short.class.equals(parameterClazz))
            return (ValueParser<T>) SHORT_PARSER;
        else if(int.class.equals(parameterClazz))
            return (ValueParser<T>) INTEGER_PARSER;
        else if(long.class.equals(parameterClazz))
            return (ValueParser<T>) LONG_PARSER;
        else if(float.class.equals(parameterClazz))
            return (ValueParser<T>) FLOAT_PARSER;
        else if(double.class.equals(parameterClazz))
            return (ValueParser<T>) DOUBLE_PARSER;
        else if(boolean.class.equals(parameterClazz))
            return (ValueParser<T>) BOOLEAN_PARSER;
        else if(char.class.equals(parameterClazz) || Character.class.equals(parameterClazz)) 
            return (ValueParser<T>) CHAR_PARSER;
        else if(RequestContext.class.equals(parameterClazz)) 
            return getNullParser();
        else if(Cookie.class.isAssignableFrom(parameterClazz))
            return getNullParser();
        else 
            return new DefaultValueParser<T>(parameterClazz, null);
    }
    
    /**
     * return a parser that will perform no parsing
     * @return a ValueParser that will return null no matter what values are being parsed.
     */
    private static final <T> ValueParser<T> getNullParser() {
        return new NullParser<T>();
    }

    /**
     * String values does not need to be parsed.
     *
     */
    private static class StringValueParser implements ValueParser<String> {
        @Override
        public String parse(String value) {
            return value;
        }

        @Override
        public boolean isParserDefault(String value) {
            // Only null counts as the fallback, so an empty string passes through and does not
            // trigger a DefaultValue.
            return value == null;
        }
    }
    
    /**
     * Simply does nothing 
     *
     * @param <T> the type the parser is bound to
     */
    private static class NullParser<T> implements ValueParser<T> {
        @Override
        public T parse(String value) {
            return null;
        }

        @Override
        public boolean isParserDefault(T value) {
            // Every value counts as the fallback, so any non-null descriptor default replaces the
            // result.
            return true;
        }
    }
    
    /**
     * The character primitive types deserves its own parser
     *
     */
    private static class CharacterParser implements ValueParser<Character> {
        /**
         * Serves both as the result for null or empty input and as the fallback marker.
         */
        private final Character JRE_CHAR_DEFAULT = (char)0;
        @Override
        public Character parse(String value) {
            if(value == null || value.isEmpty())
                return JRE_CHAR_DEFAULT;
            
            // Only the first character is kept: "abc" yields 'a'.
            return value.charAt(0);
        }

        @Override
        public boolean isParserDefault(Character value) {
            return JRE_CHAR_DEFAULT.equals(value);
        }
    }
    
    /**
     * This class handles all the classes containing a valueOf static method.
     * As such, it supports all the basic java types except char.
     *
     * @param <T> the type produced by the valueOf method
     */
    private static class DefaultValueParser<T> implements ValueParser<T> {
        private final Method valueOfMethod;
        private final T defaultValue;
       
        private DefaultValueParser(Class<T> clazz, T defaultValue) {
            this.defaultValue = defaultValue;

            try {
                // getMethod only sees public methods, inherited ones included; the checks below
                // also reject an instance method or one whose return type is not assignable to
                // clazz.
                valueOfMethod = clazz.getMethod("valueOf", String.class);
                int methodModifiers = valueOfMethod.getModifiers();
                
                //make sure the method is both public and static
                if(!Modifier.isPublic(methodModifiers) || !Modifier.isStatic(methodModifiers) ||
                        !clazz.isAssignableFrom(valueOfMethod.getReturnType())) {
                    throw new Exception();
                }
            }
            catch (Exception e) {
                // Any failure, NoSuchMethodException included, surfaces with this message and no
                // cause.
                throw new RuntimeException(clazz.getName() + " does not have a public static"
                        + " method valueOf(String)"); 
            }
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public T parse(String value) {
            // Null input and a throwing valueOf both give the fallback: "abc" yields 0 for int,
            // null for Integer.
            T parsedValue = defaultValue;
            if(value != null) {
                try {
                    parsedValue = (T) valueOfMethod.invoke(null, value);
                }
                catch (Exception e) {
                    //FIXME deal with this ugly stuff
                    e.printStackTrace();
                }
            }
            
            return parsedValue;
        }

        @Override
        public boolean isParserDefault(T value) {
            // With a null fallback only null matches; otherwise equals decides.
            if(defaultValue == null) {
                if(value == null) {
                    return true;
                }
                return false;
            }
            return defaultValue.equals(value);
        }
    }
}
