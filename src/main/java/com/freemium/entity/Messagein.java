package com.freemium.entity;

/** An incoming message; sendto names the biller it is sent to. */
public class Messagein {

    /**
     * checkBalanceUs draws on the biller_balance row whose sendto matches this.
     */
    private String sendto;

    public String getSendto() {
        return sendto;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }
}
