package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Part of the stand-in for the i18n library. Implements a {@link Localizable} interface whose
 * methods answer their {@link DefaultString} text with the arguments filled in.
 */
public final class LocalizableFactory {

    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> messagesType) {
        return messagesType.cast(Proxy.newProxyInstance(messagesType.getClassLoader(), new Class<?>[] { messagesType },
                (proxy, method, args) -> MessageFormat.format(method.getAnnotation(DefaultString.class).value(), args)));
    }
}
