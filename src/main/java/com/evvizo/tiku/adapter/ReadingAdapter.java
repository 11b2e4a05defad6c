package com.evvizo.tiku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvizo.tiku.model.Question;

import java.util.List;

/**
 * TODO skeleton
 */
public class ReadingAdapter extends BaseAdapter {

    private final List<Question> subQuestions;

    public ReadingAdapter(Context context, List<Question> subQuestions, Question parent, String subjectKey) {
        this.subQuestions = subQuestions;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
