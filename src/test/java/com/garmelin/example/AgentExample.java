/*
 * Runs against the configured database: registers an agent, files a 50000 top-up, approves each
 * pending request found for that agent, then pays 20000 through checkLimit and prints each
 * outcome.
 */
package com.garmelin.example;

import com.freemium.parameter.FieldParameter;
import com.garmelin.database.AgentDBProc;
import com.garmelin.entity.LimitProcResponse;
import com.garmelin.parameter.AgentManagementParameter;

import java.util.HashMap;
import java.util.Map;

/** The README's example: registers an agent, files and approves a top-up, and pays within the limit. */
public class AgentExample {

    public static void main(String[] args) {
        AgentDBProc db = new AgentDBProc();
        // The default phone is "08" plus the clock's milliseconds modulo 10^10, without zero
        // padding: 1700000123456 gives "08123456".
        String phone = args.length > 0 ? args[0] : "08" + System.currentTimeMillis() % 10000000000L;

        HashMap agent = new HashMap();
        agent.put(FieldParameter.hpNumber, phone);
        agent.put(FieldParameter.email, "agent@example.com");
        agent.put(FieldParameter.name, "Example Agent");
        agent.put(FieldParameter.appid, "example");
        agent.put(FieldParameter.refer, "0");
        agent.put(FieldParameter.rrn, "121215000001");
        // Rerunning with the same phone prints "0096", as a phone can be registered only once.
        System.out.println("createAgent " + phone + ": " + db.createAgent(agent).get(FieldParameter.resp_code));

        db.insertTopupSaldo(phone, "50000", "BANK", phone, "2026-12-12");
        for (Object request : db.getTopupRequest().values()) {
            Map topup = (Map) request;
            if (phone.equals(topup.get(AgentManagementParameter.agent_id))) {
                System.out.println("approve top-up " + topup.get(AgentManagementParameter.topup_id) + ": "
                        + db.updateAgentSaldo(phone, (String) topup.get(AgentManagementParameter.topup_id)));
            }
        }

        // After approval, an accepted payment prints the balance as 50000.0 -> 30000.0, since the
        // fields are floats.
        LimitProcResponse paid = db.checkLimit(phone, "20000");
        System.out.println("checkLimit 20000: " + paid.getStatus() + " " + paid.getStatusDesc()
                + ", balance " + paid.getPrev() + " -> " + paid.getCurr());
    }
}
