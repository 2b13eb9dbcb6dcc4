// Stand-in for a library that this project does not hold: an IPv4 or IPv6 address literal.
package com.hp.util.ip;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class IpAddress {
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern V4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");
    private static final Pattern V6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    private final String text;

    /** Takes an address literal; names are refused, never looked up. */
    public IpAddress(String text) {
        if (text == null || !(V4.matcher(text).matches() || V6.matcher(text).matches())) {
            throw new IllegalArgumentException("Not an IP address: " + text);
        }
        try {
            InetAddress.getByName(text); // a literal: parsed, not looked up
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not an IP address: " + text, e);
        }
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
