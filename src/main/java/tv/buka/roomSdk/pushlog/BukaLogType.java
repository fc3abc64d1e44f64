/*
 * Integer codes for the "type" field of pushed log records, plus the two "level" values. Type
 * codes fall into groups: account and course operations below 50, media and webview events at 500
 * and in 614–636, content additions at 584–587, and RPC connection events at 1000–1021. Among the
 * type codes each value is distinct, so a code read back from a record maps to exactly one
 * constant. The numbers have gaps, and they are not declared in numeric order.
 */
package tv.buka.roomSdk.pushlog;

public class BukaLogType {
    /**
     * In this account block no constant uses 2 or 6, and 4 is declared before 3.
     */
    public static final int VERSIONUPDATE = 0;
    public static final int USERLOGIN = 1;
    public static final int MSGCODE = 4;
    public static final int USERREGISTER = 3;
    public static final int USERFORGET = 5;

    public static final int USERUPDATEINFO = 7;
    public static final int UPDATEUSERPWD = 8;

    public static final int OPENWINDOW = 9;

    public static final int SELECTMONEY = 10;
    public static final int ROOMAUTHORITYQUERY = 11;
    public static final int ROOMAUTHORITYMANAGE = 12;

    public static final int COURSELIST = 13;
    public static final int GETJOINLIST = 14;
    public static final int COURSECREATE = 15;
    public static final int COURSEUPDATE = 16;
    public static final int DELETECOURSE = 17;

    public static final int DELETECHAPTER = 18;
    public static final int DELETEJOIN = 19;
    public static final int CHAPTERVALIDATE = 20;
    public static final int SEARCHALIAS = 21;
    public static final int CHAPTERLIST = 22;
    public static final int SHAREPOSTER = 23;

    public static final int DOCFILESELECT = 27;
    public static final int DOCFILETRANSFER = 30;

    /**
     * USERCENTERAUTH* (35–37) are declared after 49 but fall numerically between DOCFILETRANSFER
     * (30) and MEMBERSELECTBYID (39).
     */
    public static final int MEMBERSELECTBYID = 39;
    public static final int ALLCATEGORY = 40;
    /**
     * These lowercase names are used exactly as spelled, so references must match their case.
     */
    public static final int videoselect = 42;
    public static final int videodelete = 43;
    public static final int commentcreate = 44;
    public static final int ordercreate = 45;
    public static final int SEARCHROOMORHOME = 49;
    public static final int USERCENTERAUTHAUTHINFO = 35;
    public static final int USERCENTERAUTHAUTH = 36;
    public static final int USERCENTERAUTHUSERSTATE = 37;

    //日志等级
    public static final int LOG_LEVEL_NORMAL = 1;
    /**
     * The level values 1 and 2 are also type codes (1 equals USERLOGIN), so level and type values
     * must stay in separate fields.
     */
    public static final int LOG_LEVEL_ERROR = 2;

    //添加文档
    public static final int Add_DOC = 584;
    //添加图片
    public static final int Add_Image = 586;
    //添加视频
    public static final int Add_Video = 587;

    //连接日志
    public static final int Rpc_Get_Server_List = 1000;
    /**
     * In this RPC block no constant has 1016 or 1018.
     */
    public static final int RPC_LOGIN = 1001;
    public static final int RPC_Seclect_User = 1002;
    public static final int RPC_Update_User = 1003;
    public static final int RPC_Logout = 1004;//RPC退出
    public static final int RPC_Chat = 1005;//RPC聊天
    public static final int RPC_Chat_Broadcast = 1006;//RPC聊天广播
    public static final int RPC_Dianbo = 1007;//RPC房间点播
    public static final int RPC_Dianbo_Room_Out = 1008;//RPC房间点播(仅在房间用户)
    public static final int RPC_Broadcast = 1009;//RPC广播
    public static final int RPC_Delete_Snapshot = 1010;//删除一个截图
    public static final int RPC_Send_Media_Status = 1011;//发送媒体状态信息
    public static final int RPC_Delete_Media_Status = 1012;
    public static final int RPC_Subscription = 1013;//rpc 主题订阅
    public static final int RPC_Update_Media_Status = 1014;//刷新媒体状态
    public static final int RPC_Media_Id = 1015;//获取流媒体服务时获取的mediaid
    public static final int RPC_Disconnect = 1017;//连接断开信息
    public static final int RPC_Pkg_Dianbo = 1019;//RPC pkg_entry点播
    public static final int RPC_Pkg_Broadcast = 1020;//RPC pkg_entry广播
    public static final int RPC_Reconnect_Fail = 1021;//RPC房间多次重连

    //PC通讯相关日志
    public static final int RPC_DOC_Teacher = 634;//RPC老师端使用的协议
    /**
     * The three PC-communication codes 634–636 sit just above the media codes 618–631 but are
     * declared as their own group.
     */
    public static final int RPC_DOC_Student = 635;//RPC学生端使用的协议
    public static final int RPC_DOC_Compaer = 636;

    //媒体日志
    public static final int User_Join = 625;//用户加入房间
    /**
     * Media codes are not ordered: Hardware_Info is 500, far below the 614–631 range the rest
     * occupy.
     */
    public static final int User_Out = 626;//用户退出房间
    public static final int Push_Success = 621;//流加入成功
    public static final int Media_Status = 618;//流状态广播
    public static final int Cpu_Occupy = 614;
    public static final int Hardware_Info = 500;
    public static final int Network_Listener = 615;
    public static final int Update_User_Not_Found = 629;//更新用户失败
    public static final int Webview_Callback_Log = 631;//H5网页打到android的回调失败

    public static final int Ping_Baidu = 623;//PING请求

    public static final int Webview_Error = 624;//H5错误警告
}
