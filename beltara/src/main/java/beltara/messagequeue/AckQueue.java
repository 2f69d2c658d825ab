/*
 * Pairs incoming acks with waiting callbacks in first-in, first-out order. Code expecting an ack
 * queues a function with addCallback, and the shared listener hands each matching ack to the
 * oldest queued function. All state is static and shared.
 */
package beltara.messagequeue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;

import beltara.api.Ack;

public class AckQueue {
    public static class ConfigurationStatusListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Ack ack = (Ack) evt.getNewValue();
            // Only acks with type 0x06 and sub id 0x0d or 0x0b, or any type with sub id 0x0e,
            // consume a callback. Other acks are ignored, and a match with nothing queued is
            // dropped.
            if (ack.getTypeId() == 0x06 && (ack.getSubId() == 0x0d || ack.getSubId() == 0x0b)) {
                if (ackQueue.isEmpty()) {
                    return;
                }
                ackQueue.poll().apply(ack);
            } else if (ack.getSubId() == 0x0e) {
                if (ackQueue.isEmpty()) {
                    return;
                }
                ackQueue.poll().apply(ack);
            }
        }
    }

    private static Queue<Function<Ack, Void>> ackQueue = new ArrayDeque<>();
    private static ConfigurationStatusListener configurationStatusListener = new ConfigurationStatusListener();

    public static void addCallback(Function<Ack, Void> f) {
        ackQueue.add(f);
    }

    public static ConfigurationStatusListener getConfigurationStatusListener() {
        return configurationStatusListener;
    }
}
