/*
 * Reads a free-text opinion and passes it to whatever app the user picks in the system chooser.
 * The subject line is built from the app name.
 */
package com.evvizo.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evvizo.tiku.R;
import com.evvizo.tiku.until.ToastUtil;

/**
 * 意见反馈：hands the text to the system's share sheet; an empty text is refused.
 */
public class AdviceFragment extends BaseFragment {

    private EditText adviceEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_text, container, false);
        setupToolbar(rootView, "意见反馈", R.id.toolbar);
        adviceEdit = (EditText) rootView.findViewById(R.id.et_text);
        adviceEdit.setHint("请输入您的意见或建议");
        adviceEdit.setMinLines(5);
        Button sendButton = (Button) rootView.findViewById(R.id.btn_submit);
        sendButton.setText("提交");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a text of only spaces or line breaks counts as empty and is
                // refused with a toast.
                String advice = adviceEdit.getText().toString().trim();
                if (advice.equals("")) {
                    ToastUtil.showToast(getActivity(), "请输入反馈内容");
                    return;
                }
                // ACTION_SEND with text/plain lets any app that accepts shared text (mail, chat)
                // take the opinion. No request goes to the server from here.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // With an app name of, say, 题库, the subject reads 题库意见反馈.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "意见反馈");
                intent.putExtra(Intent.EXTRA_TEXT, advice);
                // createChooser shows the picker every time, even when the user has chosen a
                // default app.
                startActivity(Intent.createChooser(intent, "意见反馈"));
            }
        });
        return rootView;
    }
}
