/*
 * Checked exception used by the utility classes to wrap I/O and file-tree failures, with an
 * optional message and cause.
 */
package com.ibm.ba.glass.utils;

public class ESException extends Exception {

    private static final long serialVersionUID = 1L;

    public ESException(Throwable ex) {
        super(ex);
    }

    public ESException(String msg) {
        super(msg);
    }

    public ESException(String msg, Throwable ex) {
        super(msg, ex);
    }

}
