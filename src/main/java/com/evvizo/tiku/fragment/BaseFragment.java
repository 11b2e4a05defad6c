package com.evvizo.tiku.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evvizo.tiku.R;

/**
 * Fragment with the shared toolbar layout: a back arrow (img_back), a title (tv_toolbar) and a
 * text on the right (tv_right) that screens use for a count or an action.
 */
public class BaseFragment extends Fragment {

    private TextView pageCountView;

    /**
     * 绑定标题栏：显示标题，返回键关闭当前页面
     */
    public void setupToolbar(View v, String title, int toolbarId) {
        View toolbar = v.findViewById(toolbarId);
        TextView titleView = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        titleView.setText(title);
        View back = toolbar.findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        pageCountView = (TextView) toolbar.findViewById(R.id.tv_right);
    }

    public void initToolbar(View v, String title, int toolbarId) {
        setupToolbar(v, title, toolbarId);
    }

    /**
     * The toolbar's right-hand text; setupToolbar must have run.
     */
    public TextView getPageCountView() {
        return pageCountView;
    }
}
