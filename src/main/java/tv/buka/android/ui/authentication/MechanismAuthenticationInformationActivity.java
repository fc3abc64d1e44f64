package tv.buka.android.ui.authentication;

import android.os.Bundle;

import tv.buka.android.R;

/**
 * The approved organisation verification details: the personal screen with the organisation's
 * labels.
 */
public class MechanismAuthenticationInformationActivity extends PersonalAuthenticationInformationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvBarTitle.setText(R.string.auth_mechanism);
        tvNameLabel.setText(R.string.auth_name_mechanism);
        tvNumberLabel.setText(R.string.auth_number_mechanism);
    }
}
