/*
 * Renders each chat message as one colored text row. For system messages the whole line is
 * colored; for user messages only the sender's name is. BaseQuickAdapter calls convert once per
 * row. For user messages, convert asks the SDK user manager for the sender, decodes that user's
 * extend JSON with Gson to get a nickname, and writes the text from the listener callback. The
 * session id passed to the constructor decides which of two name colors a sender gets.
 */
package tv.buka.roomSdk.interaction;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.List;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;

public class ChatAdapter extends BaseQuickAdapter<Chat, BaseViewHolder> {

    /**
     * Own session id; a sender equal to it gets the first name color, every other sender the
     * second.
     */
    private String mSessionId;
    /**
     * One Gson instance, reused to decode every sender's extend JSON.
     */
    private Gson mGson;

    public ChatAdapter(List<Chat> dataList, String session_id) {
        super(R.layout.layout_chat_item, dataList);
        mSessionId = session_id;
        mGson = new Gson();

    }

    @Override
    protected void convert(final BaseViewHolder helper, final Chat item) {
        // One-element arrays let the anonymous listener below assign these values, which Java
        // forbids for captured plain locals.
        final String[] content = new String[1];
        final SpannableString[] spannable = new SpannableString[1];
        // A sender id of "-1" marks a system message: a localized prefix plus the message, with
        // the whole line colored.
        if ("-1".equals(item.getSend_session_id())) {
            content[0] = mContext.getString(R.string.XiTongTiXin) + item.getMessage();
            spannable[0] = new SpannableString(content[0]);
            spannable[0].setSpan(new ForegroundColorSpan(Color.parseColor("#cd3131")), 0, content[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            String send_session_id = item.getSend_session_id();
            // With an empty sender id the row is cleared and the method returns before the lookup.
            if (TextUtils.isEmpty(send_session_id)) {
                helper.setText(R.id.tv_chat, "");
                return;
            }
            BukaSDKManager.getUserManager().getUser(send_session_id, new ReceiptListener<User>() {
                @Override
                public void onSuccess(User user) {
                    String extend = user.getUser_extend();
                    if (!extend.isEmpty()) {
                        RoomUserExtendEntity extendEntity = mGson.fromJson(extend, RoomUserExtendEntity.class);
                        content[0] = extendEntity.getUser_nickname() + ": " + item.getMessage();
                        spannable[0] = new SpannableString(content[0]);
                        if (item.getSend_session_id().equals(mSessionId)) {
                            // The span ends at nickname length + 1 so it covers the name and its
                            // colon. For nickname "Amy" and message "hi" the text is "Amy: hi" and
                            // indices 0 to 4, "Amy:", are colored.
                            spannable[0].setSpan(new ForegroundColorSpan(Color.parseColor("#00bcf6")), 0, extendEntity.getUser_nickname().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            spannable[0].setSpan(new ForegroundColorSpan(Color.parseColor("#ff9000")), 0, extendEntity.getUser_nickname().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    // A lookup that answers later, over the network, sets the text here.
                    helper.setText(R.id.tv_chat, spannable[0]);
                }

                @Override
                public void onError(Object error) {
                    // On failure only a log line and a push-log report are made; the row keeps the
                    // text set right after the request was issued.
                    LogUtil.e("ChatAdapter", "聊天反查用户失败" + item.getSend_session_id());
                    if (error != null) {
                        BukaPushLogUtil.RPC_Seclect_User(mContext, null, error.toString());
                    }
                }
            });
        }
        // For a system message this writes the finished text. In the lookup branch it writes
        // whatever the listener has stored by now, and onSuccess writes again when it runs.
        helper.setText(R.id.tv_chat, spannable[0]);
    }
}
