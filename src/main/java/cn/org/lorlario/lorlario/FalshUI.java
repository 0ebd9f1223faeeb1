/*
 * The launch screen. onCreate binds the views, loads three guide images and records the network
 * type in ServerConfig. It then picks a path: a logged-out user on first install gets the guide
 * pager, whose last page leads toward login. Everyone else moves on toward the main screen, but
 * only once the privacy terms are agreed, otherwise the move waits in nextScreenPending. Until
 * "already_show" is stored, a privacy dialog is shown whose agree button stores it and runs any
 * waiting move, and whose decline button exits the process. openNextScreen routes through an
 * optional advert and then finishes this screen.
 */
package cn.org.lorlario.lorlario;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.childUI.GuangGaoUI;
import cn.org.lorlario.lorlario.manager.AdvertManager;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.GuangGaoMM;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.PrivacyDialog;
import cn.org.lorlario.lorlario.view.QrCodeDialog;
import cn.org.lorlario.lorlario.view.YinSiDialog;

import java.util.ArrayList;
import java.util.List;

public class FalshUI extends BaseActivity {

	/**
	 * The drawables for the guide pages, in the order of dots one to three. Position 2 is the page
	 * that carries the continue button.
	 */
	private List<Integer> pageImages = new ArrayList<Integer>();
	private ImageView pointOne;
	private ImageView pointTwo;
	private ImageView pointThree;
	private Button saoyiButton;
	private RelativeLayout pagerLayout;

	private ControlScrollViewPager viewPager;

	private QrCodeDialog helpDialog;
	
	private PrivacyDialog privacyDialog;

