package tv.buka.android.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.util.CheckoutRoomUtil;

/**
 * Opens a classroom from a room link, e.g.
 * bukaroom://room?request_type=1&amp;role=2&amp;login_id=..&amp;token=..&amp;room_id=..&amp;nickname=..,
 * through CheckoutRoomUtil.loginUriRoom, which finishes this screen when the room opens or fails.
 */
public class UriRoomActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String requestType = uri == null ? null : uri.getQueryParameter("request_type");
        String role = uri == null ? null : uri.getQueryParameter("role");
        String roomId = uri == null ? null : uri.getQueryParameter("room_id");
        if (!isNumber(requestType) || !isNumber(role) || TextUtils.isEmpty(roomId)) {
            Toast.makeText(this, R.string.uri_room_missing, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        CheckoutRoomUtil.loginUriRoom(this, Integer.parseInt(requestType), Integer.parseInt(role),
                uri.getQueryParameter("login_id"), uri.getQueryParameter("token"), roomId, uri.getQueryParameter("nickname"));
    }

    private static boolean isNumber(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }
}
