/*
 * Gives every fragment subclass an empty, non-null arguments Bundle at construction.
 */
package cn.org.lorlario.lorlario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
        setArguments(new Bundle());
    }
}
