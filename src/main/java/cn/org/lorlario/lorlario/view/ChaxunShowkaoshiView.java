/*
 * Compound view that inflates a fixed layout into itself and fills its text fields from strings
 * the caller supplies. Each constructor inflates the layout and looks up every child view once, so
 * the setters work any time after construction. setInfo fills five vehicle and contact fields,
 * setInfoEx fills six test-site fields and colors the status line, and setCancelListener wires the
 * cancel button; the three are independent and can run in any order.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.CommonUtils;

public class ChaxunShowkaoshiView extends LinearLayout implements
		View.OnTouchListener {

	private LayoutInflater inflater;

	private TextView dizhiText;
	private TextView chepaihaoText;
	private TextView fajingjihaoText;
	private TextView lianxirenText;
	private TextView lianxidianhuaText;
	private TextView kaochangmingchengText;
	private TextView kaochangdizhiText;
	private TextView kaochangyuyueriqiText;
	private TextView yueyueshijianduanText;
	private TextView kaoshizhuangtaiText;
	private TextView kaoshishenhejieguoText;

	private Button cancelYuyue;

	public ChaxunShowkaoshiView(Context context) {
		super(context);
		initViews();
	}

	public ChaxunShowkaoshiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Because this is passed as the root, the layout is attached to this LinearLayout and the
		// returned view is this, so the lookups below search its own children.
		View view = inflater.inflate(R.layout.chaxun_show_kaoshi_view, this);

		dizhiText = view.findViewById(R.id.dizhi_show);
		chepaihaoText = view.findViewById(R.id.chepaihao_show);
		fajingjihaoText = view.findViewById(R.id.fadongjihao_show);
		lianxirenText = view.findViewById(R.id.lianxiren_show);
		lianxidianhuaText = view.findViewById(R.id.lianxidianhua_show);

		kaochangmingchengText = view.findViewById(R.id.kaochangmingcheng_show);
		kaochangdizhiText = view.findViewById(R.id.kaochangdidian_show);
		kaochangyuyueriqiText = view
				.findViewById(R.id.kaochangyuyueriqi_show);
		yueyueshijianduanText = view
				.findViewById(R.id.yueyueshijianduan_show);
		kaoshizhuangtaiText = view.findViewById(R.id.kaoshizhuangtai_show);
		kaoshishenhejieguoText = view.findViewById(R.id.kaoshishenhejieguo_show);

		cancelYuyue = view.findViewById(R.id.cancel_yuyue);

	}

	/**
	 * Reads indices 0 to 5 in order, so callers must pass at least six strings. Index 4 is a
	 * status code looked up twice in CommonUtils.getAuditStatusInfo: entry 0 of the result becomes
	 * the shown text, and entry 1 is converted with Integer.valueOf and used as the text color.
	 */
	public void setInfoEx(String... typeInfos) {
		kaochangmingchengText.setText(typeInfos[0]);
		kaochangdizhiText.setText(typeInfos[1]);
		kaochangyuyueriqiText.setText(typeInfos[2]);
		yueyueshijianduanText.setText(typeInfos[3]);
		kaoshizhuangtaiText.setText(CommonUtils.getAuditStatusInfo(typeInfos[4])[0] + "");
		kaoshizhuangtaiText.setTextColor(Integer.valueOf(CommonUtils.getAuditStatusInfo(typeInfos[4])[1]));
		kaoshishenhejieguoText.setText(typeInfos[5]);

	}

	public void setInfo(String dizhi, String Chepaihao, String fajingjihao,
			String lianxiren, String lianxidianhua) {
		dizhiText.setText(dizhi);
		chepaihaoText.setText(Chepaihao);
		fajingjihaoText.setText(fajingjihao);
		lianxirenText.setText(lianxiren);
		lianxidianhuaText.setText(lianxidianhua);
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelYuyue.setOnClickListener(listener);
	}

	/**
	 * Returns true for every event, so any view this is registered on reports the touch as
	 * consumed; the class itself never registers it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}
}
