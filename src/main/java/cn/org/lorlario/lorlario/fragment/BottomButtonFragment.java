/*
 * Bottom bar whose start button launches SilentActivity once the agreement box is ticked and
 * storage and camera permissions are held. On API 23 and above, the click handler checks both
 * permissions. If nothing is missing it launches straight away; otherwise it requests the missing
 * ones with code 0, and onRequestPermissionsResult launches only when all of them were granted.
 * startSilentActivity disables the button and onResume re-enables it. Tapping the agreement text
 * shows a dialog describing the camera and identity data the service uses.
 */
package cn.org.lorlario.lorlario.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.silent.ui.SilentActivity;

import java.util.ArrayList;
import java.util.List;

public class BottomButtonFragment extends BaseFragment {
    /**
     * Disabled by startSilentActivity and enabled again in onResume, so it cannot be tapped while
     * the launched activity covers this screen.
     */
    private TextView startButton = null;
    private CheckBox copyrightCheckBox;
    private TextView copyrightText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_button, container, false);
        startButton = (TextView) view.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the agreement box is ticked, a tap only shows a toast, so no permission
                // prompt appears before consent.
                if (!copyrightCheckBox.isChecked()) {
                    Toast.makeText(getContext(), "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                int version = Build.VERSION.SDK_INT;
                // Runtime permission checks exist only from API 23; older versions hold manifest
                // permissions from install, so they launch directly.
                if (version >= Build.VERSION_CODES.M) {
                    // request stays null when both permissions are already granted, and that null
                    // is what the check below uses to skip the prompt.
                    List<String> request = null;
                    int check = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        request = new ArrayList<>();
                        request.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    check = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        if (request == null) {
                            request = new ArrayList<>();
                        }
                        request.add(Manifest.permission.CAMERA);
                    }
                    if (request == null) {
                        startSilentActivity();
                    } else {
                        String[] requestPermission = new String[request.size()];
                        request.toArray(requestPermission);
                        // Requested through the fragment, so the result comes to this fragment's
                        // onRequestPermissionsResult, which checks the same code 0.
                        requestPermissions(requestPermission, 0);
                    }
                } else {
                    startSilentActivity();
                }
            }
        });

        copyrightCheckBox = (CheckBox) view.findViewById(R.id.txt_copyright_cb);
        copyrightText = (TextView) view.findViewById(R.id.txt_copyright);
        copyrightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle("提示");
                String message = "  本服务由示例机构提供实人核身技术支持。您在接受服务过程中，需要调用您的手机摄像头，并且根据业务场景不同，需要录入您的身份证个人信息，包括姓名、公民身份证号码信息。\n" +
                        "  如您使用不成功，请确认您的身份信息是否正确、拍摄环境灯光及角度是否合理，并再次使用认证服务，或者向您办理业务的机构咨询其他办理渠道。";
                dialog.setMessage(message);
                dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled on every resume, including the first and the one after the launched activity
        // returns.
        startButton.setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 ) {
            // Every entry is checked, since storage and camera may both have been requested.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                startSilentActivity();
            }else {
                Toast.makeText(getActivity(), R.string.txt_error_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startSilentActivity() {
        Intent intent = new Intent(getActivity(), SilentActivity.class);
        // Started through the host activity, so the result arrives in the activity's
        // onActivityResult rather than in this fragment.
        getActivity().startActivityForResult(intent, 0);
        startButton.setEnabled(false);
    }
}
