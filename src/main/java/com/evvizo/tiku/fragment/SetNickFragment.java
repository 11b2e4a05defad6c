/*
 * Lets the user change the nickname. The edit box starts with the name stored in PrefsManager
 * under "name", and the save button runs save(). save() trims the text, sends it through the
 * session, and writes it back to that same preference key only after the server answers "200", so
 * the stored name changes only once the server has accepted it. Any other code is passed to
 * handleRefusal.
 */
package com.evvizo.tiku.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.ToastUtil;

/**
 * 修改昵称：sends the new name with updateUserInfo; an empty name is refused.
 */
public class SetNickFragment extends BaseFragment {

    private EditText nickEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_text, container, false);
        setupToolbar(rootView, "修改昵称", R.id.toolbar);
        nickEdit = (EditText) rootView.findViewById(R.id.et_text);
        nickEdit.setHint("请输入新昵称");
        nickEdit.setText(PrefsManager.getInstance().getString("name"));
        Button saveButton = (Button) rootView.findViewById(R.id.btn_submit);
        saveButton.setText("保存");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        return rootView;
    }

    private void save() {
        // Trimming first turns a name of only spaces, such as "   ", into "" so the check below
        // refuses it; the trimmed form is also what gets sent and stored.
        final String name = nickEdit.getText().toString().trim();
        if (name.equals("")) {
            ToastUtil.showToast(getActivity(), "昵称不能为空");
            return;
        }
        resultMessage = "";
        Response.Listener<Result> listener = new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                if (result.getResultcode().equals("200")) {
                    PrefsManager.getInstance().putString("name", name);
                    // The answer can arrive after the fragment has left its activity. The stored
                    // name is still updated, but the toast and finish are skipped when
                    // getActivity() is null.
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), "修改成功");
                        getActivity().finish();
                    }
                } else {
                    handleRefusal(result);
                }
            }
        };
        // The name goes in the third argument; every other field is passed as an empty string.
        AppEnvironment.getInstance().getSession().updateUserInfo("", "", name, "", "", listener, errorListener, errorCallback);
    }
}
