/*
 * Sends message-center notifications to users and records each sent message in caqm_msgmaintain so
 * it can later be found by bill and entity. The public send overloads build a URL to the bill form
 * with a formPkId parameter, then delegate to the private sendTemplateMessage. That method builds
 * the MessageInfo, sends it and saves a record holding the returned message id. The person-based
 * overload first resolves a person id to user ids through HrpiService. queryMessageId reads the
 * stored message ids back, and retractMessage and deleteMessage take such ids as input.
 */
package kd.tdc.caqm.bussiness.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.utils.UrlBuilder;

/**
 * 消息发送服务
 */
public class MessageService{

    private static final Log logger = LogFactory.getLog(MessageService.class);
    /**
     * HRPI接口服务实例引用
     */
    private static final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);

    /**
     * Helper for caqm_msgmaintain, which gets one row per sent message: bill id, entity, template,
     * message id, status, creator and time.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_msgmaintain");

    /**
     * 全局静态变量：平台服务（BosService）
     */
    private static final BosService BOS_SERVICE = ServiceFactory.getService(BosService.class);
    /**
     *  发送消息中心消息并记录消息维护信息
     * @param contentUrl 跳转链接
     * @param userIds 用户集合
     * @param nominateId 被提名人id
     * @param entityNumber 实体编码
     * @param tempNumber 模板编码
     * @param bizDataId 单据ID
     * @param showFastDealBtn 是否显示按钮
     * @return 消息ID，失败时返回0
     */
    private  long sendTemplateMessage(String contentUrl,List<Long> userIds,Long nominateId,String entityNumber,String tempNumber,Long bizDataId,boolean showFastDealBtn) {
        try{
            //发送消息
            Long senderId = RequestContext.get().getCurrUserId();
            // nominateId fills the bizDataId parameter of buildMessageInfo, while bizDataId goes
            // into the record's billid; every caller in this class passes the same pkId for both.
            MessageInfo messageInfo = buildMessageInfo(contentUrl,userIds,nominateId,entityNumber,tempNumber,showFastDealBtn,senderId,null,null);
            // The id returned by the message center is what links the saved record to the message
            // for later lookup, retract or delete.
            long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);
            DynamicObject msgObj = HELPER.generateEmptyDynamicObject();
            msgObj.set("billid",bizDataId);
            msgObj.set("entityname",entityNumber);
            msgObj.set("type",tempNumber);
            msgObj.set("msgid",msgId);
            // New maintenance records start with status "10".
            msgObj.set("status","10");
            msgObj.set("creator",senderId);
            msgObj.set("createtime",new Date());
            HELPER.save(new DynamicObject[]{msgObj});
            return msgId;
        }catch (Exception e){
            logger.error("send mess eror === ", e);
        }
        return 0L;
    }

    /**
     * 构建消息对象
     * @param contentUrl 跳转链接
     * @param userIds 用户集合
     * @param bizDataId 单据ID
     * @param entityNumber 实体编码
     * @param tempNumber 模板编码
     * @param showFastDealBtn 是否显示按钮
     * @param senderId 发送人
     * @param messageContent 消息内容
     * @param tag 标签
     * @return 转换后消息内容
     */
    public MessageInfo buildMessageInfo(String contentUrl, List<Long> userIds, Long bizDataId, String entityNumber, String tempNumber, boolean showFastDealBtn, Long senderId,String messageContent,String tag){
        MessageInfo messageInfo = new MessageInfo();
        // The title is the fixed text "title"; content and tag are set only when supplied, so null
        // content or an empty tag leaves those MessageInfo fields unset.
        messageInfo.setTitle("title");
        if(messageContent != null){
            messageInfo.setMessageContent(new LocaleString(messageContent));
        }
        if (HRStringUtils.isNotEmpty(tag)) {
            messageInfo.setTag(tag);
        }
        messageInfo.setBizDataId(bizDataId);
        messageInfo.setEntityNumber(entityNumber);
        messageInfo.setTemplateNumber(tempNumber);
        messageInfo.setType("message");
        // The jump link is attached only when showFastDealBtn is true, so the NoBtn variants send
        // messages without a content URL.
        if(showFastDealBtn){
            messageInfo.setContentUrl(contentUrl);
        }
        messageInfo.setUserIds(userIds);
        messageInfo.setSenderId(senderId);
        messageInfo.setSendTime(new Date());
        return messageInfo;
    }

    /**
     * 撤回消息
     * @param messageId
     */
    public void retractMessage(Long messageId) {
        MessageCenterServiceHelper.retractMessage(messageId);

    }
    /**
     * 删除消息
     * @param messageId
     */
    public  void deleteMessage(Long messageId) {
        // The message center's delete takes a list, so the single id is wrapped in one.
        List<Object> msgIds = new ArrayList<>();
        msgIds.add(messageId);
        MessageCenterServiceHelper.deleteMessage(msgIds);
    }

    public void sendTemplateMessageWithPersonId(Long pkId,  Long personId, String billEntity, String messageTemplate){
        List<Long> newIdList = new ArrayList<>(2);
        newIdList.add(personId);
        Map<String, List<Long>> idMaps = new HashMap<>();
        idMaps.put("person", newIdList);
        // The person id is sent under the "person" key; if no user is found the list is empty and
        // the send is still attempted.
        List<Long> handlerIdList = HRPI_SERVICE.getUserIdByPersonInfo(idMaps);
        // The URL targets the bill form on the current domain with formPkId set to the bill id,
        // for example formPkId=42 for pkId 42.
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(),billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        sendTemplateMessage(contentSelfUrl, handlerIdList,pkId, billEntity, messageTemplate, pkId,true );
    }

    public void sendTemplateMessage(Long pkId, Long handlerId, String billEntity, String messageTemplate){
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(),billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        // The single handler id is unboxed into a long array and boxed back into a one-element
        // List<Long>.
        long[] handlerIdArr = {handlerId};
        List<Long> handlerIdList = Arrays.stream(handlerIdArr).boxed().collect(Collectors.toList());
        sendTemplateMessage(contentSelfUrl, handlerIdList,pkId, billEntity, messageTemplate, pkId,true );
    }

    public void sendTemplateMessageNoBtn(Long pkId, Long handlerId, String billEntity, String messageTemplate){
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(),billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        long[] handlerIdArr = {handlerId};
        List<Long> handlerIdList = Arrays.stream(handlerIdArr).boxed().collect(Collectors.toList());
        sendTemplateMessage(contentSelfUrl, handlerIdList,pkId, billEntity, messageTemplate, pkId,false );
    }

    public void sendTemplateMessage(Long pkId, List<Long> handlerIdList, String billEntity, String messageTemplate){
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(),billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        sendTemplateMessage(contentSelfUrl, handlerIdList,pkId, billEntity, messageTemplate, pkId,true );
    }

    public void sendTemplateMessageNoBtn(Long pkId, List<Long> handlerIdList, String billEntity, String messageTemplate){
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(),billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        sendTemplateMessage(contentSelfUrl, handlerIdList,pkId, billEntity, messageTemplate, pkId,false );
    }

    public List<Long> queryMessageId(List<Long> billIds, String entryName){

        // build filter
        QFilter billIdsFilter = new QFilter("billid", QCP.in, billIds);
        // entityname is matched with an in-condition on the single entity name.
        QFilter entryNameFilter = new QFilter("entityname", QCP.in, entryName);

        // Only msgid is loaded, one per maintenance row, so a bill messaged twice yields two ids.
        DynamicObject[] objects = HELPER.query("msgid", new QFilter[]{billIdsFilter, entryNameFilter});
        if (objects.length > 0) {
            return Arrays.stream(objects).map(d -> d.getLong("msgid")).collect(Collectors.toList());
        } else {
            // No matching rows give a new empty list rather than null.
            return new ArrayList<>();
        }
    }
}
