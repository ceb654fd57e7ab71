package com.dorlavio.guidelearn.bean;

/**
 * The guide service's answer: an error number and its message.
 */
public class BaseResult {
    /**
     * Gson fills both fields from the JSON keys errno and errmsg, so the names must match.
     */
    private String errno;
    private String errmsg;

    public String getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
