/*
 * Feeds a list of life problems to a ListView, four thumbnails per row. Each row is a map holding
 * bitmaps under img1 to img4 and LifeQiPu objects under lifeqipu1 to lifeqipu4. getView shows the
 * bitmaps and binds a click listener to each image. A click records the row map as the clicked
 * item and picks the LifeQiPu matching the tapped image. It then opens LifeViewActivity with that
 * problem or, when LifeDeskListActivity reports it locked, shows a dialog offering the VIP
 * purchase.
 */
package com.telnozo.life;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：生活棋谱列表适配器
 */
public class LifeDeskListViewAdapter extends BaseAdapter {
    private LayoutInflater 		listContainer;	     // 视图容器
    private List<Map<String, Object>> listItems;        // 棋谱集合
    /**
     * Kept as the concrete activity type because the lock dialog calls its toBuyVIP method.
     */
    private LifeDeskListActivity context;                // 上下文
    /**
     * Set on every thumbnail click to the whole row map, not to the single problem that was
     * tapped.
     */
    private Map<String, Object> clickedItem;            // 记录被点击的item

    private HashMap<Integer, ListItemView> listItemViews = new HashMap<Integer, ListItemView>();
    /**
     * 构造 函数
     * @param context
     * @param listItems
     */
    public LifeDeskListViewAdapter( Context context, List<Map<String, Object>> listItems)
    {
        // Because of this cast the adapter can only be built from a LifeDeskListActivity; any
        // other Context throws ClassCastException.
        this.context = (LifeDeskListActivity)context;
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
        this.listItems = listItems;
    }

    public void update(List<Map<String, Object>> listItems){
        // Swaps the list reference rather than copying it, so later changes to the passed list
        // show after the next refresh; notifyDataSetChanged makes the ListView re-query getCount
        // and getView.
        this.listItems =listItems;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids do not follow an item when the list is replaced.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ListItemView  listItemView = null;
        // A fresh row is inflated and sized only when no recycled view is offered; recycled rows
        // reuse the holder stored in their tag.
        if (convertView == null)
        {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.life_desk_item, null);
            listItemView.image_btn_1 = (ImageView) convertView.findViewById(R.id.imgview1);
            listItemView.image_btn_2 = (ImageView) convertView.findViewById(R.id.imgview2);
            listItemView.image_btn_3 = (ImageView) convertView.findViewById(R.id.imgview3);
            listItemView.image_btn_4 = (ImageView) convertView.findViewById(R.id.imgview4);

            // Each image becomes a square of a quarter of the screen width minus 25 pixels,
            // truncated to int; for screenWidth 1080 that is 1055 / 4.0 = 263.75, giving 263 by
            // 263.
            listItemView.image_btn_1.getLayoutParams().width = (int)((MainHelper.screenWidth-25)/4.0f);
            listItemView.image_btn_1.getLayoutParams().height = (int)((MainHelper.screenWidth-25)/4.0f);

            listItemView.image_btn_2.getLayoutParams().width = (int)((MainHelper.screenWidth-25)/4.0f);
            listItemView.image_btn_2.getLayoutParams().height = (int)((MainHelper.screenWidth-25)/4.0f);

            listItemView.image_btn_3.getLayoutParams().width = (int)((MainHelper.screenWidth-25)/4.0f);
            listItemView.image_btn_3.getLayoutParams().height = (int)((MainHelper.screenWidth-25)/4.0f);

            listItemView.image_btn_4.getLayoutParams().width = (int)((MainHelper.screenWidth-25)/4.0f);
            listItemView.image_btn_4.getLayoutParams().height = (int)((MainHelper.screenWidth-25)/4.0f);
            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Listeners are reset on every call, recycled rows included, because a recycled row's old
        // listeners still carry the position it showed before.
        listItemView.image_btn_1.setOnClickListener(new ButtonClickListener(position));
        listItemView.image_btn_2.setOnClickListener(new ButtonClickListener(position));
        listItemView.image_btn_3.setOnClickListener(new ButtonClickListener(position));
        listItemView.image_btn_4.setOnClickListener(new ButtonClickListener(position));

        // These casts assume each value under img1 to img4 is a Bitmap.
        listItemView.image_btn_1.setImageBitmap((Bitmap) listItems.get(position).get("img1"));
        listItemView.image_btn_2.setImageBitmap((Bitmap) listItems.get(position).get("img2"));
        listItemView.image_btn_3.setImageBitmap((Bitmap) listItems.get(position).get("img3"));
        listItemView.image_btn_4.setImageBitmap((Bitmap) listItems.get(position).get("img4"));
        return convertView;
    }

    public Map<String, Object> getClickedItem() {
        return clickedItem;
    }
    public void setClickedItem(Map<String, Object> clickedItem) {
        this.clickedItem = clickedItem;
    }

    public final class ListItemView{
        public ImageView image_btn_1;
        public ImageView image_btn_2;
        public ImageView image_btn_3;
        public ImageView image_btn_4;
    }


    /**
     * Captures the row position at bind time and uses the clicked view's id to tell which of the
     * four images was tapped.
     */
    class ButtonClickListener implements View.OnClickListener
    {
        private int position;

        ButtonClickListener(int pos)
        {
            position = pos;
        }

        @Override
        public void onClick(View v)
        {
            Map<String, Object> item  = (Map<String, Object>)LifeDeskListViewAdapter.this.getItem(position);
            LifeDeskListViewAdapter.this.setClickedItem(item);
            // Ids other than the four image ids fall through and do nothing beyond recording the
            // clicked item.
            switch(v.getId())
            {
                case R.id.imgview1:
                    startLifeGameView( (LifeQiPu)listItems.get(position).get("lifeqipu1"));
                    break;
                case R.id.imgview2:
                    startLifeGameView((LifeQiPu)listItems.get(position).get("lifeqipu2"));
                    break;
                case R.id.imgview3:
                    startLifeGameView((LifeQiPu)listItems.get(position).get("lifeqipu3"));
                    break;
                case R.id.imgview4:
                    startLifeGameView((LifeQiPu)listItems.get(position).get("lifeqipu4"));
                    break;

            }
        }


        /**
         * The argument must be non-null because its nGroupIndex is read for the lock check, so a
         * row map missing the matching lifeqipu key fails here.
         */
        protected void startLifeGameView(LifeQiPu lifeQiPu)
        {
            if ( LifeDeskListActivity.isLocked(context, lifeQiPu, lifeQiPu.nGroupIndex ))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.life_show_lock_info));
                builder.setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                // The positive button logs the LifeToBuyVIP analytics event before handing off to
                // the activity's purchase flow; the empty negative handler just lets the dialog
                // dismiss.
                builder.setPositiveButton(context.getString(R.string.life_to_buy_vip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MobclickAgent.onEvent(context, "LifeToBuyVIP");
                                context.toBuyVIP();
                            }
                        });
                builder.show();
            }
            else
            {
                Intent intent = new Intent(context, LifeViewActivity.class);
                Bundle bundle = new Bundle();
                // LifeViewActivity receives the problem serialized under the lifeqipu key.
                bundle.putSerializable("lifeqipu", lifeQiPu);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

}
