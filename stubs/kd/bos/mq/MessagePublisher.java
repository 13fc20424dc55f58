// Stand-in for the platform's message publisher: publish hands the message to the in-process queue.
package kd.bos.mq;

public interface MessagePublisher {

    void publish(Object message);

    void close();
}
