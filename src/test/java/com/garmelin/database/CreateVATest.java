/*
 * Runs createVA against an HTTP server started on a free port for the class and stopped after it.
 */
package com.garmelin.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.freemium.parameter.FieldParameter;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import va.VirtualAccountStub;

/** createVA against the stand-in for the bank's virtual-account service. */
public class CreateVATest {

    private static HttpServer bank;

    @BeforeClass
    public static void startBank() throws Exception {
        bank = VirtualAccountStub.start(0);
        // StaticParameter reads bniva.url once, when its class is first initialised, so this must
        // run before anything in the JVM touches that class.
        System.setProperty("bniva.url", "http://localhost:" + bank.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopBank() {
        bank.stop(0);
    }

    @Test
    public void createVAIsTrueWhenTheBankOpensTheAccount() {
        HashMap input = new HashMap();
        input.put(FieldParameter.userlogin, "0811000001");
        assertTrue(new AgentDBProc().createVA(input));
        // An empty userlogin makes the server answer "0030", which createVA turns into false.
        input.put(FieldParameter.userlogin, "");
        assertFalse(new AgentDBProc().createVA(input));
    }
}
