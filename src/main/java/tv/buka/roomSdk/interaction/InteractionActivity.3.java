package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.sdk.WebView;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.DocHandleBean;
import tv.buka.roomSdk.entity.DocRpcEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.SnapshotZs;
import tv.buka.roomSdk.entity.video.VideoHandleBean;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.view.multiple.BrushBean;
import tv.buka.roomSdk.view.multiple.MoveWhiteRelativeLayout;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.room.AnswerDialog;
import tv.buka.roomSdk.view.room.RandomDialog;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcListener;

public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {

    /** 上下文变量 */
    private Context context;

    /** 接口参数对象 */
    private LoginRoomBean mLoginRoomBean;

    /** 课程信息 */
    private CourseEntity courseEntity;

    /** 当前用户id */
    private String mUserId;

    /** 当前用户信息 */
    private RoomUserExtendEntity mSelfUser;

    /** 视频列表 map */
    private Map<String, VideoView> mUserVideoMap;

    /** 举手用户 map */
    private Map<String, RoomUserExtendEntity> mHandupUserMap;

    /** 房间用户列表 */
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();

    /** 用户视频容器 */
    private VideoViewRelativeLayout mLlUsers;

    /** 多模块容器 */
    private MultipleView multipleView;

    /** 白板容器 */
    private MoveWhiteRelativeLayout rlMoveWhite;

    /** 主菜单 */
    private ImageView mIvMain;

    /** 教鞭 */
    private ImageView mIvPen;

    /** 答题dialog */
    private AnswerDialog mAnswerDialog;

    /** 抽签dialog */
    private RandomDialog mRandomDialog;

    /** 计时器 */
    private CountdownView mCountdownView;

    /** 菜单是否展开 */
    private boolean isShowMenu = false;

    /** 发流成功 */
    private boolean isSuccessPublish = false;

    /** 是否有发言权限 */
    private boolean isSpeak = false;

    /** 自己是否被禁音 */
    private boolean isMute = false;

    /** 是否全房间有发言权 */
    private boolean isRoomSpeak = false;

    /** 是否全房间禁音 */
    private boolean isRoomMute = false;

    /** 发流时是否提示 */
    private boolean isStartVideoToast = false;


    private RpcListener mRpcListener = new RpcListener() {
        @Override
        public void onRpcReceive(Rpc rpc) {
            LogUtil.e(TAG, "RpcListener - onRpcRecv - type:" + rpc.getType() + "; " + "message= " + rpc.getMessage().toString());
            switch ((int) rpc.getType()) {
                case 4031:  //文档
                    DocHandleBean bean = mGson.fromJson(rpc.getMessage(), DocHandleBean.class);
                    if (bean.getAction() == 0 && bean.getId().equals(RoomUtils.WIHTE_MOVE)) {
                        //移动白板
                        rlMoveWhite.changeMoveWhiteSize(bean);
                    } else {
                        multipleView.handleDoc(bean);
                    }
                    break;

                case 4020:  //视频布局操作

                    VideoHandleBean bean1 = mGson.fromJson(rpc.getMessage(), VideoHandleBean.class);
                    if (bean1.getId().equals("0")) {
                        //全屏操作
                        if(!TextUtils.isEmpty(bean1.getZs())){
                            List<SnapshotZs> zsList = JSON.parseArray(bean1.getZs(), SnapshotZs.class);
                            if(bean1.getType() == 5){
                                for (SnapshotZs zs : zsList) {
                                    mLlUsers.setVideoFull(zs.getId());
                                }
                            }else if(bean1.getType() == 1){
                            }
                        }else{
                            mLlUsers.setVideoLayoutTypeAll(bean1.getLastLayout());
                        }
                    } else {
                        if (bean1.isValid()) {
                            for (Map.Entry<String, VideoView> entry : mUserVideoMap.entrySet()) {
                                VideoView videoView = entry.getValue();
                                String id = videoView.aid + "_" + videoView.vid;
                                if (bean1.getId().equals(id)) {
                                    if (bean1.getType() == 1) {
                                        //改变大小位置
                                        mLlUsers.moveAndSizeVideo(videoView, bean1);
                                    } else if (bean1.getType() == 5) {
                                        //全屏不处理
                                    } else if (bean1.getType() == 0) {
                                        //最小化
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    } else if (bean1.getType() == 2) {
                                        //最大化
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    } else if (bean1.getType() == 3) {
                                        //全屏取消全屏操作
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    } else if (bean1.getType() == 4) {
                                        //设置视频大小为默认
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;

                case 4003:  //文档操作
                    try {
                        if(RoomUtils.userRole != 1){
                            final DocRpcEntity docRpc = mGson.fromJson(rpc.getMessage(), DocRpcEntity.class);

                            //调试推流数据
                            BukaPushLogUtil.RPC_DOC_Student(context, courseEntity, rpc.getMessage());
                            if(RoomUtils.rpcNums + 1 != docRpc.getRpcNums()){
                                //比较本地自增数量与返回数量
                                BukaPushLogUtil.RPC_DOC_Compaer(context, courseEntity, RoomUtils.rpcNums, docRpc.getRpcNums());
                            }
                            RoomUtils.rpcNums = docRpc.getRpcNums();

                            switch (docRpc.getView()) {
                                case 1:   //新增
                                    if(docRpc.getId().equals(RoomUtils.WIHTE_MOVE)){
                                        //移动白板
                                        addMoveWhiteWebview(rpc.getMessage(), docRpc);
                                    }else{
                                        docRpc.setUrl(addSavePen(docRpc.getUrl(), String.valueOf(mLoginRoomBean.getRoom_id()), docRpc.getId()));
                                        addNewWebviewStudent(1, docRpc);
                                    }
                                    break;

                                case 2:   //删除
                                    if(docRpc.getId().equals(RoomUtils.WIHTE_MOVE)){
                                        rlMoveWhite.closeMoveWhite();
                                    }else{
                                        if (docRpc.getId().equals(RoomUtils.OBS_VIDEO)) {
                                            //OBS视频不在此删除
                                        } else {
                                            multipleView.deteteWeb(docRpc.getId());
                                        }
                                    }
                                    break;

                                case 3:
                                    docRpc.setUrl(docRpc.getUrl());
                                    addNewWebviewStudent(3, docRpc);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4010:  //画笔

                    if (TextUtils.isEmpty(RoomUtils.mySessionId)) {
                        return;
                    }
                    if (!rpc.getSend_session_id().equals(RoomUtils.mySessionId)) {

                        try {
                            String str = rpc.getMessage();
                            BrushBean brushBean = mGson.fromJson(str, BrushBean.class);
                            WebView mWebView;
                            if(brushBean.getId().equals(RoomUtils.WIHTE_MOVE)){
                                mWebView = rlMoveWhite.foundMoveWhiteWebview.webView;
                            }else{
                                mWebView = multipleView.getWebViewForId(brushBean.getId());
                            }
                            if (mWebView != null) {
                                String brushData = JSONObject.quote(String.valueOf(brushBean.getData())).replace("%", "\\u0025");
                                mWebView.loadUrl("javascript:bukaAction(" + brushData + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 1016:    //全房间发言权
                    if (RoomUtils.userRole == 1) {
                        return;
                    }
                    String str = rpc.getMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String room_speak = jsonObject.getString("room_speak");
                        if (room_speak.equals("true") || room_speak.equals("false")) {
                            isRoomSpeak = Boolean.valueOf(room_speak);
                        } else {
                            isRoomSpeak = Integer.valueOf(room_speak) == 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isSpeak = isRoomSpeak;

                    addSystemChat();

                    for (RoomUserExtendEntity user : mRoomUsers) {
                        user.setAllSpeakStatus(isRoomSpeak);
                    }
                    updateUserPop(false);
                    break;
                case 1015:    //被踢出课堂
                    Toast.makeText(context, R.string.NinYiBieTiChuKeTang, Toast.LENGTH_SHORT).show();
                    roomBack();
                    break;
                case 4029:    //全房间禁音
                    try {
                        if(RoomUtils.userRole == 1){
                            return;
                        }
                        String roomMuteStr = rpc.getMessage();
                        JSONObject jsonObject = new JSONObject(roomMuteStr);

                        int room_mute = jsonObject.getInt("room_mute");
                        isRoomMute = (room_mute == 1) ? true : false;
                        isMute = isRoomMute;
                        VideoView videoView = mUserVideoMap.get(mUserId);
                        if (videoView != null) {
                            if (isMute) {
                                BukaSDKManager.getMediaManager().stopAudioPublish(videoView.aid);
                            } else {
                                BukaSDKManager.getMediaManager().startAudioPublish(videoView.aid);
                            }
                            if (isRoomMute) {
                                Toast.makeText(context, getString(R.string.NiYiBieJinYin), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.NiYiBieQuXiaoJinYin), Toast.LENGTH_SHORT).show();
                            }

                            for (RoomUserExtendEntity user : mRoomUsers) {
                                user.setAllMuteStatus(isRoomMute);
                                PrivilegeEntity privilegeEntity = user.getPrivilege();
                                if (privilegeEntity == null) {
                                    privilegeEntity = new PrivilegeEntity();
                                }
                                privilegeEntity.setPerson_mute(isRoomMute ? 1 : 0);
                                user.setPrivilege(privilegeEntity);
                                if (user.getUser_id().equals(mSelfUser.getUser_id())) {
                                    BukaSDKManager.getUserManager().update(user.getSession_id(), mGson.toJson(user), new ReceiptListener<Object>() {
                                        @Override
                                        public void onSuccess(Object o) {

                                        }

                                        @Override
                                        public void onError(Object o) {
                                            if (o != null) {
                                                BukaPushLogUtil.RPC_Update_User(context, courseEntity, o.toString());
                                            }
                                        }
                                    });
                                }
                            }
                            updateUserPop(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4026:   //答题
                    showAnswerDialog(rpc);
                    break;
                case 4027:   //答题停止
                    if (mAnswerDialog != null) {
                        mAnswerDialog.dismiss();
                    }
                    break;
                case 4011:   //计时器
                    try {
                        JSONObject object = new JSONObject(rpc.getMessage());
                        int time = object.getInt("time");
                        if(time != 0){
                            long duration = object.getInt("time") * 1000L;
                            if (duration > 1 * 60 * 60 * 1000) {
                                mCountdownView.dynamicShow(new DynamicConfig.Builder()
                                        .setShowHour(true)
                                        .build());
                            } else {
                                mCountdownView.dynamicShow(new DynamicConfig.Builder()
                                        .setShowHour(false)
                                        .build());
                            }
                            mCountdownView.setVisibility(View.VISIBLE);
                            mCountdownView.start(duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4012:   //关闭计时器

                    if (mCountdownView != null) {
                        mCountdownView.stop();
                        mCountdownView.setVisibility(View.GONE);
                    }

                    break;
                case 1035:   //抽签
                    showRandomDialog(rpc.getMessage());
                    break;
                case 1036:   //开始随机抽签
                    if (mRandomDialog != null) {
                        mRandomDialog.startRandom(rpc.getMessage());
                    }
                    break;
                case 1037:   //关闭随机抽签
                    if (mRandomDialog != null) {
                        mRandomDialog.dissmiss();
                    }
                    break;
                case 1005: //举手权限
                    // 举手权限同意，发v流
                    if (TextUtils.isEmpty(RoomUtils.mySessionId)) {
                        return;
                    }
                    final String session_id = rpc.getMessage();
                    if (TextUtils.isEmpty(RoomUtils.mySessionId) || TextUtils.isEmpty(session_id)) {
                        return;
                    }

                    BukaSDKManager.getUserManager().getUser(session_id, new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(mSelfUser.getUser_id())) {
                                return;
                            }
                            if (user == null || TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            if (selectedUser == null || TextUtils.isEmpty(selectedUser.getUser_id())) {
                                return;
                            }
                            selectedUser.setSession_id(user.getSession_id());
                            //自己申请举手成功
                            if (mSelfUser.getUser_id().equals(selectedUser.getUser_id())) {
                                //开始发视频流
                                isStartVideoToast = true;
                                InteractionActivity.this.publish(1);

                            }
                            if (mHandupUserMap != null && mHandupUserMap.size() > 0) {
                                if (mHandupUserMap.containsKey(selectedUser.getUser_id())) {
                                    mHandupUserMap.remove(selectedUser.getUser_id());
                                    //选中用户还在举手,把选中用户举手状态刷新
                                    int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                                    if (positionUser != -1) {
                                        mRoomUsers.get(positionUser).setHansUp(false);
                                        updateUserPop(true);
                                        showHandUpView();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });


                    break;
                case 1006:
                    //取消授权，关闭该用户的流
                    if (TextUtils.isEmpty(RoomUtils.mySessionId)) {
                        return;
                    }
                    final String session_id_del = rpc.getMessage();
                    if (TextUtils.isEmpty(session_id_del)) {
                        return;
                    }
                    BukaSDKManager.getUserManager().getUser(session_id_del, new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                            if (positionUser != -1) {
                                mRoomUsers.get(positionUser).setAudioStatus(false);
                                if (mRoomUsers.get(positionUser).getPrivilege() != null) {
                                    mRoomUsers.get(positionUser).getPrivilege().setPerson_authorization(0);
                                    if (isRoomMute) {
                                        mRoomUsers.get(positionUser).getPrivilege().setPerson_mute(1);
                                    } else {
                                        mRoomUsers.get(positionUser).getPrivilege().setPerson_mute(0);
                                    }
                                }
                                updateUserPop(true);
                                RoomUtils.isAuthorization = false;
                                isMute = isRoomMute;
                                //更新该用户的扩展信息
                                BukaSDKManager.getUserManager().update(selectedUser.getSession_id(), mGson.toJson(mRoomUsers.get(positionUser)), new ReceiptListener<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {

                                    }

                                    @Override
                                    public void onError(Object o) {
                                        if (o != null) {
                                            BukaPushLogUtil.RPC_Update_User(context, courseEntity, o.toString());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });

                    if (TextUtils.isEmpty(RoomUtils.mySessionId) || TextUtils.isEmpty(session_id_del)) {
                        return;
                    }
                    if (RoomUtils.mySessionId.equals(session_id_del)) {
                        //关闭推流
                        final List<Status> streamArr = BukaSDKManager.getStatusManager().getStatusArr("stream");
                        if (streamArr != null && streamArr.size() != 0) {
                            //如果列表里有数据，找到自己的数据，删除
                            for (int i = 0; i < streamArr.size(); i++) {
                                String stream_id = streamArr.get(i).getSession_id();
                                if (RoomUtils.mySessionId.equals(stream_id)) {
                                    //关闭摄像头
                                    deleteStudentVideo(true, streamArr.get(i));
                                    break;
                                }
                            }
                            isMute = isRoomMute;

                            RoomUtils.isAuthorization = false;
                            isSuccessPublish = false;

                            closePen();

                            if (isShowMenu) {
                                mIvPen.setVisibility(View.GONE);
                            }
                            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu_on));
                        }
                    } else {
                        //是其他人，找到session_id相等的进行删除
                        final List<Status> streamArr_o = BukaSDKManager.getStatusManager().getStatusArr("stream");
                        if (streamArr_o != null && streamArr_o.size() != 0) {
                            for (int i = 0; i < streamArr_o.size(); i++) {
                                String stream_id = streamArr_o.get(i).getSession_id();
                                if (session_id_del.equals(stream_id)) {
                                    deleteStudentVideo(false, streamArr_o.get(i));
                                    return;
                                }
                            }
                        }
                    }
                    break;

                case 1009:
                    //关闭发送者的音频状态
                    BukaSDKManager.getUserManager().getUser(rpc.getSend_session_id(), new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                            if (positionUser != -1) {
                                mRoomUsers.get(positionUser).setAudioStatus(false);
                                updateUserPop(true);
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });
                    break;

                case 1004:
                    //学生举手
                    BukaSDKManager.getUserManager().getUser(rpc.getSend_session_id(), new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            addHandUpUser(selectedUser, false);
                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });
                    break;
                case 1011:
                    //学生取消举手
                    if (TextUtils.isEmpty(rpc.getSend_session_id())) {
                        return;
                    }
                    BukaSDKManager.getUserManager().getUser(rpc.getSend_session_id(), new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            delHandUpUser();
                            if (mHandupUserMap != null && mHandupUserMap.size() > 0) {
                                if (mHandupUserMap.containsKey(selectedUser.getUser_id())) {
                                    mHandupUserMap.remove(selectedUser.getUser_id());
                                    int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                                    if (positionUser != -1) {
                                        mRoomUsers.get(positionUser).setHansUp(false);
                                        updateUserPop(true);
                                        showHandUpView();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

}
