/*
 * Declares an interface with no methods or constants.
 */
package com.torbemex.iqTester4.topList;

public interface RemoteService {
}
