package com.ralrilin.observer;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralrilin.testing.EnrolledDevice;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    private final List<Object> got = new CopyOnWriteArrayList<>();

    @Test
    public void publishReachesSubscribersOfThatSubjectOnly() throws Exception {
        EventBus.subscribe("bus-a", this, got::add);
        EventBus.publish("bus-a", "one");
        EventBus.publish("bus-b", "two");
        EnrolledDevice.await(() -> !got.isEmpty());
        assertEquals(List.of("one"), got);
    }

    @Test
    public void sameSubscriberIsNotAddedTwiceAndUnsubscribeStopsDelivery() throws Exception {
        EventBus.subscribe("bus-c", this, got::add);
        EventBus.subscribe("bus-c", this, got::add);
        EventBus.publish("bus-c", "one");
        EnrolledDevice.await(() -> !got.isEmpty());
        EventBus.unsubscribe(this);
        EventBus.publish("bus-c", "two");
        assertEquals(List.of("one"), got);
    }
}
