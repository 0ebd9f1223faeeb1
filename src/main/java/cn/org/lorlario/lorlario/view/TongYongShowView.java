/*
 * Renders one read-only row of a form in one of six modes: plain text with an optional action
 * button, note text, a star rating, image or video thumbnails, or thumbnails under a description.
 * The owner creates the view and then calls show with the mode, the row's place in a group, the
 * text and an AttachmentProvider. show picks the row background, switches child visibility and, in
 * the attachment modes, hands each path to setFuJian. setFuJian caches each remote file in a
 * folder named by the provider's getText and fills in a thumbnail, either at once or after a
 * background download. Tapping a thumbnail opens the video player or a full-screen image pager
 * over all of the attachments.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.TouchImageActivity;
import cn.org.lorlario.lorlario.VideoRecordUI;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utils.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TongYongShowView extends SuperViewLY
{

	/**
	 * Arguments of the last show call; attachments is read again by setFuJian and by its click
	 * handlers to build cache paths.
	 */
	private String content;
	private SHOW_TYPE showType;
	private POSITION_TYPE positionType;
	private AttachmentProvider attachments;

	private TextView typeText,opinionText, imageTextDesc;
	private RelativeLayout typeLayout;
	private RatingBar ratingBar;//评分
	private Button submitButton;

	/**
	 * Container that receives one inflated child per attachment. Children are only ever appended,
	 * so a second show call adds to the ones already there.
	 */
	private AdapterSelectView attachmentContainer;
	/**
	 * One shared size for every thumbnail, computed once in initViews.
	 */
	private RelativeLayout.LayoutParams attachmentParams;

	public TongYongShowView show(SHOW_TYPE showType,POSITION_TYPE positionType,
								  String content,AttachmentProvider attachments, final ButtonCallback buttonCallback)
	{
		this.showType = showType;
		this.positionType = positionType;
		this.content = content;
		this.attachments = attachments;

		// The position picks a background so that stacked rows look like one group. Only TOP also
		// gets a 5 px top margin, and a null position keeps the layout's default. The cast
		// requires typeLayout's parent to be a LinearLayout.
		if(this.positionType == POSITION_TYPE.TOP)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeLayout.getLayoutParams();
			params.setMargins(0, 5, 0, 0);
			typeLayout.setLayoutParams(params);
			typeLayout.setBackgroundResource(R.drawable.bg_input_top_normal);
		}
		else if(this.positionType== POSITION_TYPE.MIDDLE)
		{
			typeLayout.setBackgroundResource(R.drawable.bg_input_middle_normal);
		}
		else if(this.positionType == POSITION_TYPE.BOTTOM)
		{
			typeLayout.setBackgroundResource(R.drawable.bg_input_bottom_normal);
		}
		else if(this.positionType == POSITION_TYPE.SIGNAL)
		{
			typeLayout.setBackgroundResource(R.drawable.bg_input_full_normal);
		}

		if(this.showType == SHOW_TYPE.TEXT)
		{
			typeText.setText(this.content);
			typeText.setVisibility(VISIBLE);
			opinionText.setVisibility(GONE);
			attachmentContainer.setVisibility(GONE);
			imageTextDesc.setVisibility(GONE);
			// The button appears only when a callback is given; without one, its visibility stays
			// as the layout set it.
			if (buttonCallback != null) {
				submitButton.setVisibility(VISIBLE);
				submitButton.setText(buttonCallback.getButtonText());
				submitButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonCallback.onButtonClick();
					}
				});
			}
		}
		else if(this.showType == SHOW_TYPE.EDITTEXT)
		{
			opinionText.setText(this.content);
			typeText.setVisibility(GONE);
			opinionText.setVisibility(VISIBLE);
			attachmentContainer.setVisibility(GONE);
			submitButton.setVisibility(GONE);
			imageTextDesc.setVisibility(GONE);
		}
		else if(this.showType == SHOW_TYPE.RATINGBAR)
		{
			typeText.setText(this.content);
			typeText.setVisibility(VISIBLE);
			opinionText.setVisibility(GONE);
			attachmentContainer.setVisibility(GONE);

			ratingBar.setVisibility(VISIBLE);
			submitButton.setVisibility(GONE);
			imageTextDesc.setVisibility(GONE);
			// The rating comes from the provider's getText, not from content: an empty string
			// gives 0 stars and "3.5" gives 3.5. Here attachments must be non-null, and
			// non-numeric text throws NumberFormatException.
			ratingBar.setRating(TextUtils.isEmpty(attachments.getText()) ? 0f : Float.valueOf(attachments.getText()));
		}
		else if(this.showType == SHOW_TYPE.IMAGE)
		{
			typeText.setText(this.content);
			// The caption hides itself when content is empty, so that only the thumbnails show.
			typeText.setVisibility(TextUtils.isEmpty(this.content) ? GONE
					: VISIBLE);
			opinionText.setVisibility(GONE);
			attachmentContainer.setVisibility(VISIBLE);
			submitButton.setVisibility(GONE);
			imageTextDesc.setVisibility(GONE);
			// Each non-empty path becomes one thumbnail, in provider order. A null provider or an
			// empty list leaves the container visible but empty.
			if (attachments != null && attachments.getAttachmentPaths().size() > 0) {
				for (final String path : attachments.getAttachmentPaths()) {
					setFuJian(path);
				}
			}
		}
		else if(this.showType == SHOW_TYPE.VIDEO)
		{
			typeText.setText(this.content);
			typeText.setVisibility(TextUtils.isEmpty(this.content) ? GONE
					: VISIBLE);
			opinionText.setVisibility(GONE);
			attachmentContainer.setVisibility(VISIBLE);
			submitButton.setVisibility(GONE);
			imageTextDesc.setVisibility(GONE);
			// Handled the same as IMAGE; setFuJian decides per path whether to show a video frame,
			// independent of this mode.
			if (attachments != null && attachments.getAttachmentPaths().size() > 0) {
				for (final String path : attachments.getAttachmentPaths()) {
					setFuJian(path);
				}
			}
		}
		else if(this.showType == SHOW_TYPE.IMAGETEXT)
		{
			// In this mode content goes to the description under the thumbnails, not to typeText.
			imageTextDesc.setText(this.content);
			typeText.setVisibility(GONE);
			attachmentContainer.setVisibility(VISIBLE);
			opinionText.setVisibility(GONE);
			// Hidden first, then shown again only if a callback was passed.
			submitButton.setVisibility(GONE);
			if (buttonCallback != null) {
				submitButton.setVisibility(VISIBLE);
				submitButton.setText(buttonCallback.getButtonText());
				submitButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonCallback.onButtonClick();
					}
				});
			}
			imageTextDesc.setVisibility(VISIBLE);
			if (attachments != null && attachments.getAttachmentPaths().size() > 0) {
				for (final String path : attachments.getAttachmentPaths()) {
					setFuJian(path);
				}
			}
		}

		return this;
	}

	/**
	 * Same as the show above, but without a button callback.
	 */
	public TongYongShowView show(SHOW_TYPE showType,POSITION_TYPE positionType,
								  String content,AttachmentProvider attachments)
	{
		return show(showType, positionType, content, attachments, null);
	}

	@Override
	public void initViews() {
		typeText = (TextView) findViewById(R.id.gongzhi_leixing);
		opinionText = (TextView) findViewById(R.id.gongzhi_yijian);
		typeLayout = (RelativeLayout) findViewById(R.id.gongzhi_leixing_layout);
		submitButton = (Button) findViewById(R.id.tijiao_btn_tongyong_show);
		attachmentContainer = (AdapterSelectView) findViewById(R.id.gongzhi_fujian_container);
		ratingBar = (RatingBar) findViewById(R.id.comment_xingxing_show);
		imageTextDesc = (TextView) findViewById(R.id.tupian_wenzi_shuoming);
		// Each thumbnail is a square a third of the screen width after 350 px is taken off; on a
		// 1080 px wide screen that is (1080 - 350) / 3 = 243 px per side.
		attachmentParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels - 350) / 3, (getResources().getDisplayMetrics().widthPixels - 350) / 3);
		attachmentParams.setMargins(15, 30, 15, 0);
	}

	/**
	 * Adds one thumbnail for a remote path. The cache file is named md5(path) in
	 * <sdcard>/lorlario/<attachments.getText()>. A cached file is decoded at once on the calling
	 * thread. Otherwise it is downloaded on ThreadPool and the thumbnail is filled in on the
	 * main thread. Empty paths are skipped.
	 */
	private void setFuJian(final String path) {
		if (TextUtils.isEmpty(path))
			return;
		View mView = inflater.inflate(R.layout.daily_add_fujian_child_item,
				null);
		ImageView viewIcon = (ImageView) mView
				.findViewById(R.id.fujian_select_show_image);
		viewIcon.setVisibility(View.GONE);
		final ImageView viewName = (ImageView) mView
				.findViewById(R.id.fujian_select_show_layout);
		// Tags the child with the same md5 name that its cache file uses.
		mView.setTag(Md5Utils.md5(path));
		// Only the name of this File is used: the cache name is md5(path), so the same URL always
		// maps to the same file and no extension is kept.
		final File file = new File(Md5Utils.md5(path));
		final String basePath = AppDataManager.getSdCardPath()
				+ "/lorlario/" + attachments.getText();
		final File target = new File(basePath + "/" + file.getName());
		if (target.exists()) {
			// A path containing ".3gp" is treated as a video and previewed with a frame from
			// MediaMetadataRetriever; any other path is decoded as an image.
			if (path.contains(".3gp")) {
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(target.getPath());
				Bitmap bitmap = media.getFrameAtTime();
				if (bitmap != null) {
					viewName.setImageBitmap(bitmap);
					viewName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							VideoRecordUI.start((Activity) getContext(),
									false, target.getPath(), 0);
						}
					});
				} else {
					viewName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showToast("附件加载失败");
						}
					});
				}
			} else {
				Bitmap bitmap =  BitmapUtil.loadBitmap(target.getPath());
				if (bitmap != null) {
					viewName.setImageBitmap(bitmap);
					viewName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), TouchImageActivity.class);
							Bundle bundle = new Bundle();
							// The pager receives the cache path of every attachment, not only this
							// one, and current_name selects which one opens first.
							ArrayList<String> listUrls = new ArrayList<>();
							for(String urlStr : attachments.getAttachmentPaths())
							{
								listUrls.add(basePath+"/"+Md5Utils.md5(urlStr));
							}
							bundle.putString("current_name",target.getName());
							bundle.putStringArrayList("list",listUrls);
							bundle.putBoolean("gone_visible",true);
							intent.putExtras(bundle);
							getContext().startActivity(intent);
						}
					});
				} else {
					viewName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showToast("附件加载失败");
						}
					});
				}
			}
		} else {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread. Decoding happens only when the returned string
					// contains "0"; otherwise the thumbnail stays blank and a tap shows a wait
					// message.
					String strFileName = HttpUtils.downloadFile(path, basePath,
							file.getName(), null);
					if (strFileName.contains("0")) {
						// Decoding and setting the bitmap are posted to the main looper, because
						// views may be changed only on the UI thread.
						Handler mHandler = new Handler(
								Looper.getMainLooper());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (path.contains(".3gp")) {
									MediaMetadataRetriever media = new MediaMetadataRetriever();
									media.setDataSource(target.getPath());
									Bitmap bitmap = media
											.getFrameAtTime();
									if (bitmap != null) {
										viewName.setImageBitmap(bitmap);
										viewName.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												VideoRecordUI
														.start(
																(Activity) getContext(),
																false,
																target.getPath(),
																0);
											}
										});
									}
								} else {
									Bitmap bitmap = BitmapUtil.loadBitmap(basePath + "/"
											+ file.getName());
									if (bitmap != null) {
										viewName.setImageBitmap(bitmap);
										viewName.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(getContext(), TouchImageActivity.class);
												Bundle bundle = new Bundle();
												ArrayList<String> listUrls = new ArrayList<>();
												for(String urlStr : attachments.getAttachmentPaths())
												{
													listUrls.add(basePath+"/"+Md5Utils.md5(urlStr));
												}
												bundle.putString("current_name",file.getName());
												bundle.putStringArrayList("list",listUrls);
												bundle.putBoolean("gone_visible",true);
												intent.putExtras(bundle);
												getContext().startActivity(intent);
											}
										});
									}
								}
							}
						});
					} else {
						viewName.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showToast("附件下载中，请稍后");
							}
						});
					}
				}
			});
		}
		viewName.setLayoutParams(attachmentParams);
		// The child is added right away, so its slot appears while the download is still running.
		attachmentContainer.addView(mView, attachmentContainer.getChildCount());
	}
	public TongYongShowView(Context context)
	{
		super(context, R.layout.tongyong_show_view);
	}

	/**
	 * Selects which children show displays; each value has its own branch.
	 */
	public static enum SHOW_TYPE {
		TEXT, EDITTEXT, IMAGE, IMAGETEXT, RATINGBAR, VIDEO
	}

	/**
	 * Row place in a stacked group, choosing the top, middle, bottom or, for SIGNAL, the full
	 * background.
	 */
	public static enum POSITION_TYPE {
		TOP, MIDDLE, BOTTOM, SIGNAL
	}

	/**
	 * Supplies attachment URLs and a text whose use depends on the mode: the cache subfolder for
	 * attachment modes and the star value for RATINGBAR.
	 */
	public interface AttachmentProvider {
		String getText();
		List<String> getAttachmentPaths();
	}

	/**
	 * Label and click action for the optional button in TEXT and IMAGETEXT modes.
	 */
	public interface ButtonCallback {
		String getButtonText();
		void onButtonClick();
	}
}
