/*
 * A base horizontal or vertical LinearLayout for screens that inflate their layout into themselves
 * and then wire up child views. Each constructor inflates the given layout, installs itself as its
 * own touch listener and calls the subclass's initViews, in that order, so child lookups in
 * initViews already find the inflated views. Because initViews runs inside the super constructor,
 * a subclass field given an explicit initializer would be reset after initViews assigned it.
 * Subclasses also share a toast helper, a varargs selection callback and a lookup into the plate
 * type table.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public abstract class SuperViewLY extends LinearLayout implements View.OnTouchListener {

    /**
     * Each entry is a two-digit code, a hyphen and a name; findPlateType matches against this
     * text.
     */
    public static final String[] plateTypes = new String[]{"02-小型汽车", "01-大型汽车", "03-使馆汽车", "04-领馆汽车", "05-境外汽车", "06-外籍汽车", "07-普通摩托车", "08-轻便摩托车", "09-使馆摩托车", "10-领馆摩托车", "11-境外摩托车", "12-外籍摩托车", "13-低速车", "14-拖拉机", "15-挂车", "16-教练汽车", "17-教练摩托车", "18-试验汽车", "19-试验摩托车", "20-临时入境汽车", "21-临时入境摩托车", "22-临时行驶车", "23-警用汽车", "24-警用摩托", "25-原农机号牌", "26-香港入出境车", "27-澳门入出境车", "31-武警号牌", "32-军队号牌", "41-无号牌", "42-假号牌", "43-挪用号牌", "51-大型新能源汽车", "52-小型新能源汽车", "99-其他号牌"};
    protected LayoutInflater inflater;
    protected View inflatedView;

    public SuperViewLY(Context context, int layoutId) {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, inflate attaches the layout's views as children of this view and
        // returns this view itself.
        inflatedView = inflater.inflate(layoutId, this);
        setOnTouchListener(this);
        initViews();
    }

    public SuperViewLY(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflatedView = inflater.inflate(layoutId, this);
        setOnTouchListener(this);
        initViews();
    }

    /**
     * Called once from the constructor, after inflation; subclasses use it to find their child
     * views.
     */
    public abstract void initViews();

    // Consumes every touch on this view
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    protected void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Varargs lets each screen report a different number of values through one interface.
     */
    public interface SelectionCallback {
        void onSelected(String... text);
    }

    // Returns the first plate type entry containing the given code, or "" if none
    protected String findPlateType(String plateType) {
        if (TextUtils.isEmpty(plateType)) {
            return "";
        }
        // Scans in array order and returns the first entry whose text contains the argument
        // anywhere, e.g. "02" returns "02-小型汽车".
        for (int index = 0; index < plateTypes.length; index++) {
            if (plateTypes[index].contains(plateType)) {
                return plateTypes[index];
            }
        }
        return "";
    }
}
