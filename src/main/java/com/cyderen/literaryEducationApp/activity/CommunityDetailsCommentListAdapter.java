/*
 * Renders the comment list of a community post, one row per comment with avatar, nickname,
 * formatted time, text and an optional image grid, and lets the signed-in user delete their own
 * comments. A tap on a delete icon stores that row's bean in tempBean and opens a confirm popup.
 * Confirming sends the delete request tagged 136 to handler, whose listener removes tempBean from
 * the list and redraws when the reply code is "200". The user is read once at construction, so the
 * own-comment check uses that snapshot.
 */
package com.cyderen.literaryEducationApp.activity;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.CommunityDetailsCommentGridAdapter;
import com.cyderen.literaryEducationApp.bean.CommunityCommentBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityDetailsCommentListAdapter extends BaseAdapter {
    /**
     * Backing rows; addList replaces or extends them, and the delete reply shrinks them.
     */
    private List<CommunityCommentBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private MyHandler handler;
    public CommentCallback commentCallback;
    /**
     * Bean of the most recently tapped delete icon; the success branch removes whichever bean this
     * holds when the reply arrives.
     */
    private CommunityCommentBean tempBean;
    private PopupWindow popupWindow;
    /**
     * Signed-in user read once in the constructor; its uid decides which rows show the delete icon
     * and its token goes with the delete call.
     */
    private UserBean userBean;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Replies arrive as an Object array: index 1 holds the status code string and index 2
            // the server message, which is shown for any code other than "200" or "-1".
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The loading dialog opened by the confirm button is closed before branching, so it
            // goes away on success and failure alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // 136 is the tag that initDelWindow passes to delForumComment, so only delete
                    // replies reach this removal.
                    case 136:
                        list.remove(tempBean);
                        // Removing from the list alone does not redraw the ListView; this call
                        // makes the deleted row disappear.
                        notifyDataSetChanged();
                        ToastUtil.showToast(context, context.getResources().getString(R.string.del_success), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // "-1" goes to netError, which tells a missing connection apart from other data
                // failures.
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    public CommunityDetailsCommentListAdapter(Context context) {
        this.context = context;
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * isLoad true appends the page to the current rows; false makes the caller's list object
     * itself the backing list, so later changes the caller makes to it show here. Neither path
     * redraws, so callers follow with notifyDataSetChanged.
     */
    public void addList(List<CommunityCommentBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<CommunityCommentBean> getAll() {
        return this.list;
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
        Holder holder;
        // Holder pattern: child views are looked up once per inflated row and reused through the
        // tag when the ListView recycles convertView.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.community_details_comment_list_item, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.community_details_comment_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.community_details_comment_list_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.community_details_comment_list_item_time);
            holder.delImg = (ImageView) convertView.findViewById(R.id.community_details_comment_list_item_del);
            holder.delImg.setTag(position);
            holder.contentText = (TextView) convertView.findViewById(R.id.community_details_comment_list_item_comment);
            holder.gridView = (GridView) convertView.findViewById(R.id.community_details_comment_list_item_grid);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Guards list.get against an empty list.
        if (list != null && list.size() > 0) {
            CommunityCommentBean bean = list.get(position);
            GlideUtils.disPlayImage(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
            // The delete icon shows only when the comment's uid equals the signed-in user's uid;
            // recycled rows are reset either way.
            if (bean.uid.equals(userBean.uid)) {
                holder.delImg.setVisibility(View.VISIBLE);
            } else {
                holder.delImg.setVisibility(View.GONE);
            }
            holder.contentText.setText(bean.content);
            // imgs is a comma-separated string: "a.jpg,b.jpg" splits into two grid cells, while
            // "a.jpg" with no comma becomes a one-element list. A new grid adapter is built on
            // every bind because a recycled row may still hold another comment's images.
            if (TextUtil.isEmpty(bean.imgs)) {
                holder.gridView.setVisibility(View.GONE);
            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                List<String> list = new ArrayList<>();
                if (bean.imgs.contains(",")) {
                    list = Arrays.asList(bean.imgs.split(","));
                } else {
                    list.add(bean.imgs);
                }
                CommunityDetailsCommentGridAdapter adapter = new CommunityDetailsCommentGridAdapter(context, list);
                holder.gridView.setAdapter(adapter);
            }
            // The listener is set again on every bind so a recycled icon acts on the bean now
            // shown in its row, and the uid is checked again before the popup opens.
            holder.delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempBean = bean;
                    if (bean.uid.equals(userBean.uid)) {
                        initDelWindow(v, bean);
                    }
                }
            });
        }
        return convertView;
    }

    class Holder {
        public ImageView headImg, delImg;
        public TextView nameText, timeText, contentText;
        public GridView gridView;
    }

    public void setCommentCallback(CommunityDetailsCommentListAdapter.CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
    }

    /**
     * Builds the confirm popup; MATCH_PARENT on both sides together with showAtLocation at 0,0 and
     * NO_GRAVITY makes it cover the whole window rather than sit next to the tapped icon.
     */
    public void initDelWindow(View v, CommunityCommentBean bean) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(context.getString(R.string.del_com));
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);

        popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable lets outside touches and the back key dismiss the popup
        // on older Android versions, where that behaviour depends on a background being set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first so only the loading dialog is visible while the
                // request runs.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, context.getResources().getString(R.string.deling));
                // Sends the comment id with the user token; the reply comes back to handler tagged
                // 136 and is handled by handlerListener.
                JsonUtils.delForumComment(context, userBean.token, bean.id, 136, handler);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    public interface CommentCallback {
        void call(String pid, String id, String nickName, int p);
    }

    /**
     * Shows network_error when the device has no connection and data_error otherwise.
     */
    public void netError() {
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }

}
