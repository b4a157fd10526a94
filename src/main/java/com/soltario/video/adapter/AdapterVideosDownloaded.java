package com.soltario.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltario.video.R;
import com.soltario.video.model.ItemViewDownloaded;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterVideosDownloaded extends RecyclerView.Adapter<AdapterVideosDownloaded.ViewHolder> {
    private ArrayList<ItemViewDownloaded> arrayList;
    private Context context;
    private EnvenClickItem callBack;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    public AdapterVideosDownloaded(ArrayList<ItemViewDownloaded> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    public void setCallBack(EnvenClickItem callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_downloaded, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemViewDownloaded item = arrayList.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDate.setText(dateFormat.format(item.getDate()));
        holder.tvSize.setText(Math.round(item.getSize()) + " KB");
        holder.itemView.setOnClickListener(v -> callBack.onClickItem(holder.getAdapterPosition()));
        holder.imgMenu.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.inflate(R.menu.menu_video);
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                int pos = holder.getAdapterPosition();
                int id = menuItem.getItemId();
                if (id == R.id.menu_rename) {
                    callBack.renameFile(pos);
                } else if (id == R.id.menu_delete) {
                    callBack.deleteFile(pos);
                } else if (id == R.id.menu_wallpaper) {
                    callBack.setWallpaper(pos);
                } else {
                    callBack.shareFile(pos);
                }
                return true;
            });
            popupMenu.show();
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDate, tvSize;
        View imgMenu;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvSize = itemView.findViewById(R.id.tv_size);
            imgMenu = itemView.findViewById(R.id.img_menu);
        }
    }

    public interface EnvenClickItem {
        void onClickItem(int pos);

        void setBackground(int pos);

        void renameFile(int pos);

        void deleteFile(int pos);

        void setWallpaper(int pos);

        void shareFile(int pos);
    }
}
