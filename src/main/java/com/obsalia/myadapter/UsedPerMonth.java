/*
 * Builds one row per entry in the city list and fills up to five radio buttons in that row, one
 * per fuel grade, with that city's volume taken from the oil records. Rows follow the city list,
 * so getCount, getItem and getItemId read only that list, while getView searches the oil records.
 * Each bind first hides all five buttons. A button becomes visible only when a record matches both
 * the row's city and one of the five fuel names, so a city without records shows just its name.
 * Non-zero volumes are split at the decimal point onto two lines.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsalia.bean.OilListBean;
import com.obsalia.cyb.R;

import java.util.List;

public class UsedPerMonth extends BaseAdapter
{
    private Context context;
    private List<OilListBean> datas;
    private List<String> citys;
    private int id;

    /**
     * Both lists are kept by reference. The city list sets the row count and order, and getView
     * searches the whole oil list again for every row.
     */
    public UsedPerMonth(Context context, List<OilListBean> data,List<String> list)
    {
        this.context = context;
        datas = data;
        citys=list;
    }


    @Override
    public int getCount()
    {
        return citys.size();
    }

    @Override
    public Object getItem(int position)
    {
        return citys.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Rows carry no record id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder vHolder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_per, null);
            vHolder = new ViewHolder();

            vHolder.textView_per = (TextView) convertView.findViewById(R.id.textView_per);
            vHolder.oil_per1 = (RadioButton) convertView.findViewById(R.id.oil_per1);
            vHolder.oil_per2 = (RadioButton) convertView.findViewById(R.id.oil_per2);
            vHolder.oil_per3 = (RadioButton) convertView.findViewById(R.id.oil_per3);
            vHolder.oil_per4 = (RadioButton) convertView.findViewById(R.id.oil_per4);
            vHolder.oil_per5 = (RadioButton) convertView.findViewById(R.id.oil_per5);
            convertView.setTag(vHolder);
        }
        else
        {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // All five buttons are hidden first because a recycled row may still show buttons from a
        // previous city, and only the matches below make them visible again.
        vHolder.oil_per1.setVisibility(View.INVISIBLE);
        vHolder.oil_per2.setVisibility(View.INVISIBLE);
        vHolder.oil_per3.setVisibility(View.INVISIBLE);
        vHolder.oil_per4.setVisibility(View.INVISIBLE);
        vHolder.oil_per5.setVisibility(View.INVISIBLE);
        vHolder.textView_per.setText(""+citys.get(position));
        // Linear scan over every oil record for each row. If two records share a city and a fuel
        // name, the later one in the list overwrites the button text set by the earlier one.
        for (int i=0;i<datas.size();i++)
        {
            if(datas.get(i).getCity_name().equals(citys.get(position)))
            {
             // The unit L is appended before the split, so it ends up in the fractional part.
             String  oil_view_count = datas.get(i).getOil_view_count()+"L";
                if(datas.get(i).getOilName().equals("0#柴油"))
                {
                    vHolder.oil_per1.setVisibility(View.VISIBLE);
                    // A count of exactly "0" has no decimal point and is shown whole as 0L. Any
                    // other count is expected to contain a '.', because the split below depends on
                    // indexOf finding it.
                    if("0".equals(datas.get(i).getOil_view_count()))
                     vHolder.oil_per1.setText(oil_view_count);
                    else
                    {
                        // Worked example: a count of 123.45 gives the text 123.45L, so s1 is 123
                        // and s2 is .45L, and the button shows 123 on one line with .45L below it.
                        String s1 = oil_view_count.substring(0, oil_view_count.indexOf("."));
                        String s2 = oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length());

                        SpannableString spannableString_1 = new SpannableString(oil_view_count.substring(0, oil_view_count.indexOf(".")));
                        SpannableString spannableString_2 = new SpannableString(oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length()));

                        // The single-argument AbsoluteSizeSpan takes its size in pixels, not dip.
                        // Both halves get the same size.
                        AbsoluteSizeSpan sizeSpan_1 = new AbsoluteSizeSpan(22);
                        AbsoluteSizeSpan sizeSpan_2 = new AbsoluteSizeSpan(22);

                        spannableString_1.setSpan(sizeSpan_1, 0, spannableString_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString_2.setSpan(sizeSpan_2, 0, spannableString_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Setting the first Spannable and then appending to it keeps both spans,
                        // so both lines of the diesel value are drawn with the span size.
                        vHolder.oil_per1.setText(spannableString_1);
                        vHolder.oil_per1.append("\n");
                        vHolder.oil_per1.append(spannableString_2);
                    }
                    Log.e("==============<><><>","+++++++++++++++"+datas.get(i).getOil_view_count());
                }
                else if (datas.get(i).getOilName().equals("92#汽油"))
                {
                    // Same split as the diesel button, but the first half is joined to the line
                    // break with +. That produces a plain String, so only the fractional half
                    // keeps its span.
                    vHolder.oil_per2.setVisibility(View.VISIBLE);
                    if("0".equals(datas.get(i).getOil_view_count()))
                    vHolder.oil_per2.setText(oil_view_count);
                    else
                    {
                        String s1 = oil_view_count.substring(0, oil_view_count.indexOf("."));
                        String s2 = oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length());

                        SpannableString spannableString_1 = new SpannableString(oil_view_count.substring(0, oil_view_count.indexOf(".")));
                        SpannableString spannableString_2 = new SpannableString(oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length()));

                        AbsoluteSizeSpan sizeSpan_1 = new AbsoluteSizeSpan(22);
                        AbsoluteSizeSpan sizeSpan_2 = new AbsoluteSizeSpan(22);

                        spannableString_1.setSpan(sizeSpan_1, 0, spannableString_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString_2.setSpan(sizeSpan_2, 0, spannableString_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        vHolder.oil_per2.setText(spannableString_1+"\n");
                        vHolder.oil_per2.append(spannableString_2);
                    }
                }
                else if (datas.get(i).getOilName().equals("93#汽油"))
                {
                    // The third button takes the 93# grade and uses the same +-joined formatting
                    // as the 92# branch.
                    vHolder.oil_per3.setVisibility(View.VISIBLE);
                    if("0".equals(datas.get(i).getOil_view_count()))
                        vHolder.oil_per3.setText(oil_view_count);
                    else
                    {
                        String s1 = oil_view_count.substring(0, oil_view_count.indexOf("."));
                        String s2 = oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length());

                        SpannableString spannableString_1 = new SpannableString(oil_view_count.substring(0, oil_view_count.indexOf(".")));
                        SpannableString spannableString_2 = new SpannableString(oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length()));

                        AbsoluteSizeSpan sizeSpan_1 = new AbsoluteSizeSpan(22);
                        AbsoluteSizeSpan sizeSpan_2 = new AbsoluteSizeSpan(22);

                        spannableString_1.setSpan(sizeSpan_1, 0, spannableString_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString_2.setSpan(sizeSpan_2, 0, spannableString_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        vHolder.oil_per3.setText(spannableString_1+"\n");
                        vHolder.oil_per3.append(spannableString_2);
                    }

                }
                else if (datas.get(i).getOilName().equals("95#汽油"))
                {
                    // The fourth button takes the 95# grade, formatted the same way as the 92# and
                    // 93# branches.
                    vHolder.oil_per4.setVisibility(View.VISIBLE);
                    if("0".equals(datas.get(i).getOil_view_count()))
                        vHolder.oil_per4.setText(oil_view_count);
                    else
                    {
                        String s1 = oil_view_count.substring(0, oil_view_count.indexOf("."));
                        String s2 = oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length());

                        SpannableString spannableString_1 = new SpannableString(oil_view_count.substring(0, oil_view_count.indexOf(".")));
                        SpannableString spannableString_2 = new SpannableString(oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length()));

                        AbsoluteSizeSpan sizeSpan_1 = new AbsoluteSizeSpan(22);
                        AbsoluteSizeSpan sizeSpan_2 = new AbsoluteSizeSpan(22);

                        spannableString_1.setSpan(sizeSpan_1, 0, spannableString_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString_2.setSpan(sizeSpan_2, 0, spannableString_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        vHolder.oil_per4.setText(spannableString_1+"\n");
                        vHolder.oil_per4.append(spannableString_2);
                    }

                }
                else if (datas.get(i).getOilName().equals("97#汽油"))
                {
                    // The fifth button takes the 97# grade. A fuel name that matches none of the
                    // five branches leaves every button hidden for that record.
                    vHolder.oil_per5.setVisibility(View.VISIBLE);
                    if("0".equals(datas.get(i).getOil_view_count()))
                       vHolder.oil_per5.setText(oil_view_count);
                    else
                    {
                        String s1 = oil_view_count.substring(0, oil_view_count.indexOf("."));
                        String s2 = oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length());

                        SpannableString spannableString_1 = new SpannableString(oil_view_count.substring(0, oil_view_count.indexOf(".")));
                        SpannableString spannableString_2 = new SpannableString(oil_view_count.substring(oil_view_count.indexOf("."), oil_view_count.length()));

                        AbsoluteSizeSpan sizeSpan_1 = new AbsoluteSizeSpan(22);
                        AbsoluteSizeSpan sizeSpan_2 = new AbsoluteSizeSpan(22);

                        spannableString_1.setSpan(sizeSpan_1, 0, spannableString_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString_2.setSpan(sizeSpan_2, 0, spannableString_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        vHolder.oil_per5.setText(spannableString_1+"\n");
                        vHolder.oil_per5.append(spannableString_2);
                    }

                }
            }
        }
        return convertView;
    }

    /**
     * The five buttons map in order to the grades 0#, 92#, 93#, 95# and 97# as getView matches
     * them.
     */
    class ViewHolder
    {
        TextView textView_per;
        RadioButton oil_per1;
        RadioButton oil_per2;
        RadioButton oil_per3;
        RadioButton oil_per4;
        RadioButton oil_per5;
    }

}
