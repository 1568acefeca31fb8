package com.freemium.function;

public class FunctionSupportMB {

    /** The one-way form a secret is saved in. */
    public static String encryptOneWayDataSave(String data) {
        // Same input always gives the same 64 hex digits.
        return SHA256Enc.encryptProc(data);
    }
}
