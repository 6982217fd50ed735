/*
 * Shows a list of ChatMsgEntity rows in a RecyclerView, each inflated from text_item with a name
 * view and a content view. updata swaps in a new list and scrolls to its end. onBindViewHolder
 * picks the name text and the colours from each entry's type before setting the content text.
 */
package com.example.mylibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mylibrary.R;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    private List<ChatMsgEntity> data = new ArrayList<>();
    private Context context;

    public MyAdapter(Context context) {
        super();
        this.context = context;
    }

    public void updata(RecyclerView rv, List<ChatMsgEntity> data) {
        // Stores the caller's list reference; a null list is allowed, as getItemCount then reports
        // zero rows.
        this.data = data;
        notifyDataSetChanged();
        // Scrolls to the last entry, e.g. position 4 for five messages, so the newest one is in
        // view.
        rv.scrollToPosition(getItemCount() - 1);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(
                context).inflate(
                R.layout.text_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Types 0 and 3 clear the name; 1 and 2 show it followed by a full-width colon, coloured
        // colors11, or colors12 for type 1 when getMsgType is false. Only type 0 colours the
        // content colors10 instead of white; any other type leaves the colours and name as the
        // holder had them.
        switch (data.get(position).getType()) {
            case 0:
                holder.tv_name.setText("");
                holder.tv_con.setTextColor(context.getResources().getColor(R.color.colors10));

                break;
            case 1:
                if (data.get(position).getMsgType()) {
                    holder.tv_name.setTextColor(context.getResources().getColor(R.color.colors11));
                } else {
                    holder.tv_name.setTextColor(context.getResources().getColor(R.color.colors12));
                }
                holder.tv_name.setText(data.get(position).getName() + "：");
                holder.tv_con.setTextColor(Color.WHITE);
                break;

            case 2:
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.colors11));
                holder.tv_name.setText(data.get(position).getName() + "：");
                holder.tv_con.setTextColor(Color.WHITE);
                break;

            case 3:
                holder.tv_name.setText("");
                holder.tv_con.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }

        String text = data.get(position).getText();

        holder.tv_con.setText(text);


    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_con;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_con = itemView.findViewById(R.id.tv_con);

        }
    }
}
