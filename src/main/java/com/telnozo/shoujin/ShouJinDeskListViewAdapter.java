/*
 * Backs a list in which every row shows four square thumbnails, and each thumbnail opens one
 * LifeQiPu record. Rows are maps held in listItems. getView reads the Bitmaps under "img1" to
 * "img4", and a ButtonClickListener bound to the row position reads the matching "lifeqipu1" to
 * "lifeqipu4" record on a tap. Each tap first stores the row map as the clicked item, then asks
 * ShouJinDeskListActivity.isLocked. A locked record gets a dialog that can call toBuyVIP on the
 * hosting activity; an unlocked one starts ShouJinViewActivity with the record under "lifeqipu".
 * update swaps in a new list and redraws.
 */
package com.telnozo.shoujin;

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
import com.telnozo.life.LifeQiPu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShouJinDeskListViewAdapter extends BaseAdapter {

    private LayoutInflater listContainer;

    /**
     * One map per row. The image keys and record keys share the suffix 1 to 4 with the views
     * imgview1 to imgview4.
     */
    private List<Map<String, Object>> listItems;

    /**
     * Kept as the concrete activity type because it is passed to isLocked and the lock dialog
     * calls its toBuyVIP.
     */
    private ShouJinDeskListActivity context;

    /**
     * Set on every thumbnail tap to the whole row map, not just the tapped record, and exposed
     * through getClickedItem.
     */
    private Map<String, Object> clickedItem;

    public ShouJinDeskListViewAdapter(Context context,
            List<Map<String, Object>> listItems) {
        // The cast throws ClassCastException unless the adapter is created from a
        // ShouJinDeskListActivity.
        this.context = (ShouJinDeskListActivity) context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    /**
     * Keeps the given list by reference; notifyDataSetChanged makes the list view call getCount
     * and getView again.
     */
    public void update(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever update changes the rows.
        return position;
    }

    private HashMap<Integer, ListItemView> listItemViews = new HashMap<Integer, ListItemView>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Cells are sized only when a new row is inflated; recycled rows are refilled and given
        // listeners for the current position. Each listener keeps the position it was created with.
        ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            View view = listContainer.inflate(R.layout.life_desk_item, null); 

            listItemView.image_btn_1 = (ImageView) view.findViewById(R.id.imgview1);
            listItemView.image_btn_2 = (ImageView) view.findViewById(R.id.imgview2);
            listItemView.image_btn_3 = (ImageView) view.findViewById(R.id.imgview3);
            // Worked example for the sizing below: with MainHelper.screenWidth 1080, each side is
            // (1080 - 25) / 4.0 = 263.75, which the int cast truncates to 263. Width and height
            // get the same value.
            listItemView.image_btn_4 = (ImageView) view.findViewById(R.id.imgview4);

            // 四张图片平分屏幕宽度，保持正方形
            listItemView.image_btn_1.getLayoutParams().width = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);
            listItemView.image_btn_1.getLayoutParams().height = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);
            listItemView.image_btn_2.getLayoutParams().width = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);
            listItemView.image_btn_2.getLayoutParams().height = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);
            listItemView.image_btn_3.getLayoutParams().width = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);
            listItemView.image_btn_3.getLayoutParams().height = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);
            listItemView.image_btn_4.getLayoutParams().width = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);
            listItemView.image_btn_4.getLayoutParams().height = 
                    (int) ((MainHelper.screenWidth - 25) / 4.0f);

            // The holder in the tag lets recycled rows skip the four findViewById lookups.
            view.setTag(listItemView);
            convertView = view;
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Fresh listeners are attached on every bind, because a recycled row may now show a
        // different position than the one its old listeners captured.
        listItemView.image_btn_1.setOnClickListener(new ButtonClickListener(position));
        listItemView.image_btn_2.setOnClickListener(new ButtonClickListener(position));
        listItemView.image_btn_3.setOnClickListener(new ButtonClickListener(position));
        listItemView.image_btn_4.setOnClickListener(new ButtonClickListener(position));

        // 设置图片
        listItemView.image_btn_1.setImageBitmap((Bitmap) listItems
                .get(position).get("img1"));
        listItemView.image_btn_2.setImageBitmap((Bitmap) listItems
                .get(position).get("img2"));
        listItemView.image_btn_3.setImageBitmap((Bitmap) listItems
                .get(position).get("img3"));
        listItemView.image_btn_4.setImageBitmap((Bitmap) listItems
                .get(position).get("img4"));
        return convertView;
    }

    /**
     * Holder for the four thumbnails of one row, stored as the row view's tag.
     */
    public final class ListItemView { // 自定义控件集合

        public ImageView image_btn_1;
        public ImageView image_btn_2;
        public ImageView image_btn_3;
        public ImageView image_btn_4;
    }

    public Map<String, Object> getClickedItem() {
        return clickedItem;
    }

    public void setClickedItem(Map<String, Object> clickedItem) {
        this.clickedItem = clickedItem;
    }
    
    /**
     * Carries only the row position; the clicked view's id decides which of the four records to
     * open.
     */
    class ButtonClickListener implements View.OnClickListener {

        private int position;

        ButtonClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The row is looked up at click time, so after update the position is resolved against
            // the new list.
            Map<String, Object> item = (Map<String, Object>) ShouJinDeskListViewAdapter.this
                    .getItem(position);
            ShouJinDeskListViewAdapter.this.setClickedItem(item);

            // A click from a view other than the four thumbnails opens nothing, though the clicked
            // item has already been set above.
            switch (v.getId()) {
                case R.id.imgview1:
                    LifeQiPu lifeQiPu = (LifeQiPu) ShouJinDeskListViewAdapter.this.
                            listItems.get(position).get("lifeqipu1");
                    startLifeGameView(lifeQiPu);

                    break;
                case R.id.imgview2:                    
                    LifeQiPu lifeQiPu2 = (LifeQiPu) ShouJinDeskListViewAdapter.this.
                            listItems.get(position).get("lifeqipu2");
                    startLifeGameView(lifeQiPu2);
                    
                    break;
                case R.id.imgview3:                                
                    LifeQiPu lifeQiPu3 = (LifeQiPu) ShouJinDeskListViewAdapter.this.
                            listItems.get(position).get("lifeqipu3");
                    startLifeGameView(lifeQiPu3);
           
                    break;
                case R.id.imgview4:                                
                    LifeQiPu lifeQiPu4 = (LifeQiPu) ShouJinDeskListViewAdapter.this.
                            listItems.get(position).get("lifeqipu4");
                    startLifeGameView(lifeQiPu4);
     
                    break;
            }
        }
        
        /**
         * The record must be non-null, because its nGroupIndex is read for the lock check. The
         * group index comes from the record itself, not from the row.
         */
        protected void startLifeGameView(LifeQiPu lifeQiPu) {
            if (ShouJinDeskListActivity.isLocked(context, lifeQiPu, lifeQiPu.nGroupIndex)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.shoujin_show_lock_info));
                builder.setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel adds nothing to the dialog's own dismissal.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                builder.setPositiveButton(context.getString(R.string.life_to_buy_vip),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                context.toBuyVIP();
                            }
                        });
                builder.show();
            } else {
                // An unlocked record goes to ShouJinViewActivity as a Serializable extra under
                // "lifeqipu", the same key ShouJinMainActivity.startShouJinView uses.
                Intent intent = new Intent(context, ShouJinViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lifeqipu", lifeQiPu);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }    
}
