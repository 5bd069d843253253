/*
 * Shows the comments of a forum entry as list rows, each with avatar, nickname, time, text and any
 * replies nested below, and lets the signed-in user delete their own comments. Tapping a row's
 * reply text passes the comment's author uid, nickname, id and row position to the CommentCallback
 * set by the host. Tapping the delete icon stores the comment in tempBean and opens a full-screen
 * confirm popup. Confirming sends a delete request through JsonUtils with this adapter's
 * MyHandler, and the handler's listener removes tempBean from the list once the reply code is
 * "200".
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ForumCommentBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class ForumDetailsCommentListAdapter extends BaseAdapter {
    /**
     * Backing list. addList may replace it with the caller's own list object, so later changes the
     * caller makes to that list also change what this adapter shows.
     */
    private List<ForumCommentBean> list = new ArrayList<ForumCommentBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Read once in the constructor. Its uid decides which rows get a delete icon, and its token is
     * sent with every delete request.
     */
    private UserBean userBean;
    /**
     * The comment whose delete icon was tapped last. The handler removes this one on success, so
     * it must be set before the request is sent.
     */
    private ForumCommentBean tempBean;
    /**
     * 1 sends delPostComment with what-code 95, and 2 sends delVideoComment with what-code 116.
     * Any other value still shows the popup but sends no request.
     */
    private int flag = 0;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // msg.obj must be an Object[] holding the reply code string at index 1 and a server
            // message at index 2; any other shape throws ClassCastException here.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed before branching, so the loading dialog closes on success, on network
            // error and on server error alike.
            LoadDialog.dismiss(context);

            if (msgCode.equals("200")) {

                // Both what-codes are handled the same way. A "200" reply with any other what-code
                // only closes the dialog.
                switch (msg.what) {
                    case 95:
                        list.remove(tempBean);
                        // Needed so the ListView asks for getCount and getView again and the
                        // deleted row disappears.
                        ForumDetailsCommentListAdapter.this.notifyDataSetChanged();
                        ToastUtil.showToast(context,context.getResources().getString(R.string.del_success),Toast.LENGTH_SHORT);
                        break;
                    case 116:
                        list.remove(tempBean);
                        ForumDetailsCommentListAdapter.this.notifyDataSetChanged();
                        ToastUtil.showToast(context,context.getResources().getString(R.string.del_success),Toast.LENGTH_SHORT);
                        break;

                }

            } else if (msgCode.equals("-1")) {
                // "-1" is turned into a toast whose text depends on whether the device has a
                // connection.
                netError();
            } else {
                // Any other code shows the server's own message from index 2.
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private MyHandler handler;
    /**
     * flag is fixed for the adapter's life and picks which delete call the popup makes. The
     * handler is tied to this adapter and delivers results to handlerListener.
     */
    public ForumDetailsCommentListAdapter(Context context,int flag) {
        super();
        this.context = context;
        this.flag = flag;
        userBean = UserInfoUtil.getUserBean(context);

        inflater = LayoutInflater.from(context);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * isLoad true appends a page to the current rows; false replaces the whole list by reference.
     * Neither path refreshes the view, so the caller must call notifyDataSetChanged afterwards.
     */
    public void addList(List<ForumCommentBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<ForumCommentBean> getAll() {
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
        // The id is just the position, so it changes for later rows whenever a comment is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        Holder holder = null;
        // Every row is inflated anew; recycled views are not reused
        if (true) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.forum_details_comment_list_item, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.forum_details_comment_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.forum_details_comment_list_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.forum_details_comment_list_item_time);
            holder.delImg = (ImageView) convertView.findViewById(R.id.forum_details_comment_list_item_del);
            // The position is stored as a tag; the reply click handler reads it back to report
            // which row was tapped.
            holder.delImg.setTag(position);
            holder.commentText = (TextView) convertView.findViewById(R.id.forum_details_comment_list_item_comment);
            holder.hfText = (TextView) convertView.findViewById(R.id.forum_details_comment_list_item_hf);
            holder.hfText.setTag(position);

            holder.linear =(LinearLayout)convertView.findViewById(R.id.forum_details_comment_list_item_linear);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The row is returned unbound if the list is null or empty.
        if (null != list && list.size() > 0) {
            final ForumCommentBean bean = list.get(position);

            GlideUtils.disPlayImage(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
            // The delete icon appears only on the signed-in user's own comments. A null bean.uid
            // throws NullPointerException here.
            if(bean.uid.equals(userBean.uid)){
                holder.delImg.setVisibility(View.VISIBLE);
            }else{
                holder.delImg.setVisibility(View.GONE);
            }
            holder.commentText.setText(bean.content);

            holder.hfText.setOnClickListener(new View.OnClickListener() {// 回复
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set when the row was built. Nothing happens
                    // if no callback has been set.
                    int pos = (int) v.getTag();
                    if (commentCallback != null) {
                        commentCallback.call(bean.uid, bean.nickname, bean.id,pos);
                    }
                }
            });

            holder.delImg.setOnClickListener(new View.OnClickListener() {// 删除
                @Override
                public void onClick(View v) {
                    // Stored before the popup opens so the handler later knows which comment to
                    // drop. The ownership check is repeated before the popup is shown.
                    tempBean =bean;
                    if(bean.uid.equals(userBean.uid)){
                        initDelWindow(v,bean);
                    }
                }
            });

            // The container is cleared and refilled with one reply_view_item per reply, showing
            // the nickname followed by a full-width colon, then the reply text. It is hidden when
            // reply is null or empty.
            if(null != bean.reply && bean.reply.size() > 0){
                holder.linear.setVisibility(View.VISIBLE);
                holder.linear.removeAllViews();
                for(int i=0;i<bean.reply.size();i++){
                    ForumCommentBean.ReplyBean replyBean = bean.reply.get(i);
                    View view = inflater.inflate(R.layout.reply_view_item,null);
                    TextView nameText =(TextView)view.findViewById(R.id.reply_view_item_name);
                    TextView contentText =(TextView)view.findViewById(R.id.reply_view_item_content);
                    nameText.setText(replyBean.nickname+"：");
                    contentText.setText(replyBean.content);
                    holder.linear.addView(view);
                }
            }else{
                holder.linear.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class Holder {
        public ImageView headImg;
        public TextView nameText;
        public TextView timeText;
        public ImageView delImg;
        public TextView commentText;
        public TextView hfText;
        public LinearLayout linear;
    }

    /**
     * Public, so it can be set directly as well as through setCommentCallback.
     */
    public ForumDetailsCommentListAdapter.CommentCallback commentCallback;

    public void setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
    }

    public interface CommentCallback {
        /**
         * Receives the comment author's uid and nickname, the comment id, and the row position
         * read from the tag.
         */
        void call(String userId,String nickname,String commentId,int position);
    }

    private PopupWindow popupWindow;
    /**
     * Builds a new popup on every call and replaces the popupWindow field. MATCH_PARENT in both
     * directions, together with focusable, makes it cover the window and take all touches. The
     * BitmapDrawable background lets outside touches dismiss it.
     */
    public void initDelWindow(View v, final ForumCommentBean bean) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText =(TextView)view.findViewById(R.id.title);
        titleText.setText(context.getString(R.string.del_com));
        TextView sureText =(TextView)view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText =(TextView)view.findViewById(R.id.del_pop_view_cancel);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // NO_GRAVITY at 0,0 anchors the full-size popup to the window's top-left, so it covers the
        // whole window.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, then the loading dialog is shown until the handler
                // replies.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context,context.getResources().getString(R.string.deling));
                if(flag == 1){
                    JsonUtils.delPostComment(context,userBean.token,bean.id, 95,handler);
                }else if(flag == 2){
                    JsonUtils.delVideoComment(context,userBean.token,bean.id, 116,handler);
                }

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

    /**
     * Shows network_error when there is no connection and data_error otherwise, so a "-1" reply is
     * explained either way.
     */
    public void netError() {
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);

        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }
}
