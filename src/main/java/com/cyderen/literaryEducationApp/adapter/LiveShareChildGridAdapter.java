/*
 * Shows live sessions as square grid tiles and lets the user select one: a tap toggles that tile,
 * clears all others and sends the selected bean, or null when deselected, to NoticeObserver under
 * "NOTIFY_LIVE_BEAN". Selection is kept in each bean's isClick flag rather than in views, so it
 * survives view recycling and is redrawn through notifyDataSetChanged. Tile size is worked out
 * from the screen width when a row is first inflated.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveShareChildGridAdapter extends BaseAdapter {
    private List<LiveListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private int pos = 0;

    private MyHandler handler;
    private String liveId = "";
    private PopupWindow popupWindow;
    private View tempView;
    /**
     * Read once in the constructor; only its width is used, to size tiles.
     */
    private ScreenSize screenSize;

    public LiveShareChildGridAdapter(Context context) {
        this.context = context;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);

    }

    /**
     * isLoad true appends; false adopts the caller's list object. Nothing is redrawn here.
     */
    public void addList(List<LiveListBean> list, boolean isLoad) {
        if(isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<LiveListBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder=null;

        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.live_share_child_grid_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.live_child_grid_item_linear);
            holder.linear.setTag(position);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.live_share_child_grid_item_check);
            holder.rela = (RelativeLayout) convertView.findViewById(R.id.live_child_grid_item_rela);
            holder.img = (ImageView) convertView.findViewById(R.id.live_child_grid_item_img);
            holder.headImg = (ImageView) convertView.findViewById(R.id.live_child_grid_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.live_child_grid_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.live_child_grid_item_time);
            holder.seeNumText = (TextView) convertView.findViewById(R.id.live_child_grid_item_see_num);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rela.getLayoutParams();
            // Width is half of the screen width less 38dp, e.g. 1080px at density 3: 38dp is
            // 114px, (1080-114)/2 = 483px. Height is the same, so the tile is square.
            params.width = (screenSize.screenW - dp2px(38))/2;
            params.height = params.width;

            holder.rela.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if(list != null && list.size() > 0) {
            final LiveListBean bean = list.get(position);

            GlideUtils.disPlayImage(context, bean.img, holder.img);
            // The same cover image fills both the main and the head image view.
            GlideUtils.disPlayImage(context, bean.img, holder.headImg);
            holder.nameText.setText(bean.title);
            // Only "1" and "2" show a duration here; other types clear it.
            if(bean.live_type.equals("1")) {
                holder.timeText.setText("30分钟");
            } else if(bean.live_type.equals("2")){
                holder.timeText.setText("150分钟");
            } else {
                holder.timeText.setText("");
            }

            holder.seeNumText.setText(bean.people_no);

            // The check mark is drawn from the bean's flag, so it stays right after recycling.
            if(bean.isClick) {
                holder.checkImg.setBackgroundResource(R.mipmap.check_img_press);
            } else {
                holder.checkImg.setBackgroundResource(R.mipmap.check_img);
            }

            // recycled views must carry the position they currently show
            holder.linear.setTag(position);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position comes from the tag reset during this bind, so it matches the
                    // captured bean.
                    int pos = (int) v.getTag();
                    for (int i = 0; i < list.size(); i++) {
                        if(i == pos) {
                            // The tapped tile is toggled, so a second tap deselects it; observers
                            // get the bean on select and null on deselect.
                            bean.isClick = !bean.isClick;

                            if(bean.isClick) {
                                NoticeObserver.getInstance().notifyObservers("NOTIFY_LIVE_BEAN", bean);
                            } else {
                                NoticeObserver.getInstance().notifyObservers("NOTIFY_LIVE_BEAN", null);
                            }
                        } else {
                            // Every other bean is cleared, so after a tap at most one stays
                            // selected.
                            list.get(i).isClick = false;
                        }
                    }

                    // Redraws every visible tile so cleared check marks disappear.
                    LiveShareChildGridAdapter.this.notifyDataSetChanged();

                }
            });

        }

        return convertView;
    }

    /**
     * Multiplies dp by the display density and rounds by adding 0.5 before truncating, e.g. 38dp
     * at density 2.75 gives 104.5 + 0.5 = 105px.
     */
    public int dp2px(int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)((float)dpValue*scale + 0.5F);
    }

    class Holder {
        public ImageView img;
        public ImageView headImg;
        public ImageView checkImg;
        public TextView nameText;
        public TextView timeText;
        public TextView seeNumText;
        public LinearLayout linear;
        public RelativeLayout rela;

    }
}
