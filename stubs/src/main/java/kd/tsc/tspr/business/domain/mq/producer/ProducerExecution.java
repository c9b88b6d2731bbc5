package kd.tsc.tspr.business.domain.mq.producer;

import java.util.Map;

import standin.Outbox;

/**
 * Replacement of the sibling application's message producer: the message is handed to the
 * stand-in's queue, which records it and the start prints it.
 */
public class ProducerExecution {

    public static void handleExecution(String target, Map<String, Object> content) {
        Outbox.send("mq " + target, content);
    }
}
