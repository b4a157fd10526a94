package com.soltario.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltario.video.R;
import com.soltario.video.model.ItemAppSupport;

import java.util.ArrayList;

public class AdapterAppSupport extends RecyclerView.Adapter<AdapterAppSupport.ViewHolder> {
    private Context context;
    private ArrayList<ItemAppSupport> arrayList;
    private ClickItemCallBack callBack;

    public AdapterAppSupport(Context context, ArrayList<ItemAppSupport> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setCallBack(ClickItemCallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_support, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemAppSupport item = arrayList.get(position);
        holder.imgIcon.setImageResource(item.getIcon());
        holder.tvName.setText(item.getName());
        holder.itemView.setOnClickListener(v -> callBack.clickItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.img_icon);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface ClickItemCallBack {
        void clickItem(int position);
    }
}
