package com.lormelio.gcf.sfp.protocol;

/**
 * Kind of payload carried: a file or a message.
 */
public enum SfpDataType {
    // 文件
    FILE,
    // 消息
    MSG;
}
