/*
 * Shows the signed-in user's profile as a column of InfoView rows and lets the phone, address,
 * email and postcode rows open their edit screens. onCreate reads every value from UserManager's
 * current user once, building labels, the certificate-type name and a masked ID number. While the
 * screen exists, its instance is published through the static activeInstance so an edit flow can
 * call onResult. onResult then rewrites the affected rows from the user object, not from its
 * arguments.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.view.InfoView;

/**
 * 功能描述： 我的信息
 */
public class MyInFoUI extends BaseActivity implements UpdatePhoneUI.ResultListener
{
    /**
     * Editable rows are kept as fields because onResult rewrites their text after an edit; the
     * read-only rows are added and not referenced again.
     */
    private InfoView phoneView, emailView, addressView, postcodeView;
    private LinearLayout infoContainer;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a MyInFoUI exists; a
     * newer instance replaces an older one.
     */
    public static UpdatePhoneUI.ResultListener activeInstance = null;
    /**
     * Each entry starts with the certificate code stored in sfzmlx, so a code of "A" resolves to
     * "A居民身份证".
     */
    private final static     String[] certTypes   = new String[]
            {
                    "A居民身份证",
                    "B组织机构代码证",
                    "C军官证",
                    "D士兵证",
                    "E军官离退休证",
                    "F境外人员身份证明",
                    "G外交人员身份证明",
            };
    private TextView                                                                   lastRefreshText;



    @Override
    protected
    void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_my_info_ui);
        // Published before any rows are built, so a callback can arrive while the view fields are
        // still null.
        activeInstance = this;
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public
            void onClick(View v)
            {
                finish();
            }
        });
        headTitleView.setText("我的信息");
        infoContainer = (LinearLayout)findViewById(R.id.lorlario_info_container);
        {
            lastRefreshText = (TextView)findViewById(R.id.lorlario_bottom_layiut_last_refresh_time);
            String yhlx = "";
            // Only the exact string "1" counts as a personal account; any other value is labelled
            // as a company.
            if (UserManager.getInstance().getUser().yhlx.equals("1") )
            {
                yhlx = "1-个人";
            }
            else
            {
                yhlx = "2-公司";
            }
            String zjlx = UserManager.getInstance().getUser().sfzmlx;
            // The first entry whose prefix matches the stored code wins; with no match, zjlx keeps
            // the raw code.
            for(String type : certTypes)
            {
                if(type.startsWith(UserManager.getInstance().getUser().sfzmlx))
                {
                    zjlx = type;
                    break;
                }
            }
            lastRefreshText.setText("上次更新时间："+UserManager.getInstance().getUser().gxsj);
            infoContainer.addView(new InfoView(this).update(true, false, true, false,"姓    名："+UserManager.getInstance().getUser().xm, "xm", null));
            infoContainer.addView(new InfoView(this).update(false, false, true, false,"用户类型："+yhlx, "yhlx", null));
            infoContainer.addView(new InfoView(this).update(false, false, true, false,"证件类型："+zjlx, "zjlx", null));
            // Masks the ID number as prefix + six asterisks + suffix: an 18-character number keeps
            // its first 4 and last 4 characters, while one of 8 or fewer characters keeps 2 at
            // each end. This assumes sfzmhm holds at least length characters, otherwise substring
            // throws.
            int length = 4;
            if(UserManager.getInstance().getUser().sfzmhm.length() <= 8)
                length = 2;
            String sfzmhmPre  = UserManager.getInstance().getUser().sfzmhm.substring(0,length);
            String sfzmhmTail = UserManager.getInstance().getUser().sfzmhm.substring(UserManager.getInstance().getUser().sfzmhm.length()-length,UserManager.getInstance().getUser().sfzmhm.length());
            infoContainer.addView(new InfoView(this).update(false, false, false, true,"证件号码："+sfzmhmPre+"******"+sfzmhmTail,"zjhm", null));
            infoContainer.addView(new InfoView(this).update(true,  false, true, false,"注册时间："+UserManager.getInstance().getUser().zcsj, "zcsj",null));
            String phoneNumber = UserManager.getInstance().getUser().sjhm;
            // Masking is applied only to a non-empty number; an empty one is concatenated
            // unchanged.
            if(!TextUtils.isEmpty(phoneNumber)) phoneNumber = CommonUtils.maskString(phoneNumber, 3, 4);
            phoneView = new InfoView(this).update(false,  false, true, false,"手机号码："+phoneNumber, "sjhm", new View.OnClickListener()
            {
                @Override
                public
                void onClick(View v)
                {
                    startActivity(new Intent(MyInFoUI.this, UpdatePhoneUI.class));
                }
            });
            infoContainer.addView(phoneView);
            // The address, email and postcode rows all open UpdateEmailUI, told apart by in_type:
            // 1 for address, 2 for email, 3 for postcode.
            addressView = new InfoView(this).update(false, false, true, false,"联系地址："+UserManager.getInstance().getUser().lxdz,    "lxdz",
                    new View.OnClickListener()
                    {
                        @Override
                        public
                        void onClick(View v)
                        {
                            Intent intent = new Intent(MyInFoUI.this, UpdateEmailUI.class);
                            intent.putExtra("in_type",1);
                            startActivity(intent);
                        }
                    });
            infoContainer.addView(addressView);
            emailView = new InfoView(this).update(false, false, true, false,"电子邮箱："+UserManager.getInstance().getUser().email,     "dzyx",
                    new View.OnClickListener()
                    {
                        @Override
                        public
                        void onClick(View v)
                        {
                            Intent intent = new Intent(MyInFoUI.this, UpdateEmailUI.class);
                            intent.putExtra("in_type",2);
                            startActivity(intent);
                        }
                    });
            infoContainer.addView(emailView);
            postcodeView = new InfoView(this).update(false, false, false, true,"邮政编码："+UserManager.getInstance().getUser().yzbm,     "yzbm",
                    new View.OnClickListener()
                    {
                        @Override
                        public
                        void onClick(View v)
                        {
                            Intent intent = new Intent(MyInFoUI.this, UpdateEmailUI.class);
                            intent.putExtra("in_type",3);
                            startActivity(intent);
                        }
                    });
            infoContainer.addView(postcodeView);
        }
    }

    @Override
    protected
    void onDestroy()
    {
        super.onDestroy();
        // Clearing the static reference stops callbacks from reaching a destroyed screen and lets
        // the activity be collected.
        activeInstance = null;
    }

    @Override
    public
    void onResult(String sjhm, String email, String yzbm, String lxdz)
    {
        // A non-empty argument only selects which row to refresh; the shown text comes from
        // UserManager's user, which must already hold the new value. Calling this before onCreate
        // has built the rows would hit null views.
        if (!TextUtils.isEmpty(sjhm))
        {
            phoneView.setMiddleText("手机号码："+UserManager.getInstance().getUser().sjhm);
        }
        if (!TextUtils.isEmpty(email))
        {
            emailView.setMiddleText("电子邮箱："+UserManager.getInstance().getUser().email);
        }
        if (!TextUtils.isEmpty(yzbm))
        {
            postcodeView.setMiddleText("邮政编码："+UserManager.getInstance().getUser().yzbm);
        }
        if (!TextUtils.isEmpty(lxdz))
        {
            addressView.setMiddleText("联系地址："+UserManager.getInstance().getUser().lxdz);
        }

    }

    /**
     * All data is loaded synchronously in onCreate, so this hook has nothing to do.
     */
    @Override
    public
    void initDataHook()
    {

    }
}
