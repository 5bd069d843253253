/*
 * Shows CityData entries with a letter header above each run of entries that share the same
 * letter. When a keyword is set, it also colours each occurrence of that keyword in the title red.
 * addList swaps in a new list and keyword together. getView compares each entry with the one
 * before it to decide on the header, and calls setSpan only for a non-empty keyword.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.CityData;

import java.util.ArrayList;
import java.util.List;

public class MeberlistAdapter extends BaseAdapter {
    private List<CityData> list = new ArrayList<CityData>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Empty means titles are shown without highlighting.
     */
    private String keyword = "";

    public MeberlistAdapter(Context context, List<CityData> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * Replaces the list rather than appending; the keyword applies to every row drawn afterwards.
     */
    public void addList(List<CityData> list, String keyword) {
        this.list = list;
        this.keyword = keyword;
    }
    public List<CityData> getAll() {
        return list;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.item_layout, null);
            holder.letter = (LinearLayout) view.findViewById(R.id.letter);
            holder.letterText = (TextView) view.findViewById(R.id.letter_text);
            holder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // A header is shown only where the letter differs from the previous entry: letters A, A, B
        // show headers on rows 0 and 2. Both branches set visibility because a recycled row keeps
        // its last state.
        if (i >= 1) {
            if(list.get(i).letter.equals(list.get(i - 1).letter)) {
                holder.letter.setVisibility(View.GONE);
            } else {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letterText.setText(list.get(i).letter);
            }
        } else {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letterText.setText(list.get(i).letter);
        }

        if(TextUtils.isEmpty(keyword)){
            holder.name.setText(list.get(i).Title);
        }else{
            holder.name.setText(setSpan(list.get(i).Title,keyword));
        }
        return view;
    }

    /**
     * Scans the lowercased title for the lowercased keyword and colours each match. The returned
     * text is the lowercased title, and start is the index in it of s's first character. Example:
     * title "Abcab" with keyword "ab" gets spans [0,2) and [3,5), and start ends at 5.
     */
    public SpannableString setSpan(String title,String keyword){
        SpannableString ss;
        String seran = keyword.toLowerCase();//输入的关键字，并转化为小写
        String s = title.toLowerCase();//记录字符，并转化为小写
        int start = 0;//计数字变量
        ss = new SpannableString(s);
        // keyword must be non-empty here or substring throws; getView only calls this for a
        // non-empty keyword.
        String first = seran.substring(0,1);//截取出输入关键字的单个字
        int length = seran.length();//输入关键词的长度
        while(!"".equals(s) && s.indexOf(first)!=-1){	//遍历整个记录字符，当为空则停止
            int end = s.indexOf(first);
            if(end!=0){//当首字符不是输入的字符时
                s = s.substring(s.indexOf(first),s.length());//跳过这些字符
                start = start+end;
            }
            // Fewer than length characters remain from the candidate start, so no further match
            // can fit.
            if(s.indexOf(first)+length>s.length()){//越界，搜索结束
                s = "";
            }else{
                String sub = s.substring(s.indexOf(first),s.indexOf(first)+length);
                if(sub.equals(seran)){//当取出的子串与关键字相等时
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_f04134)), start, start+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//对指定的字设置颜色为红色
                    start = start+s.indexOf(first)+length;//字符串整理，加上计数字
                    s = s.substring(length,s.length());//从字符中去除已经匹配完的前length个字符
                }else{
                    // On a mismatch one character is dropped and start keeps in step: "axab"
                    // becomes "xab" with start 1, and the match is then found at index 2.
                    s = s.substring(1,s.length());
                    start++;//同时计数
                }
            }
        }
        return ss;
    }

    class Holder {
        LinearLayout letter;
        public TextView letterText;
        TextView name;
    }
}
