package com.dorlavio.guidelearn.bean;

public class Login {
    private String errno;
    private String errmsg;
    private String tgt;
    private String uname;
    private String nickname;
    private String imgurl;

    public String getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getTgt() {
        return tgt;
    }

    public String getUname() {
        return uname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImgurl() {
        return imgurl;
    }
}
