/*
 * Lists the sub-questions of one reading passage as numbered rows. Tapping a row opens
 * AnswerNextActivity with that sub-question, its 1-based number, the passage question and the
 * subject key as intent extras.
 */
package com.evvizo.tiku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvizo.tiku.activity.AnswerNextActivity;
import com.evvizo.tiku.model.Question;
import com.evvizo.tiku.widget.FontTextView;

import java.util.List;

/**
 * 阅读题的小题列表，点击一道小题进入 AnswerNextActivity 作答
 */
public class ReadingAdapter extends BaseAdapter {

    private final Context context;
    private final List<Question> subQuestions;
    private final Question readContent;
    private final String subjectKey;

    public ReadingAdapter(Context context, List<Question> subQuestions, Question parent, String subjectKey) {
        this.context = context;
        this.subQuestions = subQuestions;
        // The passage question is not shown in the rows; it is only passed on to each sub-question
        // that is opened.
        this.readContent = parent;
        this.subjectKey = subjectKey;
    }

    @Override
    public int getCount() {
        return subQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        return subQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the text and click listener are reset on each call to match the
        // current position.
        TextView row = convertView == null ? new FontTextView(context) : (TextView) convertView;
        row.setPadding(24, 24, 24, 24);
        // Numbering starts at 1, so position 0 shows "(1) " before its subject text.
        row.setText("(" + (position + 1) + ") " + subQuestions.get(position).getSubject());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AnswerNextActivity.class);
                intent.putExtra("questions", subQuestions.get(position));
                // que_num carries the same 1-based number shown in the row.
                intent.putExtra("que_num", position + 1);
                intent.putExtra("read_content", readContent);
                intent.putExtra("parentname", subjectKey);
                context.startActivity(intent);
            }
        });
        return row;
    }
}
