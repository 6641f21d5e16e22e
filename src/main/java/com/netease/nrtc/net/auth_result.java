package com.netease.nrtc.net;

/**
 * The server's answer to a join: code 200 on success, and the server recording's file names.
 */
public class auth_result {
    public int code;
    public String videoFileName;
    public String audioFileName;

    @Override
    public String toString() {
        return "auth_result{code:" + code + ", video:" + videoFileName + ", audio:" + audioFileName + "}";
    }
}
