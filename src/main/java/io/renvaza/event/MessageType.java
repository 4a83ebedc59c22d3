/*
 * Adds negative message type codes for commands, requests, events, results and sessions to the RPC
 * layer's set; -9 and -10 are skipped.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessageType;

public class MessageType extends QRPCMessageType {

    public static final int COMMAND = -3;
    public static final int REQUEST = -4;
    public static final int EVENT = -5;
    public static final int RESULT = -6;
    public static final int DIRECT_RESULT = -7;
    public static final int FILTERED_RESULT = -8;
    public static final int CREATE_SESSION = -11;
    public static final int DESTROY_SESSION = -12;
    public static final int SESSION_REQUEST = -13;
    public static final int SESSION_RESPONSE = -14;
}
