/*
 * Makes a random six-digit one-time code and inserts it into am_otp with the phone number and an
 * rrn, on a connection from the agent-management DataSource singleton; both public methods go
 * through saveOTP, the BukuWarung one with a null rrn, and the code itself is only stored, never
 * returned.
 */
package com.freemium.database;

import com.garmelin.singleton.DatasourceEntryAgentManagement;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DatabaseProcess {

    private static final Logger log = Logger.getLogger(DatabaseProcess.class);

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Keeps a new one-time code for a registering agent's phone, with the request's rrn. */
    public boolean registrationOTP(String hpNumber, String rrn) {
        return saveOTP(hpNumber, rrn);
    }

    /** Keeps a new one-time code for a new BukuWarung user's phone. */
    public boolean createuserBukuWarungOTP(String phonenumber) {
        return saveOTP(phonenumber, null);
    }

    private boolean saveOTP(String phonenumber, String rrn) {
        // nextInt(1000000) gives 0 to 999999 and %06d pads with zeros, so 42 becomes "000042" and
        // the code is always six digits.
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        try (Connection conn = DatasourceEntryAgentManagement.getInstance().getAgentDS().getConnection();
                PreparedStatement stat = conn.prepareStatement("INSERT INTO am_otp(phonenumber, otp, rrn) VALUES (?, ?, ?)")) {
            stat.setString(1, phonenumber);
            stat.setString(2, otp);
            stat.setString(3, rrn);
            stat.executeUpdate();
            return true;
        } catch (SQLException ex) {
            log.error("saveOTP : " + ex.getMessage());
            return false;
        }
    }
}
