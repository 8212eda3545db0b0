/*
 * Operation names PUT, GET and TEST; SfpRequest stores its operation as a String.
 */
package com.lormelio.gcf.sfp.protocol;

public enum SfpOperation {
    PUT,
    GET,
    TEST;
}
