// Stand-in for the platform class kd.bos.mq.MessageConsumer: receives MQ messages.
package kd.bos.mq;

/**
 * A consumer the MQ (here the host) hands each message to.
 */
public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
