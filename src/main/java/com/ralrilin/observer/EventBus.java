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

    private static CompositeDisposable subscriptionsFor(Object l) {
        CompositeDisposable compositeDisposable = subscriptions.get(l);
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
            subscriptions.put(l, compositeDisposable);
        }
        return compositeDisposable;
    }

    /**
     * The key is the subject plus the subscriber's toString: "login" and a subscriber printing
     * "Foo@1a" give "loginFoo@1a". Subscribers with equal toString share a key.
     */
    private static String subscriptionKey(String subject, Object l) {
        return subject + l.toString();
    }

    /**
     * Created once per name and cached, so later subscribers reuse the same subject.
     */
    private static PublishSubject<Object> subjectFor(String subject) {
        PublishSubject<Object> subject1 = subjects.get(subject);
        if (subject1 == null) {
            subject1 = PublishSubject.create();

            subjects.put(subject, subject1);
        }

        return subject1;
    }

    /**
     * The payload's toString is used as the subject name.
     */
    public static void publish(Object payload) {
        publish(payload.toString(), payload);
    }

    public static void publish(String subject, Object payload) {
        PublishSubject<Object> subject1 = subjects.get(subject);
        Logger.debug("EventBus", "publish : " + subject + " - " + payload + " - " + subject1);
        // Publishing to a name nobody has subscribed to drops the payload, since only subjectFor
        // creates subjects.
        if (subject1 != null) {
            subject1.onNext(payload);
        }
    }

    /**
     * With bSuppressDupsubs true it subscribes every time and overwrites the stored key. With
     * false it skips a subject and subscriber pair already stored.
     */
    public static void subscribe(String subject, Object l, Consumer<Object> consumer) {
        subscribe(subject, l, consumer, false);
    }

    public static void subscribe(String subject, Object l, Consumer<Object> consumer, boolean bSuppressDupsubs) {
        Logger.debug("EventBus", "subscribe : " + subject + " - " + l + " - " + consumer + " - " + bSuppressDupsubs);
        if (bSuppressDupsubs || !disposables.containsKey(subscriptionKey(subject, l))) {
            Disposable disposable =
                subjectFor(subject).observeOn(ExecutorUtils.getScope()).subscribe(consumer, throwable -> {
                    Logger.error("EventBus", "Error: " + throwable.getMessage());
                });
            disposables.put(subscriptionKey(subject, l), disposable);
            // Grouping by subscriber lets unsubscribe dispose all of its subscriptions in one
            // call.
            subscriptionsFor(l).add(disposable);
            Logger.debug("EventBus", "subscribe : " + subject + " - " + l + " subscribed successfully.");
        }
    }

    public static void unsubscribe(Object l) {
        CompositeDisposable compositeDisposable = subscriptions.remove(l);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        // drop the stored disposables whose key belongs to this subscriber
        removeDisposables(l.toString());

        Logger.debug("EventBus", "unsubscribe : " + l);
    }

    public static void unsubscribeSubject(String subject, Object l) {
        Disposable disposable = disposables.get(subscriptionKey(subject, l));
        Logger.debug("EventBus", "disposable for string " + subscriptionKey(subject, l) + " is " + disposable);
        if (disposable != null) {
            CompositeDisposable compositeDisposable = subscriptions.get(l);
            // CompositeDisposable.remove disposes what it removes, so dispose is called directly
            // only when the group does not hold it.
            if (compositeDisposable == null || !compositeDisposable.remove(disposable)) {
                disposable.dispose();
            }
            disposables.remove(subscriptionKey(subject, l));
        }
        Logger.debug("EventBus", "unsubscribeSubjectForLifecycle : " + subject + " - " + l);
    }
}
