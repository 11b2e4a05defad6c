/*
 * Edits the user profile. onCreateView fills the fields from the prefs that
 * LoginFragment.saveLogin wrote. A tap on the picture opens the system image picker, and
 * onActivityResult copies the chosen image into the cache folder and keeps its path in
 * picturePath. save sends name, age, sex and that path through updateUserInfo. Only on a "200"
 * answer are the prefs overwritten, so a refused or failed save leaves the stored profile as it
 * was.
 */
package com.evvizo.tiku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.ToastUtil;
import com.evvizo.tiku.until.VolleyUility;
import com.evvizo.tiku.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人资料：picture (picked from the device's images), name, age and sex, sent with
 * updateUserInfo; on success the profile prefs take the new values.
 */
public class MyDataFragment extends BaseFragment {

    /**
     * Request code that ties the picker's answer to this fragment in onActivityResult.
     */
    private static final int PICK_PICTURE = 1;
    private CircleImageView headerImage;
    private EditText nameEdit, ageEdit;
    private RadioButton maleButton, femaleButton;
    /**
     * 选中图片的本地副本，未选时为空
     */
    private String picturePath = "";
    private PrefsManager prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_data, container, false);
        setupToolbar(rootView, "个人资料", R.id.toolbar);
        prefs = PrefsManager.getInstance();
        headerImage = (CircleImageView) rootView.findViewById(R.id.iv_header);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        ageEdit = (EditText) rootView.findViewById(R.id.et_age);
        maleButton = (RadioButton) rootView.findViewById(R.id.rb_male);
        femaleButton = (RadioButton) rootView.findViewById(R.id.rb_female);
        nameEdit.setText(prefs.getString("name"));
        ageEdit.setText(prefs.getString("age"));
        // Neither button is checked when the stored sex is neither of the two values.
        maleButton.setChecked(prefs.getString("sex").equals("男"));
        femaleButton.setChecked(prefs.getString("sex").equals("女"));
        String headerUrl = prefs.getString("header_url");
        // With no stored address the layout's own picture stays; otherwise the view is tagged with
        // the address before the image loader request starts.
        if (!headerUrl.equals("")) {
            headerImage.setTag(headerUrl);
            TiKu.getInstance().getImageLoader().get(headerUrl, VolleyUility.getTagImageListener(headerImage));
        }
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 从相册选择头像
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The answer comes back through onActivityResult with PICK_PICTURE.
                startActivityForResult(intent, PICK_PICTURE);
            }
        });
        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        return rootView;
    }

    /**
     * Copies the picked image into the cache folder, since the upload reads a file path, and
     * shows it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an answer without a URI leaves the current
        // picture and path unchanged.
        if (requestCode != PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A fixed name, so each pick overwrites the last copy; save sends the same name,
        // "header.jpg", as the upload's file name.
        File file = new File(getActivity().getCacheDir(), "header.jpg");
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8192-byte pieces until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            // Set only after the copy has finished, so an IOException keeps the earlier path, or
            // the empty one.
            picturePath = file.getPath();
            headerImage.setTag(picturePath);
            // The tag is switched to the local path before the decoded file is shown.
            headerImage.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        } catch (IOException e) {
            ToastUtil.showToast(getActivity(), "图片读取失败");
        }
    }

    private void save() {
        final String name = nameEdit.getText().toString().trim();
        final String age = ageEdit.getText().toString().trim();
        // Empty when neither button is checked.
        final String sex = maleButton.isChecked() ? "男" : femaleButton.isChecked() ? "女" : "";
        // Only the name is required; the age may be sent empty.
        if (name.equals("")) {
            ToastUtil.showToast(getActivity(), "昵称不能为空");
            return;
        }
        resultMessage = "";
        Response.Listener<Result> listener = new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                // The values saved are the ones captured when the button was pressed, not the
                // current field contents.
                if (result.getResultcode().equals("200")) {
                    // 服务器返回头像地址
                    prefs.putString("name", name);
                    prefs.putString("age", age);
                    prefs.putString("sex", sex);
                    // An empty result keeps the old header_url, as when no new picture was sent.
                    if (!result.getResult().equals("")) {
                        prefs.putString("header_url", result.getResult());
                    }
                    // The prefs are written even if the fragment has since been detached; only the
                    // toast and finish need the activity.
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), "保存成功");
                        getActivity().finish();
                    }
                } else {
                    handleRefusal(result);
                }
            }
        };
        // Path and file name are both empty when no picture was picked, or both filled in.
        AppEnvironment.getInstance().getSession().updateUserInfo(picturePath, picturePath.equals("") ? "" : "header.jpg",
                name, age, sex, listener, errorListener, errorCallback);
    }
}
