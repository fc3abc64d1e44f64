/*
 * Static helpers that validate the user against a course chapter and then enter a live room, open
 * recording management or open course details, plus a search history kept per user. Each flow
 * makes a network call on the io scheduler with callbacks on the main thread, usually showing a
 * loading dialog on the passed BaseActivity and closing it when the reply or error arrives.
 * loginNormalRoom and loginRecordingManager lead into checkRoomRole, which calls courseValidates
 * either directly or through checkPassword. loginUriRoom first resolves a room alias and then runs
 * the separate URI validation flow. The history is a static list shared by saveHistory and
 * getCourseHistory and stored as JSON under a key built from the stored user id.
 */
package tv.buka.android.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.ui.home.CourseDetailsActivity;
import tv.buka.android.ui.home.RecordingManagmentActivity;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.KeJieYanZhengResp;
import tv.buka.roomSdk.entity.RecordingEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

public class CheckoutRoomUtil {

    public static final int TYPE_LOGIN_ROOM = 1;//进入直播间
    public static final int TYPE_LOGIN_RECORDING = 2;//进入录播管理页面

    /**
     * Goes straight to checkRoomRole without a loading dialog. courseValidates shows one once its
     * request starts.
     */
    public static void loginNormalRoom(final BaseActivity activity, CourseEntity entity) {
        checkRoomRole(TYPE_LOGIN_ROOM, activity, entity);
    }

