// Stand-in for the platform class kd.bos.servicehelper.workflow.MessageCenterServiceHelper: messages kept in the store.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The message centre. Each sent message is a store record msg_message {title, content, tag,
 * bizdataid, entitynumber, templatenumber, type, contenturl, userids (ids joined by ","), senderid,
 * sendtime, status "sent" | "retracted" | "deleted"}; its id is the message id.
 */
public class MessageCenterServiceHelper {

    private static final HRBaseServiceHelper MESSAGE = new HRBaseServiceHelper("msg_message");

    /**
     * Keeps the message and returns its id.
     */
    public static Long sendMessage(MessageInfo info) {
        DynamicObject message = MESSAGE.generateEmptyDynamicObject();
        message.set("title", info.getTitle());
        message.set("content", info.getMessageContent() == null ? null : info.getMessageContent().getLocaleValue());
        message.set("tag", info.getTag());
        message.set("bizdataid", info.getBizDataId());
        message.set("entitynumber", info.getEntityNumber());
        message.set("templatenumber", info.getTemplateNumber());
        message.set("type", info.getType());
        message.set("contenturl", info.getContentUrl());
        message.set("userids", info.getUserIds() == null ? "" : WorkflowServiceHelper.joinIds(info.getUserIds()));
        message.set("senderid", info.getSenderId());
        message.set("sendtime", info.getSendTime());
        message.set("status", "sent");
        MESSAGE.save(new DynamicObject[]{message});
        return message.getLong("id");
    }

    /**
     * Sends each message; returns their ids in order.
     */
    public static List<Long> batchSendMessages(List<MessageInfo> infos) {
        List<Long> ids = new ArrayList<>(infos.size());
        for (MessageInfo info : infos) {
            ids.add(sendMessage(info));
        }
        return ids;
    }

    /**
     * Marks the message retracted; an unknown id changes nothing.
     */
    public static void retractMessage(Long messageId) {
        mark(messageId, "retracted");
    }

    /**
     * Marks the messages deleted; unknown ids change nothing.
     */
    public static void deleteMessage(List<Object> messageIds) {
        for (Object messageId : messageIds) {
            mark(messageId, "deleted");
        }
    }

    private static void mark(Object messageId, String status) {
        DynamicObject message = messageId == null ? null : MESSAGE.queryOne("id,status", Long.valueOf(messageId.toString()));
        if (message != null) {
            message.set("status", status);
            MESSAGE.save(new DynamicObject[]{message});
        }
    }
}
