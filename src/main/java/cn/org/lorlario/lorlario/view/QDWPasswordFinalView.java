/*
 * Container for the gesture-password screen. It inflates a layout with a title, three bottom
 * buttons and a frame that holds the pattern grid. showPasswordView reads the current user's
 * gesture password and picks the set-password or unlock state. It then builds a QDWPasswordView
 * with that value and the caller's listener inside the frame. The state methods only switch button
 * visibility, enablement and texts; showConfirmState is public and not called within this class.
 * The forget and other buttons open a dialog whose confirm action logs out and moves to LoginUI,
 * and only the forget path also blanks the stored gesture password.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.LoginUI;
import cn.org.lorlario.lorlario.MainActivity1;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.UserManager;

public class QDWPasswordFinalView extends RelativeLayout{
    private TextView titleView;
    private TextView forgetButton;
    private TextView otherButton;
    private TextView centerButton;
    private FrameLayout passwordContainer;
    /**
     * Both constructors go through initViews, which does not use attrs.
     */
    public QDWPasswordFinalView(Context context) {
        super(context);
        initViews(context, null);
    }

    public QDWPasswordFinalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }
    private void initViews(Context context, AttributeSet attrs){
        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the children straight to this layout, so the
        // returned view is this and the lookups below search it.
        View childView = mInflater.inflate(R.layout.qiandw_password_relative_view, this);
        titleView = childView.findViewById(R.id.qiandw_shoushi_password_relative_title);
        forgetButton = childView.findViewById(R.id.qiandw_shoushi_password_relative_forget_bottom);
        otherButton = childView.findViewById(R.id.qiandw_shoushi_password_relative_other_bottom);
        centerButton = childView.findViewById(R.id.qiandw_shoushi_password_relative_center_bottom);
        passwordContainer = childView.findViewById(R.id.qiandw_shoushi_password_relative_pwd);

        // An empty listener still makes the title clickable, so taps on it are consumed with no
        // effect.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        forgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReloginDialog(true);
            }
        });
        otherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReloginDialog(false);
            }
        });
    }
    //显示重新登录提示窗口
    private void showReloginDialog(final boolean forget){
        AlertDialog.Builder dia = new AlertDialog.Builder(getContext());
        dia.setTitle(R.string.prompt);
        if(forget)
            dia.setMessage(R.string.forget_relogin);
        else
            dia.setMessage(R.string.change_relogin);
        dia.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dia.setPositiveButton(R.string.relogin, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // An empty string is the value showPasswordView treats as "no password set", so
                // the next showing of the screen asks for a new pattern.
                if(forget) {
                    UserManager.getInstance().updateGesturePassword("");
                }
                //调用UserManager 登出
                UserManager.getInstance().logout();
                // The static callback on MainActivity1 is notified only when one has been set.
                if(MainActivity1.passwordCallback!=null)
                    MainActivity1.passwordCallback.onAction();
                // The casts below require the view's context to be an Activity; it is finished
                // after the login screen is started.
                Intent mIntent = new Intent(getContext(),LoginUI.class);

                ((Activity)getContext()).startActivity(mIntent);
                ((Activity)getContext()).finish();
            }
        });
        Dialog da = dia.create();
        da.show();
        // Set after show, on the dialog already displayed.
        da.setCanceledOnTouchOutside(true);
    }

    /**
     * 显示密码视图
     * 首先根据用户信息中的密码判断是改密码还是解锁
     */
    public void showPasswordView(QDWPasswordDraw.PasswordListener listener) {
        // getUser must return a user here; its shou_shi_pwd decides the mode and is also handed to
        // the grid as the value to compare against.
        String shouShiPwd = UserManager.getInstance().getUser().shou_shi_pwd;
        if(TextUtils.isEmpty(shouShiPwd)) {
            setPassword();
        }
        else{
            showUnlockState();
        }
        // setParentView adds both the touch layer and the cell grid to passwordContainer.
        new QDWPasswordView(getContext(), shouShiPwd, listener).setParentView(passwordContainer);
        setVisibility(VISIBLE);
    }

    /**
     * 设置密码时展示的状态
     */
    public void setPassword() {
        // The forget button is disabled as well as hidden while a password is being set.
        forgetButton.setEnabled(false);
        otherButton.setVisibility(GONE);
        forgetButton.setVisibility(GONE);
        centerButton.setVisibility(VISIBLE);
        titleView.setText(getContext().getString(R.string.set_shoushi_password));
        centerButton.setText(getContext().getString(R.string.shoushi_pwd_start_start_app));
    }

    /**
     * 重新输入展示的状态
     */
    public void showConfirmState() {
        forgetButton.setEnabled(false);
        otherButton.setVisibility(GONE);
        forgetButton.setVisibility(GONE);
        centerButton.setVisibility(VISIBLE);
        // Same layout as setPassword; only the title and centre-button texts differ.
        titleView.setText(getContext().getString(R.string.please_sure_shoushi_pwd));
        centerButton.setText(getContext().getString(R.string.reset_shoushi_pwd));
    }

    /**
     * 展示解锁时候的状态
     */
    public void showUnlockState() {
        // Re-enables the forget button, which the two set-password states disabled.
        forgetButton.setEnabled(true);
        centerButton.setVisibility(GONE);
        otherButton.setVisibility(VISIBLE);
        forgetButton.setVisibility(VISIBLE);
        titleView.setText(getContext().getString(R.string.unlock_shoushi_password));
        forgetButton.setText(getContext().getString(R.string.forget_shoushi_password));
    }
}
