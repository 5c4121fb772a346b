/*
 * Feeds help-center questions to a list as one text row per question and filters them by
 * substring. Every read goes through current(). current() returns the published filter result when
 * there is one and the full list otherwise. The filter builds its matches in performFiltering, and
 * publishResults swaps them in and refreshes the list.
 */
package com.eldevex.jdsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.eldevex.jdsdk.bean.HelpQuestions;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心的问题列表，可按问题文字搜索
 */
public class QuestionAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<HelpQuestions.QuestionItem> questions;
    //搜索结果，为 null 时显示全部问题
    private List<HelpQuestions.QuestionItem> shown;

    public QuestionAdapter(Context context, List<HelpQuestions.QuestionItem> questions) {
        this.context = context;
        this.questions = questions;
    }

    /**
     * Picks the published filter result, or the full list when no filter result has been
     * published.
     */
    private List<HelpQuestions.QuestionItem> current() {
        return shown == null ? questions : shown;
    }

    @Override
    public int getCount() {
        return current().size();
    }

    @Override
    public Object getItem(int position) {
        return current().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated from the platform's single-line layout only when there is no view
            // to reuse.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(current().get(position).getQuestion());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query publishes null, which makes current() fall back to the
                // full list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = null;
                    return results;
                }
                List<HelpQuestions.QuestionItem> found = new ArrayList<>();
                // The loop walks a copy of the list. Matching is a case-sensitive substring test,
                // so "充值" matches "如何充值？", and items with a null question never match.
                for (HelpQuestions.QuestionItem item : new ArrayList<>(questions)) {
                    if (item.getQuestion() != null && item.getQuestion().contains(constraint)) {
                        found.add(item);
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the rows shown, then notifies the list so it redraws with the new
                // count.
                shown = (List<HelpQuestions.QuestionItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
