/*
 * Alternative format parts; the factory prefers number, then currency, then percent.
 */
package com.ibm.ba.vis.service.instance;

public interface InstanceDataFormat {

    InstanceNumberFormat getNumberFormat();

    InstanceCurrencyFormat getCurrencyFormat();

    InstancePercentFormat getPercentFormat();

}
