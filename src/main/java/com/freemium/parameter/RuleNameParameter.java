package com.freemium.parameter;

/** Keys of the request and response maps, each holding its own name, and the response codes. */
public class RuleNameParameter {

    public static final String agent_id = "agent_id";
    public static final String amount = "amount";
    /**
     * Differs from FieldParameter.appid, so the two constants read different map entries.
     */
    public static final String app_id = "app_id";
    public static final String product_code = "product_code";
    public static final String req_datetime = "req_datetime";
    public static final String resp_code = "resp_code";
    public static final String rrn = "rrn";

    /**
     * Compared as text.
     */
    public static final String respcodeSuccess = "0000";
    public static final String respcodeProcessFailed = "0096";
}
