/*
 * Empty marker interface with no members or methods to implement.
 */
package com.lormelio.gcf.sfp.protocol;

public interface Contents {
}