	/**
	 * Set only by openNextScreenWhenAgreed when agreement is missing. It is cleared and acted on
	 * by the privacy dialog's agree button.
	 */
	private boolean nextScreenPending;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jingwutong_flash_ui);
	    
		bindViews();
		pageImages.add(R.drawable.logo_1);
		pageImages.add(R.drawable.logo_2);
		pageImages.add(R.drawable.logo_3);
	    	
	    	// The pager layout starts visible on every path. Only the last-page button hides it.
	    	pagerLayout.setVisibility(View.VISIBLE);
	    	checkNetwork();
	    	
		if (UserManager.getInstance().isLoggedOut()) {
		    // A false "first_anzhuang" flag means this is the first launch. It is stored as true
		    // at once, so the guide pager appears only on that launch.
		    Boolean bo = (Boolean) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "first_anzhuang", ShareUtils.ETYPE.BOOL);
		    if (!bo) {
			ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "first_anzhuang", true);
			setupPager();
		    } else {
			// This logged-out branch also passes toLogin as false, just as the logged-in branch
			// does.
			openNextScreenWhenAgreed();
		    }
		} else {
		    openNextScreenWhenAgreed();
		}
		
		// "already_show" doubles as the privacy-agreement flag. openNextScreenWhenAgreed reads the
		// same key.
		Boolean already=(Boolean) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "already_show", ShareUtils.ETYPE.BOOL);
		if(!already){
		    // Two listeners are handed to YinSiDialog. The first records agreement and continues,
		    // and the second ends the app.
		    privacyDialog = new PrivacyDialog(FalshUI.this, new YinSiDialog(FalshUI.this).setButtonListeners(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    privacyDialog.dismiss();
				    ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "already_show", true);
				    checkPermissions();
				    // Runs the navigation that onCreate held back. On the pager path the flag was
				    // never set, so nothing happens here and the pager's button leads on instead.
				    if (nextScreenPending) {
					nextScreenPending = false;
					openNextScreen(false);
				    }
				}
			    }, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    privacyDialog.dismiss();
				    // Declining ends the whole process, not just this screen.
				    System.exit(0);
				}
			    }));
		    // The dialog can't be dismissed with Back or an outside touch, so one of its two
		    // buttons must be chosen.
		    privacyDialog.setCancelable(false);
		    privacyDialog.setCanceledOnTouchOutside(false);
		    privacyDialog.show();
		}
	}

	/**
	 * If an advert loads, the advert screen receives toLogin and decides where to go next. Without
	 * an advert, toLogin picks the LoginUI or MainActivity1. This screen finishes in every case.
	 */
	private void openNextScreen(final boolean toLogin) {
		AdvertManager.getInstance().loadAdvert(new AdvertManager.AdvertCallback() {
			@Override
			public void onAdvertLoaded(GuangGaoMM gmm) {
			    	
				if(null != gmm){
					GuangGaoUI.start(FalshUI.this, gmm, toLogin);
					finish();
				}else{
				    if (toLogin) {
					startActivity(new Intent(FalshUI.this, LoginUI.class));
					finish();
				    } else {
					startActivity(new Intent(FalshUI.this, MainActivity1.class));
					finish();
				    }
				}
			}
		});
	}

	/**
	 * Navigates now if agreement is already stored. Otherwise it only marks the move as waiting
	 * for the privacy dialog.
	 */
	private void openNextScreenWhenAgreed() {
		Boolean agreed = (Boolean) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "already_show", ShareUtils.ETYPE.BOOL);
		if (agreed) {
			openNextScreen(false);
		} else {
			nextScreenPending = true;
		}
	}

	private void checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// 无移动网络的设备上 getNetworkInfo 可能返回 null
		NetworkInfo mobileInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;


		// Wi-Fi wins over mobile, and CONNECTING counts as connected. The types recorded are 1 for
		// Wi-Fi, 2 for mobile and 0 otherwise, including when both states are null.
		if (wifiState == NetworkInfo.State.CONNECTED
				|| wifiState == NetworkInfo.State.CONNECTING) {
			ServerConfig.getInstance().setNetworkType(1);
		} else if (mobileState == NetworkInfo.State.CONNECTED
				|| mobileState == NetworkInfo.State.CONNECTING) {
			ServerConfig.getInstance().setNetworkType(2);
		} else {
			ServerConfig.getInstance().setNetworkType(0);
		}
		
	}

	private void setupPager() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,
					int arg2) {

			}

			@Override
			public void onPageSelected(int page) {
				// Positions 0 to 2 light the matching dot. Any other position leaves the dots
				// unchanged.
				if (page == 0) {
					pointOne.setImageResource(R.drawable.qiandw_point_press);
					pointTwo.setImageResource(R.drawable.qiandw_point_normal);
					pointThree.setImageResource(R.drawable.qiandw_point_normal);
				} else if (page == 1) {
					pointOne.setImageResource(R.drawable.qiandw_point_normal);
					pointTwo.setImageResource(R.drawable.qiandw_point_press);
					pointThree.setImageResource(R.drawable.qiandw_point_normal);
				} else if (page == 2) {
					pointOne.setImageResource(R.drawable.qiandw_point_normal);
					pointTwo.setImageResource(R.drawable.qiandw_point_normal);
					pointThree.setImageResource(R.drawable.qiandw_point_press);
				}
			}
		});

		viewPager.setAdapter(new PagerListAdapter<Integer>(this, pageImages) {

			public View createPage(View convertView, int position, Integer data) {
				PagerItemHolder itemHolder = null;
				// A recycled view is reused only if its tag holds a holder. Otherwise a fresh item
				// is inflated and tagged.
				if (convertView == null || convertView.getTag() == null) {
					itemHolder = new PagerItemHolder();
					convertView = inflater.inflate(
							R.layout.flash_view_pager_item, null);
					itemHolder.imageView = (ImageView) convertView
							.findViewById(R.id.flash_ui_view_item_image);
					itemHolder.button = (Button) convertView
							.findViewById(R.id.flash_ui_view_item_btn);
					convertView.setTag(itemHolder);
				} else {
					itemHolder = (PagerItemHolder) convertView.getTag();
				}

				// 设置视图内容
				itemHolder.imageView.setImageResource(data);

				// Only the third page shows the button. Its tap hides the whole pager and moves on
				// toward login.
				if (position == 2) {
					itemHolder.button.setVisibility(Button.VISIBLE);
					itemHolder.button
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									pagerLayout.setVisibility(View.GONE);
									openAdScreen();
								}
							});
				}

				return convertView;
			}

			public void destroyPage(View itemView, int position, Integer object) {
			}
		});
	}
	
	private void openAdScreen(){
		// Passes toLogin as true, so without an advert LoginUI opens, and with one GuangGaoUI gets
		// the flag.
		openNextScreen(true);
	}

	class PagerItemHolder {
		public ImageView imageView;
		public Button button;
	}

	@Override
	public void initDataHook() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the user to the home screen and returns true, so the default Back
			// handling, which would finish this screen, never runs.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void bindViews() {
		saoyiButton = (Button) findViewById(R.id.falsh_ui_saoyi_sao);
		viewPager = (ControlScrollViewPager) findViewById(R.id.flash_ui_view_pager);

		pointOne = (ImageView) findViewById(R.id.flash_ui_view_pager_point_one);
		pointTwo = (ImageView) findViewById(R.id.flash_ui_view_pager_point_two);
		pointThree = (ImageView) findViewById(R.id.flash_ui_view_pager_point_three);
		pagerLayout = (RelativeLayout) findViewById(R.id.flash_ui_view_pager_layout);

		saoyiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QR dialog is created on the first tap and reused after that.
				if (helpDialog == null) {
					helpDialog = new QrCodeDialog(FalshUI.this);
				}

				helpDialog.show();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
