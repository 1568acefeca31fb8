/*
 * Plain holder with no logic: a field left unset keeps its default, zero or null, as the tests see
 * with a null status when receivePoin records a suspect reply.
 */
package com.garmelin.entity;

/** One row answered by the balance, limit and point procedures. */
public class LimitProcResponse {

    /**
     * A code such as "0000" for success; the tests meet "0014", "0051", "0061" and "0065" on
     * refusals.
     */
    private String status;
    private String statusDesc;
    /**
     * Balance after and before the operation: a 30000 payment from 100000 gives prev 100000 and
     * curr 70000.
     */
    private float curr;
    private float prev;
    private float curr_biller_bal;
    private float prev_biller_bal;
    /**
     * Point balances as whole numbers, after and before: redeeming 4 of 10 points gives curr2 6
     * and prev2 10.
     */
    private int curr2;
    private int prev2;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public float getCurr() {
        return curr;
    }

    public void setCurr(float curr) {
        this.curr = curr;
    }

    public float getPrev() {
        return prev;
    }

    public void setPrev(float prev) {
        this.prev = prev;
    }

    public float getCurr_biller_bal() {
        return curr_biller_bal;
    }

    public void setCurr_biller_bal(float curr_biller_bal) {
        this.curr_biller_bal = curr_biller_bal;
    }

    public float getPrev_biller_bal() {
        return prev_biller_bal;
    }

    public void setPrev_biller_bal(float prev_biller_bal) {
        this.prev_biller_bal = prev_biller_bal;
    }

    public int getCurr2() {
        return curr2;
    }

    public void setCurr2(int curr2) {
        this.curr2 = curr2;
    }

    public int getPrev2() {
        return prev2;
    }

    public void setPrev2(int prev2) {
        this.prev2 = prev2;
    }
}
