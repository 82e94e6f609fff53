/*
 * Feeds a ListView with entries that each pack a file name and a time joined by '+'. It splits
 * each entry into two text fields and shades the one row whose index equals selectItem.
 */
package com.evvirio.gd145.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvirio.gd145.R;

import java.util.ArrayList;

//这是适配器（Adapter)
public class MyAdapter extends BaseAdapter {
    private ArrayList<String> list;
    private Context context;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    public int selectItem = -1;


    public MyAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        list = arrayList;            //将ArrayList的引用赋值给adapter
    }

    //设置选中的ITEM的位置
    public void setSelectItem(int selectItem) {
        // Only stores the index; a row takes its new colour the next time getView builds it.
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    //通过名为ViewHolder的内部类来为每个ITEM布局的组件来进行赋值
    static class ViewHolder {
        static TextView fileName;
        static TextView fileTime;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        //对ListView的文件名称、时间、标志进行分割处理
        String nameAndTime = list.get(position);
        // Splits at the last '+', e.g. clip+12:30 gives the name clip and the time 12:30; an entry
        // without '+' makes lastIndexOf return -1, and substring(0, -1) then throws.
        String time = nameAndTime.substring(nameAndTime.lastIndexOf("+") + 1);
        String name = nameAndTime.substring(0, nameAndTime.lastIndexOf("+"));
        //创建ViewHolder的实例对象
        ViewHolder holder = new ViewHolder();
        //对布局文件item.xml中的组件进行最终的赋值
        convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
        holder.fileName = (TextView) convertView.findViewById(R.id.text_fileName);
        holder.fileTime = (TextView) convertView.findViewById(R.id.text_fileTime);
        convertView.setTag(holder);
        //判断ListView中的每个ITEM的背景颜色
        if (position == selectItem) {
            // Light gray marks the selected row, and the else branch sets every other row back to
            // transparent.
            convertView.setBackgroundColor(Color.rgb(211, 211, 211));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.fileName.setText(name);
        holder.fileTime.setText(time);
        return convertView;
    }
}
