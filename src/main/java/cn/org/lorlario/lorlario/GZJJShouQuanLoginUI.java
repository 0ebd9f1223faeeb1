/*
 * Authorization screen driven by an "auth_info" JSON extra that describes the requesting app's
 * name, logo, package, id and return activity. onCreate rejects the request when required fields
 * are empty, shows the logo, records the network type, and checks the app id with the server
 * (op_type 1129), closing the screen if that check fails. onResume shows a masked identity of the
 * logged-in user. SQLogin requests an auth code (op_type 1130), hands it to ServiceMessenger,
 * optionally returns it to the caller's activity, and closes every activity registered in GZJJApp.
 * CGAccount opens ThirdLoginUI to switch accounts, and the identity text is refreshed on return
 * through onResume.
 */
package cn.org.lorlario.lorlario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.ImageLoader;

import org.json.JSONObject;

public class GZJJShouQuanLoginUI extends BaseActivity
{
    private String appName;
    private String packageName;
    private String appId;
    private String backActName;
    private int backActCode;
    private String appLogo;
    
    private ImageView logoImage;
    private TextView appNameText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lorlario_shouquan_login_ui);
        
        logoImage = (ImageView) findViewById(R.id.mian_login_toplayout);
        appNameText = (TextView) findViewById(R.id.show_disanfang_app_name);
        bindHeadViews();
        headTitleView.setText("贵州交警");
        leftTopButton.setVisibility(View.GONE);
        
        try
        {
            // If the extra is missing or not valid JSON, the exception is printed and the fields
            // stay null, so the appId check below closes the screen. Missing keys give "" from
            // optString and 0 from optInt.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("auth_info"));
            appName = jsonObject.optString("app_name");
            appLogo = jsonObject.optString("app_logo");
            packageName = jsonObject.optString("package_name");
            appId = jsonObject.optString("lorlario_app_id");
            backActName = jsonObject.optString("back_act_name");
            backActCode = jsonObject.optInt("back_act_code");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // appId is checked before name and package. Each failure shows a toast, finishes and
        // returns before any network call is made.
        if (TextUtils.isEmpty(appId))
        {
            showToast("请注册您的APPID");
            finish();
            return;
        }
        
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(packageName))
        {
            showToast("请携带您应用的名称以及包名");
            finish();
            return;
        }
        
        if(TextUtils.isEmpty(appLogo))
        {
            logoImage.setVisibility(View.GONE);
        }
        else
        {
            try
            {
                // A null bitmap or an OutOfMemoryError both hide the logo rather than leave an
                // empty image.
                Bitmap bitmap = ImageLoader.decodeBitmap(appLogo);
                if(bitmap != null)
                {
                    logoImage.setImageBitmap(bitmap);
                }
                else
                {
                    logoImage.setVisibility(View.GONE);
                }
            }
            catch(OutOfMemoryError e)
            {
                e.printStackTrace();
                logoImage.setVisibility(View.GONE);
            }
        }
        
        
        //获取当前网络状态
        checkNetwork();
        
        // checkNetwork has already stored the network type in ServerConfig before this first
        // request is sent.
        verifyAppId();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // This is rebuilt on every resume, so returning from ThirdLoginUI shows the newly chosen
        // account.
        if(UserManager.getInstance().isLoggedOut())
        {
            appNameText.setText("当前未登录");
        }
        else
        {
            
            // num sets how many characters of sfzmhm stay visible at each end. An 18-character
            // value keeps the first 4 and last 4 around "******", while one of 8 or fewer keeps 2
            // and 2. xm must be non-empty and sfzmhm at least num long, or substring throws.
            int num = 2;
            if(UserManager.getInstance().getUser().sfzmhm.length() > 8)
            {
                num = 4;
            }
            String startCode = UserManager.getInstance().getUser().sfzmhm.substring(0, num);
            String startName = UserManager.getInstance().getUser().xm.substring(0, 1);
            String endCode = UserManager.getInstance().getUser().sfzmhm.substring(UserManager.getInstance().getUser().sfzmhm.length()-num
                    ,UserManager.getInstance().getUser().sfzmhm.length());
            // Three lines: the first character of xm followed by "*", sjhm masked by
            // CommonUtils.maskString with 3 and 4, then the masked sfzmhm.
            appNameText.setText(startName+"*\n"+CommonUtils.maskString(UserManager.getInstance().getUser().sjhm, 3, 4)+"\n"+startCode+"******"+endCode);
        }
    }
    
    @Override
    public void initDataHook() {}
    
    private void checkNetwork()
    {
        //检查网络连接
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo counts as not connected. Wi-Fi wins over mobile: Wi-Fi connected or
        // connecting gives 1, otherwise mobile gives 2, and neither gives 0.
        NetworkInfo gprsInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State gprs = gprsInfo == null ? null : gprsInfo.getState();
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) 
        {
            ServerConfig.getInstance().setNetworkType(1);
        } 
        else if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) 
        {
            ServerConfig.getInstance().setNetworkType(2);
        }
        else
        {
            ServerConfig.getInstance().setNetworkType(0);

        }
        
        
    }
    
    private void verifyAppId()
    {
        showLoading();
        handleResponse(new ResponseCallback()
        {
            @Override
            public JSONObject createRequest()
            {
                try
                {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 1129);
                    params.put("taskid", "bind_car");
                    params.put("appid", appId);
                    params.put("package", packageName);
                    
                    return params;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                return null;
            }
            
            @Override
            public String getTag()
            {
                return GZJJShouQuanLoginUI.this.getClass().getSimpleName();
            }
            
            @Override
            public int getOpType()
            {
                return 1129;
            }
            
            @Override
            public void onResponse(JSONObject result)
            {
                hideLoading();
                // The message is shown only when getResultMessage returns non-empty text.
                String message = getResultMessage(result, "APPID校验失败，请重试");
                if (!TextUtils.isEmpty(message))
                {
                    showToast(message);
                }
                // A null response or any non-zero result closes the screen, so an app id the
                // server rejects cannot go on to SQLogin.
                if (null == result || result.optInt("result") != 0)
                {
                    finish();
                }
            }
        });
    }
    
    public void SQLogin(View view)
    {
        // The login check here uses an empty yhbh, not isLoggedOut as onResume does.
        if(TextUtils.isEmpty(UserManager.getInstance().getUser().yhbh))
        {
            showToast("当前未登录，请点击切换账户进行登录");
            return;
        }
        showLoading();
        handleResponse(new ResponseCallback()
        {
            
            @Override
            public JSONObject createRequest()
            {
                try
                {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 1130);
                    params.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    params.put("appid", appId);
                    params.put("package", packageName);
                    params.put("taskid", "shouquan_login");
                    
                    return params;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                return null;
            }
            
            @Override
            public String getTag()
            {
                return GZJJShouQuanLoginUI.this.getClass().getSimpleName();
            }
            
            @Override
            public int getOpType()
            {
                return 1130;
            }
            
            @Override
            public void onResponse(JSONObject result)
            {
                hideLoading();
                if (null != result && result.optInt("result") == 0)
                {
                    // On success the auth code is always sent as message 9999. It is also returned
                    // to the caller's activity only when a back_act_name was supplied, after the
                    // package is recorded in RemoteServiceConfig.
                    ServiceMessenger.getInstance().sendMessage(9999, result.optString("auth_code"));
                    if(!TextUtils.isEmpty(backActName))
                    {
                        RemoteServiceConfig.getInstance().setRemortPackage(packageName);
                        ServiceMessenger.getInstance().setResultWithAuth(GZJJShouQuanLoginUI.this, backActName, result.optString("auth_code"), backActCode);
                    }
                    finish();
                    // This screen finishes first, then every activity in GZJJApp's list is
                    // finished.
                    GZJJApp.finishAll();
                }
                else
                {
                    // On a null response or a non-zero result the screen stays open so the user
                    // can retry.
                    showToast(getMessageOrDefault("登录失败，请稍后重试"));
                }
            }
        });
    }
    
    public void CGAccount(View view)
    {
        startActivity(new Intent(GZJJShouQuanLoginUI.this, ThirdLoginUI.class));
    }
    
}
