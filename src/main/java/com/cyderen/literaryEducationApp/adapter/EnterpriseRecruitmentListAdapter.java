/*
 * Feeds a list view with job postings and, when the list belongs to a managed company, lets the
 * user delete a posting. Rows show company, position, salary, location, experience, degree and
 * date. A tap opens the resume list when flag is 1 and the job details otherwise. A long press
 * stores the row's position in pos and, only when flag is 2, opens a confirmation dialog.
 * Confirming calls JsonUtils.delJob with request code 152, and the reply comes back through
 * handler to handlerListener, which removes the item at pos and refreshes the list.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.EnterpriseRecruitmentDetailsActivity;
import com.cyderen.literaryEducationApp.activity.RecruitmentResumeListActivity;
import com.cyderen.literaryEducationApp.bean.JobListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseRecruitmentListAdapter extends BaseAdapter {
    private List<JobListBean> list=new ArrayList<>();
    private Context context=null;
    private LayoutInflater inflater=null;
    private MyHandler handler;
    /**
     * The user is read once, in the constructor, so the token sent with deletions is the one
     * stored when the adapter was created.
     */
    private UserBean userBean;
    private int flag=0;//0:求职  1:招聘    2:管理的公司详情
    /**
     * Index of the row last long-pressed. The delete dialog reads the job id from it, and the
     * handler removes that same index when the deletion succeeds.
     */
    private int pos;

    public EnterpriseRecruitmentListAdapter(Context context,int Flag){
        this.context=context;
        this.flag=Flag;
        handler=new MyHandler(this);
        // handlerListener is a field initializer, so it is already set when the constructor body
        // passes it to the handler.
        handler.setOnHandlerListener(handlerListener);
        userBean= UserInfoUtil.getUserBean(context);
        inflater= LayoutInflater.from(context);
    }

    /**
     * Appends when isLoad is true; otherwise it adopts the caller's list object. The caller is
     * responsible for calling notifyDataSetChanged.
     */
    public void addList(List<JobListBean> list,boolean isLoad){
        if (isLoad){
            this.list.addAll(list);
        }else {
            this.list=list;
        }
    }

    public List<JobListBean> getAll(){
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
        EnterpriseRecruitmentListAdapter.Holder holder;
        if (convertView == null) {
            holder = new EnterpriseRecruitmentListAdapter.Holder();
            convertView = inflater.inflate(R.layout.enterprise_recruitment_list_item,null);
            holder.linear=convertView.findViewById(R.id.enterprise_recruitment_list_item_linear);
            holder.unitNameText=convertView.findViewById(R.id.enterprise_recruitment_list_item_unit);
            holder.nameText=convertView.findViewById(R.id.enterprise_recruitment_list_item_name);
            holder.moneyText=convertView.findViewById(R.id.enterprise_recruitment_list_item_money);
            holder.cityText=convertView.findViewById(R.id.enterprise_recruitment_list_item_city);
            holder.regionText=convertView.findViewById(R.id.enterprise_recruitment_list_item_region);
            holder.jyText=convertView.findViewById(R.id.enterprise_recruitment_list_item_jy);
            holder.xlText=convertView.findViewById(R.id.enterprise_recruitment_list_item_xl);
            holder.timeText=convertView.findViewById(R.id.enterprise_recruitment_list_item_time);
            convertView.setTag(holder);
        } else {
            holder = (EnterpriseRecruitmentListAdapter.Holder) convertView.getTag();
        }
        // Recycled rows must carry the position they currently show
        holder.linear.setTag(position);

        if (list!=null&&list.size()>0){
            final JobListBean bean=list.get(position);
            holder.unitNameText.setText(bean.unit_name);
            holder.nameText.setText(bean.position_name);
            holder.moneyText.setText(bean.salary_name);
            holder.cityText.setText(bean.city);
            holder.regionText.setText(bean.region);
            holder.jyText.setText(bean.experience_name);
            holder.xlText.setText(bean.degree_name);
            holder.timeText.setText(TimeRender.getYTime(bean.create_time));

            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag 1 opens the applicants' resumes for this job. Any other flag opens the
                    // job details.
                    if (flag==1){
                        Intent intent=new Intent(context,RecruitmentResumeListActivity.class);
                        intent.putExtra("id",bean.id);
                        context.startActivity(intent);
                    }else{
                        Intent intent=new Intent(context, EnterpriseRecruitmentDetailsActivity.class);
                        intent.putExtra("id",bean.id);
                        context.startActivity(intent);
                    }
                }
            });

            holder.linear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The tag set on linear at bind time gives the row's current position; for
                    // example, long-pressing the fifth row sets pos to 4.
                    pos= (int) v.getTag();
                    if (flag==2){
                        showDelDialogs();
                    }

                    // Returning true consumes the long press for every flag, so the tap listener
                    // does not also fire.
                    return true;
                }
            });
        }

        return convertView;
    }

    private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Replies arrive as an Object array: element 1 is the status code string and element 2
            // is the server's message, shown on failure. The loading dialog is dismissed first, so
            // it closes on every outcome.
            Object[] objs= (Object[]) msg.obj;
            final String msgCode= (String) objs[1];
            LoadDialog.dismiss(context);
            // "200" means success, "-1" is handled by netError, and any other code shows the
            // server's text.
            if (msgCode.equals("200")){
                switch (msg.what){
                    case 152://删除招聘

                        ToastUtil.showToast(context,context.getResources().getString(R.string.del_success),0);
                        // The row at pos is removed locally instead of reloading the list, so pos
                        // must still point at the deleted job when the reply arrives.
                        list.remove(pos);
                        notifyDataSetChanged();

                        break;
                }
            }else if (msgCode.equals("-1")) {
                netError();
            }else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }

        }
    };

    /**
     * In select_del_dialog the album button confirms and the back button cancels; the camera text
     * is only relabelled as the prompt. The dialog is shown before its child views are looked up.
     */
    public void showDelDialogs() {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog,
                R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView cameraText = (TextView) dialog.findViewById(R.id.camera);
        cameraText.setText(context.getResources().getString(R.string.sure_del_zp));

        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                LoadDialog.show(context, context.getResources().getString(R.string.loading));
                // The loading dialog stays up until handlerListener dismisses it when the reply
                // with code 152 arrives.
                JsonUtils.delJob(context,userBean.token,list.get(pos).id,152, handler);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * 网络连接错误
     */
    public void netError() {
        // Tells apart having no network connection from a connected network whose response could
        // not be used.
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
        }
    }

    class Holder {
        public LinearLayout linear;
        public TextView unitNameText;
        public TextView nameText;
        public TextView moneyText;
        public TextView cityText;
        public TextView regionText;
        public TextView jyText;
        public TextView xlText;
        public TextView timeText;
        private TextView tv_nike;
    }
}
