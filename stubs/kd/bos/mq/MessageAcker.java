// Stand-in for the platform class kd.bos.mq.MessageAcker: acknowledges or denies a delivered message.
package kd.bos.mq;

/**
 * Answer of a consumer about a delivered message; the host (as the MQ) implements it.
 */
public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);
}
