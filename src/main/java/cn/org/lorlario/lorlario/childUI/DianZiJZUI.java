/*
 * Displays an electronic driving licence for the driver passed in the intent, using a locally
 * cached photo file named after the driver's ID number. onCreate waits for the first pre-draw of
 * the licence view before calling loadPhoto. If the photo file already exists, loadPhoto shows the
 * licence straight away. Otherwise it requests the photo from the server, decodes it into that
 * file, and only then hands the driver record to the view. The timestamp of the last photo
 * response is kept in shared settings and sent with the next request.
 */
package cn.org.lorlario.lorlario.childUI;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import cn.lorlario.third.client.FileDecodeUtil;
import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;
import cn.org.lorlario.lorlario.view.DianZiJiaZhaoView;

import java.io.File;

import org.json.JSONObject;

public class DianZiJZUI extends BaseActivity
{
    private DianZiJiaZhaoView photoView;

    private MyCarAndCard car;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.lorlario_dianzi_jiazhao_ui);

        photoView = (DianZiJiaZhaoView) findViewById(R.id.lorlario_dianzi_ui_content_view);
        // Driver record from the launching intent; its sfzmhm names both the cached file and the
        // request parameter.
        car = (MyCarAndCard) getIntent().getSerializableExtra("my_model");

        // Defers loadPhoto until the view is about to draw for the first time. The listener
        // removes itself so later frames don't reload, and returning true lets that frame go
        // ahead.
        photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                loadPhoto();
                return true;
            }
        });
    }

    private void loadPhoto()
    {
        AppDataManager.getInstance();
        File sdCard = new File(AppDataManager.getSdCardPath() + "/lorlario/dianziJZ");
        // Creates the cache directory on first use so the decoded photo can be written into it.
        if (!sdCard.exists())
            sdCard.mkdirs();

        // cached driver photo, named after the ID number
        final File photoFile = new File(sdCard, car.sfzmhm + ".jpg");
        // When the file is already cached, no request is made, so a photo stored earlier is shown
        // even if the server holds a newer one.
        if (photoFile.exists())
        {
            photoView.setCarCard(car);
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
                    params.put("task_id", "get_jiashiren_photo");
                    params.put("jszh", car.sfzmhm);
                    // Sends the timestamp saved from the previous successful response.
                    params.put("lasttime", (String) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "jiashiren_photo_time", ShareUtils.ETYPE.STRING));
                    params.put("op_type", getOpType());

                    return params;
                }
                catch (Exception e)
                {
                    return null;
                }
            }

            @Override
            public String getTag()
            {
                return DianZiJZUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject result)
            {
                hideLoading();
                // Only the first element of data is used. A missing or empty array is treated as
                // failure, and the toast falls back to the given text when no message is
                // available.
                if (result != null && result.optJSONArray("data") != null && result.optJSONArray("data").length() > 0)
                {
                    JSONObject photoObject = result.optJSONArray("data").optJSONObject(0);
                    // The timestamp is saved before decoding, so it is updated even if writing the
                    // file fails.
                    ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "jiashiren_photo_time", photoObject.optString("lasttime"));
                    // setCarCard is reached only after the photo has been written. When decoding
                    // fails, nothing is shown and no message appears.
                    if (FileDecodeUtil.decodeToFile(photoObject.optString("imgbase64"), photoFile.getAbsolutePath()))
                    {
                        // Posts the view update to the UI thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                photoView.setCarCard(car);
                            }
                        });
                    }
                }
                else
                {
                    showToast(getMessageOrDefault("驾驶人照片获取失败，无法预览电子驾照"));
                }
            }

            @Override
            public int getOpType()
            {
                return 1152;
            }
        });
    }

    @Override
    public void initDataHook()
    {

    }
}
