/*
 * The tests read getTopupRequest's per-request maps and getAgentLimit's result under these keys,
 * with the values as Strings.
 */
package com.garmelin.parameter;

/** Column labels of the agent-management tables, also used as map keys. */
public class AgentManagementParameter {

    public static final String agent_id = "agent_id";
    public static final String topup_date = "topup_date";
    public static final String amount = "amount";
    public static final String bank_name = "bank_name";
    public static final String acct_no = "acct_no";
    public static final String transfer_date = "transfer_date";
    /**
     * topup_id comes back as a String, though the tests must parse it to an int to query
     * am_update_balance.
     */
    public static final String topup_id = "topup_id";
    public static final String agent_name = "agent_name";
    public static final String max_bal_day = "max_bal_day";
    public static final String max_bal_month = "max_bal_month";
    public static final String max_item_day = "max_item_day";
    public static final String max_item_month = "max_item_month";
}
