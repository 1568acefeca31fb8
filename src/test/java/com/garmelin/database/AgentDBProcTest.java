/*
 * Loads the schema script once into a fresh agent_test schema, then drives each AgentDBProc method
 * and checks both its answer and the rows it leaves, read back through the sql helper. Tests share
 * that schema with no cleanup between them, so each works on its own phone numbers or user ids.
 * Rows beyond registration, such as employees, billers and transaction codes, are inserted
 * directly with SQL.
 */
package com.garmelin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.freemium.entity.Messagein;
import com.freemium.parameter.FieldParameter;
import com.freemium.parameter.RuleNameParameter;
import com.garmelin.entity.LimitProcResponse;
import com.garmelin.parameter.AgentManagementParameter;
import com.garmelin.singleton.DatasourceEntryAgentManagement;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/** Each job of AgentDBProc against the shipped schema, loaded into the schema agent_test of the configured database. */
public class AgentDBProcTest {

    /**
     * The singleton's own DataSource object, set once in loadSchema; because it is shared, the
     * schema set on it reaches the connections the code under test opens from the singleton.
     */
    private static PGSimpleDataSource ds;
    private final AgentDBProc db = new AgentDBProc();

    @BeforeClass
    public static void loadSchema() throws Exception {
        ds = (PGSimpleDataSource) DatasourceEntryAgentManagement.getInstance().getAgentDS();
        // schema.sql comes from the test classpath root; getResourceAsStream gives null when it is
        // absent, and readAllBytes then throws NullPointerException.
        String schema = new String(AgentDBProcTest.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
        try (Connection conn = ds.getConnection(); Statement st = conn.createStatement()) {
            // CASCADE lets a rerun start empty; SET search_path makes the script's unqualified
            // names land in agent_test, but it lasts only for this connection, so the script must
            // run on the same Statement.
            st.execute("DROP SCHEMA IF EXISTS agent_test CASCADE; CREATE SCHEMA agent_test; SET search_path TO agent_test");
            st.execute(schema);
        }
        // Set after loading, so later connections from the shared DataSource also use agent_test
        // instead of the default schema.
        ds.setCurrentSchema("agent_test");
    }

    /** Runs sql with its parameters; answers the first column of the first row, or null. */
    private static String sql(String sql, Object... params) throws SQLException {
        try (Connection conn = ds.getConnection(); PreparedStatement stat = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1; setObject lets the driver pick the SQL type, so an
                // Integer binds as a number.
                stat.setObject(i + 1, params[i]);
            }
            // execute answers false when the statement gives an update count, as INSERT and UPDATE
            // do, so those calls yield null.
            if (!stat.execute()) {
                return null;
            }
            ResultSet rs = stat.getResultSet();
            // Values come back as text: a number reads as "0", a count as "1", a boolean false as
            // "f".
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private HashMap register(String phone) {
        return db.createAgent(map(FieldParameter.hpNumber, phone, FieldParameter.email, phone + "@mail.test", FieldParameter.name, "Agent " + phone,
                FieldParameter.appid, "app", FieldParameter.refer, "0", FieldParameter.rrn, "rrn" + phone));
    }

    /**
     * insertTopupSaldoDummy credits the balance at once, with no approval step; the phone is
     * returned because the tests use it as the agent id.
     */
    private String fundedAgent(String phone, String amount) {
        register(phone);
        assertTrue(db.insertTopupSaldoDummy(phone, amount, "BANK", phone, "2026-12-01"));
        return phone;
    }

    private static HashMap map(Object... keysAndValues) {
        HashMap map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void createAgentRegistersTheAgentWithItsBalanceLimitsAndOtp() throws SQLException {
        HashMap out = register("0811000001");
        assertEquals(RuleNameParameter.respcodeSuccess, out.get(FieldParameter.resp_code));
        assertEquals("0811000001", out.get(FieldParameter.userlogin));
        // The stored password is 64 characters, the length of SHA256Enc's hex output.
        assertEquals(64, sql("SELECT password FROM am_user WHERE agent_id = ?", "0811000001").length());
        assertEquals("0", sql("SELECT curr_bal FROM am_balance WHERE agent_id = ?", "0811000001"));
        // A new agent starts with zero balance and a daily item limit of 100.
        assertEquals("100", sql("SELECT max_item_day FROM am_itemlimit WHERE agent_id = ?", "0811000001"));
        // The OTP row is tied to the registration's rrn and holds six digits, as
        // DatabaseProcess.saveOTP formats it.
        assertTrue(sql("SELECT otp FROM am_otp WHERE phonenumber = ? AND rrn = ?", "0811000001", "rrn0811000001").matches("\\d{6}"));

        // Registering the same phone again is refused with "0096".
        assertEquals(RuleNameParameter.respcodeProcessFailed, register("0811000001").get(FieldParameter.resp_code));
    }

    @Test
    public void createUserBukuWarungAddsAUserWithoutAgentId() throws SQLException {
        HashMap out = db.createUserBukuWarung(map(FieldParameter.phonenumber, "0812000001"));
        assertEquals(RuleNameParameter.respcodeSuccess, out.get(FieldParameter.resp_code));
        // A BukuWarung user has a login but a null agent_id.
        assertNull(sql("SELECT agent_id FROM am_user WHERE user_login = ?", "0812000001"));
        assertEquals(64, sql("SELECT password FROM am_user WHERE user_login = ?", "0812000001").length());
        // Exactly one OTP row with a null rrn, since this path passes no rrn.
        assertEquals("1", sql("SELECT count(*) FROM am_otp WHERE phonenumber = ? AND rrn IS NULL", "0812000001"));
    }

    @Test
    public void accountVerifyStoresTheImagesAndGetImgProfileReadsThem() throws SQLException {
        register("0811000002");
        assertTrue(db.accountVerify(map(FieldParameter.img_ktp, "ktp.jpg", FieldParameter.img_self, "self.jpg",
                FieldParameter.img_profile, "profile.jpg", RuleNameParameter.agent_id, "0811000002")));
        assertEquals("2", sql("SELECT verified FROM am_user WHERE agent_id = ?", "0811000002"));
        HashMap img = db.getImgProfile(map(FieldParameter.userlogin, "0811000002"));
        assertEquals(RuleNameParameter.respcodeSuccess, img.get(FieldParameter.resp_code));
        assertEquals("profile.jpg", img.get(FieldParameter.img_profile));
        // An unknown login answers "0096" instead of an image name.
        assertEquals(RuleNameParameter.respcodeProcessFailed, db.getImgProfile(map(FieldParameter.userlogin, "none")).get(FieldParameter.resp_code));
    }

    @Test
    public void changeProfileRenamesTheAgent() throws SQLException {
        register("0811000003");
        assertTrue(db.changeProfile(map(FieldParameter.name, "New Name", FieldParameter.userlogin, "0811000003")));
        assertEquals("New Name", sql("SELECT agent_name FROM am_user WHERE agent_id = ?", "0811000003"));
    }

    @Test
    public void createAgentPinActivatesAndChangeAgentPinReplaces() throws SQLException {
        register("0811000004");
        assertTrue(db.createAgentPin("0811000004", "111111"));
        assertEquals("1", sql("SELECT status FROM am_user WHERE agent_id = ?", "0811000004"));
        assertTrue(db.changeAgentPin("0811000004", "222222"));
        assertEquals("222222", sql("SELECT agent_pin FROM am_user WHERE agent_id = ?", "0811000004"));
    }

    @Test
    public void passwordsAreCheckedAndTheLastFourAreRefused() {
        // After p1 to p4 the current password is p4, and the history window holds p1 to p4.
        register("0811000005");
        for (String pass : new String[] {"p1", "p2", "p3", "p4"}) {
            assertTrue(db.changeAgentPassword("0811000005", pass));
        }
        // CheckPassword reads the password key and agentCheckPassword the oldPassword key; both
        // accept only the current password, so p3 and p1 fail.
        assertTrue(db.CheckPassword(map(FieldParameter.userlogin, "0811000005", FieldParameter.password, "p4")));
        assertFalse(db.CheckPassword(map(FieldParameter.userlogin, "0811000005", FieldParameter.password, "p3")));
        assertTrue(db.agentCheckPassword(map(FieldParameter.userlogin, "0811000005", FieldParameter.oldPassword, "p4")));
        assertFalse(db.agentCheckPassword(map(FieldParameter.userlogin, "0811000005", FieldParameter.oldPassword, "p1")));
        assertFalse("unknown agent", db.CheckPassword(map(FieldParameter.userlogin, "0811999998", FieldParameter.password, "")));
        assertFalse("unknown agent", db.agentCheckPassword(map(FieldParameter.userlogin, "0811999998", FieldParameter.oldPassword, "")));
        // agentCheckHistoryPassword answers false when the password is among the last four, so p1
        // is refused and an unused p5 is allowed.
        assertFalse(db.agentCheckHistoryPassword(map(FieldParameter.userlogin, "0811000005", FieldParameter.password, "p1")));
        assertTrue(db.agentCheckHistoryPassword(map(FieldParameter.userlogin, "0811000005", FieldParameter.password, "p5")));
        db.changeAgentPassword("0811000005", "p5");
        // Changing to p5 shifts the window to p2 through p5, which makes p1 acceptable again.
        assertTrue("the oldest leaves the history", db.agentCheckHistoryPassword(map(FieldParameter.userlogin, "0811000005", FieldParameter.password, "p1")));
    }

    @Test
    public void agentCheckPinLocksAtSixFailuresAndARightPinResetsTheCount() throws SQLException {
        // Employees are seeded directly, each with PIN 123456 in the password column.
        sql("INSERT INTO am_employee(user_id, password) VALUES (?, ?), (?, ?)", "emp1", "123456", "emp2", "123456");
        // Answers are "00" for a right PIN, "01" for a wrong PIN or unknown user, "02" once
        // locked; a right PIN also resets numfailpin to 0.
        assertEquals("01", db.agentCheckPin("emp1", "000000"));
        assertEquals("00", db.agentCheckPin("emp1", "123456"));
        assertEquals("0", sql("SELECT numfailpin FROM am_employee WHERE user_id = ?", "emp1"));
        for (int i = 0; i < 6; i++) {
            assertEquals("01", db.agentCheckPin("emp2", "000000"));
        }
        // After six wrong tries even the right PIN is refused with "02".
        assertEquals("02", db.agentCheckPin("emp2", "123456"));
        assertEquals("unknown user", "01", db.agentCheckPin("emp9", ""));
    }

    @Test
    public void ppobCheckPinComparesThePin() throws SQLException {
        sql("INSERT INTO ppob_user(userlogin, pin) VALUES (?, ?)", "ppob1", "654321");
        assertTrue(db.ppobCheckPin("ppob1", "654321"));
        assertFalse(db.ppobCheckPin("ppob1", "111111"));
        assertFalse("unknown user", db.ppobCheckPin("ppob9", ""));
    }

    @Test
    public void blacklistReferenceAndStan() throws Exception {
        sql("INSERT INTO blacklist(nama) VALUES (?)", "Bad Name");
        // checkingBlacklistByName answers false for a listed name and true otherwise.
        assertFalse(db.checkingBlacklistByName("Bad Name"));
        assertTrue(db.checkingBlacklistByName("Good Name"));

        sql("INSERT INTO profile_corp(cu_id, status) VALUES (?, ?), (?, ?)", "CORP1", "1", "CORP0", "0");
        // reffChecker is true only for a corporate profile whose status is "1".
        assertTrue(db.reffChecker("CORP1"));
        assertFalse(db.reffChecker("CORP0"));

        // The stan counter starts at 1 for the day and rises by one per call.
        assertEquals("no row for today yet", "1", db.getNextStan());
        assertEquals("2", db.getNextStan());
        // Eight threads making 40 calls force overlapping increments, so a value handed out twice
        // would show up as fewer distinct answers.
        ExecutorService callers = Executors.newFixedThreadPool(8);
        List<Future<String>> stans = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            stans.add(callers.submit(db::getNextStan));
        }
        Set<String> distinct = new HashSet<>();
        for (Future<String> stan : stans) {
            // get waits for each call and wraps any failure in ExecutionException, which fails the
            // test.
            distinct.add(stan.get());
        }
        callers.shutdown();
        assertEquals("concurrent callers get distinct stans", 40, distinct.size());
    }

    @Test
    public void checkLimitPaysAndReversalLimitUndoes() {
        String agent = fundedAgent("0811000006", "100000");
        // Argument order is item-day, item-month, amount-day, amount-month, as getAgentLimit reads
        // back: here 1 item and 30000 per day and per month.
        db.updateAgentLimit(agent, "1", "1", "30000", "30000");
        LimitProcResponse paid = db.checkLimit(agent, "30000");
        assertEquals("0000", paid.getStatus());
        assertEquals(100000f, paid.getPrev(), 0);
        assertEquals(70000f, paid.getCurr(), 0);
        LimitProcResponse reversed = db.reversalLimit(agent, "30000");
        assertEquals("0000", reversed.getStatus());
        assertEquals(100000f, reversed.getCurr(), 0);
        // One payment used up both the item and the amount limits, so this second 30000 passes
        // only because the reversal gave back the counted use.
        assertEquals("the reversal frees the limits", "0000", db.checkLimit(agent, "30000").getStatus());
    }

    @Test
    public void checkLimitRefusesEachLimitAndChangesNothing() throws SQLException {
        String agent = fundedAgent("0811000007", "100000");
        // Limits here: 2 items and 500 per day, 10 items and 10000 per month, against a balance of
        // 100000.
        db.updateAgentLimit(agent, "2", "10", "500", "10000");
        // Codes seen: "0014" unknown agent, "0051" amount above balance, "0061" amount limit,
        // "0065" item-count limit.
        assertEquals("0014", db.checkLimit("0811999999", "1").getStatus());
        assertEquals("0051", db.checkLimit(agent, "200000").getStatus());
        LimitProcResponse refused = db.checkLimit(agent, "501");
        assertEquals("0061", refused.getStatus());
        assertEquals(100000f, refused.getCurr(), 0);
        assertEquals("0000", db.checkLimit(agent, "400").getStatus());
        assertEquals("0000", db.checkLimit(agent, "50").getStatus());
        // 400 and 50 used both daily items, so a third payment of 1 is refused.
        assertEquals("0065", db.checkLimit(agent, "1").getStatus());
        // Only the two accepted payments were taken: 100000 - 400 - 50 = 99550.
        assertEquals("99550", sql("SELECT curr_bal FROM am_balance WHERE agent_id = ?", agent));

        db.updateAgentLimit(agent, "10", "2", "10000", "10000");
        // Month items lowered to 2, already used, so the count refuses although the daily count
        // was raised to 10.
        assertEquals("month count", "0065", db.checkLimit(agent, "1").getStatus());
        db.updateAgentLimit(agent, "10", "10", "10000", "500");
        // Month amount lowered to 500 with 450 spent, so 51 brings the total to 501 and is
        // refused.
        assertEquals("month amount", "0061", db.checkLimit(agent, "51").getStatus());

        db.updateAgentLimit(agent, "2", "10", "500", "10000");
        // Moving use_date back a day resets the daily totals, so 450 fits within 500 again.
        sql("UPDATE am_balance SET use_date = current_date - 1 WHERE agent_id = ?", agent);
        assertEquals("a new day", "0000", db.checkLimit(agent, "450").getStatus());
        db.updateAgentLimit(agent, "10", "1", "10000", "10000");
        assertEquals("0065", db.checkLimit(agent, "1").getStatus());
        // 31 days back always lands in an earlier month, so the month counters reset and 900
        // passes the one-item month limit.
        sql("UPDATE am_balance SET use_date = current_date - 31 WHERE agent_id = ?", agent);
        assertEquals("a new month", "0000", db.checkLimit(agent, "900").getStatus());
    }

    @Test
    public void receiveMoneyAddsToTheBalance() {
        String agent = fundedAgent("0811000008", "1000");
        LimitProcResponse received = db.receiveMoney(agent, "500");
        assertEquals("0000", received.getStatus());
        assertEquals(1500f, received.getCurr(), 0);
    }

    @Test
    public void checkBalanceUsDrawsOnTheBillerDeposit() throws SQLException {
        sql("INSERT INTO biller_balance(sendto, curr_bal) VALUES (?, ?)", "BILLER1", 1000);
        Messagein msgin = new Messagein();
        msgin.setSendto("BILLER1");
        // The biller is chosen by the message's sendto, and the amount comes off that biller's
        // deposit: 1000 - 400 = 600.
        LimitProcResponse drawn = db.checkBalanceUs(msgin, "400");
        assertEquals("0000", drawn.getStatus());
        assertEquals(600f, drawn.getCurr_biller_bal(), 0);
        // 601 is more than the 600 left, so "0051", as for an agent's short balance.
        assertEquals("0051", db.checkBalanceUs(msgin, "601").getStatus());
    }

    @Test
    public void pointsAreGrantedRedeemedAndRecorded() throws SQLException {
        sql("INSERT INTO am_trancode(trancodeid, poin, poin_noncorp) VALUES (?, ?, ?)", "PULSA10", 10, 5);
        // refer "0" picks the non-corporate points, 5; a corporate code such as "CORP1" picks
        // poin, 10.
        assertEquals("5", db.getBonusPoin("PULSA10", "0"));
        assertEquals("10", db.getBonusPoin("PULSA10", "CORP1"));

        register("0811000009");
        HashMap response = map(FieldParameter.resp_code, "0000", RuleNameParameter.rrn, "R1", RuleNameParameter.product_code, "PULSA10");
        // A "0000" reply credits 10 points from zero and logs the row under the reply's rrn as
        // noref.
        assertEquals(10f, db.receivePoin("0811000009", "10", response).getCurr(), 0);
        assertEquals("10", sql("SELECT current_poin FROM am_update_poin WHERE noref = ?", "R1"));

        // Redeeming 4 of 10 leaves 6; asking 7 of those 6 is refused with "0051".
        LimitProcResponse redeemed = db.checkPoin("0811000009", "4");
        assertEquals("0000", redeemed.getStatus());
        assertEquals(10, redeemed.getPrev2());
        assertEquals(6, redeemed.getCurr2());
        assertEquals("0051", db.checkPoin("0811000009", "7").getStatus());
        assertTrue(db.insertUseBonusPoin("0811000009", "R2", "PULSA10", "4", "10", "6"));
        // The use is logged as a negative amount: 4 becomes -4.
        assertEquals("-4", sql("SELECT poin FROM am_update_poin WHERE noref = ?", "R2"));
    }

    @Test
    public void receivePoinOnSuspectKeepsARowAndAddsNoPoints() throws SQLException {
        register("0811000010");
        HashMap response = map(FieldParameter.resp_code, "0068", RuleNameParameter.rrn, "S1", RuleNameParameter.product_code, "PULSA10");
        // A reply code other than "0000", here "0068", gives a null status, logs the row with
        // process_exe false and leaves poin_bal at 0.
        assertNull(db.receivePoin("0811000010", "10", response).getStatus());
        assertEquals("f", sql("SELECT process_exe FROM am_update_poin WHERE noref = ?", "S1"));
        assertEquals("0", sql("SELECT poin_bal FROM am_balance WHERE agent_id = ?", "0811000010"));
    }

    @Test
    public void topupsAreFiledListedAndApproved() throws SQLException {
        register("0811000011");
        assertTrue(db.insertTopupSaldo("0811000011", "25000", "BANK", "12345", "2026-12-01"));
        String topupId = null;
        // Each pending request comes back as a map of its fields; the loop keeps this agent's
        // topup_id.
        for (Object request : db.getTopupRequest().values()) {
            Map topup = (Map) request;
            if ("0811000011".equals(topup.get(AgentManagementParameter.agent_id))) {
                assertEquals("25000", topup.get(AgentManagementParameter.amount));
                assertEquals("2026-12-01", topup.get(AgentManagementParameter.transfer_date));
                topupId = (String) topup.get(AgentManagementParameter.topup_id);
            }
        }
        assertTrue(db.updateAgentSaldo("0811000011", topupId));
        assertEquals("25000", sql("SELECT curr_bal FROM am_balance WHERE agent_id = ?", "0811000011"));
        // topup_id is a String in the map but an integer in am_update_balance, so it is parsed
        // before binding.
        assertEquals("25000", sql("SELECT current_balance FROM am_update_balance WHERE topup_id = ?", Integer.parseInt(topupId)));
        assertFalse(db.getTopupRequest().containsKey(topupId));

        assertTrue(db.insertTopupSaldoDummy("0811000011", "5000", "BANK", "12345", "2026-12-02"));
        // The direct top-up adds 5000 without approval: 25000 + 5000 = 30000.
        assertEquals("30000", sql("SELECT curr_bal FROM am_balance WHERE agent_id = ?", "0811000011"));
    }

    @Test
    public void updateAgentLimitIsReadByGetAgentLimit() {
        register("0811000012");
        assertTrue(db.updateAgentLimit("0811000012", "5", "50", "1000000", "9000000"));
        HashMap limit = db.getAgentLimit("0811000012");
        assertEquals("5", limit.get(AgentManagementParameter.max_item_day));
        assertEquals("50", limit.get(AgentManagementParameter.max_item_month));
        assertEquals("1000000", limit.get(AgentManagementParameter.max_bal_day));
        assertEquals("9000000", limit.get(AgentManagementParameter.max_bal_month));
    }
}
