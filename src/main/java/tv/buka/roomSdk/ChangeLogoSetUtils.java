package tv.buka.roomSdk;

/**
 * Global feature switches read statically. All but SMS_CODE can be changed at runtime.
 */
public class ChangeLogoSetUtils {

    public static boolean isStart = true;  // true 显示Buka_logo,   false  不显示Buka_logo
    public static boolean isAuthentication = true;   //true 显示用户认证  fale 不显示用户认证
    public static boolean isCustomizedLogin = false;  //true 是定制登录 fale 不是定制登录
    public static boolean isCustomizedSms = true; //是否展示自己短信验证码sdk   默认为true
    public static final String SMS_CODE = "9";//自己的代码
    public static int UPDATE_VERSION_APPID = 293; //更新web版本接口传递appid
}
