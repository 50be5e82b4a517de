/*
 * Defines message keys for the glasscommon_error bundle. Each key carries a name, an optional
 * error code, and a buildMessage method whose argument count matches the key's class. Constants
 * are built from private nested classes, one for each argument count from zero to ten. All of
 * these classes share a base class that supplies the name, the code and the bundle file name.
 */
package com.ibm.ba.glass.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.commons.messages.Message;

/**
 * Message keys for the glasscommon_error bundle.
 *
 */
public class GlassCommonMessageKeys {
    /**
     * UNAVAILABLE and NONE are built without an error code, so getErrorCode returns an empty
     * string for them.
     */
    public static final IMessageKey.Param0 UNAVAILABLE = new MessageKey0Param("UNAVAILABLE");
    public static final IMessageKey.Param0 NONE = new MessageKey0Param("NONE");
    /**
     * The code comes first and the name second. For example, INTERNAL_ERROR reports the code
     * GLS-ERR-0001 and the name INTERNAL_ERROR.
     */
    public static final IMessageKey.Param0 INTERNAL_ERROR = new MessageKey0Param("GLS-ERR-0001", "INTERNAL_ERROR");
    /**
     * One-argument key. JsonObjectUtils passes the path of the file that failed to parse along
     * with it.
     */
    public static final IMessageKey.Param1 ERROR_PARSING_JSON = new MessageKey1Param("GLS-JSN-0001", "ERROR_PARSING_JSON");
    public static final IMessageKey.Param1 INVALID_CUSTOMIZATION_NAME = new MessageKey1Param("GLS-JSN-0003", "INVALID_CUSTOMIZATION_NAME");

    private static class MessageKey implements IMessageKey {
        private String name;
        /**
         * Defaults to empty so that keys built with the name-only constructor never report a null
         * code.
         */
        private String errorCode = "";

        public MessageKey(String name) {
            this.name = name;
        }

        /**
         * Runs the name-only constructor first, then overwrites the empty default code.
         */
        public MessageKey(String code, String name) {
            this(name);
            errorCode = code;
        }

        /**
         * Returns the name, not the code, so a key prints as, for example, INTERNAL_ERROR.
         */
        @Override
        public String toString() {
            return name;
        }

        public String getName() {
            return name;
        }

        /**
         * Every key in this class names the same bundle file.
         */
        public String getBundleFileName() {
            return "glasscommon_error";
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Zero-argument variant; buildMessage wraps only the key.
     */
    private static class MessageKey0Param extends MessageKey implements IMessageKey.Param0 {

        public MessageKey0Param(String name) {
            super(name);
        }

        public MessageKey0Param(String code, String name) {
            super(code, name);
        }

        /**
         * The Message is built from the key alone, with no arguments.
         */
        public Message buildMessage() {
            return new Message(this);
        }

    }

    /**
     * One-argument variant, used by ERROR_PARSING_JSON and INVALID_CUSTOMIZATION_NAME.
     */
    private static class MessageKey1Param extends MessageKey implements IMessageKey.Param1 {

        public MessageKey1Param(String name) {
            super(name);
        }

        public MessageKey1Param(String code, String name) {
            super(code, name);
        }

        /**
         * The single argument is handed to Message after the key.
         */
        public Message buildMessage(Object arg1) {
            return new Message(this, arg1);
        }

    }

    /**
     * The variants for two through ten arguments follow the same pattern, each passing its
     * arguments to Message in the order given. A new key that needs several arguments is declared
     * with the class matching its count, with or without a code.
     */
    private static class MessageKey2Param extends MessageKey implements IMessageKey.Param2 {

        public MessageKey2Param(String name) {
            super(name);
        }

        public MessageKey2Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2) {
            return new Message(this, arg1, arg2);
        }

    }

    private static class MessageKey3Param extends MessageKey implements IMessageKey.Param3 {

        public MessageKey3Param(String name) {
            super(name);
        }

        public MessageKey3Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3) {
            return new Message(this, arg1, arg2, arg3);
        }

    }

    private static class MessageKey4Param extends MessageKey implements IMessageKey.Param4 {

        public MessageKey4Param(String name) {
            super(name);
        }

        public MessageKey4Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4) {
            return new Message(this, arg1, arg2, arg3, arg4);
        }

    }

    private static class MessageKey5Param extends MessageKey implements IMessageKey.Param5 {

        public MessageKey5Param(String name) {
            super(name);
        }

        public MessageKey5Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
            return new Message(this, arg1, arg2, arg3, arg4, arg5);
        }

    }

    private static class MessageKey6Param extends MessageKey implements IMessageKey.Param6 {

        public MessageKey6Param(String name) {
            super(name);
        }

        public MessageKey6Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6);
        }

    }

    private static class MessageKey7Param extends MessageKey implements IMessageKey.Param7 {

        public MessageKey7Param(String name) {
            super(name);
        }

        public MessageKey7Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        }

    }

    private static class MessageKey8Param extends MessageKey implements IMessageKey.Param8 {

        public MessageKey8Param(String name) {
            super(name);
        }

        public MessageKey8Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
        }

    }

    private static class MessageKey9Param extends MessageKey implements IMessageKey.Param9 {

        public MessageKey9Param(String name) {
            super(name);
        }

        public MessageKey9Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
        }

    }

    /**
     * Ten is the largest argument count offered here; no key class in this file accepts more.
     */
    private static class MessageKey10Param extends MessageKey implements IMessageKey.Param10 {

        public MessageKey10Param(String name) {
            super(name);
        }

        public MessageKey10Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10) {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
        }

    }

}
