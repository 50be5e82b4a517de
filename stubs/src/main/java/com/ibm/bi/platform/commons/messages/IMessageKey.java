/*
 * Stand-in for the maker's BI platform messages (not served): a message key names its text in a
 * resource bundle and may carry an error code. ParamN keys build a message from N arguments.
 */
package com.ibm.bi.platform.commons.messages;

public interface IMessageKey
{
	String getName();

	String getBundleFileName();

	String getErrorCode();

	interface Param0 extends IMessageKey {
		Message buildMessage();
	}

	interface Param1 extends IMessageKey {
		Message buildMessage(Object a1);
	}

	interface Param2 extends IMessageKey {
		Message buildMessage(Object a1, Object a2);
	}

	interface Param3 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3);
	}

	interface Param4 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3, Object a4);
	}

	interface Param5 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3, Object a4, Object a5);
	}

	interface Param6 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6);
	}

	interface Param7 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7);
	}

	interface Param8 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8);
	}

	interface Param9 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8,
				Object a9);
	}

	interface Param10 extends IMessageKey {
		Message buildMessage(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8,
				Object a9, Object a10);
	}
}
