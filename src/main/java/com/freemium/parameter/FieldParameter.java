/*
 * Plain string constants; resp_code and rrn carry the same text as RuleNameParameter's, so the
 * tests mix both classes' constants in one map.
 */
package com.freemium.parameter;

/** Keys of the request and response maps; each holds its own name, so it meets RuleNameParameter. */
public class FieldParameter {

    public static final String appid = "appid";
    public static final String email = "email";
    /**
     * The tests give createAgent its phone under hpNumber and createUserBukuWarung its phone under
     * phonenumber.
     */
    public static final String hpNumber = "hpNumber";
    public static final String img_ktp = "img_ktp";
    public static final String img_profile = "img_profile";
    public static final String img_self = "img_self";
    public static final String name = "name";
    public static final String oldPassword = "oldPassword";
    public static final String password = "password";
    public static final String phonenumber = "phonenumber";
    public static final String refer = "refer";
    public static final String resp_code = "resp_code";
    public static final String rrn = "rrn";
    public static final String userlogin = "userlogin";
    public static final String username = "username";
}
