/*
 * Defines this component's message keys as public constants. Each key is an IMessageKey whose name
 * is resolved against the glasscommon_error bundle. Every constant is an instance of a private
 * subclass of MessageKey, and the subclass fixes how many arguments its buildMessage takes, from
 * zero in MessageKey0Param up to ten in MessageKey10Param. Each buildMessage hands the key itself
 * and those arguments to a new Message. Keys built with a code report it through getErrorCode, and
 * keys built from a name alone report an empty code.
 */
package com.ibm.bi.glass.foundation.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.commons.messages.Message;

/**
 * Holds only static key constants and the nested key types. Callers read a constant such as
 * INTERNAL_ERROR and call buildMessage on it with the matching number of arguments.
 */
public class GlassCommonMessageKeys 
{
    
    /**
     * Keys built from a name alone keep the default empty error code, so getErrorCode returns ""
     * for these keys and for the WHATS_NEW keys below.
     */
    public static final IMessageKey.Param0 UNAVAILABLE = new MessageKey0Param("UNAVAILABLE");
    public static final IMessageKey.Param0 NONE = new MessageKey0Param("NONE");
    
    /**
     * Each WHATS_NEW key is a zero-argument key, so its buildMessage takes no arguments.
     */
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_GLOBAL = new MessageKey0Param("WHATS_NEW_TEXT_GLOBAL");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_AUTHORING = new MessageKey0Param("WHATS_NEW_TEXT_AUTHORING");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_EXPLORE = new MessageKey0Param("WHATS_NEW_TEXT_EXPLORE");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_DASHBOARD = new MessageKey0Param("WHATS_NEW_TEXT_DASHBOARD");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_STORY = new MessageKey0Param("WHATS_NEW_TEXT_STORY");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_HOME = new MessageKey0Param("WHATS_NEW_TEXT_HOME");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_CA_MODELLER = new MessageKey0Param("WHATS_NEW_TEXT_CA_MODELLER");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_NOTEBOOK = new MessageKey0Param("WHATS_NEW_TEXT_NOTEBOOK");
    public static final IMessageKey.Param0 WHATS_NEW_TEXT_DEFAULT = new MessageKey0Param("WHATS_NEW_TEXT_DEFAULT");
    public static final IMessageKey.Param0 WHATS_NEW_URL_LABEL = new MessageKey0Param("WHATS_NEW_URL_LABEL");
    public static final IMessageKey.Param0 WHATS_NEW_TITLE = new MessageKey0Param("WHATS_NEW_TITLE");
    
    /**
     * The first constructor argument is the error code and the second is the name. getName and
     * toString return the name, not the code.
     */
    public static final IMessageKey.Param0 INTERNAL_ERROR =               new GlassCommonMessageKeys.MessageKey0Param("GLS-ERR-0001", "INTERNAL_ERROR");
    
    //JSON ERROR CODES 
    public static final IMessageKey.Param1 ERROR_PARSING_JSON =               new GlassCommonMessageKeys.MessageKey1Param("GLS-JSN-0001", "ERROR_PARSING_JSON");
    /**
     * Keys in this group share the GLS-JSN code prefix, and each takes exactly one argument
     * through buildMessage(Object).
     */
    public static final IMessageKey.Param1 INVALID_CUSTOMIZATION_NAME =       new GlassCommonMessageKeys.MessageKey1Param("GLS-JSN-0003", "INVALID_CUSTOMIZATION_NAME");
    public static final IMessageKey.Param1 INVALID_CORE_EXTENSION =           new GlassCommonMessageKeys.MessageKey1Param("GLS-JSN-0004", "INVALID_CORE_EXTENSION");
    
    
    /**
     * Shared base for all keys. It stores the name and the optional code, and gives every key the
     * same bundle file name. Subclasses add only the buildMessage arity that their
     * IMessageKey.ParamN interface requires.
     */
    private static class MessageKey implements IMessageKey {
        private String name;
        /**
         * Starts as the empty string, so a key built from a name alone never returns null from
         * getErrorCode.
         */
        private String errorCode = "";

        public MessageKey(String name) {
            this.name = name;
        }

        /**
         * Chains to the name constructor first and then overwrites the default empty code. For
         * example, ("GLS-ERR-0001", "INTERNAL_ERROR") yields name INTERNAL_ERROR and code
         * GLS-ERR-0001.
         */
        public MessageKey(String code, String name) {
            this(name);
            this.errorCode = code;
        }

        /**
         * Returns the name rather than the code, so string concatenation or logging of a key
         * shows, for example, INTERNAL_ERROR.
         */
        public String toString() {
            return this.name;
        }

        public String getName() {
            return this.name;
        }

        /**
         * This value is the same for every key, so all keys in this class resolve against one
         * bundle whatever their subclass.
         */
        public String getBundleFileName() {
            return "glasscommon_error";
        }

        public String getErrorCode() {
            return this.errorCode;
        }
    }

    /**
     * Zero-argument variant, whose buildMessage passes only the key to Message.
     */
    private static class MessageKey0Param extends MessageKey implements IMessageKey.Param0 {
        public MessageKey0Param(String name) {
            super(name);
        }

        public MessageKey0Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage() {
            return new Message(this);
        }
    }

    /**
     * One-argument variant. The single argument is forwarded unchanged to Message after the key.
     */
    private static class MessageKey1Param extends MessageKey implements IMessageKey.Param1 {
        public MessageKey1Param(String name) {
            super(name);
        }

        public MessageKey1Param(String code, String name) {
            super(code, name);
        }

        public Message buildMessage(Object arg1) {
            return new Message(this, arg1);
        }
    }

    /**
     * This and the larger variants that follow share one pattern: each buildMessage forwards its
     * arguments to Message in declared order after the key, and its argument count matches the
     * ParamN interface it implements.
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
     * Largest arity defined here, so a message that needs more than ten arguments has no key type
     * in this class.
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
