/*
 * The login answer Gson fills by field name: besides the inherited error fields, the user's id,
 * tgt, names and image URL, which LoginActivity stores on success.
 */
package com.dorlavio.guidelearn.bean;

public class Login extends BaseResult {
    private int userId;
    private String tgt;
    private String uname;
    private String nickname;
    private String imgurl;

    public int getUserId() {
        return userId;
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
