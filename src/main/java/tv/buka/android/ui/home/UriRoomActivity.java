/*
 * Opens a room from a link. It reads request_type, role and room_id from the intent's data and
 * rejects the link with a toast unless the first two are digit strings and room_id is non-empty.
 * It then connects signalling and hands the parsed values to CheckoutRoomUtil.loginUriRoom. The
 * loading dialog covers the connect, and a failed connect closes the screen.
 */
package tv.buka.android.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.util.CheckoutRoomUtil;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * Opens a classroom from a room link, e.g.
 * bukaroom://room?request_type=1&amp;role=2&amp;login_id=..&amp;token=..&amp;room_id=..&amp;nickname=..,
 * through CheckoutRoomUtil.loginUriRoom, which finishes this screen when the room opens or fails.
 * The signalling is connected first as the link's login_id and nickname, since a link may open
 * the app with nobody logged in.
 */
public class UriRoomActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A launch with no data gives null for all three values, and the check below turns that
        // into the missing-link toast.
        String requestType = uri == null ? null : uri.getQueryParameter("request_type");
        String role = uri == null ? null : uri.getQueryParameter("role");
        String roomId = uri == null ? null : uri.getQueryParameter("room_id");
        if (!isNumber(requestType) || !isNumber(role) || TextUtils.isEmpty(roomId)) {
            Toast.makeText(this, R.string.uri_room_missing, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // isNumber has already required digits only, so "1" passes while "-1" or "1a" would have
        // been refused above.
        final int type = Integer.parseInt(requestType);
        final int roomRole = Integer.parseInt(role);
        // login_id, token and nickname are not checked and may be null when the link leaves them
        // out.
        final String loginId = uri.getQueryParameter("login_id");
        final String token = uri.getQueryParameter("token");
        final String nickname = uri.getQueryParameter("nickname");
        showLoadingDialog(getString(R.string.XinLinLianJieZhong));
        BukaRoomSDK.connect(this, loginId, nickname, new ReceiptListener() {
            @Override
            public void onSuccess(Object o) {
                closeLoadingDialog();
                CheckoutRoomUtil.loginUriRoom(UriRoomActivity.this, type, roomRole, loginId, token, roomId, nickname);
            }

            @Override
            public void onError(Object o) {
                closeLoadingDialog();
                Toast.makeText(UriRoomActivity.this, R.string.XinLinLianJieShibai_ChongXinLogin, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * The emptiness check comes first, so null never reaches TextUtils.isDigitsOnly, which would
     * throw on it.
     */
    private static boolean isNumber(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }
}
