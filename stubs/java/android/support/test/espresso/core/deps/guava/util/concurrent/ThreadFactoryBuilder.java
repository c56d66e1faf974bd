/*
 * Stand-in for espresso-core's repackaged Guava ThreadFactoryBuilder (not served on Maven Central);
 * hands on to Guava's own com.google.common.util.concurrent.ThreadFactoryBuilder.
 */
package android.support.test.espresso.core.deps.guava.util.concurrent;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryBuilder {
    private final com.google.common.util.concurrent.ThreadFactoryBuilder builder =
            new com.google.common.util.concurrent.ThreadFactoryBuilder();

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        builder.setNameFormat(nameFormat);
        return this;
    }

    public ThreadFactory build() {
        return builder.build();
    }
}
