// Stand-in for the platform's message-queue factory: an in-process queue. Bindings (queue name =
// consumer class) come from the project's mq-bindings.properties; a published message is delivered
// at once to the bound consumer with a recording MessageAcker. Every delivery is kept per queue.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.util.ProjectProperties;

public class MQFactory {

    public static final String BINDINGS_FILE = "mq-bindings.properties";

    private static final MQFactory INSTANCE = new MQFactory();

    private final Map<String, String> bindings = new ConcurrentHashMap<>();
    private final Map<String, List<Delivery>> deliveries = new ConcurrentHashMap<>();

    /** One published message: its id, the acker handed to the consumer (null if unbound), and any failure. */
    public static final class Delivery {
        public final String messageId;
        public final MessageAcker acker;
        public final Throwable error;

        Delivery(String messageId, MessageAcker acker, Throwable error) {
            this.messageId = messageId;
            this.acker = acker;
            this.error = error;
        }
    }

    private MQFactory() {
        loadBindings();
    }

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            private boolean closed;

            @Override
            public void publish(Object message) {
                if (closed) {
                    throw new IllegalStateException("publisher of queue " + queue + " is closed");
                }
                deliver(queue, message, false);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    /** Delivers one message to the consumer bound to queue (if any) and returns what happened. */
    private Delivery deliver(String queue, Object message, boolean resend) {
        String messageId = UUID.randomUUID().toString();
        String consumerClass = bindings.get(queue);
        MessageAcker acker = null;
        Throwable error = null;
        if (consumerClass != null) {
            acker = new MessageAcker();
            try {
                MessageConsumer consumer = (MessageConsumer) Class.forName(consumerClass)
                        .getDeclaredConstructor().newInstance();
                consumer.onMessage(message, messageId, resend, acker);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create consumer " + consumerClass + " of queue " + queue, e);
            } catch (RuntimeException e) {
                // A consumer that throws leaves the message neither acked nor denied, as on a real queue.
                error = e;
            }
        }
        Delivery d = new Delivery(messageId, acker, error);
        deliveries.computeIfAbsent(queue, q -> Collections.synchronizedList(new ArrayList<>())).add(d);
        return d;
    }

    /** Messages published to queue, in order. */
    public List<Delivery> getDeliveries(String queue) {
        List<Delivery> list = deliveries.get(queue);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    private void loadBindings() {
        Properties props = ProjectProperties.load(BINDINGS_FILE);
        props.forEach((k, v) -> bindings.put(k.toString().trim(), v.toString().trim()));
        // Queues of other apps' services that the code publishes to, consumed by their stand-ins.
        bindings.putIfAbsent("hpfs_chgrecord_queue", "kd.bos.servicehelper.dispatch.HpfsPersonChgQueues$ChgRecordConsumer");
        bindings.putIfAbsent("hpfs_perchg_queue", "kd.bos.servicehelper.dispatch.HpfsPersonChgQueues$PerChgConsumer");
    }
}
