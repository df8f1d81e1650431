// Stand-in for the A/V calling demo's user record: the app only fills it to hold avatar URLs.
package com.tencent.liteav.login;

public class UserModel {
    public String userId;
    public String userName;
    public String userAvatar;
}
