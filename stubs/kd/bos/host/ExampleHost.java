// Stand-in for the platform host: an example start that does the platform's part and no more.
package kd.bos.host;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.actv.ActivityConsumer;
import kd.tdc.caqm.bussiness.task.CerOverdueCalculateTask;

/**
 * Sets the current user, saves a user, two in-certification apply bills and their stage records, delivers one
 * workflow activity message to the module's MQ consumer, runs the overdue task as the scheduler would, and prints
 * what changed.
 */
public class ExampleHost {

    private static final long HOUR = 3600_000L;

    public static void main(String[] args) {
        HRBaseServiceHelper users = new HRBaseServiceHelper("bos_user");
        DynamicObject user = users.generateEmptyDynamicObject();
        user.set("number", "u001");
        user.set("name", "Reviewer One");
        users.saveOne(user);
        // The saved user's id becomes the current user of RequestContext.get(), the same context
        // later handed to the overdue task, so no real login or session stands behind it.
        RequestContext.get().setCurrUserId(user.getLong("id"));

        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("caqm_cerapplybill");
        // Waits in self-assessment (the bill is its own stage record) since 30 hours, sla 24: overdue.
        DynamicObject late = newApply(applyHelper, "CA-001", "10", 24, new Date(System.currentTimeMillis() - 30 * HOUR));
        // Leaves self-assessment now; the workflow starts its qualification review.
        DynamicObject review = newApply(applyHelper, "CA-002", "10", 0, new Date());

        // The workflow's process of the second bill: approver and scheme number/version, and the hrcs scheme.
        HRBaseServiceHelper processes = new HRBaseServiceHelper("wf_process");
        DynamicObject process = processes.generateEmptyDynamicObject();
        process.set("businesskey", String.valueOf(review.getLong("id")));
        process.set("category", "submit");
        process.set("approvers", String.valueOf(user.getLong("id")));
        process.set("variables", "CAQM01$$1");
        processes.saveOne(process);
        saveScheme("CAQM01", "1", "caqm_qualexamine", 48);

        print("before", applyHelper);
        JSONObject message = new JSONObject();
        message.put("activityId", 9001L);
        message.put("instanceId", process.getLong("id"));
        message.put("bizBillId", review.getLong("id"));
        message.put("bindBizKey", "caqm_qualexamine");
        // The host plays the MQ here: the acker only prints the message id, so a deny leads to no
        // redelivery and the consumer runs exactly once.
        new ActivityConsumer().onMessage(message, "msg-1", false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                System.out.println("ack " + messageId);
            }

            @Override
            public void deny(String messageId) {
                System.out.println("deny " + messageId);
            }
        });
        // The task is called directly, once, with a null parameter map, not through a scheduler
        // job.
        new CerOverdueCalculateTask().execute(RequestContext.get(), null);
        print("after", applyHelper);
        for (DynamicObject sent : new HRBaseServiceHelper("msg_message").query("title,userids,bizdataid,status", new QFilter[0])) {
            System.out.println("message " + sent.getString("title") + " to users " + sent.getString("userids")
                    + " for bill " + sent.getString("bizdataid") + " (" + sent.getString("status") + ")");
        }
        System.out.println("late bill " + late.getString("billno") + " isoverdue="
                + applyHelper.queryOne("isoverdue", late.getLong("id")).getString("isoverdue"));
    }

    private static DynamicObject newApply(HRBaseServiceHelper helper, String billNo, String actvStatus, int sla, Date modifyTime) {
        DynamicObject bill = helper.generateEmptyDynamicObject();
        bill.set("billno", billNo);
        bill.set("cerstatus", "20");
        bill.set("actvstatus", actvStatus);
        bill.set("actvchain", "caqm_empselfassess");
        bill.set("isoverdue", "0");
        bill.set("sla", sla);
        bill.set("modifytime", modifyTime);
        helper.saveOne(bill);
        return bill;
    }

    private static void saveScheme(String number, String version, String bizObjNumber, int sla) {
        HRBaseServiceHelper bizObjs = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject bizObj = bizObjs.generateEmptyDynamicObject();
        bizObj.set("number", bizObjNumber);
        bizObjs.saveOne(bizObj);
        HRBaseServiceHelper schemes = new HRBaseServiceHelper("hrcs_activityscheme");
        DynamicObject scheme = schemes.generateEmptyDynamicObject();
        scheme.set("number", number);
        scheme.set("version", version);
        DynamicObjectCollection entries = scheme.getDynamicObjectCollection("actschemeentry");
        DynamicObject entry = entries.addNew();
        DynamicObject info = entry.getDynamicObjectCollection("actinfo").addNew();
        info.set("actbizobj", bizObj);
        info.set("sla", sla);
        schemes.saveOne(scheme);
    }

    private static void print(String when, HRBaseServiceHelper helper) {
        System.out.println("== apply bills " + when);
        for (DynamicObject bill : helper.query("id,billno,actvstatus,qualstatus,actvchain,instanceid,sla,isoverdue,qualhandlers",
                new QFilter[]{new QFilter("cerstatus", "=", "20")})) {
            StringBuilder handlers = new StringBuilder();
            for (DynamicObject row : bill.getDynamicObjectCollection("qualhandlers")) {
                handlers.append(handlers.length() == 0 ? "" : ",").append(row.getLong("fbasedataid"));
            }
            System.out.println(bill.getString("billno") + " actvstatus=" + bill.getString("actvstatus")
                    + " qualstatus=" + bill.getString("qualstatus") + " actvchain=" + bill.getString("actvchain")
                    + " instanceid=" + bill.getString("instanceid") + " sla=" + bill.getString("sla")
                    + " qualhandlers=[" + handlers + "] isoverdue=" + bill.getString("isoverdue"));
        }
    }
}
