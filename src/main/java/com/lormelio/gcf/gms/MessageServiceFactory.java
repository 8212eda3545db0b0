/*
 * GmsSocketHandler calls getInstance once per connection; this base version returns null.
 */
package com.lormelio.gcf.gms;

/**
 * 消息处理器工厂类
 *
 */
public class MessageServiceFactory {
    public MessageService getInstance() {
        return null;
    }
}
