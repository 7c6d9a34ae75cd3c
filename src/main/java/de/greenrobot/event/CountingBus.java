/*
 * Extends the event bus so every subscriber is added to a static set shared by all instances,
 * while each instance keeps its own count and logs it on register and unregister; Builder.build
 * returns this subclass.
 */
package de.greenrobot.event;

import com.brarelia.newsappcommon.instrumentation.NBCLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CountingBus extends EventBus implements Iterable<Object> {

    /**
     * Static, so iterating any instance walks subscribers from every CountingBus, unlike the
     * per-instance regCount.
     */
    private static final Set<Object> registeredSet =
            Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
    private AtomicInteger regCount = new AtomicInteger(0);

    private CountingBus(EventBusBuilder builder) {
        super(builder);
    }

    public Iterator<Object> iterator() {
        return registeredSet.iterator();
    }

    public int getCount() {
        return regCount.get();
    }

    public static Builder builder() {
        return new Builder();
    }

    private void internalRegister(Object o) {
        registeredSet.add(o);
        // Increments even when o was already in the set, so the count can exceed the set's size.
        int count = regCount.incrementAndGet();
        NBCLog.i("EVENTBUS", "registered " + o + " count: " + count);
    }

    @Override
    public void register(Object o) {
        super.register(o);
        internalRegister(o);
    }

    @Override
    public void registerSticky(Object o) {
        super.registerSticky(o);
        internalRegister(o);
    }

    @Override
    public void unregister(Object o) {
        // An unregistered object leaves the count unchanged; the current value is still logged.
        int count = regCount.get();
        if (super.isRegistered(o)) {
            super.unregister(o);
            registeredSet.remove(o);
            count = regCount.decrementAndGet();
        }
        NBCLog.i("EVENTBUS", "unregistered " + o + " count: " + count);
    }

    public static class Builder extends EventBusBuilder {
        @Override
        public EventBus build() {
            return new CountingBus(this);
        }
    }
}
