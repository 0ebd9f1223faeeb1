/*
 * Start page that, each time it resumes, turns a result code stored in its arguments under
 * extra_result_code into a toast. setAutoShow lets the host turn this off; while it stays on, the
 * same code is shown again on every resume.
 */
package cn.org.lorlario.lorlario.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;

public class StartPageFragment extends BaseFragment {
    /**
     * Defaults to true, so a fresh fragment reports any stored code on its first resume.
     */
    private boolean autoShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_page, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() == null) {
            return;
        }
        if (autoShow) {
            // A missing code reads as -1, which falls to the default branch, so no toast appears.
            int resultCode = getArguments().getInt("extra_result_code", -1);
            showError(resultCode);
        }
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    // Maps the result code of the detection activity to an error message
    private void showError(int resultCode) {
        int errId;
        // Several codes share a message: 2 and 3 both give the permission text, and 8, 17 and 18
        // give the license text. Codes 1, 13 and 16, and any other unlisted value, give no
        // message.
        switch (resultCode) {
            case 0:
                errId = R.string.txt_error_canceled;
                break;
            case 2:
            case 3:
                errId = R.string.txt_error_permission;
                break;
            case 4:
                errId = R.string.txt_error_license_not_found;
                break;
            case 5:
                errId = R.string.txt_error_state;
                break;
            case 6:
                errId = R.string.txt_error_license_expire;
                break;
            case 7:
                errId = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                errId = R.string.txt_error_license;
                break;
            case 9:
                errId = R.string.txt_error_timeout;
                break;
            case 10:
                errId = R.string.txt_error_model;
                break;
            case 11:
                errId = R.string.txt_error_model_not_found;
                break;
            case 12:
                errId = R.string.error_api_key_secret;
                break;
            case 14:
                errId = R.string.error_server;
                break;
            case 15:
                errId = R.string.txt_detect_fail;
                break;
            default:
                errId = -1;
                break;
        }
        // Generated resource ids are positive, so -1 is free to mark the no-message case.
        if (errId > -1) {
            String errorMsg = getContext().getString(errId);
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
