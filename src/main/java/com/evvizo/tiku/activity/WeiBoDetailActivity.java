/*
 * Hosts a WeiBoDetailFragment for the WeiBoStatus serialized under "detail". onActivityResult
 * bypasses super.onActivityResult and forwards every result to the fragment that findFragment
 * returns.
 */
package com.evvizo.tiku.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.WeiBoDetailFragment;
import com.evvizo.tiku.model.WeiBoStatus;

public class WeiBoDetailActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        WeiBoStatus weiBoStatus = (WeiBoStatus) getIntent().getSerializableExtra("detail");

        return WeiBoDetailFragment.newInstance(weiBoStatus);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果直接交给当前的 Fragment 处理
        findFragment().onActivityResult(requestCode, resultCode, data);
    }
}
