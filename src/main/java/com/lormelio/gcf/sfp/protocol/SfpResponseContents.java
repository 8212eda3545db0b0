package com.lormelio.gcf.sfp.protocol;

/**
 * Response-side contents; adds nothing, so it parses and prints exactly like SfpContents.
 */
public class SfpResponseContents extends SfpContents {
}
