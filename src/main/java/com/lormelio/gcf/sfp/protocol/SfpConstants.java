/*
 * Request kinds PUT, GET, STORE and LOAD, and data kinds FILE and FOLDER.
 */
package com.lormelio.gcf.sfp.protocol;

public enum SfpConstants {

    // 请求类型
    PUT,
    GET,
    STORE,
    LOAD,

    // 数据类型
    FILE,
    FOLDER;
}
