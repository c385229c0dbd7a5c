package com.dalsatro.ba200.util;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus. A subscriber gets only what is posted after it registers.
 */
public class RxBus {

    private static volatile RxBus instance;
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * The posted objects that are instances of eventType.
     */
    public <T> Flowable<T> register(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
