/*
 * Reads and updates the agent-management database for balance, limit and point movements, top-up
 * requests, agent accounts, passwords and PINs. Every database method takes its own connection
 * from the DatasourceEntryAgentManagement singleton's data source, runs one or a few prepared
 * statements or stored functions, and releases the statement and connection in a finally block
 * through the static clear helpers, so no connection or transaction is shared between methods. SQL
 * errors are logged and turned into a default result (an empty response, false, "0" or a failure
 * response code) instead of being thrown. receivePoin chains calls: it writes a point ledger row
 * through insertBonusPoin or insertPoinSuspect before, or instead of, crediting points. createVA
 * does not touch the database and posts a JSON request over HTTP instead.
 */
package com.garmelin.database;

import com.garmelin.entity.LimitProcResponse;
import com.garmelin.parameter.AgentManagementParameter;
import com.garmelin.singleton.DatasourceEntryAgentManagement;
import com.freemium.database.DatabaseProcess;
import com.freemium.entity.Messagein;
import com.freemium.function.FunctionSupportMB;
import com.freemium.function.JsonProcess;
import com.freemium.function.SHA256Enc;
import com.freemium.function.SendHttpProcess;
import com.freemium.function.StringFunction;
import com.freemium.parameter.FieldParameter;
import com.freemium.parameter.RuleNameParameter;
import com.freemium.parameter.StaticParameter;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class AgentDBProc {

    private static final Logger log = Logger.getLogger(AgentDBProc.class);

    /**
     * Shared, thread-safe source of randomness for the initial passwords made by createAgent and
     * createUserBukuWarung.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Turns 16 random bytes into a positive BigInteger and prints it in base 16. Leading zero
     * digits are dropped, so the result has at most 32 hex characters and can be shorter; for
     * example, a first byte of 0x00 leaves at most 30 characters.
     */
    private static String generateInitialPassword() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return new BigInteger(1, bytes).toString(16);
    }

    /**
     * Calls the setbalanceusproc function with the message's send-to value and the amount, and
     * copies its single result row into a fresh response. If several rows come back the last one
     * wins; if none come back the response keeps its defaults. amount must be integer text:
     * Integer.parseInt throws NumberFormatException for text such as "10.5", and that exception is
     * not caught here, although the finally block still runs.
     */
    public LimitProcResponse checkBalanceUs(Messagein msgin, String amount) {
        Connection conn = null;
        PreparedStatement cs = null;
        ResultSet rs = null;
        LimitProcResponse limitProcResponse = new LimitProcResponse();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            cs = conn.prepareStatement("SELECT * from setbalanceusproc(?, ?)");
            cs.setString(1, msgin.getSendto());
            cs.setInt(2, Integer.parseInt(amount));
            rs = cs.executeQuery();
            while (rs.next()) {
                limitProcResponse.setStatus(rs.getString("vo_status"));
                limitProcResponse.setStatusDesc(rs.getString("vo_statusdesc"));
                // The function's vo_curr and vo_prev values go into the biller balance fields, not
                // into curr/prev as in checkLimit.
                limitProcResponse.setCurr_biller_bal(rs.getFloat("vo_curr"));
                limitProcResponse.setPrev_biller_bal(rs.getFloat("vo_prev"));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("checkBalanceUs : " + ex.getMessage());
        } finally {
            // The statement is closed before the connection; under JDBC, closing a statement also
            // closes its open result set.
            clearStatment(cs);
            clearDBConnection(conn);
        }
        return limitProcResponse;
    }

    /**
     * Same flow as checkBalanceUs, but it calls am_setlimitproc for the agent and stores vo_curr
     * and vo_prev as floats in curr and prev. Callers should read status and statusDesc to learn
     * whether the limit call succeeded, because an SQL error only leaves the response empty.
     */
    public LimitProcResponse checkLimit(String agentID, String amount) {
        Connection conn = null;
        PreparedStatement cs = null;
        ResultSet rs = null;
        LimitProcResponse limitProcResponse = new LimitProcResponse();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            cs = conn.prepareStatement("SELECT * from am_setlimitproc(?,?)");
            cs.setString(1, agentID);
            cs.setInt(2, Integer.parseInt(amount));
            rs = cs.executeQuery();
            while (rs.next()) {
                limitProcResponse.setStatus(rs.getString("vo_status"));
                limitProcResponse.setStatusDesc(rs.getString("vo_statusdesc"));
                limitProcResponse.setCurr(rs.getFloat("vo_curr"));
                limitProcResponse.setPrev(rs.getFloat("vo_prev"));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("checkLimit : " + ex.getMessage());
        } finally {
            clearStatment(cs);
            clearDBConnection(conn);
        }
        return limitProcResponse;
    }

    /**
     * Calls am_setpoinproc and reads vo_curr and vo_prev with getInt into curr2 and prev2, so
     * point balances are handled as whole numbers; a fractional column value is truncated by the
     * driver's int conversion.
     */
    public LimitProcResponse checkPoin(String agentID, String amount) {
        Connection conn = null;
        PreparedStatement cs = null;
        ResultSet rs = null;
        LimitProcResponse limitProcResponse = new LimitProcResponse();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            cs = conn.prepareStatement("SELECT * from am_setpoinproc(?,?)");
            cs.setString(1, agentID);
            cs.setInt(2, Integer.parseInt(amount));
            rs = cs.executeQuery();
            while (rs.next()) {
                limitProcResponse.setStatus(rs.getString("vo_status"));
                limitProcResponse.setStatusDesc(rs.getString("vo_statusdesc"));
                limitProcResponse.setCurr2(rs.getInt("vo_curr"));
                limitProcResponse.setPrev2(rs.getInt("vo_prev"));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("checkLimit : " + ex.getMessage());
        } finally {
            clearStatment(cs);
            clearDBConnection(conn);
        }
        return limitProcResponse;
    }

    /**
     * Calls am_revlimitproc for the agent and amount, filling curr and prev like checkLimit. It
     * adds no local check that a matching charge exists; whatever the function decides is reported
     * only through vo_status.
     */
    public LimitProcResponse reversalLimit(String agentID, String amount) {
        Connection conn = null;
        PreparedStatement cs = null;
        ResultSet rs = null;
        LimitProcResponse limitProcResponse = new LimitProcResponse();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            cs = conn.prepareStatement("SELECT * from am_revlimitproc(?,?)");
            cs.setString(1, agentID);
            cs.setInt(2, Integer.parseInt(amount));
            rs = cs.executeQuery();
            while (rs.next()) {
                limitProcResponse.setStatus(rs.getString("vo_status"));
                limitProcResponse.setStatusDesc(rs.getString("vo_statusdesc"));
                limitProcResponse.setCurr(rs.getFloat("vo_curr"));
                limitProcResponse.setPrev(rs.getFloat("vo_prev"));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("checkLimit : " + ex.getMessage());
        } finally {
            clearStatment(cs);
            clearDBConnection(conn);
        }
        return limitProcResponse;
    }

    /**
     * Branches on the response code in the given map. On the success code it first writes a
     * processed ledger row through insertBonusPoin, and only if that returns true does it call
     * am_receivepoinproc to credit the points. On "0068" it records an unprocessed row through
     * insertPoinSuspect and credits nothing. Any other code does nothing. In every case except a
     * successful credit, the returned response is left empty. A missing resp_code, rrn or
     * product_code key causes a NullPointerException, which is not caught.
     */
    public LimitProcResponse receivePoin(String agentID, String amount, HashMap response) {
        Connection conn = null;
        PreparedStatement cs = null;
        ResultSet rs = null;
        log.info("recievePoin : "+amount + " to "+agentID);
        LimitProcResponse limitProcResponse = new LimitProcResponse();
        try {
            switch (response.get(FieldParameter.resp_code).toString()) {
                case RuleNameParameter.respcodeSuccess:
                    // insertBonusPoin opens and closes its own connection, so the ledger insert
                    // and the later credit call are not in one transaction; if the credit call
                    // fails, the ledger row is already written.
                    if (insertBonusPoin(agentID, response.get(RuleNameParameter.rrn).toString(), response.get(RuleNameParameter.product_code).toString(), amount)) {
                        conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
                        cs = conn.prepareStatement("SELECT * from am_receivepoinproc(?,?)");
                        cs.setString(1, agentID);
                        cs.setInt(2, Integer.parseInt(amount));
                        rs = cs.executeQuery();
                        while (rs.next()) {
                            limitProcResponse.setStatus(rs.getString("vo_status"));
                            limitProcResponse.setStatusDesc(rs.getString("vo_statusdesc"));
                            limitProcResponse.setCurr(rs.getFloat("vo_curr"));
                            limitProcResponse.setPrev(rs.getFloat("vo_prev"));
                        }
                    }
                    break;
                // String switch labels must be compile-time constants, so this literal and
                // RuleNameParameter.respcodeSuccess are compared with equals on the response code
                // text.
                case "0068":
                    insertPoinSuspect(agentID, response.get(RuleNameParameter.rrn).toString(), response.get(RuleNameParameter.product_code).toString(), amount);
                    break;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("gagal recieve poin : " + ex.getMessage());
        } finally {
            clearStatment(cs);
            clearDBConnection(conn);
        }
        return limitProcResponse;
    }

    /**
     * Credits money only to an agent that exists in am_user. The first query selects the agent id,
     * and for each matching row the am_receivemoneyproc function is called with the stored id and
     * the amount. When the agent is unknown, the function is never called and an empty response
     * comes back. One row per agent is expected, because each loop pass overwrites the response
     * fields.
     */
    public LimitProcResponse receiveMoney(String agentID, String amount) {
        Connection conn = null;
        PreparedStatement cs = null;
        PreparedStatement cs2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        LimitProcResponse limitProcResponse = new LimitProcResponse();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            cs = conn.prepareStatement("SELECT agent_id from am_user where agent_id= ?");
            cs.setString(1, agentID);
            rs2 = cs.executeQuery();
            while (rs2.next()) {
                cs2 = conn.prepareStatement("SELECT * from am_receivemoneyproc(?,?)");
                cs2.setString(1, rs2.getString("agent_id"));
                cs2.setInt(2, Integer.parseInt(amount));
                rs = cs2.executeQuery();
                while (rs.next()) {
                    limitProcResponse.setStatus(rs.getString("vo_status"));
                    limitProcResponse.setStatusDesc(rs.getString("vo_statusdesc"));
                    limitProcResponse.setCurr(rs.getFloat("vo_curr"));
                    limitProcResponse.setPrev(rs.getFloat("vo_prev"));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("checkLimit : " + ex.getMessage());
        } finally {
            // The inner statement is closed first; it stays null if the agent lookup found no row,
            // and the helper ignores null.
            clearStatment(cs2);
            clearStatment(cs);
            clearDBConnection(conn);
        }
        return limitProcResponse;
    }

    /**
     * The result is the inverse of the name: it returns true when no blacklist row has exactly
     * this name, and false when one does. An SQL error also returns false, so a database failure
     * is treated the same as a blacklisted name.
     */
    public boolean checkingBlacklistByName(String agentname) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;

        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("select * from blacklist where nama = ?");
            stat.setString(1, agentname);
            rs = stat.executeQuery();
            if (rs.next()) {
                return false;
            } else {
                return true;
            }

        } catch (SQLException ex) {
            log.error("checkingBlaclist : " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
    }
     /**
      * Returns true only when profile_corp has a row whose cu_id equals the given code and whose
      * status is the text "1". An unknown code, an inactive status or an SQL error all return
      * false.
      */
     public boolean reffChecker(String referencescode) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;

        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("select * from profile_corp where cu_id = ? and status=?");
            stat.setString(1, referencescode);
            stat.setString(2, "1");
            rs = stat.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }

        } catch (SQLException ex) {
            log.error("reffChecker : " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
    }

    /**
     * Hands out a per-day sequence number. The table is locked, today's stanno is read (defaulting
     * to 1 when there is no row), stanno+1 is written back, and the value read is returned. For
     * example, the first call of a day finds no row, inserts 2 and returns "1"; the next call
     * reads 2, stores 3 and returns "2". On an SQL error nothing is committed, but the method
     * still returns the value it had reached, 1 by default.
     */
    public String getNextStan() {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        int currentStan = 1;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            // Autocommit must be off so that the exclusive lock lasts across the select and the
            // update until commit; this makes concurrent callers wait their turn and prevents two
            // callers from getting the same number.
            conn.setAutoCommit(false);
            stat = conn.prepareStatement("LOCK TABLE stanmanage IN EXCLUSIVE MODE");
            stat.execute();
            clearStatment(stat);
            stat = conn.prepareStatement("SELECT stanno FROM stanmanage where standate = current_date");
            rs = stat.executeQuery();
            while (rs.next()) {
                currentStan = rs.getInt("stanno");
            }
            clearStatment(stat);
            stat = conn.prepareStatement("UPDATE stanmanage SET stanno=? WHERE standate=current_date;");
            stat.setInt(1, currentStan + 1);
            // executeUpdate returns 0 when today has no row yet, so the first call of each day
            // inserts that row instead.
            if (stat.executeUpdate() == 0) {
                clearStatment(stat);
                stat = conn.prepareStatement("INSERT INTO stanmanage(standate, stanno) VALUES (current_date, ?)");
                stat.setInt(1, currentStan + 1);
                stat.executeUpdate();
            }
            // Commit both saves the new counter and releases the table lock.
            conn.commit();

        } catch (SQLException ex) {
            log.error("getNextStan : " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return String.valueOf(currentStan);
    }

    /**
     * Looks up the bonus points for a product code. refer "0" selects the poin_noncorp column, and
     * any other value selects poin; for example, poin=5 and poin_noncorp=2 give "2" when refer is
     * "0". An unknown product or an SQL error returns "0", a null column returns null, and a null
     * refer throws NullPointerException.
     */
    public String getBonusPoin(String product_code, String refer) {
        Connection conn = null;
        PreparedStatement stat = null;
        String poin_bal = "0";
        ResultSet rs = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("select poin, poin_noncorp from am_trancode where trancodeid =?");
            stat.setString(1, product_code);
            rs = stat.executeQuery();
            while (rs.next()) {
                if (refer.equals("0")) {
                    poin_bal = rs.getString("poin_noncorp");
                } else {
                    poin_bal = rs.getString("poin");
                }
            }
        } catch (SQLException ex) {
            log.error("getBonusPoin : UnknowProduct :" + ex.getMessage());
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return poin_bal;
    }

    /**
     * Writes a processed (process_exe TRUE) "RECEIVE POIN" ledger row recording the balance before
     * and after the award; it does not change am_balance itself, because receivePoin leaves the
     * credit to am_receivepoinproc. For example, poin_bal 40 and poin "10" store before_poin 40
     * and current_poin 50. If the agent has no balance row, before_poin is 0. The method returns
     * true unless an SQL error occurs.
     */
    public boolean insertBonusPoin(String agentid, String noref, String product_code, String poin) {
        Connection conn = null;
        PreparedStatement stat = null;
        int poin_bal = 0;
        ResultSet rs = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("select poin_bal from am_balance where agent_id = ?");
            stat.setString(1, agentid);
            rs = stat.executeQuery();
            while (rs.next()) {
                poin_bal = rs.getInt("poin_bal");
            }
            // The first statement is closed directly because the variable is reused for the
            // insert; the finally block closes only the last statement.
            stat.close();
            stat = conn.prepareStatement("INSERT INTO am_update_poin(agent_id, noref, product_code, poin, process_exe, before_poin, current_poin,description) VALUES (?, ?, ?, ?, TRUE, ? ,?,?)");
            stat.setString(1, agentid);
            stat.setString(2, noref);
            stat.setString(3, product_code);
            stat.setInt(4, Integer.parseInt(poin));
            stat.setInt(5, poin_bal);
            stat.setInt(6, (poin_bal + Integer.parseInt(poin)));
            stat.setString(7, "RECEIVE POIN");
            stat.executeUpdate();
        } catch (SQLException ex) {
            log.error("insertPoinBonus : " + ex.getMessage());
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return true;
    }

    /**
     * Records a point award as not yet processed (process_exe FALSE), without before or current
     * balances, so that it can be handled later. receivePoin uses this for the "0068" response
     * code.
     */
    public boolean insertPoinSuspect(String agentid, String noref, String product_code, String poin) {
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("INSERT INTO am_update_poin(agent_id, noref, product_code, poin, process_exe ,description) VALUES (?, ?, ?, ?, FALSE, ?)");
            stat.setString(1, agentid);
            stat.setString(2, noref);
            stat.setString(3, product_code);
            stat.setInt(4, Integer.parseInt(poin));
            stat.setString(5, "RECEIVE POIN");
            stat.executeUpdate();
        } catch (SQLException ex) {
            log.error("insertSuspectBonus : " + ex.getMessage());
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return true;
    }

    /**
     * Writes a processed "REDEEM POIN" ledger row. The deducted amount is stored negated, so
     * poin_reduce "15" becomes -15, and the before and after balances are taken as given by the
     * caller rather than read here. Non-numeric text makes Integer.valueOf throw
     * NumberFormatException, which is not caught.
     */
    public boolean insertUseBonusPoin(String agentid, String noref, String product_code, String poin_reduce, String prev_poin, String curr_poin) {
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("INSERT INTO am_update_poin(agent_id, noref, product_code, poin, process_exe, before_poin, current_poin, description) VALUES (?, ?, ?, ?, TRUE, ? ,?,?)");
            stat.setString(1, agentid);
            stat.setString(2, noref);
            stat.setString(3, product_code);
            stat.setInt(4, (Integer.valueOf(poin_reduce) * -1));
            stat.setInt(5, Integer.valueOf(prev_poin));
            stat.setInt(6, Integer.valueOf(curr_poin));
            stat.setString(7, "REDEEM POIN");
            stat.executeUpdate();
        } catch (SQLException ex) {
            log.error("usePoinBonus : " + ex.getMessage());
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return true;
    }

    /**
     * Queues a top-up request in am_update_balance, storing the phone number in the acct_no
     * column. process_exe is not set here; getTopupRequest lists only rows where it is false, and
     * updateAgentSaldo later applies the amount and marks the row.
     */
    public boolean insertTopupSaldo(String agentid, String amount, String bankName, String phonenumber, String transferDate) {
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("INSERT INTO am_update_balance(agent_id, amount, bank_name, acct_no, transfer_date) VALUES (?, ?, ?, ?, ?)");
            stat.setString(1, agentid);
            stat.setInt(2, Integer.parseInt(amount));
            stat.setString(3, bankName);
            stat.setString(4, phonenumber);
            stat.setString(5, transferDate);
            stat.executeUpdate();
        } catch (SQLException ex) {
            log.error("insertTopupSaldo : " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return true;
    }

    /**
     * Records a top-up that is already marked processed and immediately adds its amount to the
     * agent's curr_bal. The two statements run without an explicit transaction, so if the balance
     * update fails the method returns false even though the insert has already run.
     */
    public boolean insertTopupSaldoDummy(String agentid, String amount, String bankName, String phonenumber, String transferDate) {
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("INSERT INTO am_update_balance(agent_id, amount, bank_name, acct_no, transfer_date, process_exe) VALUES (?, ?, ?, ?, ?, ?)");
            stat.setString(1, agentid);
            stat.setInt(2, Integer.parseInt(amount));
            stat.setString(3, bankName);
            stat.setString(4, phonenumber);
            stat.setString(5, transferDate);
            stat.setBoolean(6, true);
            stat.executeUpdate();
            stat.close();
            stat = conn.prepareStatement("UPDATE am_balance SET curr_bal=curr_bal+? WHERE agent_id=?");
            // The amount is parsed as an int and then widened to a float for curr_bal, so it must
            // be whole-number text.
            stat.setFloat(1, Integer.parseInt(amount));
            stat.setString(2, agentid);
            stat.executeUpdate();
        } catch (SQLException ex) {
            log.error("insertTopupSaldo : " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return true;
    }

    /**
     * Applies a queued top-up. It reads the agent's current balance and the top-up amount, adds
     * the amount to curr_bal, then marks the top-up processed with before_balance and
     * current_balance = amount + before. For example, a balance of 100 and a top-up of 50 give
     * curr_bal 150, before 100 and current 150. An unknown topup_id leaves the amount at 0,
     * changes nothing and still returns true. Nothing here checks whether the top-up was already
     * processed; callers must decide that.
     */
    public boolean updateAgentSaldo(String agentid, String topupid) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        float saldoBefore = 0, newAmount = 0;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT curr_bal FROM am_balance where agent_id=?");
            stat.setString(1, agentid);
            rs = stat.executeQuery();
            //get data member saldo berdasarkan agentId
            while (rs.next()) {
                // getInt drops any fractional part before the value is stored in a float, so a
                // balance of 100.75 is handled as 100.
                saldoBefore = rs.getInt("curr_bal");
            }
            rs.close();
            stat.close();
            stat = conn.prepareStatement("SELECT amount FROM am_update_balance where topup_id=?");
            // The id is bound as a float here but parsed as an int in the final update, so topupid
            // must be integer text for both statements to work.
            stat.setFloat(1, Float.parseFloat(topupid));
            rs = stat.executeQuery();
            //get amount dari request topup
            while (rs.next()) {
                newAmount = rs.getInt("amount");
            }
            stat.close();
            stat = conn.prepareStatement("UPDATE am_balance SET curr_bal=curr_bal+? WHERE agent_id=?");
            stat.setFloat(1, newAmount);
            stat.setString(2, agentid);
            stat.executeUpdate();
            stat.close();
            stat = conn.prepareStatement("UPDATE am_update_balance SET process_exe=true, update_date=current_timestamp, before_balance=?, current_balance=amount+? WHERE topup_id=?");
            stat.setFloat(1, saldoBefore);
            stat.setFloat(2, saldoBefore);
            stat.setInt(3, Integer.parseInt(topupid));
            stat.executeUpdate();
        } catch (SQLException ex) {
            log.error("updateAgentSaldo : " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return true;
    }

    /**
     * Sets the agent's daily and monthly balance limits (parsed as floats) in am_balance and its
     * item-count limits (parsed as ints) in am_itemlimit. An unknown agent updates no rows and
     * still returns true. If the second update fails, the first has already run.
     */
    public boolean updateAgentLimit(String agentid, String max_item_day, String max_item_month, String max_bal_day, String max_bal_month) {
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("UPDATE am_balance SET max_bal_day=?, max_bal_month=? WHERE agent_id=?");
            stat.setFloat(1, Float.parseFloat(max_bal_day));
            stat.setFloat(2, Float.parseFloat(max_bal_month));
            stat.setString(3, agentid);
            stat.executeUpdate();
            stat.close();
            stat = conn.prepareStatement("UPDATE am_itemlimit SET  max_item_day=?, max_item_month=? WHERE agent_id=?");
            stat.setInt(1, Integer.parseInt(max_item_day));
            stat.setInt(2, Integer.parseInt(max_item_month));
            stat.setString(3, agentid);
            stat.executeUpdate();
        } catch (SQLException ex) {
            log.error("updateAgentLimit : " + ex.getMessage());
            return false;
        } finally {
            clearStatment(stat);
            clearDBConnection(conn);
        }
        return true;
    }

    /**
     * Collects every unprocessed top-up request into a map keyed by topup_id. Each value is a map
     * of that row's columns read as strings. No pending rows, or an SQL error, gives an empty map.
     */
    public HashMap getTopupRequest() {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        HashMap root = new HashMap();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT agent_id, topup_date, amount, bank_name, acct_no, topup_id, transfer_date FROM am_update_balance where process_exe is false");
            rs = stat.executeQuery();
            while (rs.next()) {
                HashMap data = new HashMap();
                data.put(AgentManagementParameter.agent_id, rs.getString(AgentManagementParameter.agent_id));
                data.put(AgentManagementParameter.topup_date, rs.getString(AgentManagementParameter.topup_date));
                data.put(AgentManagementParameter.amount, rs.getString(AgentManagementParameter.amount));
                data.put(AgentManagementParameter.bank_name, rs.getString(AgentManagementParameter.bank_name));
                data.put(AgentManagementParameter.acct_no, rs.getString(AgentManagementParameter.acct_no));
                data.put(AgentManagementParameter.transfer_date, rs.getString(AgentManagementParameter.transfer_date));
                data.put(AgentManagementParameter.topup_id, rs.getString(AgentManagementParameter.topup_id));
                root.put(rs.getString(AgentManagementParameter.topup_id), data);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("getTopupRequest : " + ex.getMessage());
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return root;
    }

    /**
     * Joins balance limits, item limits and the user record on agent_id and returns them as
     * strings, with agent_name built as firstname, a space, then lastname. If the agent is missing
     * from any of the three tables, the join yields no row and the map is empty.
     */
    public HashMap getAgentLimit(String agentID) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        HashMap data = new HashMap();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT a.max_bal_day, a.max_bal_month, b.max_item_day, b.max_item_month, c.firstname || ' ' || c.lastname as agent_name FROM am_balance a, am_itemlimit b, am_user c where a.agent_id = b.agent_id and a.agent_id = c.agent_id and a.agent_id = ?");
            stat.setString(1, agentID);
            rs = stat.executeQuery();
            while (rs.next()) {
                data.put(AgentManagementParameter.agent_name, rs.getString(AgentManagementParameter.agent_name));
                data.put(AgentManagementParameter.max_bal_day, rs.getString(AgentManagementParameter.max_bal_day));
                data.put(AgentManagementParameter.max_bal_month, rs.getString(AgentManagementParameter.max_bal_month));
                data.put(AgentManagementParameter.max_item_day, rs.getString(AgentManagementParameter.max_item_day));
                data.put(AgentManagementParameter.max_item_month, rs.getString(AgentManagementParameter.max_item_month));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("getAgentLimit : " + ex.getMessage());
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return data;
    }

    /**
     * Clears and closes the statement and ignores any SQLException, so cleanup in a finally block
     * never replaces the method's own result. Assigning null only changes the local parameter; the
     * caller's variable still refers to the closed statement.
     */
    public static void clearStatment(PreparedStatement stat) {
        if (stat != null) {
            try {
                stat.clearBatch();
                stat.clearParameters();
                stat.close();
                stat = null;
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Closes the connection and ignores SQLException. With a pooled data source this normally
     * returns the connection to the pool.
     */
    public static void clearDBConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Closes the result set and ignores SQLException; a null argument is skipped.
     */
    public static void clearResultset(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Releases resources in the reverse order they were opened: result set, then statement, then
     * connection.
     */
    public static void clearAllConnStatRS(Connection conn, PreparedStatement stat, ResultSet rs) {
        clearResultset(rs);
        clearStatment(stat);
        clearDBConnection(conn);
    }
      /**
       * Compares the password in the input map with the stored am_user password by exact string
       * equality, with no encoding applied, so the input must already be in the stored form. An
       * unknown agent leaves passdb null, and equals(null) returns false. A missing userlogin or
       * password key throws NullPointerException.
       */
      public boolean CheckPassword(HashMap input) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String passdb = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT password FROM am_user where agent_id = ?");
            stat.setString(1, input.get(FieldParameter.userlogin).toString());
            rs = stat.executeQuery();

            while (rs.next()) {                           
              passdb = rs.getString("password");
            }
            if(!input.get(FieldParameter.password).toString().equals(passdb)){
                return false;
            }else{
                return true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("agentCheckPassword : " + ex.getMessage());
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return false;
    }

    /**
     * Same check as CheckPassword, but against the map's oldPassword entry, so a password change
     * can confirm the current password before changeAgentPassword runs.
     */
    public boolean agentCheckPassword(HashMap input) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String passdb = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT password FROM am_user where agent_id = ?");
            stat.setString(1, input.get(FieldParameter.userlogin).toString());
            rs = stat.executeQuery();

            while (rs.next()) {                           
              passdb = rs.getString("password");
            }
            if(!input.get(FieldParameter.oldPassword).toString().equals(passdb)){
                return false;
            }else{
                return true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("agentCheckPassword : " + ex.getMessage());
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return false;
    }
    /**
     * Returns true only when the new password matches none of the semicolon-separated entries in
     * history_password. For example, history "a;b;c;d" with password "c" returns false. An unknown
     * agent or an SQL error also returns false, and a null history column throws
     * NullPointerException at split, which the SQLException handler does not catch.
     */
    public boolean agentCheckHistoryPassword(HashMap input) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String passdb ="";
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT history_password FROM am_user where agent_id = ?");
            stat.setString(1, input.get(FieldParameter.userlogin).toString());
            rs = stat.executeQuery();

           if(rs.next()) {
              passdb = rs.getString("history_password");
              String[] Historypassdb = passdb.split(";");
             for(int i=0;i<Historypassdb.length;i++){
               if(input.get(FieldParameter.password).toString().equals(Historypassdb[i])){
                  return false;  
                 
                }
             }return true;
            }else{
                return false;
           }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("agentCheckPassword : " + ex.getMessage());
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
         return false;
    }

    /**
     * Checks a PIN against ppob_user by exact match on userlogin. An unknown user leaves passdb
     * null and returns false; a null userpin throws NullPointerException.
     */
    public boolean ppobCheckPin(String userlogin, String userpin) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String passdb = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT pin FROM ppob_user where userlogin = ?");
            stat.setString(1, userlogin);
            rs = stat.executeQuery();
            //check pin from db
            while (rs.next()) {                           
              passdb = rs.getString("pin");
            }
            if(!userpin.equals(passdb)){
                return false;
            }else{
                return true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("ppobCheckPin : " + ex.getMessage());
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return false;
    }

    /**
     * Returns "02" without comparing when numfailpin is already 6 or more. Otherwise it returns
     * "00" and resets the counter on a match, or "01" and adds one to the counter on a mismatch.
     * For example, a counter of 5 and a wrong PIN store 6 and return "01"; the next call returns
     * "02" even with the right PIN. An unknown user gives "01" and its update touches no rows. A
     * null numfailpin makes Integer.valueOf throw NumberFormatException.
     */
    public String agentCheckPin(String userlogin, String userpin) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String passdb = null;
        String numfail = "0";
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("SELECT password, numfailpin FROM am_employee where user_id = ?");
            stat.setString(1, userlogin);
            rs = stat.executeQuery();
            //check pin from db
            while (rs.next()) {                           
              passdb = rs.getString("password");
              numfail = rs.getString("numfailpin");
            }
            if(Integer.valueOf(numfail)>=6){
                return "02";
            }else {
            stat.close();
            if(userpin.equals(passdb)){
                stat = conn.prepareStatement("UPDATE am_employee SET numfailpin=0 WHERE user_id=?");
                stat.setString(1, userlogin);
                stat.executeUpdate();
                return "00";
            }else{
                stat = conn.prepareStatement("UPDATE am_employee SET numfailpin=numfailpin+1 WHERE user_id=?");
                stat.setString(1, userlogin);
                stat.executeUpdate();
                return "01";
            }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("agentCheckPin : " + ex.getMessage());
            return "01";
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
    }

    /**
     * Registers an agent keyed by the phone number. It inserts am_user with the hash of a random
     * initial password and "-" in the pin, address and ID-number columns, then inserts am_balance
     * and am_itemlimit rows, which take their remaining values from the table defaults. Next it
     * writes userlogin, username and the success code into the caller's map, and finally triggers
     * the OTP through DatabaseProcess. On an SQL error it returns the same map with the failure
     * code; inserts that already ran are not undone here.
     */
    public HashMap createAgent(HashMap input) {
        DatabaseProcess dp = new DatabaseProcess();
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String otp = generateInitialPassword();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("INSERT INTO am_user(agent_id, password, email, agent_pin, agent_name, address, app_id, no_ktp, reference_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            stat.setString(1, input.get(FieldParameter.hpNumber).toString());
            // Only the SHA256Enc.encryptProc form of the random value is stored; the plain value
            // is not kept or returned.
            stat.setString(2, SHA256Enc.encryptProc(otp));
            stat.setString(3, input.get(FieldParameter.email).toString());
            stat.setString(4, "-");
            stat.setString(5, input.get(FieldParameter.name).toString());
            stat.setString(6, "-");
            stat.setString(7, input.get(FieldParameter.appid).toString());
            stat.setString(8, "-");
            stat.setString(9, input.get(FieldParameter.refer).toString());
            stat.executeUpdate();
            stat.close();
            stat = conn.prepareStatement("INSERT INTO am_balance(agent_id) VALUES (?)");
            stat.setString(1, input.get(FieldParameter.hpNumber).toString());
            stat.executeUpdate();
            stat.close();
            stat = conn.prepareStatement("INSERT INTO am_itemlimit(agent_id) VALUES (?)");
            stat.setString(1, input.get(FieldParameter.hpNumber).toString());
            stat.executeUpdate();
            // The caller's map is modified in place and returned, so these keys are visible to the
            // caller on success.
            input.put(FieldParameter.userlogin, input.get(FieldParameter.hpNumber).toString());
            input.put(FieldParameter.username, input.get(FieldParameter.hpNumber).toString());
            input.put(FieldParameter.resp_code, RuleNameParameter.respcodeSuccess);
            dp.registrationOTP(input.get(FieldParameter.hpNumber).toString(),input.get(FieldParameter.rrn).toString());
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("createAgent : " + ex.getMessage());
            input.put(FieldParameter.resp_code, RuleNameParameter.respcodeProcessFailed);
            return input;
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return input;
    }

        /**
         * Stores the three image values for the agent and sets verified to 2. The method returns
         * true even when no row matched the agent id, because the update count is not checked.
         */
        public boolean accountVerify(HashMap input) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("UPDATE am_user SET img_ktp=?, img_self=?,img_profile=?, verified=2 WHERE agent_id=?");          
            stat.setString(1, input.get(FieldParameter.img_ktp).toString());
            stat.setString(2, input.get(FieldParameter.img_self).toString());
            stat.setString(3, input.get(FieldParameter.img_profile).toString());
            stat.setString(4, input.get(RuleNameParameter.agent_id).toString());
            stat.executeUpdate();
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("verifyProcess : " + ex.getMessage());
            return false;
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }  
    }
        /**
         * The result starts with the failure code, and the success code replaces it only when a
         * row is found, so an unknown agent gets the failure code without an image entry.
         */
        public HashMap getImgProfile(HashMap input) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        HashMap result = new HashMap();
        result.put(FieldParameter.resp_code,RuleNameParameter.respcodeProcessFailed);
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("select img_profile from am_user Where agent_id = ?");
                stat.setString(1, input.get(FieldParameter.userlogin).toString());
                rs2 = stat.executeQuery();
                while (rs2.next()) {
                  result.put(FieldParameter.img_profile,rs2.getString("img_profile"));
                  result.put(FieldParameter.resp_code,RuleNameParameter.respcodeSuccess);
                }
            return result;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("verifyProcess : " + ex.getMessage());
            return result;
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        } 
    }
    

    /**
     * Overwrites agent_pin with the given value as is. The update count is not checked, so an
     * unknown agent id still returns true.
     */
    public boolean changeAgentPin(String userlogin, String userpin) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("UPDATE am_user SET agent_pin=? WHERE agent_id=?");
            stat.setString(1, userpin);
            stat.setString(2, userlogin);
            stat.executeUpdate();
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("changeAgentPin : " + ex.getMessage());
            return false;
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
    }
        /**
         * Like changeAgentPin, but it also sets status to 1 in the same update, so setting the
         * first PIN and changing the status happen together.
         */
        public boolean createAgentPin(String userlogin, String userpin) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("UPDATE am_user SET agent_pin=?, status=1 WHERE agent_id=?");
            stat.setString(1, userpin);
            stat.setString(2, userlogin);
            stat.executeUpdate();
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("changeAgentPin : " + ex.getMessage());
            return false;
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
    }
   /**
    * Builds a request with the app id, the user login, a reference number, the current timestamp
    * and amount "0", sends it as JSON to StaticParameter.url_bniva, and returns true only when the
    * decoded response's resp_code equals the success code. If the response map has no resp_code,
    * the toString call throws NullPointerException.
    */
   public Boolean createVA(HashMap input){
       HashMap req = new HashMap();
        req.put(RuleNameParameter.app_id, "YOUR_APP_ID");
        req.put(FieldParameter.userlogin,input.get(FieldParameter.userlogin).toString());
        // The reference number is the GMT time as MMDDHHMMSS followed by two digits from the
        // current millisecond. Milliseconds 347 give 1347, and substring(1, 3) takes "34", so the
        // number is 12 characters long.
        req.put(RuleNameParameter.rrn, StringFunction.getGMTCurrentDateMMDDHHMMSS() + String.valueOf(System.currentTimeMillis() % 1000 + 1000).substring(1, 3));
        req.put(RuleNameParameter.req_datetime, StringFunction.getCurrentDateYYYYMMDDHHMMSS());
        req.put(RuleNameParameter.amount, "0");
        String reqMsg = JsonProcess.generateJson(req);
        log.info("\n" + req.get(FieldParameter.rrn).toString() + " : (BNI VA) Message outgoing : " + req + "\n");
        String respMsg = new SendHttpProcess().sendHttpRequest(StaticParameter.url_bniva, reqMsg);
        log.info("\n" + req.get(FieldParameter.rrn).toString()  + " : (BNI VA) Message incoming : " + respMsg + "\n");
        HashMap HMrespMsg = JsonProcess.decodeJson(respMsg);
        if(HMrespMsg.get(RuleNameParameter.resp_code).toString().equals(RuleNameParameter.respcodeSuccess)){
            return true;
        }else{
            return false;
        }
     
   }
    /**
     * First stores the new password, then rotates it into history_password. Both updates use the
     * given text as is, with no hashing here. An unknown agent updates nothing, skips the loop and
     * still returns true.
     */
    public boolean changeAgentPassword(String userlogin, String userpass) {
        Connection conn = null;
        PreparedStatement stat = null;
        PreparedStatement stat2 = null;
        ResultSet rs = null;
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("UPDATE am_user SET password=? WHERE agent_id=?");
            stat.setString(1, userpass);
            stat.setString(2, userlogin);
            stat.executeUpdate();
            stat.close();
            stat = conn.prepareStatement("SELECT history_password FROM am_user where agent_id = ?");
            stat.setString(1, userlogin);
            rs = stat.executeQuery();
            while (rs.next()) {
            String passdb = rs.getString("history_password");
            // shift the four-entry history and put the new password first
            String[] Historypassdb = passdb.split(";");     
            // The history must already hold at least four non-empty entries. split drops trailing
            // empty strings, so "a;b;;" yields only two elements, and any shorter array throws
            // ArrayIndexOutOfBoundsException. For example, "p1;p2;p3;p4" with new password n
            // becomes "n;p1;p2;p3".
            Historypassdb[3]=Historypassdb[2];
            Historypassdb[2]=Historypassdb[1];
            Historypassdb[1]=Historypassdb[0];
            Historypassdb[0]=userpass;
            passdb=Historypassdb[0]+";"+Historypassdb[1]+";"+Historypassdb[2]+";"+Historypassdb[3];
            stat2 = conn.prepareStatement("UPDATE am_user SET history_password=? WHERE agent_id=?");
            stat2.setString(1, passdb);
            stat2.setString(2, userlogin);
            stat2.executeUpdate();
            }
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("changeAgentPassword : " + ex.getMessage());
            return false;
        } finally {
            clearStatment(stat2);
            clearAllConnStatRS(conn, stat, rs);
        }
    }
    /**
     * Renames the agent given by the map's userlogin. The casts throw ClassCastException if either
     * value is not a String, a null name is bound as SQL NULL, and the method returns true even
     * when no row matched.
     */
    public boolean changeProfile(HashMap input) {
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String agent_name = (String) input.get(FieldParameter.name);
        String agent_id = (String) input.get(FieldParameter.userlogin);
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("UPDATE am_user SET agent_name=? WHERE agent_id=?");
            stat.setString(1, agent_name);
            stat.setString(2, agent_id);
            stat.executeUpdate();
            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("changeProfile : " + ex.getMessage());
            return false;
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }

    }
    /**
     * Creates a minimal am_user row keyed by the phone number in user_login, with user_name "-"
     * and the FunctionSupportMB.encryptOneWayDataSave form of a random initial password, unlike
     * createAgent's column set and hashing. It then fills the caller's map, sets the success code
     * and requests an OTP through DatabaseProcess. An SQL error returns the map with the failure
     * code instead.
     */
    public HashMap createUserBukuWarung(HashMap input) {
        DatabaseProcess dp = new DatabaseProcess();
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        String otp = generateInitialPassword();
        try {
            conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
            stat = conn.prepareStatement("INSERT INTO am_user(user_login, user_name, password)VALUES (?, ?, ?)");
            stat.setString(1, input.get(FieldParameter.phonenumber).toString());
            stat.setString(2, "-");
            stat.setString(3, FunctionSupportMB.encryptOneWayDataSave(otp));
            stat.executeUpdate();
            stat.close();
            input.put(FieldParameter.userlogin, input.get(FieldParameter.phonenumber).toString());
            input.put(FieldParameter.username, "-");
            input.put(FieldParameter.resp_code, RuleNameParameter.respcodeSuccess);
            dp.createuserBukuWarungOTP(input.get(FieldParameter.phonenumber).toString());
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error("createUserBukuWarung : " + ex.getMessage());
            input.put(FieldParameter.resp_code, RuleNameParameter.respcodeProcessFailed);
            return input;
        } finally {
            clearAllConnStatRS(conn, stat, rs);
        }
        return input;
    }

}
