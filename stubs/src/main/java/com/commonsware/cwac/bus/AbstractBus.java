/*
 * Stand-in for the CommonsWare cwac-bus library: a small working bus written from this app's
 * callers (core/cache/ImageBus, DownloadBus, WebImageCache).
 */
package com.commonsware.cwac.bus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message bus: receivers register with a filter, and {@link #send(Object)} hands a message to
 * every receiver whose filter the strategy matches. Delivery runs on the sender's thread, in the
 * order the receivers registered. Registration and delivery may happen on any thread; a receiver
 * registered or unregistered during a send may or may not see that message.
 *
 * @param <M> message type
 * @param <F> filter type, given when a receiver registers
 * @param <S> strategy deciding whether a message matches a filter
 */
public abstract class AbstractBus<M, F, S extends AbstractBus.Strategy<M, F>> {

    /**
     * Gets the messages whose filter matched.
     */
    public interface Receiver<M> {
        void onReceive(M message);
    }

    /**
     * Decides whether a message is meant for a receiver registered with a filter.
     */
    public interface Strategy<M, F> {
        boolean isMatch(M message, F filter);
    }

    private final CopyOnWriteArrayList<Registration<M, F>> registrations =
            new CopyOnWriteArrayList<Registration<M, F>>();
    private volatile S strategy = null;

    public AbstractBus() {
        super();
    }

    public void setStrategy(S strategy) {
        this.strategy = strategy;
    }

    public S getStrategy() {
        return strategy;
    }

    /**
     * Registers a receiver for the messages matching the filter. A receiver registered twice gets
     * a matching message once for each registration.
     */
    public void register(F filter, Receiver<M> receiver) {
        if (receiver == null) {
            throw new IllegalArgumentException("receiver must not be null");
        }
        registrations.add(new Registration<M, F>(filter, receiver));
    }

    /**
     * Removes every registration of this receiver (compared by identity).
     */
    public void unregister(Receiver<M> receiver) {
        for (Registration<M, F> registration : registrations) {
            if (registration.receiver == receiver) {
                registrations.remove(registration);
            }
        }
    }

    /**
     * Delivers the message to each receiver whose filter matches. With no strategy set, nothing
     * matches and nothing is delivered.
     */
    public void send(M message) {
        for (Registration<M, F> registration : registrations) {
            if (isDeliverable(message, registration.filter, registration.receiver)) {
                registration.receiver.onReceive(message);
            }
        }
    }

    /**
     * Whether a message goes to a receiver registered with this filter; by default the strategy
     * decides.
     */
    protected boolean isDeliverable(M message, F filter, Receiver<M> receiver) {
        S currentStrategy = strategy;
        return currentStrategy != null && currentStrategy.isMatch(message, filter);
    }

    private static class Registration<M, F> {
        final F filter;
        final Receiver<M> receiver;

        Registration(F filter, Receiver<M> receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }
}