    public static void loginRecordingManager(final BaseActivity activity, final CourseEntity entity) {
        // The dialog is closed in both consumers, so every outcome of the request dismisses it.
        activity.showLoadingDialog(activity.getString(R.string.QingQiuZhong));
        ABukaApiClient.getVideoList(
                (String) SPUtil.get(activity, "userId", ""),
                entity.getCourse_chapter_id(),
                "media")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        activity.closeLoadingDialog();
                        LogUtil.e("getVideoList", s);
                        // With an error code of zero nothing further happens, because the
                        // recording-list branch runs only for bodies without an error code.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                activity.showDialog(GetMessageInternationalUtils.getMessage(activity,baseResult));
                            }
                        } else {
                            // Without an error code the body is a recording array. A non-empty
                            // list sends the user through role and password validation with
                            // TYPE_LOGIN_RECORDING, so only that path is validated.
                            List<RecordingEntity> mRecordingEntityList = JSON.parseArray(s, RecordingEntity.class);
                            if (mRecordingEntityList == null || mRecordingEntityList.size() == 0) {    //如果录播为0 进入预览页
                                Intent intent = new Intent(activity, RecordingManagmentActivity.class);
                                intent.putExtra("CourseEntity", entity);
                                activity.startActivity(intent);
                            } else {
                                checkRoomRole(TYPE_LOGIN_RECORDING, activity, entity);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        activity.closeLoadingDialog();
                        LogUtil.e("getVideoList", "getVideoList error :" + throwable.getMessage());
                        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Branches on entity.getRole(). Roles 1, 3, 4, 5 and 6 validate with no password. Role 2
     * validates as a paid-room student when the chapter encryption is 4, and otherwise goes
     * through checkPassword. Any other role does nothing.
     */
    private static void checkRoomRole(int type, BaseActivity activity, CourseEntity entity) {
        BukaUtil.getRoomStatus(entity);
        int role = entity.getRole();
        if (role == 1) {
            courseValidates(false, type, activity, entity, "");
        } else if (role == 2) {
            int type_course = entity.getCourse_chapter_encryption();
            if (type_course == 4) {
                courseValidates(true, type, activity, entity, "");
            } else {
                if (type == TYPE_LOGIN_ROOM) {
                    checkPassword(type, activity, entity);
                } else {
                    checkPassword(type, activity, entity);
                }
            }
        } else if (role == 3) {
            courseValidates(false, type, activity, entity, "");
        } else if (role == 4 || role == 5 || role == 6) {
            courseValidates(false, type, activity, entity, "");
        }
    }

    /**
     * Public so that screens such as the study list can start here directly. Only an encryption
     * value of 1 asks for a password; every other value validates with an empty one.
     */
    public static void checkPassword(int type, BaseActivity activity, CourseEntity entity) {
        if (entity.getCourse_chapter_encryption() == 1) { // 有密码的
            // 自定义对话框实现
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.dialog_room_description, null);
            // 设置自定义对话框的视图
            final EditText description = (EditText) customView.findViewById(R.id.et_description);
            // The dialog cannot be cancelled, so it closes only through its two buttons.
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DescriptionDialog)
                    .setView(customView)
                    .setCancelable(false)
                    .show();

            customView.findViewById(R.id.tv_certain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mPwd = description.getText().toString();
                    // An empty entry keeps the dialog open and shows a hint toast. Any non-empty
                    // text dismisses the dialog and is sent to courseValidates as the password.
                    if (TextUtils.isEmpty(mPwd)) {
                        Toast.makeText(activity, activity.getString(R.string.loginPwdHint), Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        courseValidates(false, type, activity, entity, mPwd);
                    }
                }
            });
            customView.findViewById(R.id.tv_certain2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling ends the flow without any validation request.
                    dialog.dismiss();
                }
            });
        } else {    //不需要密码直接验证
            courseValidates(false, type, activity, entity, "");
        }
    }

    /**
     * isPayRoomStudent is true only on the role 2, encryption 4 path. The chapter's encryption
     * value and id, the password, the stored token and the IMEI are sent to chapterValidate.
     */
    private static void courseValidates(final boolean isPayRoomStudent, final int type, final BaseActivity activity, final CourseEntity entity, final String mPwd) {
        activity.showLoadingDialog(activity.getString(R.string.Into_KeTang));
        ABukaApiClient.chapterValidate(
                entity.getCourse_chapter_encryption(),
                entity.getCourse_chapter_id(),
                mPwd,
                (String) SPUtil.get(activity, "token", ""),
                PackageUtil.getIMEI(activity))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        activity.closeLoadingDialog();
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            // Error code -100 opens course details with type_join_course set to 1
                            // instead of a dialog. Every other error code, zero included, shows
                            // the localized message in a dialog.
                            if (baseResult.getErrorcode() == -100) {
                                Intent intent = new Intent(activity, CourseDetailsActivity.class);
                                intent.putExtra("CourseEntity", entity);
                                intent.putExtra("type_join_course", 1);
                                activity.startActivity(intent);
                                return;
                            } else {
                                activity.showDialog(GetMessageInternationalUtils.getMessage(activity,baseResult));
                            }
                        } else {
                            // Both branches enter the room the same way for TYPE_LOGIN_ROOM. They
                            // differ only in that the paid-room branch opens recording management
                            // for any other type, while the other branch needs exactly
                            // TYPE_LOGIN_RECORDING and otherwise does nothing.
                            if(isPayRoomStudent){
                                //付费教室学生：type=1 进直播间，否则进录播管理
                                if (type == TYPE_LOGIN_ROOM) {
                                    // The role passed to BukaRoomSDK comes from the validation
                                    // reply, not from the entity. The stored userId is used as the
                                    // nickname, and the chapter id is cast to int.
                                    KeJieYanZhengResp keJieYanZhengResp = JSON.parseObject(s, KeJieYanZhengResp.class);
                                    String mNickName = (String) SPUtil.get(activity, "userId", "");
                                    BukaRoomSDK.loginRoom(activity, entity.getAuto_upstage(), keJieYanZhengResp.getRole(), (int) entity.getCourse_chapter_id(), entity.getCourse_chapter_alias(), mNickName, entity);
                                } else { //进录播管理
                                    Intent intent = new Intent(activity, RecordingManagmentActivity.class);
                                    intent.putExtra("CourseEntity", entity);
                                    activity.startActivity(intent);
                                }
                            }else{
                                if (type == TYPE_LOGIN_ROOM) {
                                    KeJieYanZhengResp keJieYanZhengResp = JSON.parseObject(s, KeJieYanZhengResp.class);
                                    String mNickName = (String) SPUtil.get(activity, "userId", "");
                                    BukaRoomSDK.loginRoom(activity, entity.getAuto_upstage(), keJieYanZhengResp.getRole(), (int) entity.getCourse_chapter_id(), entity.getCourse_chapter_alias(), mNickName, entity);
                                } else if (type == TYPE_LOGIN_RECORDING) {
                                    Intent intent = new Intent(activity, RecordingManagmentActivity.class);
                                    intent.putExtra("CourseEntity", entity);
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        activity.closeLoadingDialog();
                        LogUtil.e("courseValidate", "error :" + throwable.getMessage(), throwable);
                        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        // The same request parameters are handed to
                        // BukaPushLogUtil.chapterValidate together with the throwable.
                        BukaPushLogUtil.chapterValidate(activity,throwable,entity.getCourse_chapter_encryption(),entity.getCourse_chapter_id(),mPwd,(String) SPUtil.get(activity, "token", ""),PackageUtil.getIMEI(activity));
                    }
                });
    }

    /**
     * 检查role根据role来进房间
     *
     * @param request_type
     * @param activity
     * @param role
     * @param login_id
     * @param token
     * @param room_id
     * @param mNickName
     */
    public static void loginUriRoom(final BaseActivity activity, int request_type, int role, String login_id, String token, String room_id, String mNickName) {
        // The alias lookup sends room_id and two empty strings. No loading dialog is opened before
        // this request, although its error consumer calls closeLoadingDialog.
        ABukaApiClient.searchAlias(request_type,
                room_id,
                "",
                "")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            // A nonzero error code shows the message and finishes the activity. A
                            // zero code ends the flow and leaves the activity open.
                            if (baseResult.getErrorcode() != 0) {
                                ToastUtils.showToast(activity, GetMessageInternationalUtils.getMessage(activity, baseResult));
                                activity.finish();
                            }
                        } else {
                            // Without an error code the body is a single CourseEntity. Its
                            // encryption, chapter id and alias drive the URI validation.
                            CourseEntity entity = JSON.parseObject(s, CourseEntity.class);
                            checkUriRoom(activity, entity, role, login_id, token, room_id, mNickName);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        activity.closeLoadingDialog();
                        LogUtil.e("queryUserRole", "error :" + throwable.getMessage(), throwable);
                        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        // Every failure finishes the calling activity, unlike the in-app flows,
                        // which leave it open.
                        activity.finish();
                    }
                });
    }

    /**
     * Hands the same arguments to courseValidateUri.
     */
    private static void checkUriRoom(BaseActivity activity, CourseEntity entity, int role, String login_id, String token, String room_id, String mNickName) {
        courseValidateUri(activity, entity, role, login_id, token, room_id, mNickName);
    }

    private static void courseValidateUri(final BaseActivity activity, final CourseEntity entity, final int role, final String login_id, final String token, final String room_id, final String mNickName) {
        activity.showLoadingDialog(activity.getString(R.string.Into_KeTang));
        // Unlike chapterValidate, this call sends the role, login id, token and room id supplied
        // by the caller instead of the stored token and the IMEI.
        ABukaApiClient.chapterValidateUri(
                entity.getCourse_chapter_encryption(),
                entity.getCourse_chapter_id(),
                role,
                login_id,
                token,
                room_id
        )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        activity.closeLoadingDialog();
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                ToastUtils.showToast(activity, GetMessageInternationalUtils.getMessage(activity, baseResult));
                                // Finishing the activity ends this entry flow whenever validation
                                // returns a nonzero error code.
                                activity.finish();
                                return;
                            }
                        } else {
                            KeJieYanZhengResp keJieYanZhengResp = JSON.parseObject(s, KeJieYanZhengResp.class);
                            // The room is entered with the role from the reply and with the
                            // caller's login_id and nickname.
                            BukaRoomSDK.loginUriRoom(activity, entity.getAuto_upstage(), keJieYanZhengResp.getRole(), (int) entity.getCourse_chapter_id(), entity.getCourse_chapter_alias(), login_id, mNickName, entity);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        activity.closeLoadingDialog();
                        LogUtil.e("courseValidateUri", "error :" + throwable.getMessage(), throwable);
                        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });
    }

    /**
     * Cap on saved entries. When a new name arrives at this size, saveHistory drops the last
     * entry.
     */
    private static final int HISTORY_NUMBER = 30;//最多保留的条数
    /**
     * Shared in memory by both history methods. getCourseHistory replaces it with the stored list
     * and saveHistory writes it back, so it holds the entries of the user most recently loaded.
     */
    private static List<String> sHistoryCourseList;

    public static void saveHistory(Context context, String courseName) {
        // A save made before anything was loaded starts a fresh list holding just this name.
        if (sHistoryCourseList == null) {
            sHistoryCourseList = new ArrayList<>();
            sHistoryCourseList.add(courseName);
        } else if (sHistoryCourseList.size() < HISTORY_NUMBER && !isInclude(courseName)) {
            sHistoryCourseList.add(0, courseName);
        } else if (sHistoryCourseList.size() == HISTORY_NUMBER && !isInclude(courseName)) {
            // Removing the last entry before inserting keeps the size at the cap: a list of 30
            // drops to 29, then returns to 30 with the new name first.
            sHistoryCourseList.remove(sHistoryCourseList.size() - 1);
            sHistoryCourseList.add(0, courseName);
        } else if (isInclude(courseName)) {
            // 已存在的记录移到最前面
            for (String course : sHistoryCourseList) {
                // Moves an existing name to the front. The break right after changing the list
                // stops the for-each before its iterator runs again, which would otherwise throw
                // ConcurrentModificationException.
                if (course.equals(courseName)) {
                    sHistoryCourseList.remove(course);
                    sHistoryCourseList.add(0, courseName);
                    break;
                }
            }
        }
        // The whole list is rewritten each time under search_history_ followed by the stored
        // userId, so each user id has its own key.
        String json = new Gson().toJson(sHistoryCourseList);
        String mUserId = (String) SPUtil.get(context, "userId", "");
        SPUtil.put(context, "search_history_" + mUserId, json);
    }

    private static boolean isInclude(String courseName) {
        return sHistoryCourseList.contains(courseName);
    }

    /**
     * Reloads from storage on every call and returns the shared list itself, so any change the
     * caller makes is carried into what saveHistory later writes.
     */
    public static List<String> getCourseHistory(Context context) {
        if (sHistoryCourseList == null) {
            sHistoryCourseList = new ArrayList<>();
        }
        String mUserId = (String) SPUtil.get(context, "userId", "");
        String mSearchHistoryStr = (String) SPUtil.get(context, "search_history_" + mUserId, "");
        if (!TextUtils.isEmpty(mSearchHistoryStr)) {
            // The TypeToken supplies the List<String> element type, which erasure would otherwise
            // lose.
            sHistoryCourseList = new Gson().fromJson(mSearchHistoryStr, new TypeToken<List<String>>() {
            }.getType());
        } else {
            // With no stored JSON, the shared list is emptied in place instead of being replaced.
            sHistoryCourseList.clear();
        }
        return sHistoryCourseList;
    }

}
