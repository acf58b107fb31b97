package com.ralrilin.observer;

import app.logging2.Logger;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class EventBus {

    /**
     * All three maps are static and shared by every caller of this bus.
     */
    private static final Map<String, PublishSubject<Object>> subjects = new HashMap<>();
    private static final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();
    private static final Map<String, Disposable> disposables = new HashMap<>();

    private static void removeDisposables(String subject) {
        Iterator iterator = disposables.keySet().iterator();

        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            if (next.contains(subject)) {
                String originalSubject = next.replace(subject, "");
                if (subjects.containsKey(originalSubject)) {
                    iterator.remove();
                }
            }
        }
    }

    private static CompositeDisposable subscriptionsFor(Object subscriber) {
        CompositeDisposable compositeDisposable = subscriptions.get(subscriber);
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
            subscriptions.put(subscriber, compositeDisposable);
        }
        return compositeDisposable;
    }

    /**
     * The key is the subject plus the subscriber's toString: "login" and a subscriber printing
     * "Foo@1a" give "loginFoo@1a". Subscribers with equal toString share a key.
     */
    private static String subscriptionKey(String subject, Object subscriber) {
        return subject + subscriber.toString();
    }

    /**
     * Created once per name and cached, so later subscribers reuse the same subject.
     */
    private static PublishSubject<Object> subjectFor(String subject) {
        PublishSubject<Object> publishSubject = subjects.get(subject);
        if (publishSubject == null) {
            publishSubject = PublishSubject.create();

            subjects.put(subject, publishSubject);
        }

        return publishSubject;
    }

    /**
     * The payload's toString is used as the subject name.
     */
    public static void publish(Object payload) {
        publish(payload.toString(), payload);
    }

    public static void publish(String subject, Object payload) {
        PublishSubject<Object> publishSubject = subjects.get(subject);
        Logger.debug("EventBus", "publish : " + subject + " - " + payload + " - " + publishSubject);
        // Publishing to a name nobody has subscribed to drops the payload, since only subjectFor
        // creates subjects. A subject takes one onNext at a time: publishers on several threads
        // (the blueprint processors) take turns, so no subscriber misses an event.
        if (publishSubject != null) {
            synchronized (publishSubject) {
                publishSubject.onNext(payload);
            }
        }
    }

    /**
     * With allowDuplicate true it subscribes every time and overwrites the stored key. With
     * false it skips a subject and subscriber pair already stored.
     */
    public static void subscribe(String subject, Object subscriber, Consumer<Object> consumer) {
        subscribe(subject, subscriber, consumer, false);
    }

    public static void subscribe(String subject, Object subscriber, Consumer<Object> consumer, boolean allowDuplicate) {
        Logger.debug("EventBus", "subscribe : " + subject + " - " + subscriber + " - " + consumer + " - " + allowDuplicate);
        if (allowDuplicate || !disposables.containsKey(subscriptionKey(subject, subscriber))) {
            Disposable disposable =
                subjectFor(subject).observeOn(ExecutorUtils.getScope()).subscribe(consumer, throwable -> {
                    Logger.error("EventBus", "Error: " + throwable.getMessage());
                });
            disposables.put(subscriptionKey(subject, subscriber), disposable);
            // Grouping by subscriber lets unsubscribe dispose all of its subscriptions in one
            // call.
            subscriptionsFor(subscriber).add(disposable);
            Logger.debug("EventBus", "subscribe : " + subject + " - " + subscriber + " subscribed successfully.");
        }
    }

    public static void unsubscribe(Object subscriber) {
        CompositeDisposable compositeDisposable = subscriptions.remove(subscriber);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        // drop the stored disposables whose key belongs to this subscriber
        removeDisposables(subscriber.toString());

        Logger.debug("EventBus", "unsubscribe : " + subscriber);
    }

    public static void unsubscribeSubject(String subject, Object subscriber) {
        Disposable disposable = disposables.get(subscriptionKey(subject, subscriber));
        Logger.debug("EventBus", "disposable for string " + subscriptionKey(subject, subscriber) + " is " + disposable);
        if (disposable != null) {
            CompositeDisposable compositeDisposable = subscriptions.get(subscriber);
            // CompositeDisposable.remove disposes what it removes, so dispose is called directly
            // only when the group does not hold it.
            if (compositeDisposable == null || !compositeDisposable.remove(disposable)) {
                disposable.dispose();
            }
            disposables.remove(subscriptionKey(subject, subscriber));
        }
        Logger.debug("EventBus", "unsubscribeSubjectForLifecycle : " + subject + " - " + subscriber);
    }
}
