/*
 * Request-side contents; all list handling and XML conversion comes from SfpContents.
 */
package com.lormelio.gcf.sfp.protocol;

public class SfpRequestContents extends SfpContents {
}
