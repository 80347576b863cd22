/*
 * Supplies the Kotlin lazy initializer that creates AdEventRecorder's thread pool on first use.
 */
package com.dratetia.support.ad.tracking;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorFactory extends Lambda<ThreadPoolExecutor>
        implements Function0<ThreadPoolExecutor> {
    public static final ExecutorFactory INSTANCE = new ExecutorFactory();

    @Override
    public final ThreadPoolExecutor invoke() {
        // With an unbounded queue the pool never grows past its 3 core threads, because extra
        // threads are only created when the queue is full. The maximum of 6 and the 20-second
        // keep-alive therefore never take effect.
        return new ThreadPoolExecutor(3, 6, 20L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
    }

    ExecutorFactory() {
        // Arity 0 matches Function0's no-argument invoke.
        super(0);
    }
}
