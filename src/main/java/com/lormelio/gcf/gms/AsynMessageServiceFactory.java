/*
 * AsynSocketHandler calls getInstance once per connection; this base version returns null.
 */
package com.lormelio.gcf.gms;

/**
 * 异步消息处理器工厂类
 *
 */
public class AsynMessageServiceFactory {
    public AsynMessageService getInstance() {
        return null;
    }
}
