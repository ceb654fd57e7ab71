package com.dorlavio.guidelearn.constants;

/**
 * 常量定义类
 */
public class GlobalConstant {

    /**
     * 请求基路径
     */
    public static final String SERVER_URL = "https://guide.example/appService/AppService/";
    /**
     * 登录接口
     */
    public static final String LOGIN_URL = SERVER_URL + "login";
    /**
     * qq登录判断地址
     */
    public static final String LOGIN_QQ_URL = SERVER_URL + "chkBindInfo";
    /**
     * 注册接口
     */
    public static final String REGISTER_URL = SERVER_URL + "reg";
    /**
     * 找回密码
     */
    public static final String FINDPWD_URL = SERVER_URL + "updatePasswdByMobile";
    /**
     * 发送验证码
     */
    public static final String VERIFICATION_URL = SERVER_URL + "sendSMS";
    /**
     * 退出登录
     */
    public static final String QUIT_URL = SERVER_URL + "logoutByTgt";
    /**
     * 查题历史
     */
    public static final String HISTORY_URL = SERVER_URL + "checkHistory";
    /**
     * 答案页，后接导学号
     */
    public static final String ANSWER_URL = SERVER_URL + "answer?questId=";

    /**
     * 版本升级
     */
    public static final String UPDATE_URL = "https://guide.example/appService/version/android?appid=YOUR_APP_ID";
}
